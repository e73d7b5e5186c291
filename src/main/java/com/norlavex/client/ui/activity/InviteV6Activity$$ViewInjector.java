/*
 * Binds the invite pager and its top tab indicator by id, failing if either view is missing; reset
 * nulls both fields.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;

public class InviteV6Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteV6Activity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_invite, "field 'vpInvites'");
    target.vpInvites = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    // The cast requires the rl_top_tab view in the layout to be an IndicatorTopView.
    target.indicatorTopView = (IndicatorTopView) view;
  }

  public static void reset(InviteV6Activity target) {
    target.vpInvites = null;
    target.indicatorTopView = null;
  }
}
