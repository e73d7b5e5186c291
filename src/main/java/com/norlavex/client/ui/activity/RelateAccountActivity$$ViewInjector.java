/*
 * Binds RelateAccountActivity's five view fields to the views with matching ids in source and
 * links three of them to its click handlers. inject looks each id up through the Finder and casts
 * it to the field's type. For the two clear icons and the OK button, it sets a listener that
 * records the click with NBSEventTrace and then calls the target's method with the view cast back.
 * reset nulls the same five fields.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class RelateAccountActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can call it whenever a click arrives after inject
   * has returned.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.RelateAccountActivity target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent, instead of leaving the
    // field null; the text names the field and any method bound to that id.
    view = finder.findRequiredView(source, R.id.et_relate_account_account, "field 'etAccount'");
    target.etAccount = (EditText) view;
    view = finder.findRequiredView(source, R.id.et_relate_account_password, "field 'etPassword'");
    target.etPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_relate_account_clear_account, "field 'ivClearAccount' and method 'onClearAccountClick'");
    target.ivClearAccount = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
        	// The view is cast to ImageView because onClearAccountClick declares that parameter
        	// type.
        	target.onClearAccountClick((ImageView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_relate_account_clear_password, "field 'ivClearPassword' and method 'onClearPasswordClick'");
    target.ivClearPassword = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
        	target.onClearPasswordClick((ImageView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_relate_account_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          NBSEventTrace.onClickEvent(p0);
        	// The cast to Button matches onOkClick's parameter.
        	target.onOkClick((Button) p0);
        }
      });
  }

  /**
   * Drops the references set by inject so the target no longer holds these views.
   */
  public static void reset(com.norlavex.client.ui.activity.RelateAccountActivity target) {
    target.etAccount = null;
    target.etPassword = null;
    target.ivClearAccount = null;
    target.ivClearPassword = null;
    target.btnOk = null;
  }
}
