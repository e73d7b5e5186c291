/*
 * Binds the discussion screen's views to DiscussTaskFragment. inject looks up each required view
 * by id and stores the input box, send text and emoji icon in the target's fields. It also
 * attaches listeners that forward the editor action and the clicks to the target's handler
 * methods, and reset nulls those three fields again.
 */
package com.norlavex.client.ui.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class DiscussTaskFragment$$ViewInjector {
  /**
   * Each findRequiredView call gets a description naming the field and method for that id. The
   * more button is only wired to a click handler and has no field.
   */
  public static void inject(ButterKnife.Finder finder, final DiscussTaskFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_discuss, "field 'etMsgContent' and method 'onDiscussTextEditAction'");
    target.etMsgContent = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          return target.onDiscussTextEditAction(
            p0, p1, p2);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onEmojiSendTvClick'");
    target.tvSend = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // Each click is passed to the event-trace hook first, then to the target's handler.
          NBSEventTrace.onClickEvent(p0);
          target.onEmojiSendTvClick();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_input_emoji, "field 'ivEmoji' and method 'onInputEmojiClick'");
    target.ivEmoji = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onInputEmojiClick(
            p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_input_more, "method 'onInputMoreClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onInputMoreClick();
        }
      });
  }

  /**
   * Only the stored fields are cleared; listeners set by inject stay on the views.
   */
  public static void reset(DiscussTaskFragment target) {
    target.etMsgContent = null;
    target.tvSend = null;
    target.ivEmoji = null;
  }
}
