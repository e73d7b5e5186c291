/*
 * Binds the camera screen's views to fields of MakeVideoActivity, wires their click handlers, and
 * clears those fields again. inject looks up each required view by id in source through the
 * ButterKnife finder, casts it to the field's type and stores it on target. For the six clickable
 * views it also installs a listener that reports the click to the event trace and then calls the
 * matching handler on target. reset nulls the same twelve fields, which stay null until inject
 * runs again.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class MakeVideoActivity$$ViewInjector {
  /**
   * target is final because each anonymous listener below captures it. The description string
   * passed with every lookup names the field and any handler method, for the error raised when the
   * layout has no view with that id.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.MakeVideoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.surface_camera, "field 'mSurfaceView'");
    // The cast fails with a ClassCastException if the layout declares a different view type for
    // this id.
    target.mSurfaceView = (android.view.SurfaceView) view;
    view = finder.findRequiredView(source, R.id.tv_video_record_time, "field 'tvVideoRecordTime'");
    target.tvVideoRecordTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_change_camera, "field 'ivChangeCamera' and method 'onChangeCamera'");
    target.ivChangeCamera = (android.widget.ImageView) view;
    // Each listener reports the click to the event trace first and then forwards the same view to
    // the activity's handler. The handler therefore runs after the trace call, on every click.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onChangeCamera(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_back_hint, "field 'ivBackHint' and method 'onBackHint'");
    target.ivBackHint = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onBackHint(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_light_forbidden, "field 'ivLightForbidden' and method 'onLightForbidden'");
    target.ivLightForbidden = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onLightForbidden(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_take_photo, "field 'ivTakePhoto' and method 'onTakePhoto'");
    target.ivTakePhoto = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onTakePhoto(p0);
        }
      });
    // This view and the ones from here on have no handler, so they are only looked up and stored.
    view = finder.findRequiredView(source, R.id.tv_left_time_tip, "field 'tvLeftTimeTip'");
    target.tvLeftTimeTip = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tip_video, "field 'tvTipVideo' and method 'onVideoStyleClick'");
    target.tvTipVideo = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onVideoStyleClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tip_photo, "field 'tvTipPhoto' and method 'onPhotoStyleClick'");
    target.tvTipPhoto = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
          target.onPhotoStyleClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_style_tip_point, "field 'ivStyleTipPoint'");
    target.ivStyleTipPoint = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_occupant, "field 'tvOccupant'");
    target.tvOccupant = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.hsv_style_choose, "field 'hsvStyleChoose'");
    target.hsvStyleChoose = (android.widget.HorizontalScrollView) view;
  }
  /**
   * Nulls every field set by inject, including those that carry listeners, so the activity no
   * longer references the views. The listeners themselves stay attached to the views.
   */
  public static void reset(com.norlavex.client.ui.activity.MakeVideoActivity target) {
    target.mSurfaceView = null;
    target.tvVideoRecordTime = null;
    target.ivChangeCamera = null;
    target.ivBackHint = null;
    target.ivLightForbidden = null;
    target.ivTakePhoto = null;
    target.tvLeftTimeTip = null;
    target.tvTipVideo = null;
    target.tvTipPhoto = null;
    target.ivStyleTipPoint = null;
    target.tvOccupant = null;
    target.hsvStyleChoose = null;
  }
}
