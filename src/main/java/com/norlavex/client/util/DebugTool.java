package com.norlavex.client.util;

import android.util.Log;

/**
 * Debug Tools
 * 
 */
public class DebugTool {
	public final static String DEBUG_TAG = "Kingdee";

	/**
	 * Gates every method below; it starts on, so logging runs until setDebug(false) is called.
	 */
	public static boolean IS_DEBUG_ENABLE = true;

	public static void setDebug(boolean isDebug) {
		IS_DEBUG_ENABLE = isDebug;
	}

	/**
	 * debug info
	 * 
	 * @param msg
	 */
	public static void debug(String msg) {
		if (IS_DEBUG_ENABLE) {
			Log.d(DEBUG_TAG, msg);
		}
	}

	/**
	 * warn info
	 * 
	 * @param msg
	 */
	public static void warn(String msg) {
		if (IS_DEBUG_ENABLE) {
			Log.w(DEBUG_TAG, msg);
		}
	}

	/**
	 * information info
	 * 
	 * @param msg
	 */
	public static void info(String msg) {
		if (IS_DEBUG_ENABLE) {
			Log.i(DEBUG_TAG, msg);
		}
	}

	/**
	 * Exception info
	 * 
	 * @param msg
	 * @param exception
	 */
	public static void error(String msg, Exception exception) {
		if (IS_DEBUG_ENABLE) {
			Log.w(DEBUG_TAG, msg, exception);
		}
	}

	/**
	 * Same gate as the others, but logs under the caller's tag instead of DEBUG_TAG.
	 */
	public static void info(String tag, String msg) {
		if (IS_DEBUG_ENABLE) {
			Log.i(tag, msg);
		}
	}

}
