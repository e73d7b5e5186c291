package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Footer tab: a TimelineTypeButton with the icon above the text.
 */
public class FooterMenuItemButton extends TimelineTypeButton {

    public FooterMenuItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
