/*
 * Binds three views of ConfirmPhoneActivity by resource id, casting each to its field type, and
 * reset clears those fields again. findRequiredView is given a description naming each field.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class ConfirmPhoneActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConfirmPhoneActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_confirm_phone_vcode, "field 'etVCode'");
    target.etVCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_confirm_phone_cannot_receive, "field 'tvCannotReceive'");
    target.tvCannotReceive = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_confirm_phone_ok, "field 'btnOk'");
    target.btnOk = (Button) view;
  }

  public static void reset(ConfirmPhoneActivity target) {
    target.etVCode = null;
    target.tvCannotReceive = null;
    target.btnOk = null;
  }
}
