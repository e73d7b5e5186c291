package com.norlavex.client.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard, key and manifest helpers.
 */
public class DeviceTool {

	/**
	 * Hides the soft keyboard of the activity's window.
	 */
	public static void hideInputManager(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Hides the soft keyboard opened for the given view.
	 */
	public static void hideSoftKeyboardFromView(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Focuses the view and opens the soft keyboard for it.
	 */
	public static void showInputManager(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Sends a key press to the focused window, as if typed. Instrumentation may not send keys on the
	 * main thread, so it runs on its own thread.
	 */
	public static void simulateKey(final int keyCode) {
		new Thread() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					DebugTool.error("simulateKey " + keyCode, e);
				}
			}
		}.start();
	}

	/**
	 * A string meta-data value of the application's manifest entry, or null when it is not there.
	 */
	public static String getApplicationMetaInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
