/*
 * Splash screen that decides where the app starts. onCreate records the start time, reads
 * third-party login extras and starts the analytics agent. onStart posts work that sets up storage
 * and preferences and logs out when third-party data conflicts with the saved session. The same
 * work installs the OAuth consumer and may start the unread refresh. gotoWhere runs no sooner than
 * 2 seconds after onCreate and opens login for third-party requests, the home flow when a token
 * pair exists, or the welcome screen otherwise.
 */
package com.norlavex.client.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.config.UserManager;
import com.norlavex.client.dao.MelvenixDbBuilder;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.media.UnreadRefreshUtil;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.NBSAppAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 应用欢迎界面
 */
public class StartActivity extends KDBaseActivity{
    /**
     * Saved token pair, loaded in initParams and possibly cleared by checkFromThirdPartApp; both
     * must be non-empty for the home path.
     */
    private String token;
    private String tokenSecret;
    /**
     * Third-party extras, read in onCreate and forwarded to the login screen.
     */
    private String paramAuth;
    private String paramSource;
    private String paramThirdToken;
    private String paramCallback;
    private String paramDomainName;
    private String mUserName;
    private String mPassword;

    /**
     * Set in onCreate and used to hold the splash for 2000 ms in total.
     */
    private long startTime = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_start);
        startTime = System.currentTimeMillis();
        getIntentFromThirdPartApp();
        // Initialize App Analytics
		NBSAppAgent.setLicenseKey(MelvenixConfiguration.TINGYUN_KEY).withLocationServiceEnabled(true).start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackUtil.traceEvent(this, TrackUtil.APP_START);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The order inside matters: init loads the token pair that checkFromThirdPartApp may
        // clear, and both finish before judgeUnreadWork and gotoWhere read it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                init();
                checkFromThirdPartApp();

                judgeUnreadWork();
                
                // 启动页至少停留2秒再跳转
                long cost = System.currentTimeMillis() - startTime;
                // Example: if 700 ms have passed, gotoWhere is delayed 1300 ms; after more than
                // 2000 ms it runs at once.
                if (cost > 2000l){

                    gotoWhere();

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoWhere();
                        }
                    }, (2000l - cost));

                }
            }
        });

    }

    private void judgeUnreadWork() {
        // The consumer is set on the shared HttpManager before navigation, so gotoFrame's
        // credential check and the unread refresh are signed with the saved token pair.
        if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret)) {
            OAuthConsumer mConsumer;
            mConsumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
                    MelvenixConfiguration.CONSUMER_SECRET);
            mConsumer.setTokenWithSecret(token, tokenSecret);
            HttpManager.getInstance().setAuthConsumer(mConsumer);
            
            User user = UserPrefs.getUser();
            if (user != null) {
                String network = user.getDefaultNetworkType();
                // Unread counts start only for a user already in a network.
                if (!RegisterFlowUtil.getInstance().ifNotInNetwork(network)) {
            	    UnreadRefreshUtil.startFirstUnread(true);
                }
            }
        }
        
    }

    private void init() {
        // Closes any open home screen so start-up can open a fresh one.
        HomeFragmentActivity.finishSelf();// 关闭home页

        // 初始化数据库
        MelvenixDbBuilder.getDBHelper();
        // 获取并保存deviceId
        MelvenixApplication.deviceId = TrackUtil.getDeviceInfo(StartActivity.this);
        DebugTool.info("deviceId", MelvenixApplication.deviceId);

        // Loads the token pair that the later steps in the posted runnable rely on.
        initParams();
    }

    /**
     * 不允许按back跳转至非启动页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the splash cannot be left before it navigates.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 去登录相关操作
     */
    private void goLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), XauthLoginActivity.class);
        intent.putExtra("auth", paramAuth);
        intent.putExtra("source", paramSource);
        intent.putExtra("third_token", paramThirdToken);
        intent.putExtra("callback", paramCallback);
        intent.putExtra("domain_name", paramDomainName);
        // The username goes out under the key username, though it was read from user_name.
        intent.putExtra("username", mUserName);
        intent.putExtra("password", mPassword);
        // The data URI of the launching intent is passed on unchanged.
        Uri u = getIntent().getData();
        if (u != null) {
            intent.setData(u);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 去欢迎页操作
     */
    private void goWelcomeActivity() {
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 去首页操作，未入网时重新校验登录
     */
    private void gotoFrame() {
        User user = UserPrefs.getUser();
        if (user != null) {
            // The saved user's company name becomes the current network name in both preferences
            // and runtime config.
            UserPrefs.setCurrentNetworkName(user.getCompanyName());
            RuntimeConfig.setCurrentNetworkName(user.getCompanyName());
        }
        // A token without a saved user (a new registration) is verified like a user in no network.
        String network = user == null ? "VIRTUAL" : user.getDefaultNetworkType();

        // A user in a network goes straight on. Otherwise the credentials are checked again, and a
        // failed check opens the login screen.
        if (!RegisterFlowUtil.getInstance().ifNotInNetwork(network)) {
           
            ActivityUtils.is_new_or_big_update();
            boolean is_big_update = false;

            if (is_big_update) {
                // 去更新引导层等功能待定处理
                    startActivity(new Intent(getApplicationContext(), FunctionWizardActivity.class));
                    finish();
            } else {
                // 正常去首页
                    Intent intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
                    startActivity(intent);
                    finish();
            }
        } else {

            RegisterFlowUtil.getInstance().verifyCredentialsPacket(StartActivity.this,
                    new RegisterFlowUtil.RegisterFlowListener() {

                        @Override
                        public void onSuccess(User user) {
                            DebugTool.info("gotoFrame", "onSuccess");
                            
                        }

                        @Override
                        public void onFailed(HttpClientVerifyCredentialsPacket packet, AbsException e) {
                            DebugTool.info("gotoFrame", "onFailed");
                            ActivityIntentTools.gotoActivity(StartActivity.this, XauthLoginActivity.class);
                        }

							@Override
							public boolean isKdDoThirdLogin() {
								return false;
							}
                    }, false, RegisterFlowUtil.LoginType.NORMAL);
        }
    }

    private void initParams() {
        // A new e-mail registration hands over the token pair of its user
        if (StringUtils.hasText(getIntent().getStringExtra("token"))) {
            UserPrefs.setTokenAndSecret(getIntent().getStringExtra("token"), getIntent().getStringExtra("tokenSecret"));
        }
        token = UserPrefs.getToken();
        tokenSecret = UserPrefs.getTokenSecret();
        // Resets the update-dialog flag so the dialog may show again on this launch.
        AppPrefs.setUpdateDialogHasShow(false);
        RuntimeConfig.init(true);
    }

    /**
     * 跳转方向由config.token或source决定
     */
    private void gotoWhere() {

        checkShortcut();

        // A third-party source wins over a saved session. With no source and no complete token
        // pair, the welcome screen opens.
        if (StringUtils.hasText(paramSource)) {// 接收第三方请求（isv）
            goLoginActivity();
        } else if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret)) {
            gotoFrame();
        } else {

            goWelcomeActivity();
        }
    }

    /**
     * 获取第三方应用数据
     */
    private void getIntentFromThirdPartApp() {
        paramAuth = getIntent().getStringExtra("auth");
        paramSource = getIntent().getStringExtra("source");
        paramThirdToken = getIntent().getStringExtra("third_token");
        paramCallback = getIntent().getStringExtra("callback");
        paramDomainName = getIntent().getStringExtra("domain_name");

        // With UrlEncoded true, user_name and password are URL-decoded as UTF-8, so a%40b becomes
        // a@b, and null extras stay null.
        boolean UrlEncoded = getIntent().getBooleanExtra("UrlEncoded", false);
        if (UrlEncoded) {
            try {
                String encodedUserName = getIntent().getStringExtra("user_name");
                String encodedPassword = getIntent().getStringExtra("password");
                mUserName = encodedUserName == null ? null : URLDecoder.decode(encodedUserName, "UTF-8");
                mPassword = encodedPassword == null ? null : URLDecoder.decode(encodedPassword, "UTF-8");

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
        } else {
            mUserName = getIntent().getStringExtra("user_name");
            mPassword = getIntent().getStringExtra("password");
        }

        // Logs only whether a third token is present, not its value.
        DebugTool.debug("Get param from third party application.hasThirdToken =" + StringUtils.hasText(paramThirdToken));

    }

    private void checkFromThirdPartApp() {

        // Any third-party token ends the current session.
        if (StringUtils.hasText(paramThirdToken)) {
            UserManager.logoutUser(this);
        }

        // A supplied username forces logout when there is no complete token pair or when it
        // differs from the saved account, for example saved x and incoming y. Clearing the local
        // fields keeps gotoWhere off the home path.
        if (StringUtils.hasText(mUserName)
                && (!StringUtils.hasText(token) || !StringUtils.hasText(tokenSecret) || !mUserName
                        .equals(UserPrefs.getUserAccount()))) {
            UserManager.logoutUser(this);
            token = null;
            tokenSecret = null;
        }
    }

    private void delShortcut(String shortcutName) {
        // Asks the launcher to remove the shortcut with this name that starts the given component.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        String className = "com.melvenix.clientactivities.ACT_Start";

        ComponentName comp = new ComponentName(this.getPackageName(), className);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(shortcut);
    }

    private void delShortcut2(String shortcutName) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        String className = "ACT_Start";

        ComponentName comp = new ComponentName(this.getPackageName(), className);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(shortcut);
    }

    private void checkShortcut() {
        // 添加快捷键 如果没添加过，我就添加一个
        if (!AppPrefs.isCheck_shortCut()) {
            ActivityUtils.addShortCut(this);
            AppPrefs.setCheck_shortCut(true);

        }
    }
}
