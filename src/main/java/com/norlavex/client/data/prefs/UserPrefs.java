/*
 * Keeps the signed-in user's record as JSON in one SharedPrefsHelper built lazily, together with
 * tokens, account names, the current network and company, the timeline choice, switches for push
 * and call tips, work reminder times and cached profile counters. getUser decodes the JSON record,
 * and when that record is empty it builds a User from separate per-field keys instead. clear
 * resets the session keys in one pass through the individual setters and leaves settings such as
 * push, call tips, reminder times and the timeline name as they were.
 */
package com.norlavex.client.data.prefs;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.User;
import com.norlavex.client.util.SharedPrefsHelper;
import com.norlavex.client.util.VerifyTools;

/**
 * Static accessors over the "melvenix_user" preferences, holding the current user's session data
 * and settings.
 */
public class UserPrefs {

    private static final String USER_PREFS_NAME = "melvenix_user";
    /**
     * The default is the enum constant's name, the string "publicTimeline", not its display label.
     */
    private static final String DEFAULT_TIMELINE = StatusCategory.publicTimeline.name();
    private static final boolean DEFAULT_AUTO_LOAD_MORE = false;
    private static final boolean DEFAULT_AUTO_LOAD_NEW = false;
    private static SharedPrefsHelper mUserPrefs;

    /**
     * Creates the helper on the first call and returns that same instance on later calls.
     */
    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(USER_PREFS_NAME);
        }
        return mUserPrefs;
    }

    public static void setUser(User user) {
        // A null user is stored as an empty string, which getUser treats the same as having no
        // record.
        if (user != null) {
            getInstance().putStringValue("current_user", user.toJson());
        } else {
            getInstance().putStringValue("current_user", "");
        }
    }

    public static User getUser() {
        User user;
        String userJson = getInstance().getStringValue("current_user");
        // With no JSON record, the User is built field by field from separate keys; any key that
        // was never written comes back as the helper's default.
        if (VerifyTools.isEmpty(userJson)) {
            user = new User();
            user.screenName = getInstance().getStringValue("screen_name");
            user.companyName = getInstance().getStringValue("companyName");
            user.userDomain = getInstance().getStringValue("domainName");
            user.email = getInstance().getStringValue("email");
            user.setPublicUser(getInstance().getBooleanValue("publicUser"));
            user.id = getInstance().getStringValue("user_uid");
            user.profileImageUrl = getInstance().getStringValue("profile_image_url");
            user.setDefaultNetworkType(getInstance().getStringValue("networkType"));
            user.department = getInstance().getStringValue("department");
            user.job_title = getInstance().getStringValue("job_title");
        } else {
            user = User.fromJson(userJson);
        }
        return user;
    }

    public static void setNetwork(String network) {
        // Writes through the helper's editor and commits at once, instead of using the put helpers
        // seen elsewhere in this class.
        getInstance().getEditor().putString("network", network).commit();
    }

    public static String getNetwork() {
        // Defaults to an empty string explicitly, unlike most getters here, which rely on the
        // helper's default.
        return getInstance().getStringValue("network", "");
    }

    public static void clear() {
        // Several resets match their getters' defaults: the timeline index goes back to 1, and the
        // contact-match and tribe-tip flags go back to true, so after clear they read the same as
        // on a fresh install.
        setUser(new User());
        setIsNeedShowTribeTips(true);
        setTokenAndSecret("", "");
        setThirdToken("");
        setAccount("");
        setUserAccount("");
        setCurrentNetworkId("");
        setMyCompanyId("");
        setCurrentNetworkName("");
        setNetwork("");
        setDepartment("");
        setWorkedYears(0);
        setLoginUserAddressBook("");
        setCurrentTimelineIndex(1);
        setFirstMatchContacts(true);
        setIfHasSetPwd(false);
        setDefaultNetworkDomain("");
        setNetworkJson("");
        setAppIp("");
        // Passing null stores an empty string, which getCacheCount turns into a blank Count.
        setCacheCount(null);
    }

    public static void setAppIp(String ip) {
        getInstance().putStringValue("app_ip", ip);
    }

    public static String getAppIp() {
        return getInstance().getStringValue("app_ip");
    }

    public static void setNetworkJson(String json) {
        getInstance().putStringValue("current_network_json", json);
    }

    public static String getNetworkJson() {
        return getInstance().getStringValue("current_network_json");
    }

    public static void setDefaultNetworkDomain(String defaultNetworkDomain) {
        getInstance().putStringValue("defaultNetworkDomain", defaultNetworkDomain);
    }

    public static String getDefaultNetworkDomian() {
        return getInstance().getStringValue("defaultNetworkDomain");
    }

    public static void setTokenAndSecret(String token, String tokenSecret) {
        // Puts both values on one editor and commits once, so token and secret change in the same
        // write.
        getInstance().getEditor().putString("token", token).putString("tokenSecret", tokenSecret).commit();
    }

    public static void setToken(String token) {
        // Changes only the token; tokenSecret keeps its previous value.
        getInstance().putStringValue("token", token);
    }

    public static String getToken() {
        return getInstance().getStringValue("token");
    }

    public static String getTokenSecret() {
        return getInstance().getStringValue("tokenSecret");
    }

    public static void setAccount(String account) {
        getInstance().putStringValue("account", account);
    }

    public static String getAccount() {
        return getInstance().getStringValue("account");
    }

    public static String getCurrentTimeline() {
        return getInstance().getStringValue("current_timeline", DEFAULT_TIMELINE);
    }

    public static void setCurrentTimeline(String curtimeline) {
        getInstance().putStringValue("current_timeline", curtimeline);
    }

    public static boolean isDefaultAutoLoadNew() {
        // Returns the constant directly; no preference key backs this value, so it cannot be
        // changed at run time.
        return DEFAULT_AUTO_LOAD_NEW;
    }

    public static boolean isDefaultAutoLoadMore() {
        return DEFAULT_AUTO_LOAD_MORE;
    }

    public static long getLastActiveGroupTime() {
        // Returns 0 when no time has been stored.
        return getInstance().getLongValue("last_active_group_time", 0l);
    }

    public static void setLastActiveGroupTime(Long time) {
        getInstance().putLongValue("last_active_group_time", time);
    }

    public static boolean isAutoPush() {
        // Push is treated as enabled until it is explicitly switched off.
        return getInstance().getBooleanValue("SETTINGS_AUTO_PUSH_ENABLED", true);
    }

    public static void setAutoPush(boolean setting) {
        getInstance().putBooleanValue("SETTINGS_AUTO_PUSH_ENABLED", setting);
    }

    public static boolean isShowCallTip() {
        // Both call-tip flags default to true, so the tips show until they are turned off.
        return getInstance().getBooleanValue("show_call_tip", true);
    }

    public static void setShowCallTip(boolean setting) {
        getInstance().putBooleanValue("show_call_tip", setting);
    }

    public static boolean isShowCallTipStatus() {
        return getInstance().getBooleanValue("show_call_tip_status", true);
    }

    public static void setShowCallTipStatus(boolean setting) {
        getInstance().putBooleanValue("show_call_tip_status", setting);
    }

    public static boolean ms_isFirstLogin() {
        return getInstance().getBooleanValue("isFirstLogin", false);
    }

    public static void ms_setFirstLogin(boolean setting) {
        getInstance().putBooleanValue("isFirstLogin", setting);
    }

    public static boolean ms_isStartworkOn() {
        // Start and end reminders are on by default, while the first-login flag defaults to false.
        return getInstance().getBooleanValue("isStartworkOn", true);
    }

    public static void ms_setStartworkOn(boolean setting) {
        getInstance().putBooleanValue("isStartworkOn", setting);
    }

    public static boolean ms_isEndworkOn() {
        return getInstance().getBooleanValue("isEndworkOn", true);
    }

    public static void ms_setEndworkOn(boolean setting) {
        getInstance().putBooleanValue("isEndworkOn", setting);
    }

    public static String ms_getDaysNumber() {
        // The default is the comma-separated list "2,3,4,5,6"; values written by callers are
        // stored as given and are not checked here.
        return getInstance().getStringValue("daysNumber", "2,3,4,5,6");
    }

    public static void ms_setDaysNumber(String value) {
        getInstance().putStringValue("daysNumber", value);
    }

    public static String ms_getStartworkTime() {
        // Times are kept as strings in the same form as the defaults 08:20 and 18:00 and are not
        // validated when written.
        return getInstance().getStringValue("startwork_time", "08:20");
    }

    public static void ms_setStartworkTime(String value) {
        getInstance().putStringValue("startwork_time", value);
    }

    public static String ms_getEndworkTime() {
        return getInstance().getStringValue("endwork_time", "18:00");
    }

    public static void ms_setEndworkTime(String value) {
        getInstance().putStringValue("endwork_time", value);
    }

    public static String ms_getDaysDetail() {
        return getInstance().getStringValue("days_detail", "工作日");
    }

    public static void ms_setDaysDetail(String value) {
        getInstance().putStringValue("days_detail", value);
    }

    public static long ms_getLastSignTime() {
        // Returns 0 when no sign time has been stored.
        return getInstance().getLongValue("last_sign_time", 0L);
    }

    public static void ms_setLastSignTime(long value) {
        getInstance().putLongValue("last_sign_time", value);
    }

    public static void setUserAccount(String value) {
        getInstance().putStringValue("user_account", value);
    }

    public static String getUserAccount() {
        return getInstance().getStringValue("user_account");
    }

    public static void setIfHasSetPwd(boolean ifHasSet) {
        getInstance().putBooleanValue("user_if_has_set_pwd", ifHasSet);
    }

    public static boolean getIfHasSetPwd() {
        return getInstance().getBooleanValue("user_if_has_set_pwd", false);
    }

    public static void setIfAdminNeedShowTips(boolean ifShow) {
        getInstance().putBooleanValue("user_if_admin_show", ifShow);
    }

    public static boolean getIfAdminNeedShowTips() {
        // Defaults to true, so the admin tips show until they are explicitly turned off.
        return getInstance().getBooleanValue("user_if_admin_show", true);
    }

    public static String getDepartment() {
        return getInstance().getStringValue("department");
    }

    public static void setDepartment(String department) {
        getInstance().putStringValue("department", department);
    }

    public static int getWorkedYears() {
        return getInstance().getIntValue("workedYears", 0);
    }

    public static void setWorkedYears(int workedYears) {
        getInstance().putIntValue("workedYears", workedYears);
    }

    public static void setFirstMatchContacts(boolean b) {
        getInstance().putBooleanValue("isFirstMatchContacts", b);
    }

    public static boolean isFirstMatchContacts() {
        return getInstance().getBooleanValue("isFirstMatchContacts", true);
    }

    public static String getThirdToken() {
        return getInstance().getStringValue("thirdToken");
    }

    public static void setThirdToken(String thirdToken) {
        getInstance().putStringValue("thirdToken", thirdToken);
    }

    public static String getCurrentNetworkId() {
        return getInstance().getStringValue("currentNetworkId");
    }

    public static String getCurrentNetworkName() {
        return getInstance().getStringValue("currentNetworkName");
    }

    public static String getMyCompanyId() {
        return getInstance().getStringValue("myCompanyId");
    }

    public static void setCurrentNetworkId(String networkId) {
        getInstance().putStringValue("currentNetworkId", networkId);
    }

    public static void setCurrentNetworkName(String networkName) {
        getInstance().putStringValue("currentNetworkName", networkName);
    }

    public static void setLoginUserAddressBook(String userAddressBook) {
        getInstance().putStringValue("userAddressBook", userAddressBook);
    }

    public static String getLoginUserAddressBook() {
        return getInstance().getStringValue("userAddressBook");
    }

    public static void setMyCompanyId(String myCompanyId) {
        getInstance().putStringValue("myCompanyId", myCompanyId);
    }

    public static void setCurrentTimelineIndex(int index) {
        getInstance().putIntValue("currentTimelineIndex", index);
    }

    public static int getCurrentTimelineIndex() {
        // The default of 1 equals the value that clear writes.
        return getInstance().getIntValue("currentTimelineIndex", 1);
    }

    public static void setIsNeedShowTribeTips(boolean showed) {
        getInstance().putBooleanValue("tribe_show", showed);
    }

    public static boolean getIsNeedShowTribeTips() {
        return getInstance().getBooleanValue("tribe_show", true);
    }

    public static int getMyCurrentNetworkStatus() {
        // The key is prefixed with RuntimeConfig's current network id, not the currentNetworkId
        // key kept in this class, so each network keeps its own value; e.g. network id 42 reads
        // the key 42current_network_status.
        return getInstance().getIntValue(RuntimeConfig.getCurrentNetworkId() + "current_network_status", 0);
    }

    public static void setMyCurrentNetworkStatus(int statusCount) {
        // Reading the value back needs the same current network in RuntimeConfig as when it was
        // written, since the key depends on it.
        getInstance().putIntValue(RuntimeConfig.getCurrentNetworkId() + "current_network_status", statusCount);
    }

    // Profile counters kept from the last profile load.
    public static int getStatus_count() {
        // Returns 0 when the counter has never been stored.
        return getInstance().getIntValue("status_count", 0);
    }

    public static void setStatus_count(int count) {
        getInstance().putIntValue("status_count", count);
    }

    public static int getFriend_count() {
        return getInstance().getIntValue("friend_count", 0);
    }

    public static void setFriend_count(int count) {
        getInstance().putIntValue("friend_count", count);
    }

    public static int getFollow_count() {
        return getInstance().getIntValue("follow_count", 0);
    }

    public static void setFollow_count(int count) {
        getInstance().putIntValue("follow_count", count);
    }

    public static int getFavourite_count() {
        return getInstance().getIntValue("favourite_count", 0);
    }

    public static void setFavourite_count(int count) {
        getInstance().putIntValue("favourite_count", count);
    }

    public static void setCacheCount(Count count) {
        // Passing null stores an empty string rather than removing the key.
        getInstance().putStringValue("cache_count", count != null ? count.toJson() : "");
    }

    public static Count getCacheCount() {
        String countJson = getInstance().getStringValue("cache_count");
        Count count;
        // A missing or empty record produces a new Count, so this branch never returns null.
        if (VerifyTools.isEmpty(countJson)) {
            count = new Count();
        } else {
            count = Count.fromJson(countJson);
        }
        return count;
    }
}
