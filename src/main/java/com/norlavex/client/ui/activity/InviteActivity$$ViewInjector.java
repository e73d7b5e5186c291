/*
 * Wires InviteActivity's views. It stores the network-name TextView in tvNetworkName and attaches
 * click listeners to the WeChat, contacts and phone-number rows. Each listener reports the click
 * to NBSEventTrace before calling the matching handler. All four ids go through findRequiredView,
 * so each must be present in the inflated layout.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class InviteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invites_netwkname, "field 'tvNetworkName'");
    target.tvNetworkName = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_invite_wechat, "method 'onWeChatClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
           NBSEventTrace.onClickEvent(p0);
          // The clicked view is cast to LinearLayout to fit the handler's parameter. This holds
          // for all three rows, so each row id must be a LinearLayout, or the click throws
          // ClassCastException.
          target.onWeChatClick((android.widget.LinearLayout) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_invite_contacts, "method 'onContactsClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
           NBSEventTrace.onClickEvent(p0);
          target.onContactsClick((android.widget.LinearLayout) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_invite_phonenumber, "method 'onPhoneNumberClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
           NBSEventTrace.onClickEvent(p0);
          target.onPhoneNumberClick((android.widget.LinearLayout) p0);
        }
      });
  }

  public static void reset(InviteActivity target) {
    // Only the stored field is cleared. The click listeners stay attached to their views.
    target.tvNetworkName = null;
  }
}
