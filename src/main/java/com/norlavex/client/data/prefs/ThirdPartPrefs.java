/*
 * Keeps third-party login values (an open id, an access token and its expiry) in their own
 * preferences file through a SharedPrefsHelper built lazily. The expiry is stored as an absolute
 * epoch time and returned as the seconds still left.
 */
package com.norlavex.client.data.prefs;

import com.norlavex.client.util.SharedPrefsHelper;
import com.norlavex.client.util.StringUtils;

public class ThirdPartPrefs {

    public static final String THIRD_PART_PREFS_NAME = "melvenix_third_part";
    public static final String QQ_OPEN_ID = "openid";
    public static final String QQ_ACCESS_TOKEN = "access_token";
    public static final String QQ_EXPIRES_IN = "expires_in";
    private static SharedPrefsHelper mUserPrefs;

    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(THIRD_PART_PREFS_NAME);
        }
        return mUserPrefs;
    }

    public static void setQQOpenId(String openId){
        getInstance().putStringValue(QQ_OPEN_ID, openId);
    }

    public static String getQQOpenId(){
        return getInstance().getStringValue(QQ_OPEN_ID, "");
    }

    public static void setQQAccessToken(String accessToken){
        getInstance().putStringValue(QQ_ACCESS_TOKEN, accessToken);
    }

    public static String getQqAccessToken(){
        return getInstance().getStringValue(QQ_ACCESS_TOKEN,"");
    }

    public static void setQQExpiresIn(String expiresIn){
        // Turns a lifetime in seconds into an absolute deadline, e.g. "7200" at now N stores N +
        // 7,200,000; text that is not a number throws NumberFormatException.
        long expires = System.currentTimeMillis() + Long.parseLong(expiresIn)*1000;
        getInstance().putStringValue(QQ_EXPIRES_IN, expires + "");
    }

    public static String getQQExpiresIn(){
        String expies = getInstance().getStringValue(QQ_EXPIRES_IN,"");
        // With nothing stored, the deadline is treated as 0, so the result is a large negative
        // number of seconds.
        if (!StringUtils.hasText(expies)) {
            expies = "0";
        }
        // Returns the seconds left, which go negative once the deadline passes, e.g. a deadline of
        // N + 7,200,000 read at N + 200,000 gives "7000".
        long expiesIn = (Long.parseLong(expies) - System.currentTimeMillis()) / 1000;
        return expiesIn + "";
    }
}
