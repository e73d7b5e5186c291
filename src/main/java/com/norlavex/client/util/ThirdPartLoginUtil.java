/*
 * Wraps QQ login through the Tencent SDK for one Activity. The constructor reads app ids and keys
 * from the application's manifest meta-data. loginByQQ creates the Tencent instance that
 * getQQUserInfo needs, so it, or setTencent, must be called first. Token state lives in
 * ThirdPartPrefs, written by saveQQUserAuth and read by isQQAccessTokenValid.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norlavex.client.data.prefs.ThirdPartPrefs;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartLoginUtil {

    private Activity activity;

    private String qqAppID = "";
    private String qqAppKey = "";
    private String weiboAppID = "";
    private String weiboAppKey = "";

    private static final String QQ_APP_ID = "qq_app_id";
    private static final String QQ_APP_KEY = "qq_app_key";
    private static final String WEIBO_APP_SECRET = "weibo_app_secret";
    private static final String WEIBO_APP_KEY = "weibo_app_key";

    private static final String QQ_SCOPE = "all";

    private Tencent tencent;

    public ThirdPartLoginUtil(Activity activity) {
        this.activity = activity;
        // Each value becomes null when its meta-data key is missing, replacing the empty initial
        // value.
        qqAppID = getApplicationMetaInfo(activity.getApplicationContext(), QQ_APP_ID);
        qqAppKey = getApplicationMetaInfo(activity.getApplicationContext(), QQ_APP_KEY);
        weiboAppID = getApplicationMetaInfo(activity.getApplicationContext(), WEIBO_APP_SECRET);
        weiboAppKey = getApplicationMetaInfo(activity.getApplicationContext(), WEIBO_APP_KEY);
    }

    public void loginByQQ(IUiListener listener) {
        tencent = Tencent.createInstance(qqAppID, activity);
        Log.i("ThirdPartLoginUtil", tencent.isSessionValid() + "");
        // Login runs only when there is no valid session, and its return value is only logged.
        if (!tencent.isSessionValid()) {
            int retValue = tencent.login(activity, QQ_SCOPE, listener);
            Log.i("ThirdPartLoginUtil", retValue + "");
        }
    }

    public boolean isQQAccessTokenValid() {
        // The stored expiry is read as epoch milliseconds. Integer division by 1000 means at least
        // one full second must remain, so 999 ms left returns false. A null or non-numeric stored
        // value makes parseLong throw.
        long qqExpiresIn = Long.parseLong(ThirdPartPrefs.getQQExpiresIn());
        return (qqExpiresIn - System.currentTimeMillis()) / 1000 > 0;
    }

    public void getQQUserInfo(IUiListener uiListener) {
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        info.getUserInfo(uiListener);
    }

    public void saveQQUserAuth(String response) {
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(response);
            // Both keys are read before either is stored, so a response missing one saves neither
            // and only prints the JSONException.
            String openId = obj.getString("openid");
            String accessToken = obj.getString("access_token");
            ThirdPartPrefs.setQQOpenId(openId);
            ThirdPartPrefs.setQQAccessToken(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String getApplicationMetaInfo(Context ctx, String name) {
        String result = null;
        if (ctx != null && name != null) {
            ApplicationInfo ai;
            try {
                ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = null;
                if (ai != null)
                    bundle = ai.metaData;
                if (bundle != null) {
                    // Returns null when there is no meta-data bundle, no such key, or the package
                    // is not found. Numeric manifest values are kept as numbers, for which
                    // getString gives null.
                    result = bundle.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public void setTencent(Tencent tencent) {
        this.tencent = tencent;
    }
    
    public Tencent getTencent() {
        return tencent;
    }
}
