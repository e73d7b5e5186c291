/*
 * Binds the three views that CompanyTopicFragment uses. inject looks up each id through the
 * ButterKnife finder and casts the view into the matching field. reset sets the same fields back
 * to null.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class CompanyTopicFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.CompanyTopicFragment target, Object source) {
    View view;
    // The quoted description names the target field, so a missing required view reports which
    // binding failed.
    view = finder.findRequiredView(source, R.id.fag_nodata_view, "field 'rlNoData'");
    target.rlNoData = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_nodata_tips, "field 'tvNoDataTips'");
    target.tvNoDataTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.lv_task, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(com.norlavex.client.ui.fragment.CompanyTopicFragment target) {
    target.rlNoData = null;
    target.tvNoDataTips = null;
    target.mListView = null;
  }
}
