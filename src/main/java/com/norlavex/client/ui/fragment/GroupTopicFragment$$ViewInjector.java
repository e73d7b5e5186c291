/*
 * Binds the three GroupTopicFragment view fields to views found in source by id. Each lookup is
 * required, so a missing id fails inside the finder and no field is set.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class GroupTopicFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.GroupTopicFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_task, "field 'listView'");
    target.listView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.fag_nodata_view, "field 'rlNoData'");
    target.rlNoData = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_nodata_tips, "field 'tvNoDraftTip'");
    target.tvNoDraftTip = (android.widget.TextView) view;
  }

  /**
   * Clears the same three fields, dropping the fragment's references to the old view hierarchy.
   */
  public static void reset(com.norlavex.client.ui.fragment.GroupTopicFragment target) {
    target.listView = null;
    target.rlNoData = null;
    target.tvNoDraftTip = null;
  }
}
