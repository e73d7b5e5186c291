/*
 * Wires the three invite rows of InviteOtherFragment. inject finds each row by id in the source
 * and gives it a click listener that first reports the click to NBSEventTrace and then calls the
 * matching handler on the target. reset is empty because no fields are bound; the listeners stay
 * on the views.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class InviteOtherFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteOtherFragment target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the quoted method name is used in that
    // error message.
    view = finder.findRequiredView(source, R.id.rl_invite_wechat, "method 'onWeChatClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          NBSEventTrace.onClickEvent(v);
          target.onWeChatClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_invite_phonenumber, "method 'onPhoneNumberClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          NBSEventTrace.onClickEvent(v);
          target.onPhoneNumberClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_invite_web, "method 'onWebClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          NBSEventTrace.onClickEvent(v);
          target.onWebClick();
        }
      });
  }

  public static void reset(InviteOtherFragment target) {
  }
}
