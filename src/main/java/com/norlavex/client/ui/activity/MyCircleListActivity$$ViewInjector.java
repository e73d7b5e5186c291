/*
 * ButterKnife binding for MyCircleListActivity: inject finds the pinned-header list and the bottom
 * tip layout by id in the source and assigns them to the activity's fields, failing if either view
 * is missing.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.PinnedHeaderListView;

public class MyCircleListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyCircleListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.plv_my_circle_list, "field 'plvMyCircleList'");
    target.plvMyCircleList = (PinnedHeaderListView) view;
    view = finder.findRequiredView(source, R.id.ll_no_joined_tip, "field 'llNoJoinedTip'");
    target.llNoJoinedTip = (LinearLayout) view;
  }

  /**
   * Clears both fields so the activity no longer holds the views.
   */
  public static void reset(MyCircleListActivity target) {
    target.plvMyCircleList = null;
    target.llNoJoinedTip = null;
  }
}
