/*
 * Runs the login screen. It takes an account and password, or a token passed in by another app,
 * gets an OAuth token and secret from the server, checks those credentials, and turns each kind of
 * failure into a dialog or toast. onCreate binds the views, reads the intent extras, wires the
 * listeners and loads saved accounts through KdTaskManager; if the intent carries a username, it
 * logs in straight away. login shows a blocking transparent dialog whose dismissal cancels the
 * request held in http_id, then calls doThirdPartLogin or doLogin; both store the token pair in
 * UserPrefs and call verifyCredentialsPacket. Failures pass through onFailProcess, processError
 * and handleLoginFail, in that order. Every request overwrites the shared http_id, so only the
 * latest one can be cancelled.
 */
package com.norlavex.client.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.attention.ShakeAnimator;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.LoginUserDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.LoginPersonTemp;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.CloseFindPwdActEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.exception.ExceptionCodeMessage;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpClientPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientOauthPacket;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.XauthByThridPartyPacket;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.adapter.LoginPersonListAdapter;
import com.norlavex.client.ui.baseview.impl.Dialog1Icon2Msg1BtnView;
import com.norlavex.client.ui.baseview.impl.DialogManager;
import com.norlavex.client.ui.view.PhoneTextWater;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.ui.view.textview.StateEditText;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆主Activity.
 */
public class XauthLoginActivity extends KDShareFragmentActivity implements TextView.OnEditorActionListener {
    public static final String TAG = "XauthLoginActivity";
    /**
     * Set at the end of onCreate. onDestroy clears it only when it still points to that same
     * instance, so a newer instance is not wiped out by an older one being destroyed.
     */
    public static XauthLoginActivity mXauthLoginActivity;
    /**
     * Key read from the result intent in onActivityResult. The value VALUE_BACK keeps this screen
     * open; any other value closes it.
     */
    final public static String BUNDLE_REQUEST_TYPE = "RequestType";
    final public static String VALUE_EXIT = "exit";// 退出应用
    final public static String VALUE_BACK = "back";// 回到登陆页面

    public final static String DELETE_LOGIN_USER = "android.intent.action.getServiceDeleteLoginUser";

    /**
     * Same key that getIntentData reads as a literal to fill paramThirdToken.
     */
    public final static String INTENT_THIRD_TOKEN = "third_token";

    /**
     * Request code for the registration screen. onActivityResult only reacts to this code.
     */
    public static final int REQUEST_CODE_XAUTH = 123;

    /**
     * Filled by ButterKnife.inject in onCreate, so the field is null before that call.
     */
    @InjectView(value = R.id.set_name)
    protected StateEditText setUser;
    @InjectView(value = R.id.set_passwd)
    protected StateEditText setPasswd;

    @InjectView(value = R.id.wg_portrait)
    protected ImageView wg_portrait;

    @InjectView(R.id.imgUserFooter)
    protected ImageView imgUserFooter;

    @InjectView(R.id.login_list_layout)
    protected RelativeLayout login_list_layout;

    @InjectView(value = R.id.root_view)
    protected View rootView;

    @InjectView(value = R.id.btn_login)
    protected Button btnLogin;

    @InjectView(value = R.id.imgBtn_clear_password)
    protected ImageButton imgBtnClear;

    @InjectView(value = R.id.tv_others_wechat_login)
    protected TextView tvWeChatLogin;

    /**
     * 第三方应用传递过来的token
     */
    private String paramAuth;
    /**
     * 第三方应用传递过来的来源
     */
    private String paramSource;
    /**
     * 第三方应用传递过来的token
     */
    private String paramThirdToken;
    /**
     * 第三方应用传递过来的需要回调的url_link
     */
    private String paramCallback;
    private String paramDomainName;

    /**
     * Comes from the intent or from the normalized input in login. Success and failure tracking
     * use it to tell email accounts from mobile numbers.
     */
    private String mUserName;
    private String mPassword;

    private String updateTitle;
    private String errorDescription;
    private String upgradeUrl;

    /**
     * Stays false until verifyCredentialsPacket succeeds. While it is false, onDestroy wipes the
     * stored token and secret.
     */
    private boolean isVerifyTokenSuccess = false;

    /**
     * Filled by the task in initLoginUserView and null until then, so every reader checks for null
     * first.
     */
    private List<LoginPersonTemp> loginUsers = null;
    Object baseAuthLock = new Object();
    HttpManager mHttpManager = HttpManager.getInstance();
    /**
     * Id of the most recent request. Each new request overwrites it, and the dismiss and cancel
     * listeners of the dialogs use it to cancel.
     */
    private int http_id = 0;
    private DialogBottom mChangeDevDialog;
    /**
     * clickTime and portraitClickTimes let onPortraitClick count taps that come less than one
     * second apart.
     */
    private long clickTime;
    private int portraitClickTimes = 0;

    // =====================================历史账号展示列表设置==============================================================
    private ListView mListView;

    private LoginUserDaoHelper mLoginUserDaoHelper;
    private LoginPersonListAdapter adapter;
    private View personView;

    private ProgressDialog mProgressDialog;

    /**
     * Passed to the image loader as the target size of the portrait.
     */
    private int logoWidth;
    private int logoHeight;

    // /////////////////////////////////////////////////////////////////////////
    // Custom Animation
    public static final int ROUNDRADIX = 8;
    /**
     * Makes the logo slide-in play only the first time the layout settles with the keyboard
     * hidden.
     */
    private boolean isFirstCome;

    // /////////////////////////////////////////////////////////////////////////
    // =====================================OnCreate声明周期==============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step reads bound fields, so binding must come first.
        ButterKnife.inject(this);

        // Lets onEvent receive results from password recovery. onDestroy undoes this.
        EventBusHelper.register(this);

        // The extras must be read before the username check below uses mUserName.
        getIntentData();

        initViews();
        initViewsEvents();
        initViewsValue();

        // Auto-login. With no third-party token or source and empty text fields, login leaves
        // mUserName and mPassword from the intent as they are, and doLogin sends them.
        if (StringUtils.hasText(mUserName)) {
            login();
        }

        // A non-empty upgrade URL in the intent opens the upgrade screen with the message that
        // came with it.
        if (!VerifyTools.isEmpty(upgradeUrl)) {
            showUpdateDialog(errorDescription, upgradeUrl);
        }

        checkWeChat();
        mXauthLoginActivity = this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_xauth_login;
    }

    /**
     * Extras are not read again here, so a new intent delivered to a running instance leaves the
     * param fields unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Each missing extra yields null. The extras are read only once, from onCreate.
     */
    private void getIntentData() {
        paramAuth = getIntent().getStringExtra("auth");
        paramSource = getIntent().getStringExtra("source");
        paramThirdToken = getIntent().getStringExtra("third_token");
        paramCallback = getIntent().getStringExtra("callback");
        paramDomainName = getIntent().getStringExtra("domain_name");
        mPassword = getIntent().getStringExtra("password");
        mUserName = getIntent().getStringExtra("username");
        updateTitle = getIntent().getStringExtra("intent_dialog_title");
        errorDescription = getIntent().getStringExtra("intent_dialog_message");
        upgradeUrl = getIntent().getStringExtra("intent_dialog_download_url");
    }

    private void initViewsValue() {
        isFirstCome = true;

        // This must exist before any text change reaches setEtUserState, which queries it.
        mLoginUserDaoHelper = new LoginUserDaoHelper();

        initLoginUserView();
    }

    /**
     * Public setter for the flag that onDestroy checks.
     */
    public void setVerifyTokenSuccess(boolean isTokenSuccess) {
        this.isVerifyTokenSuccess = isTokenSuccess;
    }

    @Override
    protected void onDestroy() {
        // If login did not finish with a verified token, including the case where a token was
        // issued but verification failed, no stored token pair is kept.
        if (!isVerifyTokenSuccess) {
            // 如果未登录成功,那么直接清除数据
            UserPrefs.setTokenAndSecret("", "");
        }
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
        if (mXauthLoginActivity == this) {
            mXauthLoginActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The inflated history list is placed inside login_list_layout, and mListView is the list
     * within it. The title bar's left button is disabled on this screen.
     */
    private void initViews() {
        personView = getLayoutInflater().inflate(R.layout.loginperson_list, null);
        mListView = ButterKnife.findById(personView, R.id.loginPersonList);
        login_list_layout.addView(personView);
        mTitleBar.setLeftBtnEnable(false);
    }

    private void initViewsEvents() {
        // Read during onCreate and kept for the image loader calls in setEtUserState.
        logoWidth = wg_portrait.getWidth();
        logoHeight = wg_portrait.getHeight();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Setting the name fires the text watchers, so setEtUserState also loads that
                // account's portrait. Focus then moves to the password field and the list closes.
                setUser.setText(loginUsers.get(position).name);
                setPasswd.requestFocus();
                login_list_layout.setVisibility(View.GONE);
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // When the soft keyboard shrinks this layout, the gap between the window root and
                // rootView grows. Example: root 1920, rootView 1100, action bar 168 gives a gap of
                // 820, which is more than 268, so the keyboard counts as open and the list, icon
                // and alternative-login row are hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                int titleHeight = ActivityIntentTools.getActionBarHeight(XauthLoginActivity.this);
                if (heightDiff > titleHeight + 100) {
                    login_list_layout.setVisibility(View.GONE);
                    findViewById(R.id.menu_left_iv_user_icon).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ll_others_login).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.menu_left_iv_user_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_others_login).setVisibility(View.VISIBLE);

                    // The slide-in plays only once; later layout passes just toggle visibility.
                    if (isFirstCome) {
                        TranslateAnimation aniUserIcon = (TranslateAnimation) AnimationUtils.loadAnimation(XauthLoginActivity.this,
                                R.anim.slide_in_from_top_of_logo);
                        findViewById(R.id.menu_left_iv_user_icon).setAnimation(aniUserIcon);
                        aniUserIcon.start();
                        isFirstCome = false;
                    }
                }
            }
        });
        // Usernames are later stripped of '-' characters before they are sent.
        setUser.addTextChangedListener(new PhoneTextWater(setUser));

        // Both fields send their IME actions to onEditorAction.
        setUser.setOnEditorActionListener(this);
        setPasswd.setOnEditorActionListener(this);
    }

    /**
     * Shows the alternative login entry only when the package manager returns a launch intent for
     * that external package. A null result means it is not installed or cannot be launched.
     */
    private void checkWeChat() {
        final PackageManager pm = getPackageManager();
        if (null == pm.getLaunchIntentForPackage("com.tencent.mm")) {
            tvWeChatLogin.setVisibility(View.GONE);
        } else {
            tvWeChatLogin.setVisibility(View.VISIBLE);
        }
    }

    // =========================================================清除账号信息==========================================================
    @OnClick(R.id.imgUserFooter)
    protected void onImgUserFooterClick() {
        // The keyboard is hidden first. The toggle then runs 100 ms later through message 0 on a
        // Handler bound to the current thread's looper.
        DeviceTool.hideInputManager(this);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    // When the username has text, this button acts as a clear button. Otherwise it
                    // toggles the history list, and does nothing when there is no saved account.
                    if (!VerifyTools.isEmpty(setUser.getText().toString())) {
                        setUser.setText("");
                        return;
                    }

                    if (loginUsers == null || loginUsers.size() <= 0) {
                        return;
                    }

                    if (login_list_layout.getVisibility() == View.VISIBLE) {
                        login_list_layout.setVisibility(View.GONE);
                    } else {
                        login_list_layout.setVisibility(View.VISIBLE);
                    }

                    break;

                default:
                    break;
                }
            }
        }.sendEmptyMessageDelayed(0, 100);
    }

    @OnClick(R.id.set_name)
    protected void onUsernameClick(EditText view) {
        // Tapping the username field always closes the history list and brings up the keyboard.
        login_list_layout.setVisibility(View.GONE);
        DeviceTool.showInputManager(this, setUser);
    }

    @OnClick(R.id.root_view)
    protected void onRootViewClick(View view) {
        // A tap on the background closes both the list and the keyboard.
        login_list_layout.setVisibility(View.GONE);
        DeviceTool.hideInputManager(this);
    }

    // ========================================================登陆按钮====================================================================
    @OnClick(R.id.btn_login)
    protected void onLoginClick() {
        // Trimming and dash removal are used only for the empty check; login reads the fields
        // again itself. Example: "138-0000-0000 " becomes "13800000000".
        String user = setUser.getText().toString().trim().replaceAll("-", "");
        String pwd = setPasswd.getText().toString().trim();

        if (!StringUtils.hasText(user) || !StringUtils.hasText(pwd)) {
            ToastUtils.showMessage("请输入认证信息", Toast.LENGTH_SHORT);
            AnimPlayer.with(this, ShakeAnimator.class).playOn(findViewById(R.id.layout_account));
            return;
        }

        DeviceTool.hideInputManager(this);
        // login also shows the blocking dialog, and dismissing that dialog puts the button text
        // back.
        btnLogin.setText("登录中...");
        login();
    }

    // ==========================================================点击注册===================================================================
    @OnClick(R.id.tv_register)
    protected void onRegisterClick() {
        Bundle bundle = new Bundle();
        // The registration result comes back to onActivityResult under REQUEST_CODE_XAUTH.
        bundle.putInt("FromType", 0);
        ActivityIntentTools.gotoActivityForResultWithBundle(this, RegisterActivity.class, bundle, REQUEST_CODE_XAUTH);
        TrackUtil.traceEvent(this, TrackUtil.REGISTERMODULE_OPEN_LOGIN);
    }

    // ========================= 点击忘记密码
    // ===================================
    @OnClick(R.id.tv_find_password)
    protected void onFindPassword() {
        String user = setUser.getText().toString();
        // Email addresses are passed as typed; any other input loses its '-' characters.
        if (!VerifyTools.isEmail(user)) {
            user = user.replaceAll("-", "");
        }
        AccountsActivity.open2FindPasswd(this, user);
    }

    /**
     * 清空密码
     */
    @OnClick(R.id.imgBtn_clear_password)
    protected void onClearPWD() {
        setPasswd.setText("");
    }

    @OnClick(R.id.tv_others_wechat_login)
    protected void onWeChatLoginClick() {
        ThirdPartManager.getInstance(0).login();
    }

    @OnTextChanged(value = R.id.set_name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterUserTextChanged(Editable s) {
        setEtUserState(s.toString());
    }

    /**
     * Both empty flags start true, so the login button stays disabled until each field has text.
     * The focus flags decide whether the delete and clear icons are shown.
     */
    boolean isEmptyUserRext = true;
    boolean isEmptyPasswdText = true;
    boolean isEtUserFocused = false;
    boolean isEtPasswdFocused = false;

    @OnFocusChange(R.id.set_name)
    void onUserFocusChange(boolean hasFocus) {
        isEtUserFocused = hasFocus;
        setEtUserState(setUser.getText().toString());
    }

    @OnTextChanged(value = R.id.set_passwd, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterPasswdTextChanged(Editable s) {
        setEtPasswdState(s.toString());
    }

    @OnFocusChange(R.id.set_passwd)
    void onPasswdFocusChange(boolean hasFocus) {
        isEtPasswdFocused = hasFocus;
        setEtPasswdState(setPasswd.getText().toString());
    }

    /**
     * 用户名EditText状态
     * 
     * @param text
     */
    private void setEtUserState(String text) {
        // For non-empty text, looks up the first saved account with exactly this name and loads
        // its profile image with "&spec=180" appended. With no match the URL stays empty, and the
        // loader falls back to the default drawable.
        isEmptyUserRext = !StringUtils.hasText(text);
        if (!isEmptyUserRext) {
            LoginPersonTemp temp = mLoginUserDaoHelper.queryFirstByName(text);

            String imgUrl = "";
            if (temp != null) {
                imgUrl = temp.profile + "&spec=180";
            }
            ImageLoaderUtils.displayImage(imgUrl, wg_portrait, logoWidth, logoHeight, R.drawable.login_pic_buluo_normal, 12);

            // While there is text, the footer becomes a delete icon that is visible only while the
            // field has focus.
            imgUserFooter.setImageResource(R.drawable.app_btn_delete_normal);
            if (isEtUserFocused) {
                imgUserFooter.setVisibility(View.VISIBLE);
            } else {
                imgUserFooter.setVisibility(View.GONE);
            }
        } else {
            // For empty text, the footer becomes the dropdown icon, and it is visible only if
            // saved accounts exist.
            checkImgUserFooter();
            imgUserFooter.setImageResource(R.drawable.login_btn_droplist_normal);
        }

        setLoginBtnState();
    }

    /**
     * 密码的EditText状态
     * 
     * @param text
     */
    private void setEtPasswdState(String text) {
        // The clear button shows only when the password is non-empty and its field has focus.
        isEmptyPasswdText = !StringUtils.hasText(text);
        if (!isEmptyPasswdText && isEtPasswdFocused) {
            imgBtnClear.setVisibility(View.VISIBLE);
        } else {
            imgBtnClear.setVisibility(View.GONE);
        }
        setLoginBtnState();
    }

    /**
     * 改变登录按钮状态
     */
    private void setLoginBtnState() {
        // Enabled only when both fields have text. Example: user "a" with an empty password leaves
        // the button disabled.
        if (!isEmptyPasswdText && !isEmptyUserRext) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    /**
     * ===================== 被动事件 ===========================
     * 忘记密码 返回 通知登录界面将输入框用户名和密码讲给用户
     */
    public void onEvent(CloseFindPwdActEvent event) {
        // With both values from password recovery, the fields are filled and a click is posted.
        // The click runs on a later loop pass, after the text watchers have updated the button
        // state.
        if (!VerifyTools.isEmpty(event.account) && !VerifyTools.isEmpty(event.password)) {
            setUser.setText(event.account);
            setPasswd.setText(event.password);
            btnLogin.post(new Runnable() {
                @Override
                public void run() {
                    btnLogin.performClick();
                }
            });
        } else {
            // If either value is missing, both fields are cleared and the username field takes
            // focus.
            setUser.setText("");
            setPasswd.setText("");
            setUser.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave this screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_XAUTH:// registerActivity
                // A null intent, or any type other than VALUE_BACK, finishes this activity.
                if (data != null) {
                    String type = data.getStringExtra(BUNDLE_REQUEST_TYPE);
                    if (VALUE_BACK.equals(type)) {// 从账号验证界面按返回键返回到这里
                        DebugTool.info("onActivityResult", "是返回到登录的");
                    } else {// exit 表示其他界面按返回键，返回到这,最后退出这个activity
                        XauthLoginActivity.this.finish();
                    }
                } else {
                    XauthLoginActivity.this.finish();
                }
                break;
            }
        }
    }

    // ==========================================UI Dialog============================================

    private Dialog translateDialog;

    /**
     * 最终登录函数
     */
    private void login() {
        // A new dialog is made on each call. Its dismiss listener cancels whatever request http_id
        // holds at that moment and resets the button text, so dismissing the dialog aborts the
        // login. Touches outside the dialog do not dismiss it.
        translateDialog = new Dialog(this, R.style.dialog_transparent);
        translateDialog.setCanceledOnTouchOutside(false);
        translateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(http_id, true);
                btnLogin.setText("登录");
            }
        });
        translateDialog.show();

        // A third-party token takes priority over anything typed in.
        if (StringUtils.hasText(paramThirdToken)) {
            doThirdPartLogin();// 处理第三方应用传递过来的token
        } else {
            // With a source extra, the credentials from the intent are used unchanged. Otherwise,
            // typed values replace them only when both fields have text.
            if (StringUtils.hasText(paramSource)) {
                btnLogin.setText("登录中...");
            } else if (StringUtils.hasText(setPasswd.getText().toString().trim()) && StringUtils.hasText(setUser.getText().toString().trim())) {
                mUserName = setUser.getText().toString().trim();
                if (!VerifyTools.isEmail(mUserName)) {
                    mUserName = mUserName.replaceAll("-", "");
                }
                // The password is taken untrimmed, so any surrounding spaces are sent, even though
                // the empty check used the trimmed text.
                mPassword = setPasswd.getText().toString();
                if (VerifyTools.isEmail(mUserName)) {
                    TrackUtil.traceEvent(this, TrackUtil.LOGINMODULE_LOGIN, TrackUtil.KD_EVENT_LABEL_LOGIN_EMAIL);
                } else if (VerifyTools.isMobileNO(mUserName)) {
                    TrackUtil.traceEvent(this, TrackUtil.LOGINMODULE_LOGIN, TrackUtil.KD_EVENT_LABEL_LOGIN_PHONE);
                }
            }
            doLogin();
        }
    }

    /**
     * Builds a fresh consumer from the app's key and secret, then requests a token pair for the
     * user. On success, the pair is set on the consumer and saved in UserPrefs before verification
     * starts.
     */
    private void doLogin() {
        final String userName = mUserName;

        // Puts the account into a static field of RegisterFlowUtil before the request is made.
        RegisterFlowUtil.loginAccount = userName;
        // 设置consumer_key和consumer_secret
        CommonsHttpOAuthConsumer mCommonsHttpOAuthConsumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
                MelvenixConfiguration.CONSUMER_SECRET);
        // Replaces the consumer on the shared HttpManager, so later requests are signed by this
        // new instance.
        mHttpManager.setAuthConsumer(mCommonsHttpOAuthConsumer);
        final String password = mPassword;
        final HttpClientPacket packet = new HttpClientOauthPacket(userName, password);
        // 这里返回OAuth中的token和secret
        http_id = mHttpManager.getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(),
                new GJHttpCallBack<HttpClientOauthPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientOauthPacket packet) {
                        // 设置新返回的token和secret到authConsumer
                        String tempOauthToken = packet.mOauthToken;
                        String tempTokenSecret = packet.mTokenSecret;
                        OAuthConsumer authConsumer = mHttpManager.getAuthConsumer();
                        authConsumer.setTokenWithSecret(tempOauthToken, tempTokenSecret);

                        UserPrefs.setTokenAndSecret(tempOauthToken, tempTokenSecret);

                        verifyCredentialsPacket();

                    }

                    @Override
                    public void onFail(int Id, HttpClientOauthPacket packet, AbsException exception) {
                        // Every failure, cancellation included, goes to onFailProcess; it resets
                        // the UI and shows nothing for a cancel.
                        onFailProcess(exception);
                    }

                });
    }

    /**
     * Reached from the inactive-mobile dialog. Sends a phone registration request, opens
     * MobileVerifyActivity when it succeeds, and otherwise shows a failure toast. Cancelling the
     * loading dialog cancels the request through http_id.
     */
    private void startGetVCode(final String mobileNo, final String password) {
        LoadingDialog.getInstance().showLoading(this, R.string.common_is_doing_request, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(http_id, true);
            }
        });

        // Reads a channel name from the application's manifest meta-data and sends it with the
        // registration.
        String registerSource = DeviceTool.getApplicationMetaInfo(this, "UMENG_CHANNEL");
        HttpClientKDJsonPostPacket p = AccountBusinessPacket.phoneRegisterV5(mobileNo, password, registerSource);

        http_id = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                JSONObject json = packet.mJsonObject;
                DebugTool.info(XauthLoginActivity.this.getClass().getName(), "GetVCode == " + json.toString());

                RegisterFlow registerFlow = new RegisterFlow(json);

                DebugTool.info(XauthLoginActivity.this.getClass().getName(), "registerFlow == " + registerFlow.toString());

                LoadingDialog.getInstance().dismissLoading();
                if (!registerFlow.success) {
                    returnGetVCodeFailed(null, false);
                } else {
                    try {
                        JSONObject data = new JSONObject(registerFlow.data);
                        // regStatus defaults to 1 when missing, so an absent field counts as
                        // failure. Only 0 goes on with serial and x.
                        int regStatus = data.optInt("regStatus", 1);
                        if (regStatus == 0) {
                            String serial = data.optString("serial");
                            String x = data.optString("x");
                            returnGetVCodeOK(serial, x);
                            TrackUtil.traceEvent(XauthLoginActivity.this, TrackUtil.REGISTERMODULE_PHONE_OK);
                        } else {
                            returnGetVCodeFailed(null, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        returnGetVCodeFailed(null, false);
                    }
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                DebugTool.info(XauthLoginActivity.this.getClass().getName(), "GetVCode == onFail == " + exception.msg);
                LoadingDialog.getInstance().dismissLoading();
                returnGetVCodeFailed(exception, false);
            }

        });
    }

    /**
     * Reads and normalizes the fields again and passes them with serial and x to
     * MobileVerifyActivity. onActivityResult does not match request code 888.
     */
    protected void returnGetVCodeOK(String serial, String x) {
        String userName = setUser.getText().toString().trim();
        if (!VerifyTools.isEmail(userName)) {
            userName = userName.replaceAll("-", "");
        }

        RegisterFlowUtil.loginAccount = userName;

        Bundle bundle = new Bundle();
        bundle.putString("MobileNo", RegisterFlowUtil.loginAccount);
        bundle.putString("Password", setPasswd.getText().toString());
        bundle.putString("Serial", serial);
        bundle.putString("x", x);
        bundle.putInt("FromType", 0);
        ActivityIntentTools.gotoActivityForResultWithBundle(this, MobileVerifyActivity.class, bundle, 888);
    }

    /**
     * With no exception the message is the generic timeout string; otherwise the text comes from
     * the exception.
     */
    protected void returnGetVCodeFailed(AbsException exception, boolean isFindPwd) {
        String msg;
        if (exception == null) {
            msg = getString(R.string.conn_timeout);
        } else {
            msg = ExceptionUtil.getWeiboExceptionMsg(exception);
        }
        ToastUtils.showMessage(this, msg);
    }

    /**
     * 使用第三方应用传递过来的token登录
     */
    private void doThirdPartLogin() {
        btnLogin.setText("登录中...");

        // 设置consumer_key和consumer_secret
        CommonsHttpOAuthConsumer mCommonsHttpOAuthConsumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
                MelvenixConfiguration.CONSUMER_SECRET);
        mHttpManager.setAuthConsumer(mCommonsHttpOAuthConsumer);

        // 处理登录流程
        final HttpClientPacket packet = new XauthByThridPartyPacket(paramThirdToken);
        // 这里返回OAuth中的token和secret
        http_id = mHttpManager.getConcurrentEngineManager().putHttpEngine(packet, getApplicationContext(),
                new GJHttpCallBack<XauthByThridPartyPacket>() {

                    @Override
                    public void onSuccess(int Id, XauthByThridPartyPacket packet) {

                        // 设置新返回的token和secret到authConsumer
                        String tempOauthToken = packet.mOauthToken;
                        String tempTokenSecret = packet.mTokenSecret;
                        OAuthConsumer authConsumer = mHttpManager.getAuthConsumer();
                        authConsumer.setTokenWithSecret(tempOauthToken, tempTokenSecret);
                        UserPrefs.setTokenAndSecret(tempOauthToken, tempTokenSecret);

                        verifyCredentialsPacket();
                    }

                    @Override
                    public void onFail(int Id, XauthByThridPartyPacket packet, AbsException exception) {
                        // This status and error code pair opens the upgrade screen with the
                        // server's description and URL instead of an error.
                        if (exception.getStatusCode() == 403 && packet.mErrorCode == 10103L) {
                            showUpdateDialog(packet.mErrorDescription, packet.mUpgradeurl);
                        } else {
                            onFailProcess(exception);
                        }
                    }
                });
    }

    /**
     * Tracks the failure by account type, closes the blocking dialog and resets the button text. A
     * cancelled request ends here without a message.
     */
    private void onFailProcess(AbsException exception) {
        if (VerifyTools.isEmail(mUserName)) {
            TrackUtil.traceEvent(this, TrackUtil.LOGIN_FAILED, "邮箱");
        } else if (VerifyTools.isMobileNO(mUserName)) {
            TrackUtil.traceEvent(this, TrackUtil.LOGIN_FAILED, "手机");
        }

        if (translateDialog != null && translateDialog.isShowing()) {
            translateDialog.dismiss();
        }
        btnLogin.setText("登录");

        if (exception.getStatusCode() == GJHttpEngine.HTTP_CANCEL) {
            return;
        } else {
            processError(exception);
        }
    }

    /**
     * Turns the exception into one int, either a string resource id or one of the plain values
     * 40034, 40035, -100 and -200, and hands it to handleLoginFail. Example: status 401 with a
     * message containing "token_expired" leads to showTokenErrorAndCallbackApp(true).
     */
    private void processError(AbsException e) {
        e.printStackTrace();
        int appearcode;
        if (e.statusCode == 401) {
            if (StringUtils.hasText(e.getMessage()) && e.getMessage().indexOf("token_expired") > -1) {
                appearcode = R.string.login_error_token_expired;
            }

            else if ((e instanceof WeiboException) && ((WeiboException) e).code == ExceptionCodeMessage.CODE_401_19) {
                // ============= 针对登录错误信息，为用户提供激活功能 ============
                if (VerifyTools.isMobileNO(setUser.getText().toString().trim().replaceAll("-", ""))) {
                    // 针对特定错误信息，提供激活等相应操作功能
                    showMobileNotActive(R.string.circle_login_not_active);
                } else if (VerifyTools.isEmail(setUser.getText().toString().trim().replaceAll("", ""))) {
                    showEmailNotActive();
                }
                return;
            } else if ((e instanceof WeiboException) && ((WeiboException) e).code == 40034) {
                appearcode = 40034;
            } else if ((e instanceof WeiboException) && ((WeiboException) e).code == 40035) {
                appearcode = 40035;
            } else if (StringUtils.hasText(paramSource)) {
                appearcode = R.string.login_error_basesso;
            } else {
                appearcode = R.string.login_error_password;
            }
        } else if (e.statusCode == 403) {
            // A 403 gets the forbidden-network message when its text matches either phrase, and
            // the other network message when it does not.
            if ((StringUtils.hasText(e.getMessage()) && e.getMessage().indexOf("user does not permit of this network") > -1)
                    || (StringUtils.hasText(e.getMessage()) && e.getMessage().toLowerCase().indexOf("forbidden") > -1)) {
                appearcode = R.string.login_error_sso_network_forbidden;
            } else {
                appearcode = R.string.login_error_sso_network_forbidden_other;
            }
        } else if (e.statusCode == -1) {
            // -100 has no case in handleLoginFail, so it falls through to the default
            // unknown-error dialogs.
            if (e.getMessage() != null && e.getMessage().indexOf("accessToken is null") > -1) {
                appearcode = -100;
            } else {
                appearcode = R.string.login_error_network;
            }
        } else if (e.statusCode == -200) {
            // A refused timestamp leads to the system-time dialog; any other -200 is shown as a
            // network error.
            if (e.getMessage() != null && e.getMessage().indexOf("timestamp_refused") > -1) {
                appearcode = -200;
            } else {
                appearcode = R.string.login_error_network;
            }
        } else if (e.statusCode == GJHttpEngine.HTTP_SSLERROR) {
            appearcode = R.string.login_error_ssl_error;
        } else {// 未知错误直接显示网络异常
            appearcode = R.string.login_error_network;
        }
        handleLoginFail(appearcode);
    }

    /*
     * 判断登录错误类型
     */
    private void handleLoginFail(int aErrorMsg) {
        switch (aErrorMsg) {
        case R.string.login_error_sso_network_forbidden:
            showSsoNetworkForbiddenErrorAndCallbackApp(R.string.login_error_sso_network_forbidden);
            break;
        case R.string.login_error_sso_network_forbidden_other:
            showSsoNetworkForbiddenErrorAndCallbackApp(R.string.login_error_sso_network_forbidden_other);
            break;
        case R.string.login_error_token_expired:
            showTokenErrorAndCallbackApp(true);
            break;
        case R.string.login_error_password:
            // A wrong password with a third-party token is shown as a token error. Without a token
            // the user is offered a password reset.
            if (StringUtils.hasText(paramThirdToken)) {
                showTokenErrorAndCallbackApp(false);
            } else {
                showUserAuthFailed();
            }
            break;
        case R.string.login_error_basesso:
            showBaseErrorAndCallbackApp(R.string.login_error_basesso);
            break;
        case R.string.login_error_network:
            if (StringUtils.hasText(paramThirdToken)) {
                showLoginExceptionAndRetry(R.string.login_error_newworkAndRetry);
            } else {
                // The location is read, but the dialog below does not take it.
                int[] localtionTips = new int[2];
                setPasswd.getLocationInWindow(localtionTips);
                showBaseErrorAndCallbackApp(R.string.login_error_network);
            }
            break;
        case R.string.login_error_ssl_error:
            if (StringUtils.hasText(paramThirdToken)) {
                showLoginExceptionAndRetry(R.string.login_error_ssl_error);
            } else {
                int[] localtionTips = new int[2];
                setPasswd.getLocationInWindow(localtionTips);
                showBaseErrorAndCallbackApp(R.string.login_error_ssl_error);
            }
            break;
        case -200:// 系统时间错误
            showSysTimeInvalid(XauthLoginActivity.this);
            break;
        case 40034:// 最多次数机制
            showLoginTooMuch();
            break;
        case 40035:// IP频繁登录
            showIpLoginTooMuch();
            break;
        // Also reached by -100 and by any code not listed above.
        default:
            if (StringUtils.hasText(paramThirdToken)) {
                showUnknownExceptionAndRetry();
            } else {
                showUnknownCause();
            }
            break;
        }
    }

    /**
     * 针对用户没有激活邮箱，进行激活。邮箱的激活操作，是在没有登录的状态下，给用户发送邮件，用户点击后激活，不是登录后激活 已经绑定成功 但是没有激活 提示是否再发送激活邮件
     */
    protected void showEmailNotActive() {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("用户未激活，是否激活？").content("系统将发送一封邮件到你的邮箱。").cancel("取消").confirm("激活", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                startEmailRegister(mUserName);
            }
        });
        dialog.show(this);
    }

    /**
     * 将邮箱地址发送, 获取验证邮件成功 向邮箱中发送邮件
     */
    private void startEmailRegister(final String email) {
        // Cancelling the loading dialog cancels the request through http_id.
        LoadingDialog.getInstance().showLoading(this, R.string.common_is_doing_request, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                HttpManager.getInstance().getConcurrentEngineManager().cancelById(http_id, true);
            }
        });
        HttpClientKDJsonPostPacket p = AccountBusinessPacket.register(email);
        http_id = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                JSONObject json = packet.mJsonObject;

                RegisterFlow registerFlow = new RegisterFlow(json);

                LoadingDialog.getInstance().dismissLoading();
                // When the server reports failure, the whole JSON response is passed on. On a
                // transport failure, the exception's message text is passed instead.
                if (!registerFlow.success) {
                    returnEmailFailed(json.toString());
                } else {
                    returnEmailRegisterOK();
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
                returnEmailFailed(exception.msg);
            }

        });
    }

    private void returnEmailRegisterOK() {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("通过邮箱激活帐号").content("系统已发送一封邮件到你的邮箱，请尽快处理。").confirm("确定")
                .confirmListener(new FlatDialog.OnClickListener() {

                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show(this);
    }

    /**
     * Picks the message from errorMsg by substring, checking "denied", "exist", "syntax error" and
     * "forbidden" in that order. Input that cannot be parsed keeps the system message. Example:
     * "request denied" gives the denied message.
     */
    private void returnEmailFailed(String json) {
        int titleResId = R.string.tips_email_jihuo_failed;
        int msgResId = R.string.tips_email_verify_failed_system;

        try {
            JSONObject jsonObject = new JSONObject(json);
            String errorMsg = jsonObject.optString("errorMsg");
            if (errorMsg.indexOf("denied") > -1) {// 发送频繁
                msgResId = R.string.tips_email_verify_failed_denied;
            } else if (errorMsg.indexOf("exist") > -1) {// 邮件地址已经检验
                msgResId = R.string.tips_email_verify_failed_exist;
            } else if (errorMsg.indexOf("syntax error") > -1) {
                msgResId = R.string.tips_email_verify_failed_syntax_error;
            } else if (errorMsg.indexOf("forbidden") > -1) {// 发送失败
                msgResId = R.string.tips_email_verify_failed_forbidden;
            } else { // 系统Exception
                msgResId = R.string.tips_email_verify_failed_system;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The button listener is empty, so the dialog only informs the user.
        DialogManager.getInstance().showDialog1Icon2Msg1Btn(this, R.drawable.reg_img_error_normal, getString(titleResId), getString(msgResId),
                getString(R.string.btn_dialog_ok), new Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener() {

                    @Override
                    public void onBtnClick() {

                    }
                });
    }

    /**
     * Confirming starts the registration request with the normalized number and the untrimmed
     * password.
     */
    protected void showMobileNotActive(int msgId) {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录提示").content(msgId).cancel("取消").confirm("确定", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                String user = setUser.getText().toString().trim();
                if (!VerifyTools.isEmail(user)) {
                    user = user.replaceAll("-", "");
                }
                startGetVCode(user, setPasswd.getText().toString());
            }
        });
        dialog.show(this);
    }

    /**
     * Retry checks the stored tokens if both exist, and otherwise runs a full login. The cancel
     * button returns to the calling app, which also finishes this screen, and clears the
     * third-party params.
     */
    protected void showLoginExceptionAndRetry(int msgId) {
        if (this == null || isFinishing()) {
            return;
        }

        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录失败").content(msgId).confirm("重试", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss(); // 关闭错误弹出框
                // A stored pair means the token step already succeeded, so a retry only needs to
                // verify it again.
                String paramOauthToken = UserPrefs.getToken();
                String paramOauthSecret = UserPrefs.getTokenSecret();

                if (StringUtils.hasText(paramOauthToken) && StringUtils.hasText(paramOauthSecret)) {
                    verifyCredentialsPacket();
                } else {
                    login();
                }
            }
        }).cancel("确定", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                callbackThirdPartyApp();
                initThirdPartyVar();
            }
        });
        dialog.show(this);
    }

    /**
     * Both the confirm button and the key-up listener return to the calling app and clear the
     * params.
     */
    protected void showTokenErrorAndCallbackApp(boolean isTokenExpired) {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录提示").content((isTokenExpired ? R.string.login_error_token_expired : R.string.login_error_token_error)).confirm("确认").confirmListener(new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                callbackThirdPartyApp();
                initThirdPartyVar();
            }
        }).cancelKeyUpListener(new FlatDialog.OnKeyUpListener() {

            @Override
            public void onKeyUp(FlatDialog dialog) {
                callbackThirdPartyApp();
                initThirdPartyVar();
            }
        });
        dialog.show(this);
    }

    protected void showSsoNetworkForbiddenErrorAndCallbackApp(int msgId) {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录提示").content(msgId).cancel("取消", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                callbackThirdPartyApp();
                initThirdPartyVar();
            }
        }).confirm("进入公司", new FlatDialog.OnClickListener() {

            // Confirming keeps the user on this screen but clears the third-party params, so the
            // next login uses the typed credentials.
            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                initThirdPartyVar();
            }
        }).onCancel(new DialogInterface() {
            @Override
            public void cancel() {
                callbackThirdPartyApp();
                initThirdPartyVar();
            }

            @Override
            public void dismiss() {

            }
        });

        dialog.show(XauthLoginActivity.this);
    }

    protected void showUnknownExceptionAndRetry() {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录失败").content("未知错误，请重试或返回重新授权后登录").confirm("重试", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss(); // 关闭错误弹出框
                // With the token still set, login repeats the third-party login.
                login();
            }
        }).cancel("确定", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                callbackThirdPartyApp();
                initThirdPartyVar();
            }
        });
        dialog.show(this);
    }

    /**
     * Informational only; confirming just closes the dialog.
     */
    protected void showUnknownCause() {
        String d_title = "提示";
        String d_content = "未知错误，请检查操作是否合法。";
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title(d_title).content(d_content).confirm("确定", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Informational only; the user has to correct the device clock and try again.
     */
    protected void showSysTimeInvalid(Context ct) {
        String d_content = "手机时间与服务器时间偏差较大，请检查时间设置与时区是否有误";
        FlatDialog dialog = FlatDialog.newInstance().content(d_content).confirm("确定");
        dialog.confirmListener(new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * Toast plus a shake of the account area. No dialog is shown, so the user stays on the form.
     */
    protected void showLoginTooMuch() {
        ToastUtils.showMessage("密码已出错5次，请20分钟后再登录", Toast.LENGTH_SHORT);
        AnimPlayer.AnimatorComposer animatorComposer = AnimPlayer.with(this, ShakeAnimator.class).playOn(findViewById(R.id.layout_account));
        animatorComposer.start();
    }

    protected void showIpLoginTooMuch() {
        ToastUtils.showMessage("登录太过频繁，请稍候再试", Toast.LENGTH_SHORT);
        AnimPlayer.AnimatorComposer animatorComposer = AnimPlayer.with(this, ShakeAnimator.class).playOn(findViewById(R.id.layout_account));
        animatorComposer.start();
    }

    /**
     * Stops any running portrait animation first. Retry shows the blocking dialog again through
     * showTranslateDialog and then verifies or calls doLogin directly, so the fields are not read
     * again. Exit returns to the calling app and finishes.
     */
    protected void showBaseErrorAndCallbackApp(int msgId) {
        if (wg_portrait.getAnimation() != null) {
            wg_portrait.getAnimation().cancel();
        }

        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("登录失败").content(msgId).confirm("重试", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss(); // 关闭错误弹出框
                // 如果UserPrefs中的token和secret为空,那么是直接调用登录接口
                showTranslateDialog();
                String paramOauthToken = UserPrefs.getToken();
                String paramOauthSecret = UserPrefs.getTokenSecret();

                if (StringUtils.hasText(paramOauthToken) && StringUtils.hasText(paramOauthSecret)) {
                    verifyCredentialsPacket();
                } else {
                    doLogin();
                }
            }
        }).cancel("退出", new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                callbackThirdPartyApp();
                initThirdPartyVar();

                XauthLoginActivity.this.finish();
            }
        });
        dialog.show(this);
    }

    /**
     * Confirming opens password recovery with the current username, with dashes removed unless it
     * is an email address.
     */
    protected void showUserAuthFailed() {
        String d_title = "登录失败";
        String d_content = "帐号或密码有误，请重新输入或重置密码。";
        if (wg_portrait.getAnimation() != null) {
            wg_portrait.getAnimation().cancel();
        }
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title(d_title).content(d_content).confirm("重置密码").cancel("取消");
        dialog.confirmListener(new FlatDialog.OnClickListener() {

            @Override
            public void onClick(FlatDialog dialog) {
                dialog.dismiss();
                String user = setUser.getText().toString();
                if (!VerifyTools.isEmail(user)) {
                    user = user.replaceAll("-", "");
                }
                AccountsActivity.open2FindPasswd(XauthLoginActivity.this, user);
            }
        });
        dialog.show(this);
    }

    /**
     * Opens the callback as a VIEW intent when one is set, and ignores any exception from that
     * launch. finish runs in every case, even with no callback.
     */
    protected void callbackThirdPartyApp() {
        try {
            if (StringUtils.hasText(paramCallback)) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(paramCallback));
                startActivity(intent);
            }
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * 初始化对接传递的参数
     */
    private void initThirdPartyVar() {
        paramAuth = null;
        paramSource = null;
        paramThirdToken = null;
        paramCallback = null;
    }

    /**
     * 初始化历史用户账号数据及界面
     */
    private void initLoginUserView() {
        setLoginBtnState();
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {
                checkImgUserFooter();
                adapter = new LoginPersonListAdapter(XauthLoginActivity.this, loginUsers);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onFail(int Id, Object data, AbsException exception) {

            }

            @Override
            public void doTask(Object data, Context context) throws AbsException {
                // 数据库读取本机登陆过的用户列表
                loginUsers = mLoginUserDaoHelper.queryAll();
            }

        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());
    }

    /**
     * With no saved accounts, the footer and the history list are both hidden.
     */
    private void checkImgUserFooter() {
        if (loginUsers == null || loginUsers.size() == 0) {
            imgUserFooter.setVisibility(View.GONE);
            login_list_layout.setVisibility(View.GONE);
        } else {
            imgUserFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除账号
     * 
     * @param postion
     */
    public void delLoginUser(int postion) {
        mLoginUserDaoHelper.deleteLogin(loginUsers.get(postion).id);
        loginUsers.remove(postion);
        checkImgUserFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEND:// 回车键，登录
            if (Utils.isEmptyString(setPasswd.getText().toString().trim()) || Utils.isEmptyString(setUser.getText().toString().trim())) {
                ToastUtils.showMessage("请输入认证信息", Toast.LENGTH_SHORT);
                return false;
            }

            DeviceTool.hideInputManager(this);
            btnLogin.setText("登录中...");
            login();
            break;
        case EditorInfo.IME_ACTION_NEXT: // 下一步
            setPasswd.requestFocus();
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * 第三方通过授权码登录时候,首先使用token与secret登录,如果登录失败,那么根据错误显示提示信息
     */
    private void verifyCredentialsPacket() {

        // Delegates verification to RegisterFlowUtil. Success sets the flag that keeps the tokens
        // in onDestroy, closes the dialogs and tracks the account type. Failure clears the flag
        // and handles errors the same way doThirdPartLogin does.
        http_id = RegisterFlowUtil.getInstance().verifyCredentialsPacket(this, new RegisterFlowUtil.RegisterFlowListener() {

            @Override
            public void onSuccess(User user) {
                isVerifyTokenSuccess = true;
                if (translateDialog != null && translateDialog.isShowing()) {
                    translateDialog.dismiss();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (VerifyTools.isEmail(mUserName)) {// 跟踪邮箱登录成功
                    TrackUtil.traceEvent(XauthLoginActivity.this, TrackUtil.LOGIN_SUCCESS, "邮箱");
                } else if (VerifyTools.isMobileNO(mUserName)) {// 手机登录成功
                    TrackUtil.traceEvent(XauthLoginActivity.this, TrackUtil.LOGIN_SUCCESS, "手机");
                }
            }

            @Override
            public void onFailed(HttpClientVerifyCredentialsPacket packet, AbsException exception) {
                isVerifyTokenSuccess = false;

                if (translateDialog != null && translateDialog.isShowing()) {
                    translateDialog.dismiss();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (exception.getStatusCode() == 403 && packet.mErrorCode == 10103L) {
                    showUpdateDialog(packet.mErrorDescription, packet.mUpgradeurl);
                } else {
                    onFailProcess(exception);
                }
            }

            @Override
            public boolean isKdDoThirdLogin() {
                return false;
            }
        }, false, RegisterFlowUtil.LoginType.NORMAL);
    }

    /**
     * Opens LowVersionUpgradeDialog in a new task with dialog type 2 and the given message and
     * download URL.
     */
    public void showUpdateDialog(String description, String url) {
        Intent intent = new Intent();
        intent.putExtra("intent_dialog_type", 2);
        intent.putExtra("intent_dialog_title", "升级提示");
        intent.putExtra("intent_dialog_message", description);
        intent.putExtra("intent_dialog_download_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(XauthLoginActivity.this, LowVersionUpgradeDialog.class);
        startActivity(intent);
    }

    /**
     * Reuses the existing dialog, or creates one with the same dismiss behaviour as in login. It
     * is shown only if it is not already showing, which avoids stacking two.
     */
    private void showTranslateDialog() {
        if (translateDialog == null) {
            translateDialog = new Dialog(this, R.style.dialog_transparent);
            translateDialog.setCanceledOnTouchOutside(false);
            translateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    HttpManager.getInstance().getConcurrentEngineManager().cancelById(http_id, true);
                    btnLogin.setText("登录");
                }
            });
        }
        if (!translateDialog.isShowing()) {
            translateDialog.show();
        }
        DeviceTool.hideInputManager(this);
        btnLogin.setText("登录中...");
    }

    /**
     * Builds a bottom dialog with four host choices. Picking one sends its host to
     * MelvenixConfiguration.setAppHost, and an unknown item falls back to the first host.
     */
    private void showChangeHost() {
        if (mChangeDevDialog == null) {
            mChangeDevDialog = new DialogBottom(this);
        }

        List<DialogBottomItem> dialogItems = new ArrayList<>();
        dialogItems.add(new DialogBottomItem(R.string.host_produce));
        dialogItems.add(new DialogBottomItem(R.string.host_test_extranet));
        dialogItems.add(new DialogBottomItem(R.string.host_test_intranet));
        dialogItems.add(new DialogBottomItem(R.string.host_dev_intranet));
        mChangeDevDialog.setDialogItemsAndListener(dialogItems, new DialogBottom.DialogBottomItemListener() {
            @Override
            public void onItemClick(DialogBottomItem dialogItem) {
                String domain;
                switch (dialogItem.stringId) {
                case R.string.host_produce:
                    domain = "api.service.example";
                    break;

                case R.string.host_test_extranet:
                    domain = "sharetest.service.example";
                    break;

                case R.string.host_test_intranet:
                    domain = "192.168.22.90";
                    break;

                case R.string.host_dev_intranet:
                    domain = "192.168.22.92";
                    break;

                default:
                    domain = "api.service.example";
                    break;
                }
                MelvenixConfiguration.setAppHost(domain);
            }
        });
    }
    
    @OnClick(R.id.wg_portrait)
    protected void onPortraitClick(ImageView imageView){
        // A tap within 1000 ms of the previous one raises the count; a slower tap resets it to 1.
        // Example: taps at 0, 400, 900 and 1300 ms give counts 1, 2, 3 and 4, so the fourth calls
        // showChangeHost, and so does every further quick tap.
        long currentTime = System.currentTimeMillis();
        if (currentTime - clickTime < 1000) {
            portraitClickTimes += 1;
        } else {
            portraitClickTimes = 1;
        }
        clickTime = currentTime;
        if (4 <= portraitClickTimes) {
            showChangeHost();
        }
    }

    @Override
    public void finish() {
        // Hands off to the base class's finish(false) and then applies the fade and slide-down
        // closing animation.
        finish(false);
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_to_bottom);
    }

}
