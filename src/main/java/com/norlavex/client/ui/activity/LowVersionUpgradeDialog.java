/*
 * Shows an upgrade alert chosen by the type extra. Type 1 records that the update dialog was shown
 * and offers download or cancel; type 2 offers only download; any other value shows nothing.
 * Title, message and download url come from intent extras. Download starts UpdateBarService with
 * the url only when the SD card check passes and the url is non-empty, and it closes the activity
 * either way; a back key on the dialog also closes it.
 */
package com.norlavex.client.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.service.UpdateBarService;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.update.CheckNewVersion;
import com.norlavex.client.util.VerifyTools;

/**
 * 版本升级的dialog提示界面
 */
public class LowVersionUpgradeDialog extends KDBaseActivity implements DialogInterface.OnKeyListener {

    // 新版本dialog 常量
    public static final int TYPE_NEW_VERSION = 1;// 有新版本
    // 升级dialog 常量
    public static final int TYPE_UPDATE = 2;// 需更新版本

    /**
     * These defaults are replaced in getValues, where any missing string extra becomes null and a
     * missing type becomes 0.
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
        // getValues must run before action, because action switches on the type it reads.
        getValues();
        action();
    }

    /**
     * 获取值
     */
    private void getValues() {
        type = getIntent().getIntExtra(INTENT_DIALOG_TYPE, 0);
        title = getIntent().getStringExtra(INTENT_DIALOG_TITLE);
        message = getIntent().getStringExtra(INTENT_DIALOG_MESSAGE);
        downloadUrl = getIntent().getStringExtra(INTENT_DIALOG_DOWNLOAD_URL);
    }


    private void action() {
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
        // A required upgrade: download is the only way on.
        showUpgrade(false);
    }

    private void showUpdateDialog() {
        // The shown flag is stored before the dialog appears, so it is recorded even if the user
        // leaves with cancel or back.
        AppPrefs.setUpdateDialogHasShow(true);
        showUpgrade(true);
    }

    /**
     * Title and message from the caller; download hands the url to UpdateBarService.
     */
    private void showUpgrade(boolean canSkip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setCancelable(false).setOnKeyListener(this)
                .setPositiveButton(R.string.upgrade_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If the SD card check fails or the url is empty, nothing is downloaded,
                        // but finish below still closes the activity.
                        if (CheckNewVersion.checkSDCard(LowVersionUpgradeDialog.this) && !VerifyTools.isEmpty(downloadUrl)) {
                            startService(new Intent(LowVersionUpgradeDialog.this, UpdateBarService.class)
                                    .putExtra("titleId", R.string.app_name).putExtra("address", downloadUrl));
                        }
                        finish();
                    }
                });
        if (canSkip) {
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        builder.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false leaves the key event unconsumed after finishing.
        return false;
    }

}
