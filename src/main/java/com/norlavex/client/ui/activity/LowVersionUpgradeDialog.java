package com.norlavex.client.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.ui.KDBaseActivity;

/**
 * 版本升级的dialog提示界面
 */
public class LowVersionUpgradeDialog extends KDBaseActivity implements DialogInterface.OnKeyListener {

    // 新版本dialog 常量
    public static final int TYPE_NEW_VERSION = 1;// 有新版本
    // 升级dialog 常量
    public static final int TYPE_UPDATE = 2;// 需更新版本

    /**
     * type stays 0 when the extra is missing, and action then does nothing.
     */
    private int type = 0;
    private String title = "";
    private String message = "";
    private String downloadUrl = "";

    public static final String INTENT_DIALOG_TYPE = "intent_dialog_type";
    public static final String INTENT_DIALOG_TITLE = "intent_dialog_title";
    public static final String INTENT_DIALOG_MESSAGE = "intent_dialog_message";
    public static final String INTENT_DIALOG_DOWNLOAD_URL = "intent_dialog_download_url";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getValues();
        action();
    }

    /**
     * 获取值
     */
    private void getValues() {
        type = getIntent().getIntExtra(INTENT_DIALOG_TYPE, 0);
        // These become null when the extras are absent, replacing the initial empty strings.
        title = getIntent().getStringExtra(INTENT_DIALOG_TITLE);
        message = getIntent().getStringExtra(INTENT_DIALOG_MESSAGE);
        downloadUrl = getIntent().getStringExtra(INTENT_DIALOG_DOWNLOAD_URL);
    }


    private void action() {
        // TYPE_NEW_VERSION records in AppPrefs that the update dialog has been shown.
        switch (type) {
            case TYPE_NEW_VERSION:
                showUpdateDialog();
                break;
            case TYPE_UPDATE:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
    }

    private void showUpdateDialog() {
        AppPrefs.setUpdateDialogHasShow(true);
    }

    /**
     * Back finishes the activity, but returning false still lets the dialog process the key.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
