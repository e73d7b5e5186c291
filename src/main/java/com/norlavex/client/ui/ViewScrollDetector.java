package com.norlavex.client.ui;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Scroll listener telling the direction of a list's scroll: onScrollUp when the content moves
 * up (the user reads on), onScrollDown when it moves back down. While the first row is within
 * indicatorViewHeight of the top, the list counts as scrolled down, so a top bar of that height
 * comes back there.
 */
public abstract class ViewScrollDetector implements AbsListView.OnScrollListener {
    private final int mIndicatorViewHeight;
    private final int mTouchSlop;
    private int mLastFirstVisibleItem;
    private int mLastTop;

    public ViewScrollDetector(ListView listView, int indicatorViewHeight) {
        mIndicatorViewHeight = indicatorViewHeight;
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        View first = view.getChildAt(0);
        int top = first.getTop();
        if (firstVisibleItem == 0 && -top < mIndicatorViewHeight) {
            onScrollDown();
        } else if (firstVisibleItem == mLastFirstVisibleItem) {
            int delta = mLastTop - top;
            if (Math.abs(delta) > mTouchSlop) {
                if (delta > 0) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
            } else {
                // Small moves add up until they pass the slop.
                return;
            }
        } else if (firstVisibleItem > mLastFirstVisibleItem) {
            onScrollUp();
        } else {
            onScrollDown();
        }
        mLastFirstVisibleItem = firstVisibleItem;
        mLastTop = top;
    }
}
