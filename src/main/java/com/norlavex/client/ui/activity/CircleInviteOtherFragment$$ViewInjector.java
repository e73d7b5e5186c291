/*
 * Binds CircleInviteOtherFragment to its layout. inject looks up each view by id inside source and
 * stores the success-tip label in the target's field. It gives each of the five invite rows a
 * click listener that records the click with NBSEventTrace and then calls the matching handler on
 * the target with the clicked view. reset nulls the one stored field; the listeners stay attached
 * to the views themselves.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleInviteOtherFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CircleInviteOtherFragment target, Object source) {
    View view;
    // findRequiredView takes a description naming the field or method, which appears in the error
    // when the id is missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_create_success_tip, "field 'tvCreateSuccessTip'");
    target.tvCreateSuccessTip = (TextView) view;
    // The local view is reused for every lookup; each listener captures target, not view, so
    // reassigning view later does not change listeners already set.
    view = finder.findRequiredView(source, R.id.ll_invite_weChat_style, "method 'onWeChatInvite'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // The trace call runs before the handler, so the click is recorded even when the handler
          // returns early because the fragment holds no team.
          NBSEventTrace.onClickEvent(p0);
          target.onWeChatInvite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_invite_mobile_style, "method 'onMobileInvite'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onMobileInvite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_invite_web_style, "method 'onWebInvite'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onWebInvite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_invite_link_style, "method 'onLinkInvite'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onLinkInvite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_invite_sweep_style, "method 'onSweepInvite'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onSweepInvite(p0);
        }
      });
  }

  public static void reset(com.norlavex.client.ui.activity.CircleInviteOtherFragment target) {
    target.tvCreateSuccessTip = null;
  }
}
