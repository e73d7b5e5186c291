/*
 * Keeps the client's session state in static fields: the signed-in user, the chosen network
 * domain, id and type, the current timeline, unread counts, app version info, and the connectivity
 * and background flags. init cancels queued HTTP work and then reloads the session from UserPrefs.
 * It chooses the network domain, hands it to HttpManager and sets
 * MelvenixApplication.isDefaultNetwork. reset clears only the user-bound fields. All other access
 * goes through plain static getters and setters, with no locking.
 */
package com.norlavex.client.config;

import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.User;
import com.norlavex.client.domain.Version;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

/**
 * 运行时配置
 */
public class RuntimeConfig {

    /**
     * wifi连接
     */
    private static boolean netWifi = AndroidUtils.isWifiConnected(AndroidUtils.appCtx());

    /**
     * 是否网络可用
     */
    private static boolean networkAvailable = true;

    /**
     * 网络类型
     */
    private static String netType = "unknow";

    /**
     * 当前用户
     */
    private static User user;

    /**
     * Loaded from UserPrefs by init and cleared by reset.
     */
    private static String current_timeline;

    /**
     * Changed only through setOnBackgroup; neither init nor reset touches it.
     */
    private static boolean onBackgroup = false;

    /**
     * A separate flag from onBackgroup, read and written only through isOnGroupListBackgroud and
     * setIsGroupListBackgroud.
     */
    private static boolean isGroupListBackgroud = false;

    /**
     * 未读动态
     */
    private static Count count;

    /**
     * 当前登陆用户的网络名称
     */
    private static String currentNetworkName;

    /**
     * app版本信息
     */
    private static Version version;

    /**
     * 当前网络类型：COMPANY，COMMUNITY，TEAM
     */
    private static String currentNetworkType;

    /**
     * 用户所在网络的域名
     */
    private static String network = "";

    /**
     * 当前网络ID
     */
    private static String currentNetworkId = "";

    /**
     * Neither init nor reset touches it, so the last circle passed to setNwCircle survives a
     * reset.
     */
    private static NetworkCircle nwCircle;

    /**
     * 初始化设置
     */
    public static void init() {
        init(false);
    }

    public static void init(boolean isDefault) {
        // 清空线程信息
        cancelAllThread();
        user = UserPrefs.getUser();
        currentNetworkId = UserPrefs.getCurrentNetworkId();
        current_timeline = UserPrefs.getCurrentTimeline();
        // With no stored user the type is null, so isCompany, isTeam and isCommunity all return
        // false.
        currentNetworkType = user != null ? user.getDefaultNetworkType()
                : null;
        // The user's own domain, kept so the branches below can tell whether the chosen network is
        // the user's default one.
        String initNetWk = user != null ? user.getUserDomain() : null;
        // A network saved in UserPrefs wins; otherwise the user's domain is used, or "" when no
        // user is stored. Example: saved "" and user domain "abc" give network "abc".
        if (!VerifyTools.isEmpty(UserPrefs.getNetwork()))
            network = UserPrefs.getNetwork();
        else
            network = user != null ? user.getUserDomain() : "";
        if (isDefault && VerifyTools.isEmpty(network)) {
            network = user != null ? user.getUserDomain() : "";
        }

        // Three cases. Another non-empty domain goes to HttpManager without being saved as
        // default. An empty network sends "" and saves "" as the default domain. The user's own
        // domain goes to HttpManager and is saved as the default domain.
        if (!Utils.isEmptyString(network) && !network.equals(initNetWk)) {// 如果network不为空且network不等于初始化用户域名
            // 不是默认网络
            MelvenixApplication.isDefaultNetwork = false;
            HttpManager.getInstance().setNetWork(network);
        } else if (Utils.isEmptyString(network)) {
            MelvenixApplication.isDefaultNetwork = true;
            HttpManager.getInstance().setNetWork("");
            UserPrefs.setDefaultNetworkDomain(network);
        } else {
            // 是当前网络
            MelvenixApplication.isDefaultNetwork = true;
            HttpManager.getInstance().setNetWork(network);
            UserPrefs.setDefaultNetworkDomain(network);

        }
        // This overrides the flag set in the branches above: it is true only when network matches
        // the stored default domain ignoring case, so "abc" against "ABC" gives true.
        MelvenixApplication.isDefaultNetwork = network != null
                && network.equalsIgnoreCase(UserPrefs.getDefaultNetworkDomian());
        // Availability is read again from the system on every init rather than carried over from
        // the previous session.
        setNetworkAvailable(AndroidUtils.isNetworkConnected(AndroidUtils
                .appCtx()));
    }

    /**
     * 取消串行和并发请求引擎中的所有线程
     */
    public static void cancelAllThread() {
        HttpManager.getInstance().getSerialEngineManager().cancelAll();
        HttpManager.getInstance().getConcurrentEngineManager().cancelAll();
    }

    /**
     * 重置运行时配置
     */
    public static void reset() {

        // Only the user-bound fields are cleared; version, nwCircle, the connectivity and
        // background flags, HttpManager and MelvenixApplication.isDefaultNetwork keep their
        // values.
        user = null;
        current_timeline = null;
        currentNetworkName = null;
        currentNetworkType = null;
        currentNetworkId = "";
        // Set to "" rather than null, so getNetwork returns an empty string after a reset.
        network = "";
        // A fresh empty Count instead of null, so getCount does not reload the cached count from
        // UserPrefs after a reset.
        count = new Count();
    }

    /**
     * @return the netWifi
     */
    public static boolean isNetWifi() {
        return netWifi;
    }

    public static void setNetWifi(boolean netWifi) {
        RuntimeConfig.netWifi = netWifi;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean networkAvailable) {
        RuntimeConfig.networkAvailable = networkAvailable;
    }

    public static String getNetType() {
        return netType;
    }

    public static void setNetType(String netType) {
        RuntimeConfig.netType = netType;
        // This only ever switches netWifi on; any other type leaves it as it was, so turning it
        // off takes a separate setNetWifi(false).
        if ("wifi".equals(netType)) {
            setNetWifi(true);
        }
    }

    /**
     * 是否在群组后台
     */
    public static boolean isOnGroupListBackgroud() {
        return isGroupListBackgroud;
    }

    /**
     * 是否在后台
     */
    public static boolean isOnBackgroup() {
        return onBackgroup;
    }

    public static void setOnBackgroup(boolean isOnBackgroup) {
        onBackgroup = isOnBackgroup;
    }

    /**
     * 设置群组后台
     */
    public static void setIsGroupListBackgroud(boolean b) {
        isGroupListBackgroud = b;
    }

    public static Count getCount() {
        // Loads the cached count from UserPrefs whenever the field is null, including after
        // setCount(null).
        if (count == null)
            count = UserPrefs.getCacheCount();
        return count;
    }

    public static void setCount(Count count) {
        RuntimeConfig.count = count;
    }

    public static String getCurrent_timeline() {
        return current_timeline;
    }

    public static void setCurrent_timeline(String current_timeline) {
        RuntimeConfig.current_timeline = current_timeline;
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        RuntimeConfig.user = user;
    }

    public static String getCurrentNetworkName() {
        return currentNetworkName;
    }

    public static void setCurrentNetworkName(String currentNetworkName) {
        RuntimeConfig.currentNetworkName = currentNetworkName;
    }

    public static String getCurrentNetworkType() {
        return currentNetworkType;
    }

    public static void setCurrentNetworkType(String currentNetworkType) {
        RuntimeConfig.currentNetworkType = currentNetworkType;
    }

    public static Version getVersion() {
        return version;
    }

    public static void setVersion(Version version) {
        RuntimeConfig.version = version;
    }

    /**
     * 是否有新版本
     */
    public static boolean hasNewVersion() {
        // False while no version has been set.
        return version != null && version.isHaveNewLevel;
    }

    public static String getNetwork() {
        return network;
    }

    public static NetworkCircle getNwCircle() {
        return nwCircle;
    }

    public static void setNwCircle(NetworkCircle nw) {
        nwCircle = nw;
    }

    /**
     * 当前是否为企业网络
     */
    public static boolean isCompany() {
        // Case-insensitive, so "company" also matches; a null type gives false.
        return "COMPANY".equalsIgnoreCase(currentNetworkType);
    }

    /**
     * 当前是否为团队网络
     */
    public static boolean isTeam() {
        return "TEAM".equalsIgnoreCase(currentNetworkType);
    }

    /**
     * 当前是否为公共网络
     */
    public static boolean isCommunity() {
        return "COMMUNITY".equalsIgnoreCase(currentNetworkType);
    }

    // 重置群组消息时间戳为0
    public static void setCountNow() {
        // Reads the field directly instead of going through getCount, so count must already have
        // been set by getCount, setCount or reset.
        count.setLatestGroupMsgDate(0);
    }

    public static String getCurrentNetworkId() {
        return currentNetworkId;
    }

    public static void setCurrentNetworkId(String currentNetworkId) {
        RuntimeConfig.currentNetworkId = currentNetworkId;
    }

}
