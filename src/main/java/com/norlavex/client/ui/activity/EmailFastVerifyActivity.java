/*
 * Shows an email verification screen by placing an EmailFastVerifyLayout in the frame's content
 * area and giving it the email and source type taken from the launching intent. The title bar's
 * left button always closes the screen. The back key closes it only when the layout allows. Both
 * log a registration back event when fromType is 0.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlavex.client.ui.layout.EmailFastVerifyLayout;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 邮箱认证激活界面
 */
public class EmailFastVerifyActivity extends FrameActivity {

	private String email;	//填写邮箱
	private int fromType = 0;	//来源，0为注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is created before the extras are read, then receives them, is wired to
		// topView and is added to layoutContent.
		contentLayout = new EmailFastVerifyLayout(this);
		initDatas(getIntent());
		((EmailFastVerifyLayout)contentLayout).initDatas(email, fromType);
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);
		initTitleBar();
	}
	
	private void initDatas(Intent intent) {
		// A null intent finishes the activity, and the layout still gets email null and fromType 0
		// in the call that follows.
		if(intent == null)
			finish();
		else {
			email = intent.getStringExtra("Email");
			fromType = intent.getIntExtra("FromType", 0);
		}
	}
	
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		
		topView.setTopLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if(fromType == 0)
					TrackUtil.traceEvent(EmailFastVerifyActivity.this, TrackUtil.REGISTERMODULE_EMAILFAST_BACK);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the layout's isCanBack returns false, back is consumed without closing; other keys
		// get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(contentLayout!=null && contentLayout.isCanBack()){
				if(fromType == 0)
					TrackUtil.traceEvent(EmailFastVerifyActivity.this, TrackUtil.REGISTERMODULE_EMAILFAST_BACK);
				return super.onKeyDown(keyCode, event);
			}else
				return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
}
