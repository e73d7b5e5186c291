/*
 * Binds the views of CompleteVideoActivity's layout to its fields and click handlers, so it can
 * only run after the layout is set. inject looks up each id through the finder, casts the view to
 * the field's declared type and stores it. For five views it also installs click listeners that
 * report the click through NBSEventTrace.onClickEvent before calling the matching activity method.
 * reset clears the stored references.
 */
package com.norlavex.client.ui.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CompleteVideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CompleteVideoActivity target, Object source) {
    View view;
    // findRequiredView is given a description for its failure message; a missing id stops the
    // whole injection, leaving later fields unassigned.
    view = finder.findRequiredView(source, R.id.iv_change_camera, "field 'change_camera'");
    target.change_camera = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_light_forbidden, "field 'light_forbidden'");
    target.light_forbidden = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_left_style, "field 'tvLeftStyle'");
    target.tvLeftStyle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_style_tip, "field 'tvStyleTip'");
    target.tvStyleTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_right_style, "field 'tvRightStyle'");
    target.tvRightStyle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_video_record_time, "field 'tvVideoTime'");
    target.tvVideoTime = (TextView) view;
    // The surface view is both stored and made clickable; its listener casts the clicked view back
    // to SurfaceView for onSurfacePlayClick.
    view = finder.findRequiredView(source, R.id.surface_play, "field 'mSurfaceView' and method 'onSurfacePlayClick'");
    target.mSurfaceView = (SurfaceView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          NBSEventTrace.onClickEvent(v);
          target.onSurfacePlayClick((SurfaceView) v);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_preview_bitmap, "field 'ivPreviewBitmap'");
    target.ivPreviewBitmap = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_play_video, "field 'ivPlayVideo' and method 'onPlayVideoClick'");
    target.ivPlayVideo = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          NBSEventTrace.onClickEvent(v);
          target.onPlayVideoClick(v);
        }
      });
    // The back, retake and use views are looked up only to attach listeners; no field keeps them,
    // so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_back_hint, "method 'onBackBtnClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          NBSEventTrace.onClickEvent(v);
          // onBackBtnClick takes no argument, so the clicked view is dropped here.
          target.onBackBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_rephotograph, "method 'onRephotoGraphClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          NBSEventTrace.onClickEvent(v);
          target.onRephotoGraphClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_video_use, "method 'onVideoUseClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          NBSEventTrace.onClickEvent(v);
          target.onVideoUseClick(v);
        }
      });
  }

  /**
   * Nulls only the nine stored references; the click listeners stay attached to their views and
   * still hold target.
   */
  public static void reset(com.norlavex.client.ui.activity.CompleteVideoActivity target) {
    target.change_camera = null;
    target.light_forbidden = null;
    target.tvLeftStyle = null;
    target.tvStyleTip = null;
    target.tvRightStyle = null;
    target.tvVideoTime = null;
    target.mSurfaceView = null;
    target.ivPreviewBitmap = null;
    target.ivPlayVideo = null;
  }
}
