/*
 * Finds the welcome screen's portrait image, name text and two buttons inside source and stores
 * them in the matching fields of target. It also routes each button's click to target's onNewClick
 * or onOldClick. inject must run before target touches those fields, and reset clears the four
 * references again.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class WelcomeFromWeChatActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WelcomeFromWeChatActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when an id is absent, so every field set
    // here is non-null after inject returns; the description string labels the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.iv_welcome_from_wechat_portrait, "field 'ivPortrait'");
    target.ivPortrait = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_welcome_from_wechat_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_welcome_from_wechat_new, "field 'btnNewAccount' and method 'onNewClick'");
    target.btnNewAccount = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          // The click is reported to NBSEventTrace before the activity's handler runs; the cast to
          // Button holds because this listener is only set on the view just cast to Button.
          NBSEventTrace.onClickEvent(clickedView);
          target.onNewClick(
            (Button) clickedView
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_welcome_from_wechat_old, "field 'btnOldAccount' and method 'onOldClick'");
    target.btnOldAccount = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          NBSEventTrace.onClickEvent(clickedView);
          target.onOldClick(
            (Button) clickedView
          );
        }
      });
  }

  /**
   * Only the view fields are nulled; the click listeners stay attached to the buttons themselves.
   */
  public static void reset(WelcomeFromWeChatActivity target) {
    target.ivPortrait = null;
    target.tvName = null;
    target.btnNewAccount = null;
    target.btnOldAccount = null;
  }
}
