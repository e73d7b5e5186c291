/*
 * Binds WeixinTribeActivity's three view fields to views found by id, and reset sets them back to
 * null. findRequiredView fails when an id is absent, and each result is cast to its field's type,
 * so a layout view of another class fails here.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;

public class WeixinTribeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WeixinTribeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (IndicatorTopView) view;
    view = finder.findRequiredView(source, R.id.vp_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.rl_we_chat_home, "field 'rlWeChatHome'");
    target.rlWeChatHome = (RelativeLayout) view;
  }

  public static void reset(WeixinTribeActivity target) {
    target.indicatorTopView = null;
    target.mViewPager = null;
    target.rlWeChatHome = null;
  }
}
