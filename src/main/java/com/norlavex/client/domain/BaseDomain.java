/*
 * Base for parsed server responses. constructHeaderJson reads the upgrade-related header fields
 * only for the two version response codes, then hands the parsed error code to
 * handleFirstWorkByCode to choose an action. Subclasses supply constructJson for their body, and
 * DirectMessage runs the header step before it.
 */
package com.norlavex.client.domain;

import android.content.Context;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.network.exception.WeiboException;

import org.json.JSONObject;

public abstract class BaseDomain extends BaseType {
    private int error_code; // 错误码
    private String request; // 请求地址
    private String error; // 错误信息
    private String error_description;
    private String upgradeUrl;

    public static final int COMMON_NEW_VERSION_CODE = 10000;//有新版

    public static final int COMMON_LOW_VERSION_CODE = 10103;//强制更新

    /**
     * For any other response code the header fields keep their defaults and no upgrade logic runs.
     */
    public void constructHeaderJson(JSONObject json, int responseCode) throws WeiboException {
        if(responseCode ==COMMON_LOW_VERSION_CODE || responseCode == COMMON_NEW_VERSION_CODE ){
            // A missing error_code becomes 1, which matches neither case in handleFirstWorkByCode,
            // so nothing is triggered.
            this.error_code=json.optInt("error_code",1);
            this.request=json.optString("request");
            this.error=json.optString("error");
            this.error_description=json.optString("error_description");

            JSONObject params = json.optJSONObject("params");
            if(params!=null){
                this.upgradeUrl = params.optString("upgradeUrl");
            }
            // The switch uses the code from the body, not responseCode, so a response code of
            // 10000 whose body says 10103 takes the forced-upgrade branch.
            handleFirstWorkByCode(error_code);



        }
    }



    protected abstract void constructJson(JSONObject json, int responseCode) throws WeiboException;

    public void handleFirstWorkByCode(int errorCode){
        switch (errorCode){
            case COMMON_LOW_VERSION_CODE:
                showUpgradeDialog(MelvenixApplication.getContext());
                break;
            case COMMON_NEW_VERSION_CODE:
                // The new-version prompt is skipped once the preference records it as shown; the
                // forced-upgrade branch has no such check.
                if(!AppPrefs.getUpdateDialogHasShow()){
                    showNewVersionDialog(MelvenixApplication.getContext());
                }
                break;
        }
    }
    private void showUpgradeDialog(Context context){

    }

    private void showNewVersionDialog(Context context){

    }
}
