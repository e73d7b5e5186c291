package com.norlavex.client.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout with the spinner calls the screens use.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the spinner without calling the refresh listener.
     */
    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

    /**
     * Hides the spinner once a refresh has finished.
     */
    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
