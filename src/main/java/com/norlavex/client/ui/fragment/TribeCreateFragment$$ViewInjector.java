/*
 * Binds the four widgets of TribeCreateFragment from a layout source and routes their events to
 * the fragment's handlers. inject looks up each view through the ButterKnife Finder by numeric id,
 * casts it into the matching target field and attaches a listener. reset nulls those fields again.
 * Each click listener reports the clicked view to NBSEventTrace.onClickEvent before calling the
 * handler, and the text watcher forwards only text changes. inject must run before the fragment
 * reads any of these fields.
 */
package com.norlavex.client.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TribeCreateFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TribeCreateFragment target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the description
    // string names the field and method for that error.
    view = finder.findRequiredView(source, 2131624756, "field 'etName' and method 'onEtNameTextChanging'");
    target.etName = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onEtNameTextChanging(s, start, before, count);
      }
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, 2131624210, "field 'ivDelIcon' and method 'onIvDelIconClicked'");
    target.ivDelIcon = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The click is reported to NBSEventTrace before the handler runs, so it is recorded even
          // if the handler throws.
          NBSEventTrace.onClickEvent(p0);
          target.onIvDelIconClicked();
        }
      });
    view = finder.findRequiredView(source, 2131624211, "field 'tvCreate' and method 'onTvCreateClicked'");
    target.tvCreate = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onTvCreateClicked();
        }
      });
    view = finder.findRequiredView(source, 2131624432, "field 'ivCheckbox' and method 'onIvCheckboxClicked'");
    target.ivCheckbox = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onIvCheckboxClicked();
        }
      });
  }

  /**
   * Clears only the field references; the listeners attached in inject remain on the views.
   */
  public static void reset(TribeCreateFragment target) {
    target.etName = null;
    target.ivDelIcon = null;
    target.tvCreate = null;
    target.ivCheckbox = null;
  }
}
