/*
 * Binds six view fields of CircleSearchHomeActivity to views found by id in the given source, and
 * routes clicks on the agree button to the activity's onAgreeClick. inject must run before the
 * activity reads any of these fields, and reset clears the same six fields afterwards.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleSearchHomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CircleSearchHomeActivity target, Object source) {
    View view;
    // The third argument names the field, so a layout without this id fails with a message that
    // says which binding was missing.
    view = finder.findRequiredView(source, R.id.rl_circle_search_tips, "field 'rlTips'");
    target.rlTips = (RelativeLayout) view;
    // This id is looked up in the activity's own layout; the header inflated later in init reuses
    // the same id, but it is not in the view tree when inject runs.
    view = finder.findRequiredView(source, R.id.txtSearchedit, "field 'tvAskPermissionSearchHint'");
    target.tvAskPermissionSearchHint = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_circle_search_ask_permission, "field 'llAskPermission'");
    target.llAskPermission = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_circle_search_empty, "field 'tvEmpty'");
    target.tvEmpty = (TextView) view;
    view = finder.findRequiredView(source, R.id.lv_circle_search_home, "field 'lvSearch'");
    target.lvSearch = (ListView) view;
    // This one view both fills a field and gets a click listener, so the description names both.
    view = finder.findRequiredView(source, R.id.btn_circle_search_home, "field 'btnAgree' and method 'onAgreeClick'");
    target.btnAgree = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
          // The click is reported to NBSEventTrace before the activity's handler runs.
          NBSEventTrace.onClickEvent(clickedView);
          target.onAgreeClick();
        }
      });
  }

  /**
   * Nulls exactly the fields that inject assigned; the click listener set on the button is not
   * removed here.
   */
  public static void reset(CircleSearchHomeActivity target) {
    target.rlTips = null;
    target.tvAskPermissionSearchHint = null;
    target.llAskPermission = null;
    target.tvEmpty = null;
    target.lvSearch = null;
    target.btnAgree = null;
  }
}
