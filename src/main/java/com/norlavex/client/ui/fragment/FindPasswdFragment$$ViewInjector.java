/*
 * Binds the account field and the next button from the layout root onto the fragment's fields, and
 * wires a button tap to a click-tracing call followed by onBtnNextClick. Reset nulls both fields,
 * so the fragment no longer holds the views once its view is gone.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IconEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class FindPasswdFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindPasswdFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iet_account, "field 'ietAccount'");
    target.ietAccount = (IconEditText) view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field and method in that failure.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onBtnNextClick'");
    target.btnNext = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          // The trace call runs first, so the tap is recorded before the fragment handles it.
          NBSEventTrace.onClickEvent(v);
          target.onBtnNextClick();
        }
      });
  }

  public static void reset(FindPasswdFragment target) {
    target.ietAccount = null;
    target.btnNext = null;
  }
}
