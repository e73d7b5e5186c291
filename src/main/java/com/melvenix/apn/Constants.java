/*
 * String keys and names shared across the push client: SharedPreferences keys, Intent extra names,
 * broadcast actions for push display and connection status, and the package and activity names
 * used to build intents. Every field is a public static final String, compared by equals wherever
 * the shown code reads it.
 */
package com.melvenix.apn;

/**
 * Holds the constants used in this API.
 */
public class Constants {

    /**
     * Private preferences file; MelvenixNotifier reads XMPP_NETWORK, XMPP_COMPANY and the SETTINGS_
     * flags from it.
     */
    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    public static final String VERSION = "VERSION";

    public static final String API_KEY = "API_KEY";

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_PORT = "XMPP_PORT";

    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    /**
     * Read with an empty default and, together with XMPP_COMPANY, decides whether MelvenixNotifier
     * lets a push open a specific screen.
     */
    public static final String XMPP_NETWORK = "XMPP_NETWORK";

    public static final String XMPP_COMPANY = "XMPP_COMPANY";

    public static final String DEVICE_ID = "DEVICE_ID";

    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    /**
     * The NOTIFICATION_ keys are also Intent extra names. MelvenixPushReceiver reads them and
     * MelvenixNotifier writes them onto its intents, so a rename must change both sides.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

    public static final String NOTIFICATION_TARGET_ID = "NOTIFICATION_TARGET_ID";

    public static final String NOTIFICATION_TARGET_TYPE = "NOTIFICATION_TARGET_TYPE";

    public static final String NOTIFICATION_DOMAIN_NAME = "NOTIFICATION_DOMAIN_NAME";

    /**
     * MelvenixPushReceiver reads only the extras up to NOTIFICATION_DOMAIN_NAME; this and
     * NOTIFICATION_COMPANY are filled by MelvenixNotifier from preferences rather than from the
     * incoming intent.
     */
    public static final String NOTIFICATION_NETWORK = "NOTIFICATION_NETWORK";

    public static final String NOTIFICATION_COMPANY = "NOTIFICATION_COMPANY";

    /**
     * Read with default true, so notifications show until this is stored as false.
     */
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";
    public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
    public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
    public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
    public static final String SETTINGS_AUTO_PUSH_ENABLED = "SETTINGS_AUTO_PUSH_ENABLED";

    /**
     * The only action MelvenixPushReceiver acts on; intents with any other action are logged and
     * ignored.
     */
    public static final String ACTION_SHOW_NOTIFICATION = "com.melvenix.clientv3.androidpn.client.SHOW_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.melvenix.clientv3.androidpn.client.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED = "com.melvenix.clientv3.androidpn.client.NOTIFICATION_CLEARED";
    public static final String ACTION_ALARM_NOTIFICATION = "com.melvenix.clientv3.androidpn.client.ALARM_NOTIFICATION";
    /**
     * Action of the broadcast MelvenixNotifier sends after starting the push dialog, carrying the
     * message and target fields.
     */
    public static final String ACTION_PUSH_DIALOG_BROADCAST = "com.melvenix.clientv3.androidpn.client.ACT_PushOnDesktopDialog";

    //小米推送所需参数
    public static final String XIAOMI_OPEN = "XIAOMI_OPEN";
    public static final String XIAOMI_REGISTER_ID = "XIAOMI_REGISTER_ID";
    /**
     * The key string differs from the constant name, so stored values sit under XIAOMI_USERNAME.
     */
    public static final String XIAOMI_USER_ID = "XIAOMI_USERNAME";
    public static final String XIAOMI_NETWORK = "XIAOMI_NETWORK";
    public static final String XIAOMI_COMPANY = "XIAOMI_COMPANY";


    //连接状态通知
    public static final String ACTION_CONNECTING = "com.melvenix.client3.apn.connecting";
    /**
     * ACTION_CONNECTING, ACTION_CONNECTED, ACTION_UNCONNECTED and ACTION_GET_CONNECT_STATUS are
     * the values ConnectStatusReceiver matches; it does nothing for other actions.
     */
    public static final String ACTION_CONNECTED = "com.melvenix.client3.apn.connected";
    public static final String ACTION_UNCONNECTED = "com.melvenix.client3.apn.unconnected";
    public static final String ACTION_GET_CONNECT_STATUS = "com.melvenix.client3.connectstatus.get";

    //----------melvenix----------
    public final static String PACKAGE_NAME = "com.norlavex.client";
    /**
     * Paired with PACKAGE_NAME as the explicit component of the intent MelvenixNotifier attaches
     * to each push notification.
     */
    public final static String PUSH_OPEN_ACTIVITY = "com.norlavex.client.ui.fragment.HomeFragmentActivity";
    /**
     * MelvenixNotifier compares this class name with the top activity to decide sound, vibration
     * and the message count.
     */
    public final static String PUSH_DIALOG_ACTIVITY = "com.melvenix.android.ui.activity.PushOnDesktopDialog";

    /**
     * Implicit action used to start the push dialog activity.
     */
    public final static String PUSH_DIALOG_ACTION = "com.melvenix.client3.push";
    public final static String ACTION_PUSH_SERVICE_HANDLE = "com.melvenix.android.service.MelvenixPushService";

}
