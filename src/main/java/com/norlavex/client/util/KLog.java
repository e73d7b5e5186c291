/*
 * Forwards to android.util.Log at the matching level only while a static switch is on; otherwise
 * nothing is logged and 0 is returned. The switch starts off, so nothing appears until
 * setDebug(true) is called.
 */
package com.norlavex.client.util;

import android.util.Log;

public class KLog {

	private static boolean isDebug = false;

	private KLog() {}

	public static void setDebug(boolean isDebug) {
		KLog.isDebug = isDebug;
	}

	public static int v(String tag, String msg) {
		return isDebug ? Log.v(tag, msg) : 0;
	}

	public static int d(String tag, String msg) {
		return isDebug ? Log.d(tag, msg) : 0;
	}

	public static int i(String tag, String msg) {
		return isDebug ? Log.i(tag, msg) : 0;
	}

	public static int w(String tag, String msg) {
		return isDebug ? Log.w(tag, msg) : 0;
	}

	public static int e(String tag, String msg) {
		return isDebug ? Log.e(tag, msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return isDebug ? Log.e(tag, msg, tr) : 0;
	}
	
}
