/*
 * Keeps app-wide flags in one SharedPrefsHelper that is built lazily: shortcut state,
 * version-update details, first-run markers, a new-feature set, upgrade markers and a per-user log
 * of failed logins. Every accessor goes through getInstance, so the helper is created on first use
 * and then shared. The three login methods work as a unit. addFailedLoginUser appends a timestamp
 * for each failure, isLoginUserAviable checks the newest one once five are stored, and
 * cleanFailedLoginUser empties the list.
 */
package com.norlavex.client.data.prefs;

import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.util.SharedPrefsHelper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static accessors over the "melvenix_app" preferences. The static fields below only supply getter
 * defaults; setters write to storage and never change them.
 */
public class AppPrefs {

    private static final String APP_PREFS_NAME = "melvenix_app";
    private static SharedPrefsHelper mAppPrefs;
    /**
     * Lockout window in milliseconds: 20 × 60 × 1000 = 1,200,000.
     */
    private static final long LOGIN_FAILED_DELAY = 20*60*1000;//20分钟
    private static boolean hasShortCut = false;
    private static int isFirstSign = 0;
    private static int isFirst = 0;
    private static int is_sign_show_dialog = 0;
    private static String new_version_url = "";
    private static String new_version_code = "";
    private static String version_name = "0.0.0";
    private static String new_version_desc = "";
    private static boolean has_new_level = false;
    private static String comment_url = "";
    private static boolean check_shortCut = false;
    private static boolean delete_oldShortCut = false;
    /**
     * Fallback for getNewfeature when no set has been stored; it starts empty.
     */
    private static Set<String> newfeature = new LinkedHashSet<String>();

    /**
     * Creates the helper on the first call and returns that same instance on later calls.
     */
    private static SharedPrefsHelper getInstance() {
        if (mAppPrefs == null) {
            mAppPrefs = new SharedPrefsHelper(APP_PREFS_NAME);
        }
        return mAppPrefs;
    }

    public static Set<String> getNewfeature() {
        return getInstance().getStringSet("newfeature", newfeature);
    }

    public static void setNewfeature(String newfeature) {
        // Adds to a new LinkedHashSet filled from the stored set rather than to the object the
        // helper returns, then writes the whole set back; adding a name that is already present
        // leaves the set unchanged.
        Set<String> features = new LinkedHashSet<String>(getInstance().getStringSet("newfeature", new LinkedHashSet<String>()));
        features.add(newfeature);
        getInstance().putStringSet("newfeature", features);
    }

    public static boolean hasShortCut() {
        return getInstance().getBooleanValue("hasShortCut", hasShortCut);
    }

    public static void setHasShortCut(boolean hasShortCut) {
        getInstance().putBooleanValue("hasShortCut", hasShortCut);
    }

    /**
     * The update_to_30 flag defaults to false, and within this class only updated30 writes it,
     * always as true.
     */
    public static boolean getUpdateTo30() {
        return getInstance().getBooleanValue("update_to_30", false);
    }

    public static void updated30() {
        getInstance().putBooleanValue("update_to_30", true);
    }

    /**
     * The key named IfUpTo30Failed holds the success flag here: true, which is also the default
     * when the key is absent, reads as success.
     */
    public static boolean getIfUpTo30Success() {
        return getInstance().getBooleanValue("IfUpTo30Failed", true);
    }

    public static void setIfUpTo30Failed() {
        if (!getInstance().getBooleanValue("IfUpTo30Failed")) {
            getInstance().putBooleanValue("IfUpTo30Failed", false);
        }
    }

    /**
     * Writes true to the same key that getIfUpTo30Success reads, so that getter then reports
     * success.
     */
    public static void setIfUpTo30Success() {
        getInstance().putBooleanValue("IfUpTo30Failed", true);
    }

    public static int getIsFirstSign() {
        return getInstance().getIntValue("isFirstSign", isFirstSign);
    }

    public static void setIsFirstSign(int isFirstSign) {
        getInstance().putIntValue("isFirstSign", isFirstSign);
    }

    public static int getIsFirst() {
        return getInstance().getIntValue("isFirst", isFirst);
    }

    public static void setIsFirst(int isFirst) {
        getInstance().putIntValue("isFirst", isFirst);
    }

    public static int getIs_sign_show_dialog() {
        return getInstance().getIntValue("is_sign_show_dialog", is_sign_show_dialog);
    }

    public static void setIs_sign_show_dialog(int is_sign_show_dialog) {
        getInstance().putIntValue("is_sign_show_dialog", is_sign_show_dialog);
    }

    public static String getNew_version_url() {
        return getInstance().getStringValue("new_version_url", new_version_url);
    }

    public static void setNew_version_code(String new_version_code) {
        getInstance().putStringValue("new_version_code", new_version_code);
    }

    public static String getNew_version_code() {
        return getInstance().getStringValue("new_version_code", new_version_code);
    }

    /**
     * Falls back to the same version_name field as getVersion_name but reads the separate
     * new_version_name key.
     */
    public static String getNewVersion_name() {
        return getInstance().getStringValue("new_version_name", version_name);
    }

    public static void setNewVersion_name(String version_name) {
        getInstance().putStringValue("new_version_name", version_name);
    }

    public static String getVersion_name() {
        return getInstance().getStringValue("version_name", version_name);
    }

    public static void setVersion_name(String version_name) {
        getInstance().putStringValue("version_name", version_name);
    }

    public static void setNew_version_desc(String new_version_desc) {
        getInstance().putStringValue("new_version_desc", new_version_desc);
    }

    public static String getNew_version_desc() {
        return getInstance().getStringValue("new_version_desc", new_version_desc);
    }

    public static void setHas_new_level(boolean has_new_level) {
        getInstance().putBooleanValue("has_new_level", has_new_level);
    }

    public static boolean getHas_new_level() {
        return getInstance().getBooleanValue("has_new_level", has_new_level);
    }

    public static void setComment_url(String comment_url) {
        getInstance().putStringValue("comment_url", comment_url);
    }

    public static String getComment_url() {
        return getInstance().getStringValue("comment_url", comment_url);
    }

    public static void setNew_version_url(String new_version_url) {
        getInstance().putStringValue("new_version_url", new_version_url);
    }

    public static boolean isCheck_shortCut() {
        return getInstance().getBooleanValue("isCheck_shortCut", check_shortCut);
    }

    public static void setCheck_shortCut(boolean check_shortCut) {
        getInstance().putBooleanValue("isCheck_shortCut", check_shortCut);
    }

    public static boolean isDelete_oldShortCut() {
        return getInstance().getBooleanValue("isDelete_oldShortCut", delete_oldShortCut);
    }

    public static void setDelete_oldShortCut(boolean delete_oldShortCut) {
        getInstance().putBooleanValue("isDelete_oldShortCut", delete_oldShortCut);
    }

    public static void setUpdateDialogHasShow(boolean showed) {
        getInstance().putBooleanValue("update_show", showed);
    }

    public static boolean getUpdateDialogHasShow() {
        return getInstance().getBooleanValue("update_show");
    }

    /**
     * Builds one key per style by appending its integer code, e.g. STATUS_WRITE_STYLE_PIC gives
     * home_operation_style1.
     */
    public static void setHomeOperationStyleClicked(StatusWriteType style, boolean isClicked) {
        getInstance().putBooleanValue("home_operation_style" + style.getType(), isClicked);
    }

    /**
     * Reads the same per-style key the setter writes and returns false for a style that was never
     * recorded.
     */
    public static boolean getHomeOperationStyleClicked(StatusWriteType style) {
        return getInstance().getBooleanValue("home_operation_style" + style.getType(), false);
    }

    public static void setTeamWorkDeleted(boolean isDeleted) {
        getInstance().putBooleanValue("team_work_delete", isDeleted);
    }

    public static boolean getTeamWorkDeleted() {
        return getInstance().getBooleanValue("team_work_delete", false);
    }

    public static void setTeamWorkClicked(boolean isClicked) {
        getInstance().putBooleanValue("team_work_click", isClicked);
    }

    public static boolean getTeamWorkClicked() {
        return getInstance().getBooleanValue("team_work_click", false);
    }
    //5次，二十分钟

    /**
     * 将失败登陆的用户记录起来，20分钟之内登陆失败五次，则不能登陆。
     */
    public static void addFailedLoginUser(String user) {
        // Each failure adds the current epoch milliseconds, as a string, to a set keyed by user;
        // two failures in the same millisecond give equal strings and count once. Nothing in this
        // method removes old entries, so the set grows until cleanFailedLoginUser runs.
        Set<String> times = getInstance().getStringSet("failed_login_user_" + user, new TreeSet<String>());
        times.add(String.valueOf(System.currentTimeMillis()));
        getInstance().putStringSet("failed_login_user_" + user, times);
    }

    public static void cleanFailedLoginUser(String user) {
        // Stores an empty set, after which isLoginUserAviable returns true until five new failures
        // are recorded.
        getInstance().putStringSet("failed_login_user_" + user,new TreeSet<String>());
    }


    public static boolean isLoginUserAviable(String user) {
        Set<String> times = getInstance().getStringSet("failed_login_user_" + user, new TreeSet<String>());
        // With fewer than five stored failures the user is never blocked, whatever their times.
        if (times.size() >= 5) {
            // Converts the strings to numbers before taking the maximum, because comparing the
            // strings would rank timestamps of different lengths wrongly.
            Set<Long> longTimes = new TreeSet<Long>();
            for (String time : times) {
                longTimes.add(Long.parseLong(time));
            }
            long max = Collections.max(longTimes);
            // The count of five includes every stored failure, old ones too, and the lock runs
            // from the newest one only: a last failure at T read at T + 1,000,000 ms gives false,
            // and read at T + 1,300,000 ms gives true; exactly 1,200,000 ms still gives false
            // because the test is strict.
            return System.currentTimeMillis() - max > LOGIN_FAILED_DELAY;
        }
        return true;
    }

}
