/*
 * Butter Knife view injector for SessionFragmentActivity. inject looks up six required views by id
 * in source and casts each into a field of target, and reset sets those same fields back to null.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class SessionFragmentActivity$$ViewInjector {
  /**
   * findRequiredView takes the quoted field name to report a missing id. Each cast fails if the
   * layout holds a different widget type under that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.SessionFragmentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.session_fagact_textContent, "field 'etMsgContent'");
    target.etMsgContent = (EditText) view;
    view = finder.findRequiredView(source, R.id.session_fagact_VoiceContent, "field 'btVoiceButton'");
    target.btVoiceButton = (Button) view;
    view = finder.findRequiredView(source, R.id.session_fagact_send, "field 'btSendButton'");
    target.btSendButton = (Button) view;
    view = finder.findRequiredView(source, R.id.session_fagact_inputMethod, "field 'ibtMethodButton'");
    target.ibtMethodButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.session_fagact_cb_checkBox, "field 'cbSendEmailBox'");
    target.cbSendEmailBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.session_fagact_additionLayout, "field 'mAddtionFrameLayout'");
    target.mAddtionFrameLayout = (FrameLayout) view;
  }

  /**
   * Nulls exactly the fields that inject assigned, dropping the target's references to those
   * views.
   */
  public static void reset(com.norlavex.client.ui.fragment.SessionFragmentActivity target) {
    target.etMsgContent = null;
    target.btVoiceButton = null;
    target.btSendButton = null;
    target.ibtMethodButton = null;
    target.cbSendEmailBox = null;
    target.mAddtionFrameLayout = null;
  }
}
