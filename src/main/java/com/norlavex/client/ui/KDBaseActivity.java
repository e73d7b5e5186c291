/*
 * Base activity without a title bar that locks portrait orientation, animates its exit and reports
 * lifecycle events to TrackUtil. When ToastUtils says the app has gone to the background, onStop
 * sets isHomeBack. The next onResume then logs an APP_START event, readies push when auto-push is
 * on, and clears the flag.
 */
package com.norlavex.client.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.melvenix.android.base.BaseActivity;
import com.norlavex.client.R;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

/**
 * 无需ActionBar实现结构的 android库继承
 * isHomeBack：在home和返回都返回到这个activity,就可以实现首页进入home，
 * 统一做某一个行为，例如定位，获取新信息等；而不希望本activity不停地去执行进入本activity之前那个监听事件执行的某个行为等。 
 * 包含自己activity的统计
 */
public class KDBaseActivity extends BaseActivity {
	/**
	 * Set only in onStop and cleared at the end of every onResume, so it holds for just one resume
	 * after the app was backgrounded.
	 */
	private boolean isHomeBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so subclasses should call
		// setContentView only after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void finish() {
		finish(true);
	}

	protected void finish(boolean animate) {
		super.finish();
		if (animate) {
			overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TrackUtil.traceActivityrPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackUtil.traceActivityrResume(this);
		if (isHomeBack) {
			TrackUtil.traceEvent(this, TrackUtil.APP_START);
			if (SharedPushManager.isAutoPush()) {
				Log.i("regId", "push on");
				SharedPushManager.sharedPushServiceReady(this);
			}
		}
		isHomeBack = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ToastUtils.isApplicationInBackground(this)) {
			isHomeBack = true;
		}
	}
}
