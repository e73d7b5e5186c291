/*
 * Groups a search EditText, a clear icon and an action button, inflated from search_header, into
 * one FrameLayout. Once inflated, injection fills the three fields and binds the text-change and
 * delete callbacks, so inflation must come before injection. Typing shows or hides the clear icon
 * and the button together. The delete icon empties the text, which in turn hides both. The public
 * methods pass text, hints, listeners and button state straight to the inner views.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.util.DeviceTool;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SearchHeader extends FrameLayout {

    @InjectView(R.id.txtSearchedit)
    EditText etInput;
    @InjectView(R.id.ib_delete)
    ImageView ibDelete;
    @InjectView(R.id.searchBtn)
    TextView btnEnter;

    public SearchHeader(Context context) {
        this(context, null);
    }

    public SearchHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs exactly once whichever constructor is
     * used.
     */
    public SearchHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating attaches the layout's children to this view, and inject then looks them up by id,
     * so reversing these two calls would make the lookups fail.
     */
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_header, this);
        ButterKnife.inject(this);
        // From Lollipop on, touching the field also asks DeviceTool to show the soft keyboard; on
        // older versions no touch listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etInput.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    NBSEventTrace.onTouchEvent(v, event);
                    return onInputTouch(v, event);
                }
            });
        }
    }

    final boolean onInputTouch(View v, MotionEvent event) {
        DeviceTool.showInputManager(getContext(), v);
        // Returning false leaves the touch unconsumed, so the EditText still handles focus and
        // cursor placement itself.
        return false;
    }

    @OnTextChanged(value = R.id.txtSearchedit, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onSearchTextChange(CharSequence text, int start, int before, int count) {
        // isEmpty is true for null or zero length, so deleting the last character hides both the
        // button and the clear icon.
        if (TextUtils.isEmpty(text)) {
            btnEnter.setVisibility(GONE);
            ibDelete.setVisibility(GONE);
        } else {
            btnEnter.setVisibility(VISIBLE);
            ibDelete.setVisibility(VISIBLE);
        }
    }

    @OnClick(R.id.ib_delete)
    void onDeleteBtnClick() {
        // Setting empty text fires onSearchTextChange, which hides the icon and the button.
        etInput.setText("");
    }

    public void setText(@StringRes int strId) {
        etInput.setText(strId);
    }

    public void setText(@NonNull CharSequence str) {
        etInput.setText(str);
    }

    public Editable getText() {
        return etInput.getText();
    }

    public void setOnEditorActionListener(@NonNull TextView.OnEditorActionListener l) {
        etInput.setOnEditorActionListener(l);
    }

    public void addTextChangedListener(@NonNull TextWatcher watcher) {
        etInput.addTextChangedListener(watcher);
    }

    public void removeTextChangedListener(@NonNull TextWatcher watcher) {
        etInput.removeTextChangedListener(watcher);
    }

    public void setOnBtnClick(@NonNull OnClickListener l) {
        btnEnter.setOnClickListener(l);
    }

    /**
     * Takes a View visibility constant; any later edit overrides it, because onSearchTextChange
     * sets the button's visibility on every text change.
     */
    public void setBtnStatus(int visibilitty) {
        btnEnter.setVisibility(visibilitty);
    }

    public void setBtnClickable(boolean isClick) {
        btnEnter.setClickable(isClick);
    }

    public void setBtnEnable(boolean enabled) {
        btnEnter.setEnabled(enabled);
    }

    public void setHint(@NonNull CharSequence hint) {
        etInput.setHint(hint);
    }

    public void setHint(@StringRes int strId) {
        etInput.setHint(strId);
    }

    public CharSequence getHint() {
        return etInput.getHint();
    }

}
