/*
 * Hosts a RegisterLayout inside FrameActivity's frame, set up from the FromType and MobileNo
 * extras. It registers with EventBusHelper in onCreate, so a CloseFindPwdActEvent finishes it, and
 * unregisters in onDestroy. Both the title-bar back button and the hardware back key log a
 * phone-confirm back event when fromType is 0.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.norlavex.client.event.CloseFindPwdActEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.layout.RegisterLayout;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class RegisterActivity extends FrameActivity {

	private long mobileNum;
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.register(this);
		// Extras are read before the layout is built because initFromType needs fromType and
		// mobileNum.
		initDatas(getIntent());
		contentLayout = new RegisterLayout(this);
		((RegisterLayout) contentLayout).initFromType(fromType, mobileNum);
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);
		initTitleBar();
	}

	private void initDatas(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			fromType = intent.getIntExtra("FromType", 0);
			// fromType is 0 when no FromType extra is sent, and that same case hides the keyboard.
			// mobileNum is -1 when no MobileNo extra is sent.
			mobileNum = intent.getLongExtra("MobileNo", -1);
			if (fromType == 0) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	}

	/**
	 * Reached through the event bus registration made in onCreate; any CloseFindPwdActEvent closes
	 * this screen.
	 */
	public void onEvent(CloseFindPwdActEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when registered, matching the register call in onCreate.
		if (EventBusHelper.isRegister(this))
			EventBusHelper.unregister(this);
		super.onDestroy();
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		topView.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (fromType == 0) {
					TrackUtil.traceEvent(RegisterActivity.this,
							TrackUtil.REGISTERMODULE_PHONECONFIRM_BACK);
				}
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the layout reports it cannot go back, the key is swallowed by returning true.
			// Otherwise the back is logged for fromType 0, and the default handling runs.
			if (contentLayout != null && contentLayout.isCanBack()) {
				if (fromType == 0) {
					TrackUtil.traceEvent(this,
							TrackUtil.REGISTERMODULE_PHONECONFIRM_BACK);
				}
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
