/*
 * Shows the about screen: the app version, a new-version marker and the usage-agreement link, with
 * two ways to reach the upgrade dialog. Tapping the check row asks CheckNewVersion for the newest
 * version behind a progress dialog. Its three callbacks dismiss that dialog and update the marker,
 * and a found version is handed to startCheckUpdate. Tapping the marker rebuilds a Version from
 * values cached in AppPrefs and shows the same dialog. onCreate must find the views before wiring
 * their events, and onResume refreshes the marker and version text each time the screen returns.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Version;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.MelveNixAgreementActivity;
import com.norlavex.client.update.CheckNewVersion;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 关于我们
 */
public class AboutFragment extends SwipeBackFragmentActivity {
    Version version = null;
    String lastestVersion = "";
    String lastestVersionDesc = "";
    String lastestVersionNO = "";
    String fileUrl = "";
    RelativeLayout layout_check;
    ImageView newsLevel;
    /**
     * Mirrors the AppPrefs new-version flag on resume and becomes true once a check reports a new
     * version; the marker's visibility follows it.
     */
    Boolean bNews = false;

    TextView txtVersion;

    Version cureVersion;
    ProgressDialog mProgressDialog;
    File installFile;

    /**
     * init activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the agreement link through AboutFragment$$ViewInjector. The other views are found
        // by hand in initFindViews, which must run before initViewsEvent attaches listeners to
        // them.
        ButterKnife.inject(this);

        initFindViews();
        initViewsEvent();

    }

    /**
     * init layout and contentview
     */
    @Override
    protected int getLayoutId() {
        return R.layout.about;
    }

    /**
     * resume
     */
    @Override
    protected void onResume() {
        // Runs on every resume, so a new-version flag saved to AppPrefs while the screen was away
        // shows up without recreating it.
        initViewsValue();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the update listener set in initViewsEvent, which refers to this activity through
        // its toasts.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    /**
     * init header
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("关于");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * call back
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * init value
     */
    public void initViewsValue() {
        bNews = AppPrefs.getHas_new_level();
        // GONE rather than INVISIBLE, so the hidden marker takes no layout space.
        newsLevel.setVisibility(bNews ? View.VISIBLE : View.GONE);
        txtVersion.setText(AndroidUtils.getVersionName());
    }

    /**
     * find views
     */
    public void initFindViews() {
        layout_check = (RelativeLayout) findViewById(R.id.layoutCheck);
        txtVersion = (TextView) findViewById(R.id.version);
        newsLevel = (ImageView) findViewById(R.id.newsLevel);
    }

    /**
     * init views event
     */
    public void initViewsEvent() {
        // 检查更新回调
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
                // Status codes map to toasts: 0 means a new version, with its number added when
                // updateInfo is non-null; 1 means already latest; 2 means not on Wi-Fi; 3 means
                // the check timed out. Any other code shows nothing.
                switch (statusCode) {
                    case 0:
                        String vesion = "";
                        if (updateInfo != null) {
                            vesion = " : " + updateInfo.version;
                        }
                        ToastUtils.showMessage(AboutFragment.this, "发现新版本" + vesion);
                        break;
                    case 1:
                        ToastUtils.showMessage(AboutFragment.this, "已是最新版本");
                        break;
                    case 2:
                        ToastUtils.showMessage(AboutFragment.this, "当前非处于Wifi模式");
                        break;
                    case 3:
                        ToastUtils.showMessage(AboutFragment.this, "检查超时");
                        break;
                }
            }
        });
        layout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                TrackUtil.traceEvent(AboutFragment.this, TrackUtil.MEMODULE_SETTING,
                        TrackUtil.KD_EVENT_LABEL_CHECK_NEW_VERSION);
                // 特定域名的用户使用单独的更新渠道
                if ("vendor.example".equalsIgnoreCase(UserPrefs.getUser().getUserDomain())) {
                    UmengUpdateAgent.setChannel("kingdee01");
                }
                // Asks the app's own server for its newest version.
                realChekUpdate();
            }
        });
        newsLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // 自定义检查更新
                startCheckUpdate(null);
            }
        });
    }

    private void startCheckUpdate(Version ver) {
        Version version;
        // A null argument means the marker was tapped. The dialog then uses the version name,
        // code, file URL, description and comment URL cached in AppPrefs. A non-null Version comes
        // straight from a server check.
        if (ver == null) {
            /**
             * 没有新版本，直接从AppPrefs取出来的数据去弹出更新对话框
             */
            version = new Version();
            version.commentUrl = AppPrefs.getComment_url();
            version.lastestVersionCode = AppPrefs.getNew_version_code();
            version.lastestVersionFileUrl = AppPrefs.getNew_version_url();
            version.desc = AppPrefs.getNew_version_desc();
            version.lastestVersion = AppPrefs.getNewVersion_name();
        } else {
            version = ver;
        }

        // Without Wi-Fi a long toast only warns, and the upgrade dialog is shown either way.
        if (!NetworkUtils.isWifiOpen(this)) {
            ToastUtils.showMessage("检测到新版本，建议换成wifi或者去官网下载", Toast.LENGTH_LONG);
        }
        CheckNewVersion.showUpgradeDialog(this, version);
    }

    private void realChekUpdate() {
        // With no connection, a short toast is shown and the method returns before the progress
        // dialog exists, so none of the callbacks below run.
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }
        // A new dialog is made for each check and kept in the field so that whichever callback
        // fires can dismiss it. Each callback checks isShowing first.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在检查新版本，请稍候...");
        mProgressDialog.show();
        CheckNewVersion.check(this, new CheckNewVersion.CheckNewVersionListener() {

            @Override
            public void onFail() {
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A failed check leaves the marker as it was.
                ToastUtils.showMessage(getString(R.string.conn_timeout), Toast.LENGTH_SHORT);
            }

            @Override
            public void noNewVersion() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // This callback hides the marker but changes neither bNews nor the AppPrefs flag
                // that onResume reads.
                newsLevel.setVisibility(View.GONE);
                ToastUtils.showMessage(AboutFragment.this, "当前已是最新版本");
            }

            @Override
            public void hasNewVerison(Version version) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Marks the new version locally and passes the server's Version on, so the dialog
                // uses fresh data rather than the AppPrefs cache.
                bNews = true;
                newsLevel.setVisibility(View.VISIBLE);
                startCheckUpdate(version);
            }

        });
    }

    @OnClick(R.id.tv_use_protocol)
    void onUseProtocolClick() {
        ActivityIntentTools.gotoActivityNotFinish(this, MelveNixAgreementActivity.class);
    }
}
