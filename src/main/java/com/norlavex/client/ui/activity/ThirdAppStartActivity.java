/*
 * Handles an incoming URI by reading its host and its networkId, token and appId query parameters,
 * splitting the token into a token/secret pair and exchanging that pair with the server for an
 * OAuth token pair. If the stored token matches the new pair and the launch is not an invite, the
 * current session is reused. Otherwise the current user is logged out first and the pair is then
 * verified, through a third-party verify call for the two invite app ids or a credentials check
 * for all others. On success the pair is saved and the URI is forwarded to the activity chosen by
 * its host, and failures clear the stored tokens and open XauthLoginActivity.
 * dealWithSchemaFromOutside sets schemeUri, networkId and appId, and the later steps read them, so
 * it must run first.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.config.UserManager;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.media.UnreadRefreshUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpClientPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.HttpClientThirdVerifyPacket;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.XauthByThridPartyPacket;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.ShareTargetFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 第三方应用调起(如微信、短信)
 * <p/>
 * 从schema拿到第三方token，换取登录token后向服务端验证登录，验证成功后保存token并响应schema。
 *
 */
public class ThirdAppStartActivity extends KDBaseActivity {
    /**
     * App ids that isWebInvite treats as invitation launches; only the first also sends login
     * success or failure tracking events.
     */
    private final String WE_CHAT_APP_ID = "9803";
    private final String MESSAGE_INVITE_APP_ID = "10301";

    // SCHEME地址
    private final String SCHEME_HOST_START = "start";
    /**
     * Hosts recognised by responseKdLogin, each mapped to a target activity; any other host is
     * handled as a failure that also logs the user out.
     */
    private final String SCHEME_HOST_PROFILE = "profile";
    private final String SCHEME_HOST_STATUS = "status";
    private final String SCHEME_HOST_SHARE = "share";
    private final String SCHEME_HOST_INVITE = "invite";

    /**
     * Set once from the launching intent and passed on unchanged as the data of the forwarded
     * intent, or to the network switch.
     */
    private Uri schemeUri = null;
    private String networkId;
    private String appId;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_entry);
        dealWithSchemaFromOutside(getIntent());
    }

    /**
     * 处理将要切换到的网络
     * <p/>
     *
     * @param intent
     */
    private void dealWithSchemaFromOutside(Intent intent) {
        if (intent == null) {
            return;
        }
        // A launch without a data URI stops here and leaves the activity showing its layout with
        // nothing further started.
        schemeUri = intent.getData();
        if (schemeUri == null) {
            return;
        }
        String host = schemeUri.getHost();
        networkId = schemeUri.getQueryParameter("networkId");
        String thirdTokenParam = schemeUri.getQueryParameter("token");
        appId = schemeUri.getQueryParameter("appId");
        // A token parameter that cannot be split into exactly two parts fails at once; true also
        // logs out the current user and closes the home screen.
        String[] thirdTokenAndSecret = ThirdTokenUtil.getTokenAndSecret(thirdTokenParam);
        if (thirdTokenAndSecret == null || (2 != thirdTokenAndSecret.length)) {
            onFailProcess(true);
            return;
        }
        // The rest of the flow continues in the HTTP callbacks of exchangeThirdToken.
        exchangeThirdToken(host, thirdTokenAndSecret, networkId);
    }

    /**
     * 如果已经登录,直接跳转
     *
     * @param host
     */
    private void responseKdLogin(final String host) {
        // 1.如果没有登录，直接响应schema
        if (isWebInvite() || RuntimeConfig.getCurrentNetworkId() == null) {

        } else {
            // 2.如果网络id与schema中的不一致，不是web邀请用schema跳转，直接开启
            if (!RuntimeConfig.getCurrentNetworkId().equals(networkId)) {
                // A logged-in, non-invite launch for another network hands the full URI to the
                // network switch and skips the forwarding below. A URI with no networkId makes
                // equals return false, so it also switches.
                ThirdTokenUtil.switch2AppointedNetwork(ThirdAppStartActivity.this, schemeUri, networkId);
                return;
            }
        }

        // 3.如果网络id一致，直接打开schema
        UnreadRefreshUtil.startFirstUnread(true);
        // The forwarded intent carries the original URI so the target activity can read its own
        // query parameters, e.g. host "status" opens TimeLineBodyFragmentActivity.
        Intent intent = new Intent();
        intent.setData(schemeUri);
        if (SCHEME_HOST_START.equals(host)) {
            intent.setClass(this, HomeFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if (SCHEME_HOST_PROFILE.equals(host)) {
            intent.setClass(this, PersonInfoFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if (SCHEME_HOST_STATUS.equals(host)) {
            intent.setClass(this, TimeLineBodyFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if (SCHEME_HOST_SHARE.equals(host)) {
            intent.setClass(this, ShareTargetFragmentActivity.class);
            startActivity(intent);
            finish();
        } else if (SCHEME_HOST_INVITE.equals(host)) {
            intent.setClass(this, HomeFragmentActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Unknown host: counted as a failure, with the user cleared.
            onFailProcess(true);
        }
    }

    /**
     * 如果没登录的话是登录流程
     *
     * @param host 跳转的schema地址
     * @param thirdTokenAndSecret thirdtoken和secrect的集合
     */
    private void judgeThirdAppScheme(final String host, final String[] thirdTokenAndSecret) {
        // The session is reused only when a stored token exists, equals the newly exchanged token
        // and the launch is not an invite. Any other case tears the session down before verifying.
        if (!StringUtils.hasText(UserPrefs.getToken()) || !UserPrefs.getToken().equals(thirdTokenAndSecret[0])
                || isWebInvite()) {
            // run() logs out the current user, and success() then starts verification, so the old
            // session is gone before the new pair is checked and saved.
            KdTaskManager.getInstance().runInConcurrentTaskManager(
                    null,
                    new TaskManager.TaskRunnable<Object>() {
                        @Override
                        public void success(Object result) {
                            verifyAndLogin(host, thirdTokenAndSecret);
                        }

                        @Override
                        public void run(Object result) throws AbsException {
                            HomeFragmentActivity.finishSelf();
                            RuntimeConfig.cancelAllThread();
                            UserManager.logoutUser(ThirdAppStartActivity.this);
                        }

                        @Override
                        public void fail(Object result, AbsException e) {
                        }
                    });
        } else {
            responseKdLogin(host);
            return;
        }
    }

    private void verifyAndLogin(String host, String[] thirdTokenAndSecret) {
        // Both the token and the secret must be non-empty; an empty part fails without logging out
        // the user.
        if (!StringUtils.hasText(thirdTokenAndSecret[0]) || !StringUtils.hasText(thirdTokenAndSecret[1])) {
            onFailProcess(false);
            return;
        }
        // Invite launches go through verifyThirdToken, which may route to phone binding; all other
        // launches verify credentials directly as NORMAL.
        if (isWebInvite()) {
            verifyThirdToken(host, thirdTokenAndSecret);
        } else {
            verifyCredentialsPacket(host, thirdTokenAndSecret, RegisterFlowUtil.LoginType.NORMAL);
        }

    }

    /**
     * 设置api的认证token
     *
     * @param thirdTokenAndSecret {token , secret}
     */
    private void initOAuthConsumer(String[] thirdTokenAndSecret) {
        // Combines the app's consumer key and secret with the given pair and installs the result
        // on the shared HttpManager, so the requests that follow are signed with this pair. Each
        // verify step calls it again with the pair it is about to use.
        OAuthConsumer oAuthConsumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
                MelvenixConfiguration.CONSUMER_SECRET);
        oAuthConsumer.setTokenWithSecret(thirdTokenAndSecret[0], thirdTokenAndSecret[1]);

        HttpManager.getInstance().setAuthConsumer(oAuthConsumer);
    }

    /**
     * 第三方登录
     *
     * @param thirdTokenAndSecret {token , secret}
     */
    private void exchangeThirdToken(final String host, final String[] thirdTokenAndSecret, String networkId) {
        // The exchange request is signed with the third-party pair itself, before any server token
        // exists.
        initOAuthConsumer(thirdTokenAndSecret);

        HttpClientPacket packet = new XauthByThridPartyPacket(thirdTokenAndSecret[0]);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, this, new GJHttpCallBack<XauthByThridPartyPacket>() {
                    @Override
                    public void onSuccess(int httpStatus, XauthByThridPartyPacket packet) {

                        // A reply with an empty token or secret fails with the user cleared, while
                        // a failed request in onFail only blanks the stored tokens.
                        if (VerifyTools.isEmpty(packet.mOauthToken)
                                || VerifyTools.isEmpty(packet.mTokenSecret)) {
                            onFailProcess(true);
                        } else {
                            String[] oauthTokenAndSecret = {packet.mOauthToken, packet.mTokenSecret};
                            judgeThirdAppScheme(host, oauthTokenAndSecret);
                        }
                    }

                    @Override
                    public void onFail(int httpStatus, XauthByThridPartyPacket baseBean, AbsException e) {
                        onFailProcess(false);
                    }

                });
    }

    private void verifyThirdToken(final String host, final String[] thirdTokenAndSecret) {
        initOAuthConsumer(thirdTokenAndSecret);

        // The packet takes the consumer installed just above, so it carries the pair being
        // verified.
        HttpClientPacket packet = new HttpClientThirdVerifyPacket(HttpManager.getInstance().getAuthConsumer());
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, this, new GJHttpCallBack<HttpClientThirdVerifyPacket>() {
                    @Override
                    public void onSuccess(int httpStatus, HttpClientThirdVerifyPacket packet) {
                        ThirdAppStartActivity.this.router(packet.isBindPhone, packet.userId, host,
                                thirdTokenAndSecret);
                    }

                    @Override
                    public void onFail(int httpStatus, HttpClientThirdVerifyPacket packet, AbsException exception) {
                        onFailProcess(false);
                    }

                });
    }

    private void router(boolean isBind, String userId, String host, String[] thirdTokenAndSecret) {
        // Accounts that are already bound finish login as INVITE. Unbound accounts open
        // BindPhoneAndWeChatActivity with the pair and the user id in the bundle.
        if (isBind) {
            verifyCredentialsPacket(host, thirdTokenAndSecret, RegisterFlowUtil.LoginType.INVITE);
        } else {
            Bundle b = new Bundle();
            b.putString("OauthToken", thirdTokenAndSecret[0]);
            b.putString("TokenSecret", thirdTokenAndSecret[1]);
            b.putString("UserId", userId);
            b.putInt("FromType", 4);
            ActivityIntentTools.gotoActivityWithBundle(this, BindPhoneAndWeChatActivity.class, b);
        }
    }

    /**
     * 登录之后数据整理
     *
     * @param thirdTokenAndSecret {token , secret}
     */
    private void verifyCredentialsPacket(final String host, final String[] thirdTokenAndSecret,
                                         final RegisterFlowUtil.LoginType loginType) {
        initOAuthConsumer(thirdTokenAndSecret);

        RegisterFlowUtil.getInstance().verifyCredentialsPacket(ThirdAppStartActivity.this,
                new RegisterFlowUtil.RegisterFlowListener() {

                    @Override
                    public void onSuccess(User user) {
                        // The WeChat login success event is tracked only for the first app id
                        // constant.
                        if (isWeChatAppId()) {
                            TrackUtil.traceEvent(ThirdAppStartActivity.this, TrackUtil.LOGIN_SUCCESS,
                                    "微信");
                        }
                        // The pair is persisted only after verification succeeds. Only NORMAL
                        // logins forward the URI from here, so INVITE logins end without calling
                        // responseKdLogin.
                        UserPrefs.setTokenAndSecret(thirdTokenAndSecret[0], thirdTokenAndSecret[1]);
                        if (loginType == RegisterFlowUtil.LoginType.NORMAL) {
                            responseKdLogin(host);
                        }

                    }

                    @Override
                    public boolean isKdDoThirdLogin() {
                        return true;
                    }

                    @Override
                    public void onFailed(HttpClientVerifyCredentialsPacket packet, AbsException e) {
                        onFailProcess(false);
                    }
                }, false, loginType);
    }

    private boolean isWebInvite() {
        // A missing appId is null, and equals on the constants then returns false, so the launch
        // counts as a normal, non-invite one.
        return WE_CHAT_APP_ID.equals(appId) || MESSAGE_INVITE_APP_ID.equals(appId);

    }

    private boolean isWeChatAppId() {
        return WE_CHAT_APP_ID.equals(appId);

    }

    /**
     * needClearUser is true for a malformed token, an empty exchange reply or an unknown host, and
     * false for network and verification failures.
     */
    private void onFailProcess(final boolean needClearUser) {
        if (isWeChatAppId()) {
            TrackUtil.traceEvent(ThirdAppStartActivity.this, TrackUtil.LOGIN_FAILED, "微信");
        }
        KdTaskManager.getInstance().runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void success(Object result) {
                        ActivityIntentTools.gotoActivity(ThirdAppStartActivity.this, XauthLoginActivity.class);
                    }

                    @Override
                    public void run(Object result) throws AbsException {
                        if (needClearUser) {
                            HomeFragmentActivity.finishSelf();
                            RuntimeConfig.cancelAllThread();
                            UserManager.logoutUser(ThirdAppStartActivity.this);
                        }
                        // Blanking the stored pair means the next launch fails the hasText check
                        // in judgeThirdAppScheme and goes through logout and verification.
                        UserPrefs.setTokenAndSecret("", "");
                    }

                    @Override
                    public void fail(Object result, AbsException e) {

                    }
                });
    }
}
