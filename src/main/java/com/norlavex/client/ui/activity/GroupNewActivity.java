/*
 * Shows a GroupNewLayout inside FrameActivity's content area, configured with the intent's
 * FromType extra (default 0).
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.client.ui.layout.GroupNewLayout;

public class GroupNewActivity extends FrameActivity {

	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置内容布局
		contentLayout = new GroupNewLayout(this);

		initDatas(getIntent());
		((GroupNewLayout) contentLayout).initDatas(fromType);
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);

	}

	/**
	 * A null intent finishes the activity, yet onCreate still goes on to build the layout with
	 * fromType 0.
	 */
	private void initDatas(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			fromType = intent.getIntExtra("FromType", 0);
		}
	}
}
