package com.norlavex.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * Tab bar above a ViewPager: one tab per page, titled by the adapter's page titles, and an
 * underline strip (ll_line_indicator / tv_scroll_line) that KDIndicatorFragmentActivity moves.
 * The XML attribute canVerticalScroll (default true) says whether the bar may slide away while
 * the page content scrolls.
 */
public class IndicatorTopView extends LinearLayout {
    private final LinearLayout mTabs;
    private final boolean mCanVerticalScroll;
    private ViewPager mViewPager;

    public IndicatorTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorTopView);
        mCanVerticalScroll = a.getBoolean(R.styleable.IndicatorTopView_canVerticalScroll, true);
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_indicator_top, this);
        mTabs = (LinearLayout) findViewById(R.id.ll_indicator_tabs);
    }

    /**
     * Builds one tab per adapter page; a tab click shows its page.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        changeOperationTextViews(viewPager.getCurrentItem());
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    /**
     * Marks the tab at position as the current one.
     */
    public void changeOperationTextViews(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(getResources().getColor(
                    i == position ? R.color.ui_indicator_selected : R.color.ui_indicator_normal));
        }
    }

    public boolean isCanVerticalScroll() {
        return mCanVerticalScroll;
    }
}
