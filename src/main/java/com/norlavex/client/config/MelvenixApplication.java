package com.norlavex.client.config;

import android.app.Application;
import android.content.Context;

import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.ui.fragment.UserInfo;

/**
 * The application: keeps the process-wide context and sets up what the screens rely on.
 */
public class MelvenixApplication extends Application {

    private static MelvenixApplication sInstance;

    /**
     * Device id, read by the start screen.
     */
    public static String deviceId;

    /**
     * True while the current network is the user's own (default) network. Set by RuntimeConfig.
     */
    public static boolean isDefaultNetwork = true;

    private UserInfo mUserInfo = new UserInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        EventBusHelper.openEventBus();
        // Adapters and the gallery call ImageLoader.getInstance() directly, so it is configured here
        ImageLoaderUtils.getImageLoader();
        // The base activities resume push on start; the push client must exist by then
        SharedPushManager.init(this);
        // WeChat login and sharing send through the link made here (type 0 is WeChat)
        ThirdPartManager.register(this, 0);
    }

    public static MelvenixApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Session data of the signed-in user that is kept only in memory.
     */
    public UserInfo userInfo() {
        return mUserInfo;
    }
}
