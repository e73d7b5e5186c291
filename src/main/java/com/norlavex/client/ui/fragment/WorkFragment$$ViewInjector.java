/*
 * Binds the work fragment's list, pull-to-refresh layout and empty-state view into its fields, and
 * sends list item clicks to onTaskItemClick. reset nulls the same three fields. Each lookup is
 * required, so inject must run on the inflated fragment_work layout. reset should run once the
 * view is gone, so the fragment keeps no stale views.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class WorkFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.WorkFragment target, Object source) {
    View view;
    // The list view is both stored and given the click listener, so the fragment gets clicks
    // without registering one itself.
    view = finder.findRequiredView(source, R.id.lv_task, "field 'lvTasks' and method 'onTaskItemClick'");
    target.lvTasks = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // All four arguments pass through unchanged; the fragment subtracts header views from
          // the position itself.
          target.onTaskItemClick(
            p0,
            p1,
            p2,
            p3
          );
        }
      });
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'ptrLayout'");
    target.ptrLayout = (com.norlavex.client.pulltorefresh.PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.fag_nodata_view, "field 'nodataView'");
    target.nodataView = view;
  }

  public static void reset(com.norlavex.client.ui.fragment.WorkFragment target) {
    target.lvTasks = null;
    target.ptrLayout = null;
    target.nodataView = null;
  }
}
