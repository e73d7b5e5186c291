/*
 * Extends SearchHeader with a pinned text label and a loading layout. init inflates
 * search_header_common into this view and then injects tvPined and llLoading from it. The setters
 * style the label or set its text, and getLoadingLayout hands out the loading container.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;

public class BottomPinSearchHeader extends SearchHeader {
    @InjectView(R.id.txt_local) TextView tvPined;
    @InjectView(R.id.loadingLayout) LinearLayout llLoading;

    public BottomPinSearchHeader(Context context) {
        super(context);
    }

    public BottomPinSearchHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPinSearchHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_header_common, this);
        // Injection must follow inflation, because the views are found among the children just
        // added. Until it runs, both fields are null and the setters throw.
        ButterKnife.inject(this);
    }

    public void setPinedBackgroundColor(@ColorInt int color) {
        tvPined.setBackgroundColor(color);
    }

    public void setPinedText(@NonNull CharSequence str) {
        tvPined.setText(str);
    }

    public void setPinedText(@StringRes int strId) {
        tvPined.setText(strId);
    }

    public LinearLayout getLoadingLayout() {
        return llLoading;
    }
}
