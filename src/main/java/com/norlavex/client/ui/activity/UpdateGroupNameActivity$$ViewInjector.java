/*
 * Binds the three views of the group-name screen onto UpdateGroupNameActivity fields and routes
 * their events to its methods. inject must run before the activity touches any of those fields. It
 * looks each view up by id, casts it to the field's type and attaches a listener. Of the text
 * watcher, only afterTextChanged is forwarded, and each click goes first to
 * NBSEventTrace.onClickEvent and then to the activity. reset nulls the same three fields so the
 * activity keeps no view references.
 */
package com.norlavex.client.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class UpdateGroupNameActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdateGroupNameActivity target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so a renamed
    // id shows up at inject time rather than as a later null field.
    view = finder.findRequiredView(source, R.id.et_update_group_name, "field 'etGroupName' and method 'afterTextChanged'");
    target.etGroupName = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_update_user_group_clear, "field 'ivClearName' and method 'onClearClick'");
    target.ivClearName = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onClearClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_update_group_name, "field 'btnUpdate' and method 'onUpdateClick'");
    target.btnUpdate = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onUpdateClick(p0);
        }
      });
  }

  public static void reset(UpdateGroupNameActivity target) {
    target.etGroupName = null;
    target.ivClearName = null;
    target.btnUpdate = null;
  }
}
