/*
 * Binds the phone-binding screen's number field and next button into the activity's fields by id.
 * Clicks on the button pass through an event-trace hook and then reach onNextClick. reset clears
 * both references.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class BindPhoneAndWeChatActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BindPhoneAndWeChatActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.et_bind_phone_and_wechat_number, "field 'etPhoneNumber'");
    target.etPhoneNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_bind_phone_and_wechat_next, "field 'btnBind' and method 'onNextClick'");
    target.btnBind = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // The trace call runs before the handler, so each click is recorded even if onNextClick
          // throws.
          NBSEventTrace.onClickEvent(p0);
          target.onNextClick((Button) p0);
        }
      });
  }

  public static void reset(BindPhoneAndWeChatActivity target) {
    target.etPhoneNumber = null;
    target.btnBind = null;
  }
}
