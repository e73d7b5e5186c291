/*
 * Binds the quit view to GroupMoreSettingActivity.onQuitClick, reporting each click to
 * NBSEventTrace before the handler runs. reset is empty because no view is kept in a field.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class GroupMoreSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GroupMoreSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_group_setting_quit, "method 'onQuitClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
           NBSEventTrace.onClickEvent(p0);
          target.onQuitClick(p0);
        }
      });
  }

  public static void reset(GroupMoreSettingActivity target) {
  }
}
