/*
 * Static entry point for push handling. init picks a client for the device brand and keeps it in a
 * shared field, and the four lifecycle calls forward to that client. init must run before
 * sharedPushStart, sharedPushStop, sharedPushServiceReady or sharedPushServiceQuit, since they use
 * the field without a null check. The other methods save Xiaomi registration and auth values in
 * the private client_preferences file, or read and write the auto-push flag through UserPrefs.
 */
package com.norlavex.client.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.norlavex.client.data.prefs.UserPrefs;

public class SharedPushManager {

	/**
	 * Null until init runs, and replaced on each later init call.
	 */
	private static BasePushClient mBasePushClient = null;

	public static void init(Context context){
		DeviceInfo deviceInfo = new DeviceInfo(Build.BRAND);
		mBasePushClient = SharedPushClientFactory.createClient(context, deviceInfo);
	}

	public static void sharedPushServiceReady(
			Context context) {
		mBasePushClient.resumePush(context);
	}

	public static void sharedPushServiceQuit(
			Context context) {
		mBasePushClient.unregisterPush(context);
	}

	public static void sharedPushStart(
			Context context) {
		mBasePushClient.registerPush(context);
	}

	public static void sharedPushStop(Context context) {
		mBasePushClient.pausePush(context);
	}

	public static void setXiaoMiPushAuthUser(Context context,
			String registerId, String username, boolean auth) {
		SharedPreferences sp = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("XIAOMI_REGISTER_ID", registerId);
		mEditor.putString("XIAOMI_USERNAME", username);
		mEditor.putBoolean("XIAOMI_OPEN", auth);
        mEditor.commit();
	}
	public static void setXiaoMiPushAuthState(Context context,String network,String company){
		SharedPreferences sp = context.getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("XIAOMI_NETWORK", network);
		mEditor.putString("XIAOMI_COMPANY", company);
        mEditor.commit();
	}

	public static void setAutoPush(boolean autoPush){
		UserPrefs.setAutoPush(autoPush);
	}
	public static boolean isAutoPush(){
	    return UserPrefs.isAutoPush();
	}

}
