package com.norlavex.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlavex.client.config.MelvenixApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Typed access to one private SharedPreferences file of the app. Writes are applied in the
 * background; getEditor() is for writes that must be committed at once.
 */
public class SharedPrefsHelper {

	private final SharedPreferences mPrefs;

	public SharedPrefsHelper(String name) {
		mPrefs = MelvenixApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return mPrefs.edit();
	}

	/**
	 * Null when the key is not stored.
	 */
	public String getStringValue(String key) {
		return mPrefs.getString(key, null);
	}

	public String getStringValue(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putStringValue(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean getBooleanValue(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBooleanValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public int getIntValue(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putIntValue(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public long getLongValue(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putLongValue(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	/**
	 * A copy of the stored set: callers add to it and put it back, and a changed copy is what makes
	 * the write reach the file.
	 */
	public Set<String> getStringSet(String key, Set<String> defValues) {
		return new LinkedHashSet<String>(mPrefs.getStringSet(key, defValues));
	}

	public void putStringSet(String key, Set<String> values) {
		mPrefs.edit().putStringSet(key, values).apply();
	}
}
