/*
 * Binds CompanyHomeActivity's three annotated view fields by id from the given source through
 * ButterKnife's finder, and reset sets them back to null. Each lookup uses findRequiredView, so
 * the layout must contain all three ids.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;

public class CompanyHomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CompanyHomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (IndicatorTopView) view;
    view = finder.findRequiredView(source, R.id.rl_company_home_main, "field 'rlCompanyHomeMain'");
    target.rlCompanyHomeMain = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.vp_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(CompanyHomeActivity target) {
    target.indicatorTopView = null;
    target.rlCompanyHomeMain = null;
    target.mViewPager = null;
  }
}
