/*
 * Binds the invite screen's phone field and finish button by id, failing if either view is
 * missing. Clicks on the button are traced first and then forwarded to onFinishClick. reset clears
 * both fields.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IconEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class InviteByPhoneNumActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteByPhoneNumActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iet_phone, "field 'ietPhone'");
    target.ietPhone = (IconEditText) view;
    view = finder.findRequiredView(source, R.id.btn_invite_finish, "field 'btnInviteFinish' and method 'onFinishClick'");
    target.btnInviteFinish = (Button) view;
    // The anonymous listener captures target, so each click reaches the same activity instance
    // that was injected, with the view cast back to Button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView) {
          NBSEventTrace.onClickEvent(clickedView);
          target.onFinishClick((Button) clickedView);
        }
      });
  }

  public static void reset(InviteByPhoneNumActivity target) {
    target.ietPhone = null;
    target.btnInviteFinish = null;
  }
}
