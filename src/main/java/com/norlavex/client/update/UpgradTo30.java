/*
 * Migrates settings from older preference files into the AppPrefs and UserPrefs stores. hasUpgrad
 * decides whether migration is due: it returns false once AppPrefs reports the upgrade as done,
 * and true only when the old file still holds both a token and a token secret. upgrad copies the
 * token pair, two shortcut flags, the timeline choice and the mobile sign-in reminder settings,
 * then clears all six old files. upgrad does not itself set the AppPrefs flag that hasUpgrad
 * checks.
 */
package com.norlavex.client.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.util.StringUtils;

import java.io.File;

public class UpgradTo30 implements upgradTask {

	private Context mContext;
	private SharedPreferences preferences;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferencesOther;
	private SharedPreferences mobileSignPrefs;
	private SharedPreferences sharedPreferencesDefault;

	public UpgradTo30(Context context) {
		this.mContext = context;
	}

	private SharedPreferences sharedPreferencesRefreLoginUser;
	/**
	 * Static paths built from the external storage root when the class loads. Neither upgrad nor
	 * hasUpgrad reads them.
	 */
	public static String BaseStorePath = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "Kingdee"
			+ File.separator;
	public static String StoreAttachmentPath = BaseStorePath + "Attachment"
			+ File.separator;

	@Override
	public void upgrad() {
		preferences = mContext.getSharedPreferences("kingdee_weibo",
				Context.MODE_PRIVATE);
		sharedPreferencesRefreLoginUser = mContext.getSharedPreferences(
				"melvenix.com.refreLoginUser", Context.MODE_PRIVATE);
		sharedPreferences = mContext.getSharedPreferences(
				"melvenix.com.read_mode", Context.MODE_PRIVATE);
		sharedPreferencesOther = mContext.getSharedPreferences(
				"kingdee_weibo_other", Context.MODE_PRIVATE);
		mobileSignPrefs= mContext.getSharedPreferences("Mobile_Sign_Reminder",Context.MODE_PRIVATE);
		sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// Missing keys fall back to empty strings. hasUpgrad returns true only when both are
		// non-empty, so that guard keeps an empty pair from being migrated.
		String token = preferences.getString("weibo4j.token", "");
		String tokenSecret = preferences.getString("weibo4j.tokenSecret", "");
		UserPrefs.setTokenAndSecret(token, tokenSecret);
		AppPrefs.setCheck_shortCut(sharedPreferencesDefault.getBoolean("isCheck_newShortCut", false));//新桌面快捷方式 是否创建/存在
		AppPrefs.setDelete_oldShortCut(sharedPreferencesDefault.getBoolean("isDelete_oldShortCut", false));//删除老的桌面快捷方式图标
		// A role_group of 1 selects the friends timeline. Any other value, including the default 5
		// used when the key is absent, selects the public timeline.
		UserPrefs
				.setCurrentTimeline(preferences.getInt("role_group", 5) == 1 ? StatusCategory.friendsTimeline
						.name()
						: StatusCategory.publicTimeline.name());

		// Defaults apply when the old reminder file lacks a key: working days, day numbers 2 to 6,
		// start reminder at 08:20 and end reminder at 18:00, both on.
		UserPrefs.ms_setDaysDetail(mobileSignPrefs.getString("days_detail","工作日"));
		UserPrefs.ms_setDaysNumber(mobileSignPrefs.getString("daysNumber","2,3,4,5,6"));
		UserPrefs.ms_setEndworkOn(mobileSignPrefs.getBoolean("isEndworkOn",true));
		UserPrefs.ms_setEndworkTime(mobileSignPrefs.getString("endwork_time","18:00"));
		UserPrefs.ms_setFirstLogin(mobileSignPrefs.getBoolean("isFirstLogin",false));
		UserPrefs.ms_setStartworkOn(mobileSignPrefs.getBoolean("isStartworkOn",true));
		UserPrefs.ms_setStartworkTime(mobileSignPrefs.getString("startwork_time","08:20"));
		
		//清除数据
		preferences.edit().clear().commit();
		// Clearing happens only after every value above has been read, because those reads come
		// from these same files. commit() writes synchronously, so the old data is gone before
		// upgrad returns.
		sharedPreferencesRefreLoginUser.edit().clear().commit();
		sharedPreferences.edit().clear().commit();
		sharedPreferencesOther.edit().clear().commit();
		sharedPreferencesDefault.edit().clear().commit();
		mobileSignPrefs.edit().clear().commit();
	}

	@Override
	public boolean hasUpgrad() {
		preferences = mContext.getSharedPreferences("kingdee_weibo",
				Context.MODE_PRIVATE);
		String token = preferences.getString("weibo4j.token", "");
		String tokenSecret = preferences.getString("weibo4j.tokenSecret", "");
		// The completed-upgrade flag is checked first, so leftover credentials cannot trigger a
		// second migration.
		if (AppPrefs.getUpdateTo30())
			return false;// 已更新过
		if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret))
			return true;// 已登录

		return false;
	}

	/**
	 * Reads the new shortcut flag from the default preferences. After upgrad has cleared that
	 * file, this returns false until the flag is written again.
	 */
	public boolean hasShortCut() {
		sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferencesDefault.getBoolean("isCheck_newShortCut", false);
	}
}
