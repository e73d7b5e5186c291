/*
 * Binds the activity's top tab indicator and its view pager into the matching fields as required
 * lookups, and reset nulls both fields again. inject must run after the activity_work layout is
 * set, or the lookups fail.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class WorkFragmentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.WorkFragmentActivity target, Object source) {
    View view;
    // The IndicatorTopView cast needs rl_top_tab in the layout to be that view type.
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (com.norlavex.client.ui.view.IndicatorTopView) view;
    view = finder.findRequiredView(source, R.id.vp_todo, "field 'vpTodo'");
    target.vpTodo = (android.support.v4.view.ViewPager) view;
  }

  public static void reset(com.norlavex.client.ui.fragment.WorkFragmentActivity target) {
    target.indicatorTopView = null;
    target.vpTodo = null;
  }
}
