/*
 * Binds CircleInviteRoadActivity's tab indicator and invite ViewPager by id into the target's
 * fields; reset nulls both so the activity no longer references the views.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;

public class CircleInviteRoadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CircleInviteRoadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (IndicatorTopView) view;
    // The view at vp_invite must be a ViewPager, or the cast throws.
    view = finder.findRequiredView(source, R.id.vp_invite, "field 'vpInvites'");
    target.vpInvites = (ViewPager) view;
  }

  public static void reset(com.norlavex.client.ui.activity.CircleInviteRoadActivity target) {
    target.indicatorTopView = null;
    target.vpInvites = null;
  }
}
