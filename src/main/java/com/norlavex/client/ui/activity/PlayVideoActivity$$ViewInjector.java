/*
 * Binds the views of PlayVideoActivity's layout to its fields, wires two click handlers to
 * activity methods, and clears the fields again. inject looks up each view by resource ID through
 * the ButterKnife finder and casts it to the field's type. reset nulls the same six fields. Each
 * description string names the field or method in the error the finder raises when a required view
 * is missing from the layout.
 */
package com.norlavex.client.ui.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class PlayVideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PlayVideoActivity target, Object source) {
    View view;
    // findRequiredView throws rather than returning null, so each assignment below can assume the
    // view exists.
    view = finder.findRequiredView(source, R.id.size_text, "field 'videoSizeText'");
    target.videoSizeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_text, "field 'videoTimeText'");
    target.videoTimeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.back_to_timeline, "field 'back_to_timeline' and method 'onBackToTimeLineClick'");
    target.back_to_timeline = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          // The clicked view is cast back to ImageView because the activity's handler takes that
          // type.
          target.onBackToTimeLineClick((android.widget.ImageView) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.play_surfaceView, "field 'mSurfaceView'");
    target.mSurfaceView = (SurfaceView) view;
    view = finder.findRequiredView(source, R.id.surface_layout, "field 'surface_layout' and method 'onSurfaceLayoutClick'");
    target.surface_layout = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSurfaceLayoutClick((android.widget.RelativeLayout) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.ac_layout, "field 'ac_layout'");
    target.ac_layout = (RelativeLayout) view;
  }

  /**
   * Nulls exactly the fields that inject set; the click listeners stay attached to the views
   * themselves.
   */
  public static void reset(PlayVideoActivity target) {
    target.videoSizeText = null;
    target.videoTimeText = null;
    target.back_to_timeline = null;
    target.mSurfaceView = null;
    target.surface_layout = null;
    target.ac_layout = null;
  }
}
