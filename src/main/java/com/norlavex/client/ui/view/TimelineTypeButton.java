/*
 * Builds a centred horizontal button by inflating an icon, a label and a details container into
 * itself, then gives callers thin setters and getters to restyle it or add their own views to the
 * details container. Both constructors run the same init step, so the child references are set
 * before any setter can be called.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * Menu button made of an icon, a text and a details area for extra views, in a row.
 */
public class TimelineTypeButton extends LinearLayout {
    private ImageView mIconView;
    /**
     * Protected so subclasses can restyle the label directly instead of going through the setters.
     */
    protected TextView mTextView;
    private LinearLayout mItemDetailsLayout;

    public TimelineTypeButton(Context context) {
        super(context);
        initLayout(context);
    }

    public TimelineTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * Inflating with this view as the root attaches the layout's children to the button itself,
     * which is why findViewById on this view finds them right after.
     */
    private void initLayout(Context context) {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_timeline_type_button, this);
        mIconView = (ImageView) findViewById(R.id.iv_type_button_icon);
        mTextView = (TextView) findViewById(R.id.tv_type_button_text);
        mItemDetailsLayout = (LinearLayout) findViewById(R.id.ll_type_button_details);
    }

    /**
     * 0 clears the icon.
     */
    public void setIconResource(int resId) {
        mIconView.setImageResource(resId);
    }

    /**
     * Takes a string resource id, not text; there is no CharSequence overload here.
     */
    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * Returns the live container, so views a caller adds to it show up inside the button.
     */
    public LinearLayout getItemDetailsLayout() {
        return mItemDetailsLayout;
    }
}
