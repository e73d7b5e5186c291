/*
 * Checks a server for a newer app version and offers the upgrade through a dialog or a
 * notification. check sends the version request through the shared HTTP engine manager and
 * compares the returned version code with the installed one. If the server's version is newer,
 * check stores its details in AppPrefs, and in every case it reports through a
 * CheckNewVersionListener. The one-argument showUpgradeDialog rebuilds a Version from those stored
 * values, and its download button hands the file address to UpdateBarService. The remaining
 * helpers open the store listing, fall back to a browser dialog when the store app is absent, and
 * test for mounted external storage.
 */
package com.norlavex.client.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.domain.Version;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDOutSideGetLeastVersionInfoPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.service.UpdateBarService;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

public class CheckNewVersion {

    /**
     * hasNewVerison and noNewVersion are called from a successful response, and onFail from a
     * failed request.
     */
    public interface CheckNewVersionListener {
        void hasNewVerison(Version version);

        void noNewVersion();

        void onFail();
    }

    public static void check(final Context context, final CheckNewVersionListener listener) {
        // 请求获取最新版本的信息
        HttpClientKDOutSideGetLeastVersionInfoPacket mHttpClientKDOutSideGetLeastVersionInfoPacket = new HttpClientKDOutSideGetLeastVersionInfoPacket();
        HttpManager.getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(
                        mHttpClientKDOutSideGetLeastVersionInfoPacket,
                        context,
                        new GJHttpCallBack<HttpClientKDOutSideGetLeastVersionInfoPacket>() {
                            @Override
                            public void onSuccess(
                                    int Id,
                                    HttpClientKDOutSideGetLeastVersionInfoPacket packet) {
                                // An update is reported only if the response parses into a Version
                                // and its code is a larger integer than the installed one. A null
                                // Version, a non-numeric code, or an equal or older code all leave
                                // this false. For example, a server code "42" against an installed
                                // 40 gives d = 2 and reports an update, while "40" gives 0 and
                                // reports none.
                                boolean dialog_enable = false;
                                JSONObject json = packet.mJsonObject;
                                Version ver = Version
                                        .constructResponse(json);
                                if (ver != null) {
                                    int d = 0;
                                    try {
                                        // 与当前的版本信息做比较
                                        d = Integer
                                                .valueOf(
                                                        ver.lastestVersionCode)
                                                .intValue()
                                                - AndroidUtils
                                                .getVersionCode();
                                        if (d > 0) {
                                            dialog_enable = true;
                                        } else {
                                            dialog_enable = false;
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                                if (dialog_enable) {
                                    // The one-argument showUpgradeDialog reads these stored values
                                    // back later; the has-new flag is set here and cleared in the
                                    // other branch.
                                    AppPrefs.setComment_url(ver.commentUrl);
                                    AppPrefs.setNew_version_code(ver.lastestVersionCode);
                                    AppPrefs.setNew_version_url(ver.lastestVersionFileUrl);
                                    AppPrefs.setNew_version_desc(ver.desc);
                                    AppPrefs.setNewVersion_name(ver.lastestVersion);
                                    AppPrefs.setHas_new_level(true);
                                    listener.hasNewVerison(ver);
                                } else {
                                    AppPrefs.setHas_new_level(false);
                                    listener.noNewVersion();
                                }
                            }

                            @Override
                            public void onFail(
                                    int Id,
                                    HttpClientKDOutSideGetLeastVersionInfoPacket packet,
                                    AbsException exception) {
                                // Only the listener is told; stored update details are left
                                // unchanged on failure.
                                listener.onFail();
                            }
                        });
    }


    public static void showUpgradeDialog(final Context context) {
        // The Version is built only from what check last stored; if no update was ever found, each
        // field holds whatever AppPrefs returns for an unset key.
        final Version version = new Version();
        version.commentUrl = AppPrefs.getComment_url();
        version.lastestVersionCode = AppPrefs
                .getNew_version_code();
        version.lastestVersionFileUrl = AppPrefs.getNew_version_url();
        version.desc = AppPrefs.getNew_version_desc();
        version.lastestVersion = AppPrefs.getNewVersion_name();
        showUpgradeDialog(context, version);
    }


    public static void showUpgradeDialog(final Context context, final Version ver) {
        // Any pending upgrade notification is removed first, since the dialog offers the same
        // download.
        cancelNotification(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 :" + ver.lastestVersion)

                .setMessage(ver.desc != null ? ver.desc : "")
                .setPositiveButton("下载",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                String d_url = ver.lastestVersionFileUrl;
                                // The dialog closes before the checks, so a missing SD card or a
                                // blank address ends the tap with at most a toast and no download.
                                dialog.dismiss();
                                if (!CheckNewVersion.checkSDCard(context)) {
                                    return;
                                }
                                if (d_url != null && !d_url.trim().equals("")) {

                                    try {

                                        // UpdateBarService gets the app name resource id under
                                        // titleId and the file address under address; any error
                                        // starting it is printed and otherwise ignored.
                                        Intent updateIntent = new Intent(context,
                                                UpdateBarService.class);
                                        updateIntent
                                                .putExtra("titleId", R.string.app_name);
                                        updateIntent.putExtra("address", d_url);
                                        context.startService(updateIntent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public static void showUpgradeNotification(Context context, Version version) {
        String notiTitle = "发现" + context.getString(R.string.app_name) + "新版本 :" + version.lastestVersion;

        String notiMsg = "点击打开下载地址";

        // With FLAG_AUTO_CANCEL the notification disappears when tapped, and the tap opens
        // HomeFragmentActivity with the current time under upgrade_call_time.
        Notification levelNotification = new Notification(R.drawable.notif_push_icon, notiTitle, System.currentTimeMillis());
        levelNotification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent jumpIntent = new Intent();
        jumpIntent.putExtra("upgrade_call_time", new Date().getTime());
        jumpIntent.setComponent(new ComponentName(context, HomeFragmentActivity.class));

        // Cancelling the same ID first replaces an earlier upgrade notification instead of adding
        // a second one.
        NotificationUtils.cancelNotification(context, MelvenixConfiguration.notification_ID_FOR_UPGRADE);
        NotificationUtils.sendActivityNotification(context, MelvenixConfiguration.notification_ID_FOR_UPGRADE,
                levelNotification, jumpIntent, notiTitle, notiMsg);
    }

    public static void cancelNotification(Context context) {
        NotificationUtils.cancelNotification(context, MelvenixConfiguration.notification_ID_FOR_UPGRADE);
    }

    public static void gotoAndroidMarket(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the Play Store package is absent,
            // which switches to the browser dialog; a failure to open the market link itself is
            // ignored.
            pm.getPackageInfo("com.android.vending", 0);
            try {
                Uri uri = Uri.parse("market://details?id=com.melvenix.client");
                Intent it = new Intent("android.intent.action.VIEW", uri);
                context.startActivity(it);
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            downloadMarketAndroidToSite(context);
        } catch (Exception e) {

        }
    }

    public static void downloadMarketAndroidToSite(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("检测到你没有安装Google Play电子市场，是否打开浏览器前往?");
        alertDialog.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The built-in store page is the default, and a non-empty comment URL saved by
                    // check overrides it.
                    String commentUrl = "https://play.google.com/store/apps/details?id=com.melvenix.client";
                    String commentUrlFromServer = AppPrefs.getComment_url();
                    if (StringUtils.hasText(commentUrlFromServer)) {
                        commentUrl = commentUrlFromServer;
                    }
                    Intent it = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(commentUrl));
                    context.startActivity(it);
                } catch (Exception e) {
                }
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    // 检查是否有sd卡
    public static boolean checkSDCard (Context context) {
        // The method shows a toast and returns false when storage is not mounted, so callers only
        // need to stop.
        boolean result = true;
        if (!chekSDCardExist()) {
            ToastUtils.showMessage(context, "没有sd卡，请安装sd卡。");
            result = false;
        }
        return result;
    }

    public static boolean chekSDCardExist() {
        boolean result = false;
        String cardStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
        if (cardStatus.equals(Environment.MEDIA_MOUNTED)) {
            result = true;
        }
        return result;
    }
}
