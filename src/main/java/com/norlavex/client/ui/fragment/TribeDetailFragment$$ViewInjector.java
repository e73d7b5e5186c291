/*
 * Binds TribeDetailFragment's six display views from a layout source and wires the admin tip
 * view's click to onAdminClick. inject resolves each id through the Finder, casts the view and
 * stores it in the target field. The tip view is not stored; it only gets a listener that reports
 * it to NBSEventTrace and then passes it on. reset nulls the six fields but leaves that listener
 * in place.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TribeDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TribeDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_weibo_num, "field 'tvWeiboNum'");
    target.tvWeiboNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tribe_mem_num, "field 'tvMenNum'");
    target.tvMenNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tribe_doc_num, "field 'tvDocNum'");
    target.tvDocNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_admin, "field 'llAdmin'");
    target.llAdmin = (LinearLayout) view;
    // Required even though no field keeps it, so a layout without this id fails here instead of
    // leaving the click unbound.
    view = finder.findRequiredView(source, R.id.tv_admin_tip, "method 'onAdminClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onAdminClick(p0);
        }
      });
  }

  public static void reset(TribeDetailFragment target) {
    target.ivIcon = null;
    target.tvCompany = null;
    target.tvWeiboNum = null;
    target.tvMenNum = null;
    target.tvDocNum = null;
    target.llAdmin = null;
  }
}
