package com.norlavex.client.config;

/**
 * App-wide settings: the API host and the keys and addresses the app is built with.
 */
public class MelvenixConfiguration {

    /**
     * API host; every packet reads it when it is built. Switched through setAppHost.
     */
    public static String ip = "api.service.example";

    /**
     * OAuth consumer pair of this client (KEY is also sent as "source").
     */
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /**
     * Source tag sent with new statuses, comments and reposts.
     */
    public static final String APP_VERSION_NAME = "Android";

    /**
     * License key of the APM agent.
     */
    public static final String TINGYUN_KEY = "YOUR_APM_LICENSE_KEY";

    /**
     * Web pages opened in the app.
     */
    public static final String TEAM_WORK_URL = "http://www.service.example/teamwork.html";
    public static final String USER_COMMUNITY_URL = "http://www.service.example/community.html";
    public static final String SHARE_TO_WECHAT_PREFIX_URL = "http://www.service.example/wechat/";

    /**
     * Notification ids: one for the upgrade notice, and MSG + 0..4 for push messages.
     */
    public static final int notification_ID_FOR_UPGRADE = 1001;
    public static final int notification_ID_FOR_MSG = 2000;
    public static int notification_count = 0;

    /**
     * Points the app at another API host (the login screen's host picker, tests).
     */
    public static void setAppHost(String host) {
        ip = host;
    }
}
