/*
 * Email counterpart of the phone registration screen: it hosts a RegisterEmailLayout in
 * FrameActivity's frame and passes it the FromType extra. Back from the title bar or the hardware
 * key logs an email-confirm back event when fromType is 0. The hardware key is held back while the
 * layout's isCanBack is false.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlavex.client.ui.layout.RegisterEmailLayout;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class RegisterEmailActivity extends FrameActivity {

	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentLayout = new RegisterEmailLayout(this);
		// The layout is built before the extras are read, but its initDatas runs afterwards, so it
		// still receives the fromType from the extras.
		initDatas(getIntent());
		((RegisterEmailLayout) contentLayout).initDatas(fromType);
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);
		initTitleBar();
	}

	private void initDatas(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			// Defaults to 0 when absent, and 0 is the value that turns on the back-event logging.
			fromType = intent.getIntExtra("FromType", 0);
		}
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		topView.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (fromType == 0) {
					TrackUtil.traceEvent(RegisterEmailActivity.this,
							TrackUtil.REGISTERMODULE_EMAILCONFIRM_BACK);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentLayout != null && contentLayout.isCanBack()) {
				if (fromType == 0) {
					TrackUtil.traceEvent(this,
							TrackUtil.REGISTERMODULE_EMAILCONFIRM_BACK);
				}
				return super.onKeyDown(keyCode, event);
			}
			// Consumes the key so the screen stays open while the layout blocks going back.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
