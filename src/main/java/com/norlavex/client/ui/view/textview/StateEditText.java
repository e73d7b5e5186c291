/*
 * An EditText that switches its background drawable and text color between a plain look, a focused
 * look and an error look. The plain background and base text color are read from the widget itself
 * at construction; the focused and error ones come from the StateEditText styleable attributes.
 * Focus changes and setState both go through updateState, which picks the look and then restores
 * the padding captured at construction.
 */
package com.norlavex.client.ui.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.norlavex.client.R;
import com.norlavex.client.util.DeviceTool;

public class StateEditText extends AppCompatEditText {
    /**
     * Default for the two optional color attributes; updateState leaves the text color alone when
     * the stored value equals it.
     */
    private static final int ERROR_COLOR = -1;

    private Drawable commonBgDrawable;
    private Drawable focusBgDrawable;
    private Drawable errorBgDrawable;

    private int focusTextColor;
    private int errorTextColor;
    private int commonTextColor;

    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    private State state = State.NORMAL;

    public enum State {
        NORMAL, ERROR
    }

    public StateEditText(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public StateEditText(final Context context) {
        this(context, null);
    }

    public StateEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // These are read before any state change, so they hold the background, base text color and
        // padding the view got from its style and layout attributes.
        commonBgDrawable = getBackground();
        commonTextColor = getTextColors().getDefaultColor();

        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();
        topPadding = getPaddingTop();
        bottomPadding = getPaddingBottom();

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.StateEditText);
        // Recycling in finally releases the TypedArray even if a lookup throws.
        try {
            // indices into R.styleable.StateEditText
            focusBgDrawable = typedArray
                    .getDrawable(R.styleable.StateEditText_focusBackground);
            focusTextColor = typedArray.getColor(
                    R.styleable.StateEditText_focusTextColor, ERROR_COLOR);
            errorBgDrawable = typedArray
                    .getDrawable(R.styleable.StateEditText_errorBackground);
            errorTextColor = typedArray.getColor(
                    R.styleable.StateEditText_errorTextColor, ERROR_COLOR);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        updateState(focused);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        //获取焦点的时候显示键盘
        if(focused){
            DeviceTool.showInputManager(getContext(),this);
        }
    }

    private void updateState(boolean focused) {
        // Resetting to the base color first stops a focused or error color from staying on when
        // the next branch sets none. Error outranks focus, but only when an error background
        // exists; without one, an ERROR state falls through to the focus or plain branch.
        setTextColor(commonTextColor);
        if (state == State.ERROR && errorBgDrawable != null) {
            setBackgroundDrawable(errorBgDrawable);
            if (errorTextColor != ERROR_COLOR) {
                setTextColor(errorTextColor);
            }
        } else if (focused && focusBgDrawable != null) {
            setBackgroundDrawable(focusBgDrawable);
            if (focusTextColor != ERROR_COLOR) {
                setTextColor(focusTextColor);
            }
        } else if (commonBgDrawable != null) {
            setBackgroundDrawable(commonBgDrawable);
        }
        // Setting a background drawable can replace the padding with the drawable's own, so the
        // padding captured in init is applied again after every switch.
        setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public StateEditText setState(State state) {
        this.state = state;
        // Passing isFocused keeps the focused look when the state changes while the field has
        // focus; returning this allows chaining.
        updateState(isFocused());
        return this;
    }
}
