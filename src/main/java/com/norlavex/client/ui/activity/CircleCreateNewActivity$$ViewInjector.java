/*
 * Wires the circle-creation screen. The name field, the clear icon and the create button are
 * looked up by id and stored in the activity's fields. The icon and the button each get a click
 * listener that reports the click to an event-trace hook and then calls the matching activity
 * handler. reset drops all three references.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleCreateNewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CircleCreateNewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_enter_name, "field 'etEnterName'");
    target.etEnterName = (EditText) view;
    view = finder.findRequiredView(source, R.id.img_delete_name, "field 'imgDeleteName' and method 'onDeleteNameClick'");
    target.imgDeleteName = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onDeleteNameClick(p0);
        }
      });
    // Like the other lookups, this one is required, so a layout without the button id fails at
    // injection time rather than later.
    view = finder.findRequiredView(source, R.id.btn_tribe_create, "field 'btnCreateNewCircle' and method 'onCreateCircleClick'");
    target.btnCreateNewCircle = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onCreateCircleClick(p0);
        }
      });
  }

  public static void reset(CircleCreateNewActivity target) {
    target.etEnterName = null;
    target.imgDeleteName = null;
    target.btnCreateNewCircle = null;
  }
}
