/*
 * Binds GroupColleagueFragment's pull-to-refresh layout and member list from the given source by
 * resource id. Inject casts each found view to its field type, and findRequiredView fails when
 * either view is absent.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

/**
 * Finder list for injecting into GroupColleagueFragment.
 */
public class GroupColleagueFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.GroupColleagueFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_members_refresh_layout, "field 'pullToRefreshLayout'");
    target.pullToRefreshLayout = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.group_members_lv, "field 'lvMembers'");
    target.lvMembers = (ListView) view;
  }

  /**
   * After reset, both view fields stay null until inject runs again.
   */
  public static void reset(com.norlavex.client.ui.fragment.GroupColleagueFragment target) {
    target.pullToRefreshLayout = null;
    target.lvMembers = null;
  }
}
