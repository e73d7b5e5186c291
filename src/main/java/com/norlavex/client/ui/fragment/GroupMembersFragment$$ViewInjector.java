/*
 * Binds the fragment's pull-to-refresh layout and member list from the inflated views by id,
 * casting each to its field type, and reset sets both fields back to null.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

public class GroupMembersFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupMembersFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_members_refresh_layout, "field 'pullToRefreshLayout'");
    target.pullToRefreshLayout = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.group_members_lv, "field 'lvMembers'");
    target.lvMembers = (ListView) view;
  }

  /**
   * Drops both view references so the fragment no longer holds the old view tree.
   */
  public static void reset(GroupMembersFragment target) {
    target.pullToRefreshLayout = null;
    target.lvMembers = null;
  }
}
