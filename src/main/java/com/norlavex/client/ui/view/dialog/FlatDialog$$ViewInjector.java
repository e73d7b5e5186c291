/*
 * Binds the views of a FlatDialog layout to the dialog's fields and wires its click handlers.
 * inject looks up each id in source through the ButterKnife finder, casts the view into the
 * matching field, and attaches listeners that pass the clicked view to NBSEventTrace.onClickEvent
 * before calling onComfirmClick or onCancelClick on the target. inject must run before the dialog
 * reads any of these fields. reset later sets the same ten fields to null but leaves the listeners
 * in place, so the views still hold the target.
 */
package com.norlavex.client.ui.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class FlatDialog$$ViewInjector {
  /**
   * The third argument of each findRequiredView call names the field or method that needed the id;
   * it appears in the error the finder raises when the id is missing from source.
   */
  public static void inject(ButterKnife.Finder finder, final FlatDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_board, "field 'ivBoard'");
    target.ivBoard = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm'");
    target.tvConfirm = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel'");
    target.tvCancel = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_single_confirm, "field 'tvSingleConfirm'");
    target.tvSingleConfirm = (TextView) view;
    // btn_confirm is one of three views whose clicks all reach onComfirmClick; the other two are
    // fl_single_confirm and fl_confirm.
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onComfirmClick'");
    target.btnConfirm = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // The click is reported first and the dialog handler runs afterwards, so the report is
          // made even if the handler throws.
          NBSEventTrace.onClickEvent(p0);
          target.onComfirmClick();
        }
      });
    view = finder.findRequiredView(source, R.id.v_divider, "field 'vDivider'");
    // vDivider is stored as a plain View, so no cast is needed.
    target.vDivider = view;
    view = finder.findRequiredView(source, R.id.fl_single_confirm, "field 'flSingleConfirm' and method 'onComfirmClick'");
    target.flSingleConfirm = (FrameLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onComfirmClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_confirm, "field 'llConfirm'");
    target.llConfirm = (LinearLayout) view;
    // fl_cancel and fl_confirm are bound only for their clicks and keep no field, which is why
    // reset does not touch them.
    view = finder.findRequiredView(source, R.id.fl_cancel, "method 'onCancelClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fl_confirm, "method 'onComfirmClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onComfirmClick();
        }
      });
  }

  /**
   * Only fields are cleared here; listeners set by inject remain on the views.
   */
  public static void reset(FlatDialog target) {
    target.ivBoard = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvConfirm = null;
    target.tvCancel = null;
    target.tvSingleConfirm = null;
    target.btnConfirm = null;
    target.vDivider = null;
    target.flSingleConfirm = null;
    target.llConfirm = null;
  }
}
