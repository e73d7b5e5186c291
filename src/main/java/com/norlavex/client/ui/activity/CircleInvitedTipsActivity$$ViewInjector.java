/*
 * Binds CircleInvitedTipsActivity's title label and invite button. The label goes into tvTitle,
 * and a button click is recorded with NBSEventTrace before onBtnClick runs. reset nulls only
 * tvTitle.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleInvitedTipsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CircleInvitedTipsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_tip_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    // Unlike the other bindings, this handler takes no argument, so the clicked view is not
    // forwarded to it.
    view = finder.findRequiredView(source, R.id.btn_invite, "method 'onBtnClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onBtnClick();
        }
      });
  }

  public static void reset(com.norlavex.client.ui.activity.CircleInvitedTipsActivity target) {
    target.tvTitle = null;
  }
}
