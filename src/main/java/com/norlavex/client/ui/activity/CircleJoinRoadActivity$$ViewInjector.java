/*
 * Binds the three entry controls of CircleJoinRoadActivity: search and join, create new, and scan
 * to join. Each gets a listener that records the click through NBSEventTrace and then calls the
 * matching handler with the clicked view.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleJoinRoadActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CircleJoinRoadActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_search_and_join, "method 'onSearchAndJoinClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onSearchAndJoinClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_create_new_circle, "method 'onCreateNewClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onCreateNewClick(p0);
        }
      });
    // The scan entry is a row layout rather than a button, but it is bound the same way.
    view = finder.findRequiredView(source, R.id.ll_sweep_and_join, "method 'onSweepAndJoinClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onSweepAndJoinClick(p0);
        }
      });
  }

  /**
   * Empty because this binding stores no view in a field; the listeners belong to the views.
   */
  public static void reset(com.norlavex.client.ui.activity.CircleJoinRoadActivity target) {
  }
}
