/*
 * A frame layout that wraps a StateEditText with a right-hand clear icon. Construction inflates
 * the layout and binds the children, then copies text, hint, size, input type and IME options from
 * XML attributes onto the input. Text changes toggle the icon so it shows only while the input is
 * non-empty, and tapping the icon empties the input. The public accessors delegate directly to the
 * inner input.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.textview.StateEditText;

public class IconEditText extends FrameLayout {

    @InjectView(R.id.set_input)
    StateEditText setInput;
    @InjectView(R.id.iv_right)
    ImageView ivRight;

    private String text, hint;
    private float textSize;
    private int inputType;
    private int imeOptions;


    public IconEditText(Context context) {
        this(context, null);
    }

    public IconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_icon_edittext, this);
        // Injection must come before the attribute values are applied, since setInput stays null
        // until it is bound.
        ButterKnife.inject(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
        try {
            // attribute indices within R.styleable.IconEditText
            text = a.getString(R.styleable.IconEditText_android_text);
            hint = a.getString(R.styleable.IconEditText_android_hint);
            // The fallback comes from a dimension resource. getDimension returns pixels, which is
            // why the size is later applied with COMPLEX_UNIT_PX.
            textSize = a.getDimension(R.styleable.IconEditText_android_textSize, context.getResources().getDimension(R.dimen.common_text_size_zd3_pt28));
            imeOptions = a.getInt(R.styleable.IconEditText_android_imeOptions, 0x01);
            inputType = a.getInt(R.styleable.IconEditText_android_inputType, 0x01);


        } finally {
            // Recycling in finally releases the TypedArray even if one of the reads throws.
            a.recycle();
        }
        // The text watcher is already attached, so this setText fires it and the icon matches the
        // initial text. With no text attribute, text is null and the icon ends up hidden.
        setInput.setText(text);
        setInput.setHint(hint);
        setInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setInput.setInputType(inputType);
        setInput.setImeOptions(imeOptions);

    }

    @OnTextChanged(value = R.id.set_input, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onInputTextChange(CharSequence s, int start, int before, int count) {
        // isEmpty treats null and zero length alike, so deleting the last character hides the
        // icon.
        if (TextUtils.isEmpty(s)) {
            ivRight.setVisibility(GONE);
        } else {
            ivRight.setVisibility(VISIBLE);
        }
    }


    @OnClick(R.id.iv_right)
    void onIvRightClick() {
        // Clearing fires the text watcher, which then hides the icon itself.
        setInput.setText("");
    }


    public Editable getText() {
        return setInput.getText();
    }

    public void setText(@NonNull CharSequence str) {
        setInput.setText(str);
    }


    public void setOnEditorActionListener(@NonNull TextView.OnEditorActionListener l) {
        setInput.setOnEditorActionListener(l);
    }

    public void addTextChangedListener(@NonNull TextWatcher watcher) {
        setInput.addTextChangedListener(watcher);
    }
}
