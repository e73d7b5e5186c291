package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

/**
 * Binds the list and pull-to-refresh fields and routes list item clicks to onLvInboxItemClick. A
 * required id missing from the layout makes the lookup fail.
 */
public class InboxHomeFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final InboxHomeFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_inbox_home, "field 'lvInbox' and method 'onLvInboxItemClick'");
        target.lvInbox = (ListView) view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(
                    AdapterView<?> p0,
                    View p1,
                    int p2,
                    long p3
            ) {
                target.onLvInboxItemClick(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.pr_inbox_home, "field 'mPullToRefreshLayout'");
        target.mPullToRefreshLayout = (PullToRefreshLayout) view;
    }

    /**
     * Nulls both bound fields, so later callers must check them for null.
     */
    public static void reset(InboxHomeFragment target) {
        target.lvInbox = null;
        target.mPullToRefreshLayout = null;
    }
}
