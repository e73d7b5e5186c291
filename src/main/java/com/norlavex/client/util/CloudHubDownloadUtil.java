/*
 * Opens another installed app, optionally at a given URI, or offers to download it.
 * openApplication resolves the package's launch intent. When one exists, it starts that app,
 * swapping in an ACTION_VIEW intent if a URI is passed. Otherwise it hands over to downloadApp,
 * whose dialog opens the download URL only after the user confirms.
 */
package com.norlavex.client.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.dialog.FlatDialog;

public class CloudHubDownloadUtil
{
    public static final String cloudPackageName = "com.melvenix.client";
    public static final String cloudDownloadUrl = "http://cloudhub.example/home/download/index.html";
    public static void openApplication(final FragmentActivity activity, String applicationPackage, Uri uri, final String downloadUrl){
        PackageManager pm = activity.getPackageManager();

        Intent intent = pm.getLaunchIntentForPackage(applicationPackage);
        if (intent != null) {
            // With a URI, the launch intent serves only as an installed check, and the VIEW intent
            // goes to whichever activity handles that URI.
            if(uri!=null){
                intent =  new Intent(Intent.ACTION_VIEW,uri);
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showMessage(activity, "请升级云之家到V5以上版本");
            }catch (Exception e){
                ToastUtils.showMessage(activity, "请升级云之家到V5以上版本");
            }
            return;
        }

        downloadApp(activity,downloadUrl);
    }
    public static void downloadApp(final FragmentActivity activity, final String downloadUrl){
        final FlatDialog alertDialog = FlatDialog.newInstance();
        alertDialog
                .title(R.string.btn_dialog_tip)
                .content("需要安装云之家，是否下载安装？").cancel("否")
                .confirm("是", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        ActivityIntentTools.startViewUrl(activity, downloadUrl);
                        dialog.dismiss();
                    }
                });
        alertDialog.show(activity);
    }
}
