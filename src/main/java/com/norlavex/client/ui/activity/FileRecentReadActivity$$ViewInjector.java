/*
 * Binds the two views of FileRecentReadActivity from its layout. inject looks up the
 * pull-to-refresh layout and the grid by id through the ButterKnife finder, stores them in the
 * target's fields, and routes grid item clicks to viewersItemClick; reset sets both fields back to
 * null.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

public class FileRecentReadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.FileRecentReadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_refresh, "field 'ptrRefresh'");
    target.ptrRefresh = ((PullToRefreshLayout) view);
    view = finder.findRequiredView(source, R.id.gv_viewers, "field 'gvViewers' and method 'viewersItemClick'");
    target.gvViewers = ((GridView) view);
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The listener captures the final target, so every click reaches the activity passed to
          // inject, with all four arguments passed on unchanged.
          target.viewersItemClick(p0, p1, p2, p3);
        }
      });
  }

  public static void reset(com.norlavex.client.ui.activity.FileRecentReadActivity target) {
    target.ptrRefresh = null;
    target.gvViewers = null;
  }
}
