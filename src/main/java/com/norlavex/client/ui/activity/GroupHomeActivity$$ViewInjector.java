/*
 * Binds the three view fields of GroupHomeActivity to their layout views: inject looks up each
 * required id through the ButterKnife finder and casts the view into the matching field, and reset
 * sets the same three fields back to null.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;

public class GroupHomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupHomeActivity target, Object source) {
    View view;
    // The description string names the target field, so the finder can report which field lacked
    // its view when the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (IndicatorTopView) view;
    view = finder.findRequiredView(source, R.id.vp_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.rl_group_parent_main, "field 'rlGroupParentMain'");
    target.rlGroupParentMain = (RelativeLayout) view;
  }

  public static void reset(GroupHomeActivity target) {
    target.indicatorTopView = null;
    target.mViewPager = null;
    target.rlGroupParentMain = null;
  }
}
