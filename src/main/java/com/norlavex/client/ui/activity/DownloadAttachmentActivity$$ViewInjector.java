/*
 * Looks up each widget of the attachment screen by its layout id and stores it in the matching
 * field of DownloadAttachmentActivity. It also wires three listeners that forward clicks on the
 * sharer row and the reader count, and item clicks on the reader grid, to methods on that
 * activity. inject has to run after the layout is set and before any field is read; reset clears
 * the same fields in the same order.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class DownloadAttachmentActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a missing id raises an error. The text passed with each
   * lookup names the field, and any method, that the view was needed for, which makes the failure
   * readable. Each cast has to match the widget type used in the layout, or a ClassCastException
   * is thrown here.
   */
  public static void inject(ButterKnife.Finder finder, final DownloadAttachmentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progresstext, "field 'tvProText'");
    target.tvProText = (TextView) view;
    view = finder.findRequiredView(source, R.id.allName, "field 'tvAllTitle'");
    target.tvAllTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_file_size, "field 'tvFileSize'");
    target.tvFileSize = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_open_by_wps, "field 'tvOpenWPS'");
    target.tvOpenWPS = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_open, "field 'btnOpen'");
    target.btnOpen = (Button) view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.back_video_btn, "field 'back_video_btn'");
    target.back_video_btn = (Button) view;
    view = finder.findRequiredView(source, R.id.file_icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progressLayout, "field 'progressLayout'");
    target.progressLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.download_attach_layout, "field 'download_attach_layout'");
    target.download_attach_layout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.back_layout, "field 'back_layout'");
    target.back_layout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.operationLayout, "field 'operationLayout'");
    target.operationLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_share_person, "field 'rlSharePerson' and method 'onShareUserClick'");
    target.rlSharePerson = (RelativeLayout) view;
    // target is declared final so that this listener, and the two below, can call back into the
    // activity that owns the views.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onShareUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_share_person_icon, "field 'ivSharePerson'");
    target.ivSharePerson = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_share_person, "field 'tvSharePerson'");
    target.tvSharePerson = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_icon, "field 'rvIcon'");
    target.rvIcon = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.fl_recent_read_tips, "field 'flRecentReadTips'");
    target.flRecentReadTips = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tv_recent_read_count, "field 'tvRecentReadCount' and method 'viewersListClick'");
    target.tvRecentReadCount = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.viewersListClick();
      }
    });
    view = finder.findRequiredView(source, R.id.gv_viewers, "field 'gvViewers' and method 'viewersItemClick'");
    // The grid takes an item listener, not a click listener. All four arguments are passed through
    // unchanged, so the position seen by viewersItemClick is the adapter position.
    target.gvViewers = (GridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.viewersItemClick(p0, p1, p2, p3);
        }
      });
  }

  /**
   * Sets every field bound in inject back to null. The listeners stay attached to their views;
   * only the activity's references are dropped.
   */
  public static void reset(DownloadAttachmentActivity target) {
    target.tvProText = null;
    target.tvAllTitle = null;
    target.tvFileSize = null;
    target.tvOpenWPS = null;
    target.btnOpen = null;
    target.progressBar = null;
    target.back_video_btn = null;
    target.icon = null;
    target.progressLayout = null;
    target.download_attach_layout = null;
    target.back_layout = null;
    target.operationLayout = null;
    target.rlSharePerson = null;
    target.ivSharePerson = null;
    target.tvSharePerson = null;
    target.rvIcon = null;
    target.flRecentReadTips = null;
    target.tvRecentReadCount = null;
    target.gvViewers = null;
  }
}
