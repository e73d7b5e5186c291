/*
 * Wires IconEditText's two child views from a finder source. It looks up the input field and the
 * right-hand icon, stores them in the target's fields, and routes text changes and icon clicks to
 * the target's handlers. reset clears both fields again.
 */
package com.norlavex.client.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.textview.StateEditText;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class IconEditText$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final IconEditText target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so the inflated
    // layout must contain set_input.
    view = finder.findRequiredView(source, R.id.set_input, "field 'setInput' and method 'onInputTextChange'");
    target.setInput = (StateEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onInputTextChange(p0, p1, p2, p3);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // The icon's click reaches onIvRightClick only after the NBSEventTrace call has received the
    // clicked view.
    view = finder.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onIvRightClick'");
    target.ivRight = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
          target.onIvRightClick();
        }
      });
  }

  public static void reset(IconEditText target) {
    target.setInput = null;
    target.ivRight = null;
  }
}
