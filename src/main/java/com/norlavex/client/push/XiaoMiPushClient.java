/*
 * Xiaomi-backed push client. The constructor reads the app id and key from the application's
 * manifest meta-data, and registerPush passes them to MiPushClient. The unregister, pause and
 * resume operations forward straight to the SDK.
 */
package com.norlavex.client.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaoMiPushClient extends BasePushClient {

    private String xiaoMiAppID;
    private String xiaoMiAppKey;

    /**
     * Manifest meta-data names used to look up the app id and key.
     */
    private static final String XIAOMI_APP_ID = "xiaomi_api_id";
    private static final String XIAOMI_APP_KEY = "xiaomi_api_key";

    /**
     * PassNotify 类型
     */
    public static final int XIAOMI_PASS_NOTIFY = 0;

    /**
     * PassThrough 类型
     */
    public static final int XIAOMI_PASS_THROUGH = 1;

    public XiaoMiPushClient(Context context) {
        this.xiaoMiAppID = getApplicationMetaInfo(context, XIAOMI_APP_ID);
        this.xiaoMiAppKey = getApplicationMetaInfo(context, XIAOMI_APP_KEY);
    }

    @Override
    public void registerPush(Context context) {
        // Registration uses the application context, while the other calls pass on the given
        // context unchanged.
        MiPushClient.registerPush(context.getApplicationContext(), xiaoMiAppID, xiaoMiAppKey);
    }

    @Override
    public void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    @Override
    public void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
    }

    private String getApplicationMetaInfo(Context context, String metaName) {
        ApplicationInfo appInfo;
        Bundle bundle;
        String result = null;
        // A null context or name, a missing package entry, absent meta-data or a missing key each
        // yield null, so the id or key can be null when registering.
        if (context != null && metaName != null) {
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                bundle = (appInfo != null) ? appInfo.metaData : null;
                // Android stores a numeric meta-data value as a number, and getString returns null
                // for it.
                result = (bundle != null) ? bundle.getString(metaName) : null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
