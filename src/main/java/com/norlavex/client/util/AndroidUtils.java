/*
 * Each helper reaches the system through the application context from appCtx(), except the two
 * network checks, which use the context the caller passes. Version name, version code and the
 * user-agent all read the package's own PackageInfo again on each call.
 */
package com.norlavex.client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norlavex.client.config.MelvenixApplication;

/**
 * Application-wide facts: context, strings, version, network state and screen sizes.
 */
public class AndroidUtils {

	/**
	 * Every helper here except the network checks goes through this, so they all depend on
	 * MelvenixApplication.getContext() returning a context.
	 */
	public static Context appCtx() {
		return MelvenixApplication.getContext();
	}

	/**
	 * Fills the resource's format placeholders from formatArgs in order; with no arguments the
	 * plain string comes back.
	 */
	public static String s(int resId, Object... formatArgs) {
		return appCtx().getString(resId, formatArgs);
	}

	private static PackageInfo packageInfo() {
		try {
			return appCtx().getPackageManager().getPackageInfo(appCtx().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always installed
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName() {
		return packageInfo().versionName;
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	/**
	 * Sent with every API request, e.g. "com.norlavex.client/3.0.1 (Android 14; Pixel 7)".
	 */
	public static String getUserAgent() {
		return appCtx().getPackageName() + "/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Mobile data or any other network that is not Wi-Fi gives false even when connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static class Screen {

		public static int dp2pix(float dp) {
			// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
			// and with 0.5 added it gives 5 instead of 4.
			return (int) (dp * appCtx().getResources().getDisplayMetrics().density + 0.5f);
		}

		/**
		 * {width, height} of the screen in pixels.
		 */
		public static int[] getDisplay() {
			DisplayMetrics dm = appCtx().getResources().getDisplayMetrics();
			return new int[] { dm.widthPixels, dm.heightPixels };
		}
	}
}
