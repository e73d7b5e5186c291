/*
 * Binds SearchActivity's five view fields to views in source by id and links the search input and
 * delete icon to its handlers. Each id is looked up through the Finder and cast to the field's
 * type. The input gets a TextWatcher that forwards only afterTextChanged to
 * onAfterSearchKeyTextChanged. The delete icon gets a click listener that records the click with
 * NBSEventTrace and then calls onIvDeleteClick. reset nulls all five fields.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.SearchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_top_tab, "field 'indicatorTopView'");
    target.indicatorTopView = (IndicatorTopView) view;
    view = finder.findRequiredView(source, R.id.vp_search, "field 'vpSearch'");
    target.vpSearch = (ViewPager) view;
    // findRequiredView fails with this description when the id is missing, naming both the field
    // and the handler tied to it.
    view = finder.findRequiredView(source, R.id.et_circle_search_header_input, "field 'etSearchKey' and method 'onAfterSearchKeyTextChanged'");
    target.etSearchKey = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void afterTextChanged(Editable p0) {
          target.onAfterSearchKeyTextChanged(p0);
        }
        // beforeTextChanged and onTextChanged are left empty because the target binds only the
        // after-change callback.
        @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
      });
    // tvCancel is bound without a listener; SearchActivity attaches its own click handler in init.
    view = finder.findRequiredView(source, R.id.tv_circle_search_header_cancel, "field 'tvCancel'");
    target.tvCancel = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_circle_search_header_delete, "field 'ivTextDelete' and method 'onIvDeleteClick'");
    target.ivTextDelete = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
        	target.onIvDeleteClick();
        }
      });
  }

  /**
   * Drops the references inject set, so the activity no longer holds these views.
   */
  public static void reset(com.norlavex.client.ui.activity.SearchActivity target) {
    target.indicatorTopView = null;
    target.vpSearch = null;
    target.etSearchKey = null;
    target.tvCancel = null;
    target.ivTextDelete = null;
  }
}
