/*
 * Binds the user-name screen's edit field, clear icon and OK button onto UpdateUserNameActivity
 * fields. inject looks each view up by id and casts it. For the two clickable views, it passes
 * each click to NBSEventTrace.onClickEvent before calling onClearClick or onOkClick. The edit
 * field gets no listener here, because the activity attaches its own text watcher in init. reset
 * nulls the three fields.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.textview.StateEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class UpdateUserNameActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdateUserNameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_update_user_name, "field 'etUsername'");
    target.etUsername = (StateEditText) view;
    view = finder.findRequiredView(source, R.id.iv_update_user_name_clear, "field 'tvClear' and method 'onClearClick'");
    target.tvClear = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onClearClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_update_user_name_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onOkClick();
        }
      });
  }

  public static void reset(UpdateUserNameActivity target) {
    target.etUsername = null;
    target.tvClear = null;
    target.btnOk = null;
  }
}
