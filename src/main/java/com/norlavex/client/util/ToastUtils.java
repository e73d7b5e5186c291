/*
 * Shows toast messages through one shared Toast on the main thread, using the application context
 * whatever Context a caller passes. Each showMessage overload ends in showMessage(String, int),
 * which returns early when the application context is null or when another package's activity is
 * on top. Otherwise it posts the work to a main-looper Handler, which sets the text and duration
 * on the shared Toast and shows it.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norlavex.client.config.MelvenixApplication;

import java.util.List;

public class ToastUtils {

	/**
	 * Because the handler is bound to the main looper, callers on any thread can request a toast.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The single Toast is created lazily and reused, so a new message replaces the current text
	 * instead of queueing behind it, and cancelMessage can dismiss it.
	 */
	private static Toast toast = null;

	public static void cancelMessage() {
		if (toast != null)
			toast.cancel();
	}

	public static void showMessage(Context context, String msg) {
		showMessage(msg,  Toast.LENGTH_SHORT);
	}

	public static void showMessage(final String msg, final int len) {

		if (MelvenixApplication.getContext() == null) {
			DebugTool.info("ToastUtils", "ToastUtils == null");
			return;
		}
		
		if (isApplicationInBackground(MelvenixApplication.getContext())) {
			// 应用在后台时不弹提示
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					try {
						// Only the first message creates the Toast, and every later call just
						// updates its text and duration.
						if (toast == null) {
							toast = Toast.makeText(
									MelvenixApplication.getContext(), msg, len);
						}
						toast.setText(msg);
						toast.setDuration(len);
						toast.show();
					} catch (Exception e) {
					}
				}
			}

		});

	}
	
	public static void showMessage(Context context, String msg, int len) {
		showMessage(msg, len);
	}

	public static void showMessage(Context context, int msgResID, int len) {
		showMessage(msgResID, len);
	}

	public static void showMessage(Context context, int msgResID) {
		showMessage(msgResID, Toast.LENGTH_SHORT);
	}
	
	/**
	 * The resource id is resolved with the application context and then goes through the same
	 * background check as string messages.
	 */
	public static void showMessage(int msgResID, int len) {
		if (MelvenixApplication.getContext() == null) {
			DebugTool.info("ToastUtils", "ToastUtils == null");
			return;
		}
		showMessage(MelvenixApplication.getContext().getString(msgResID), len);

	}

	public static void show_net_prompt(Activity activity, String str) {
		showMessage(activity, str);
	}

	/**
	 * Reads only the top task, and returns true only when that task's top activity belongs to
	 * another package. A null or empty task list counts as foreground.
	 */
	public static boolean isApplicationInBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null && !taskList.isEmpty()) {
			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity != null
					&& !topActivity.getPackageName().equals(
							context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
