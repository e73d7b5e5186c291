/*
 * Binds the chooser activity's views. inject looks up each view in source through the finder,
 * casts it to its field's type and stores it on target. It then hooks the complete button so each
 * click is traced by NBSEventTrace and passed on to onCompleteClick. reset nulls the same six
 * fields and leaves the click listener on its view.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.HeaderGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class MultiImageChooseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.MultiImageChooseActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.v_upper_mask, "field 'vUpperMask'");
    target.vUpperMask = view;
    view = finder.findRequiredView(source, R.id.ll_bottom_display, "field 'llBottomDisplay'");
    target.llBottomDisplay = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.gv_photo_display, "field 'gvPhotoDisplay'");
    target.gvPhotoDisplay = (HeaderGridView) view;
    view = finder.findRequiredView(source, R.id.tv_choose_num_tip, "field 'tvChooseNumTip'");
    target.tvChooseNumTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_no_photo_tip, "field 'tvNoPhotoTip'");
    target.tvNoPhotoTip = (ViewStub) view;
    view = finder.findRequiredView(source, R.id.hsv_bottom_display, "field 'hsvBottomDisplay'");
    target.hsvBottomDisplay = (HorizontalScrollView) view;
    // This view gets only a listener, not a field; the string names the bound method for the
    // finder's message when the view is missing.
    view = finder.findRequiredView(source, R.id.tv_complete_choose, "method 'onCompleteClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onCompleteClick(p0);
        }
      });
  }

  public static void reset(com.norlavex.client.ui.activity.MultiImageChooseActivity target) {
    target.vUpperMask = null;
    target.llBottomDisplay = null;
    target.gvPhotoDisplay = null;
    target.tvChooseNumTip = null;
    target.tvNoPhotoTip = null;
    target.hsvBottomDisplay = null;
  }
}
