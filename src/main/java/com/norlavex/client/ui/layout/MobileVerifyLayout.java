/*
 * Drives a screen where the user confirms a phone number with an SMS code, for registration,
 * password recovery or binding a third-party (WeChat) account, chosen by fromType. initMobileNo
 * stores the number and the serial and activation values and starts a 60-second resend timer;
 * clickListener then sends the typed code to the superclass check matching fromType. When the code
 * does not arrive, the user can text a code from the phone instead: sendReceiveSms fetches the
 * code and target number, confirmReceiveSmsSend asks whether it was sent, and confirmSmsRequest
 * asks the server to check it. Third-party flows end in bindThirdAccount, which stores tokens,
 * verifies credentials and finishes the activity with RESULT_OK.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.controller.TextMessageController;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientThirdBindPacket;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.FrameActivity;
import com.norlavex.client.ui.layoutframe.GetMobileVCodeFrame;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import org.json.JSONObject;

/**
 * 手机号验证布局
 */

public class MobileVerifyLayout extends GetMobileVCodeFrame {

    private TextView tvMobileNo;
    private EditText editVCode;
    private Button btnNext;
    private TextView tvFooterTips;

    private TextView tvNotReceiveCode;

    private String mobileNo;
    private String password;

    private String serial;
    private String activationId;

    private int fromType;

    /**
     * Serial returned by the uplink-SMS request in sendReceiveSms and passed to confirmSmsRequest;
     * it stays null until such a request succeeds.
     */
    private String tmpSerial = null;

    /**
     * Third-party credentials from setThirdToken, used by bindThirdAccount as a fallback when the
     * bind response carries no token pair.
     */
    private String oauthToken;
    private String tokenSecret;
    private String userId;

    private HttpManager httpManager = HttpManager.getInstance();

    public MobileVerifyLayout(Context context) {
        super(context);
    }

    public MobileVerifyLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setLayoutRid() {
        super.setLayoutRid();
        LayoutInflater.from(context).inflate(R.layout.mobile_checkin_verify,
                this);
    }

    /**
     * Requires initLayout to have run first, since it writes into tvMobileNo; it also creates and
     * starts the countdown, so the footer resend stays disabled for the first 60 seconds.
     */
    public void initMobileNo(String mobileNO, String psw, String serial,
                String activationId, String token, int type) {
        mobileNo = mobileNO;
        this.password = psw;
        this.serial = serial;
        this.activationId = activationId;
        this.fromType = type;
        this.tvMobileNo.setText(mobileNO);
        DebugTool.info("Serial", "serial = " + serial);
        countDown = new CountDown(delayTime, 1000);
        countDown.start();
    }

    /** 如果是第三方绑定，需要保存得到的第三方验证信息 */
    public void setThirdToken(String token, String tokenSecret, String userId) {
        oauthToken = token;
        this.tokenSecret = tokenSecret;
        this.userId = userId;
    }

    /**
     * Shows the confirmation dialog only after sendReceiveSms has handed an SMS to the phone; both
     * buttons clear the flag, so one send produces at most one prompt.
     */
    public void confirmReceiveSmsSend() {
        if (isConfirmSmsSend) {
            final FlatDialog dialog = FlatDialog.newInstance();
            dialog.title(R.string.is_send_sms_verify)
                    .confirm(R.string.btn_dialog_ok, (dlg) -> {
                        // Confirming asks the server to check the texted code against tmpSerial
                        // before the flag is cleared.
                        confirmSmsRequest();
                        isConfirmSmsSend = false;
                        dlg.dismiss();
                    })
                    .cancel(R.string.btn_cancel, (dlg) -> {
                        isConfirmSmsSend = false;
                        dlg.dismiss();
                    });
            dialog.show((FrameActivity) context);
        }

    }

    @Override
    public void initTopView(TitleBar topView) {
        super.initTopView(topView);
        // Type 1 is password recovery, 3 and 4 are third-party flows, anything else is treated as
        // normal registration; every branch currently sets the same title.
        if (fromType == 1) {// 忘记密码
            topView.setTopTitle(R.string.title_comfire_phone);
        } else if (fromType == 3) {// 微信登录注册
            topView.setTopTitle(R.string.title_comfire_phone);
        } else {// 正常注册
            topView.setTopTitle(R.string.title_comfire_phone);
        }
    }

    @Override
    public void initLayout() {
        this.tvMobileNo = (TextView) this.findViewById(R.id.tv_mobile);
        this.editVCode = (EditText) this.findViewById(R.id.edit_vcode);
        this.btnNext = (Button) this.findViewById(R.id.btn_verify);
        this.tvFooterTips = (TextView) this.findViewById(R.id.tv_verify_tips_footer);

        this.tvNotReceiveCode = (TextView)findViewById(R.id.tv_cannot_receive_code);

        this.btnNext.setOnClickListener(onClick);
        tvFooterTips.setOnClickListener(onClick);

        tvNotReceiveCode.setOnClickListener(onClick);

        editVCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The verify button is enabled once the field holds at least four characters, e.g.
                // "123" keeps it disabled and "1234" enables it.
                if (editVCode.getText().toString().length() >= 4) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    @Override
    public void clickListener(int id) {
        super.clickListener(id);
        switch (id) {
            case R.id.tv_verify_tips_footer:
                // Resending is allowed only after CountDown.onFinish has set finishCountDown; the
                // timer restarts before the new code is requested, so the footer goes straight
                // back to showing seconds.
                if (finishCountDown) {
                    finishCountDown = false;
                    countDown.cancel();
                    countDown.start();
                    getMobileVCode(fromType, this.mobileNo, this.password);
                }
                break;
            case R.id.btn_verify:
                // Each branch shows the loading dialog only when its commit or check call returns
                // true.
                DeviceTool.hideSoftKeyboardFromView(context, editVCode);
                if (fromType == 1) {// 忘记密码的验证码
                    if (commitFindPwdVCode(this.mobileNo, this.serial,
                            this.editVCode, this.editVCode.getText().toString())) {
                        LoadingDialog.getInstance().showLoading(
                                context, "正在提交验证码");
                    }
                } else if (fromType == 3 || fromType == 4) {// 微信登录网络
                    // Types 3 and 4 only check the code here; a successful check arrives in
                    // returnCheckVCodeOk, which goes on to bind the account.
                    if (checkVaildCode(this.mobileNo, this.serial,
                            this.editVCode.getText().toString())) {
                        LoadingDialog.getInstance().showLoading(
                                context, "正在提交验证码");
                    }
                } else {// 正常注册
                    if (commitVCode(this.serial, this.activationId,
                            this.editVCode, this.editVCode.getText().toString())) {
                        LoadingDialog.getInstance().showLoading(
                                context, "正在提交验证码");
                    }
                }
                break;

            case R.id.tv_cannot_receive_code:
                cannotReceiveCode();
                break;
        }
    }

    /**
     * 绑定第三方账号
     */
    private void bindThirdAccount() {
        // The loading dialog stays up on success, because the activity is finished afterwards;
        // both failure paths dismiss it.
        LoadingDialog.getInstance().showLoading(context, "正在绑定手机号");
        HttpClientThirdBindPacket thirdBind = new HttpClientThirdBindPacket(
                userId, mobileNo, "WECHAT");
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                thirdBind, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientThirdBindPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientThirdBindPacket thirdPacket) {
                        // Prefers the token pair returned by the bind call; if either part is
                        // empty it falls back to the pair saved by setThirdToken, and the same
                        // pair is set on the auth consumer and stored in UserPrefs.
                        if (!VerifyTools.isEmpty(thirdPacket.token) && !VerifyTools.isEmpty(thirdPacket.tokenSecret)) {
                            HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(thirdPacket.token,
                                    thirdPacket.tokenSecret);
                            UserPrefs.setTokenAndSecret(thirdPacket.token, thirdPacket.tokenSecret);
                        } else {
                            if (HttpManager.getInstance().getAuthConsumer() != null) {
                                HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(oauthToken,
                                        tokenSecret);
                            }
                            UserPrefs.setTokenAndSecret(oauthToken, tokenSecret);
                        }

                        // Credentials are verified with login type INVITE for fromType 4 and
                        // NORMAL otherwise; on success the hosting activity is finished with
                        // RESULT_OK, so context must be an Activity.
                        RegisterFlowUtil.getInstance().verifyCredentialsPacket(context, new RegisterFlowUtil.RegisterFlowListener() {
                            @Override
                            public boolean isKdDoThirdLogin() {
                                return false;
                            }

                            @Override
                            public void onSuccess(User user) {
                                ((Activity)context).setResult(Activity.RESULT_OK);
                                ((Activity)context).finish();
                            }

                            @Override
                            public void onFailed(HttpClientVerifyCredentialsPacket packet, AbsException exception) {
                                LoadingDialog.getInstance().dismissLoading();
                                ToastUtils.showMessage("绑定手机号码失败", Toast.LENGTH_LONG);
                            }
                        }, false, fromType == 4 ? RegisterFlowUtil.LoginType.INVITE : RegisterFlowUtil.LoginType.NORMAL);
                    }

                    @Override
                    public void onFail(int Id, HttpClientThirdBindPacket thirdPacket, AbsException exception) {
                        LoadingDialog.getInstance().dismissLoading();
                        ToastUtils.showMessage("绑定手机号码失败", Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * The dialog is shown through a cast to FrameActivity, so this layout must be hosted by one;
     * only the confirm button starts the SMS request.
     */
    private void cannotReceiveCode() {
        final FlatDialog dialog = FlatDialog.newInstance();
        dialog.title(R.string.send_sms_register)
                .confirm(R.string.btn_dialog_ok, (dlg)->{
                    sendReceiveSms();
                    dlg.dismiss();
                })
                .cancel(R.string.btn_cancel);
        dialog.show((FrameActivity) context);
    }

    private void sendReceiveSms() {
        HttpClientKDJsonGetPacket packet = null;
        // Chooses the request by flow: 0 registration (needs activationId), 1 password recovery, 3
        // or 4 WeChat; any other type throws before a request is queued.
        if (fromType == 0) {
            packet = AccountBusinessPacket.uploadSmsRegisterCode(mobileNo, activationId);
        } else if (fromType == 1) {
            packet = AccountBusinessPacket.uploadSmsFindPwCode(mobileNo);
        } else if (fromType == 3 || fromType == 4) {
            packet = AccountBusinessPacket.uploadSmsWechatCode(mobileNo);
        } else {
            throw new IllegalArgumentException("The type from intent is wrong");
        }

        httpManager.getConcurrentEngineManager().putHttpEngine(packet, context, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int id, HttpClientKDJsonGetPacket back) {
                // Only a response with success set to true is handled; otherwise nothing happens
                // and no error is shown.
                if (back.mJsonObject != null && back.mJsonObject.optBoolean("success")) {
                    String vcode = back.mJsonObject.optString("vode");
                    tmpSerial = back.mJsonObject.optString("serial");

                    TextMessageController smsController = new TextMessageController(context);
                    TextMessageController.MobileOperator mnc = smsController.detectMobileOperator();
                    String smsTo = null;
                    // The target number depends on the SIM's detected operator, each with its own
                    // response key; smsTo stays null, and no SMS is sent, when the operator
                    // matches none of the three cases.
                    switch (mnc) {
                    case CHINA_MOBILE:
                        smsTo = back.mJsonObject.optString("cmAccessNumber");
                        break;
                    case CHINA_TELEPHONE:
                        smsTo = back.mJsonObject.optString("ctAccessNumber");
                        break;
                    case CHINA_UNICORN:
                        smsTo = back.mJsonObject.optString("cuAccessNumber");
                        break;
                    default:
                        break;
                    }
                    if (smsTo != null) {
                        smsController.sendSmsByBuildIn(vcode, smsTo);
                        // Arms confirmReceiveSmsSend so the user is later asked whether the
                        // message went out.
                        isConfirmSmsSend = true;
                    }
                }
            }

            @Override
            public void onFail(int id, HttpClientKDJsonGetPacket back, AbsException exception) {
                ToastUtils.showMessage(context, R.string.get_sms_vcode_error);
            }
        });
    }

    private void confirmSmsRequest() {
        HttpClientKDJsonPostPacket packet = null;
        // Mirrors the type mapping of sendReceiveSms and must use the tmpSerial it stored, so this
        // only makes sense after that request succeeded.
        if (fromType == 1) {
            packet = AccountBusinessPacket.checkResetSmsCode(tmpSerial, mobileNo);
        } else if (fromType == 0) {
            packet = AccountBusinessPacket.checkRegisterSmsCode(tmpSerial, mobileNo, activationId);
        } else if (fromType == 3 || fromType == 4) {
            packet = AccountBusinessPacket.checkWeChatRegisterSmsCode(tmpSerial, mobileNo);
        } else {
            throw new IllegalArgumentException("Type from Intent is wrong");
        }

        httpManager.getConcurrentEngineManager().putHttpEngine(packet, context,
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
            @Override
            public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
                if (packet.mJsonObject != null && packet.mJsonObject.optBoolean("success", false)) {
                    JSONObject json = packet.mJsonObject.optJSONObject("data");
                    // Third-party flows ignore the data block and go straight to binding; the
                    // other flows need a data block with a non-empty oauth_token.
                    if ((fromType == 3) || (fromType == 4)) {
                        bindThirdAccount();
                    } else {

                        if (json != null) {
                            String serial = json.optString("serial");
                            String token = json.optString("token");
                            String oauth_token_secret = json.optString("oauth_token_secret");
                            String oauth_token = json.optString("oauth_token");
                            if (StringUtils.hasText(oauth_token)) {
                                // With a token present, type 0 reports a registration success and
                                // type 1 a password-recovery success; any other type falls through
                                // with no callback.
                                if (fromType == 0) {
                                    returnCommitVCodeOK(serial, token, oauth_token, oauth_token_secret);
                                } else if (fromType == 1) {
                                    returnCommitFindPwdVCodeOK(mobileNo,
                                            serial, token, oauth_token, oauth_token_secret);
                                }
                            } else {
                                // Every failure path, including a missing data block or token,
                                // reports through returnCommitVCodeFailed, with null when no
                                // exception exists.
                                returnCommitVCodeFailed(null);
                            }
                        } else {
                            returnCommitVCodeFailed(null);
                        }
                    }
                } else {
                    returnCommitVCodeFailed(null);
                }
            }

            @Override
            public void onFail(int id, HttpClientKDJsonPostPacket packet, AbsException e) {
                returnCommitVCodeFailed(e);
            }
        });

    }

    @Override
    protected void returnCheckVCodeOk() {
        super.returnCheckVCodeOk();
        bindThirdAccount();
    }

    @Override
    protected void returnGetVCodeOK(String serial, String activationId) {
        super.returnGetVCodeOK(serial, activationId);
        // Saves the serial and activation id from a resent code so the next commit uses the latest
        // values instead of those given to initMobileNo.
        this.serial = serial;
        this.activationId = activationId;
    }

    @Override
    protected void returnGetVCodeFailed(AbsException e, boolean isFind) {
        super.returnGetVCodeFailed(e, isFind);
    }

    @Override
    protected void returnGetFindPwdVCodeOK(String serial) {
        super.returnGetFindPwdVCodeOK(serial);
        // Password recovery only refreshes the serial; activationId is left as it was.
        this.serial = serial;
    }

    @Override
    protected void returnCommitVCodeOK(String serial, String token, String oauth_token, String oauth_token_secret) {
        super.returnCommitVCodeOK(serial, token, oauth_token, oauth_token_secret);
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so onTick and onFinish no longer write to the footer after the layout
        // is destroyed; the null check covers destruction before initMobileNo.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Unlocks the footer resend in clickListener and logs a no-captcha event.
            finishCountDown = true;
            tvFooterTips.setText(R.string.mobile_reget_vcode);
            TrackUtil.traceEvent(context, TrackUtil.LOGINMODULE_FORGETPWD,
                    TrackUtil.KD_EVENT_LABEL_NO_CAPTCHA_COME);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left through integer division, e.g. 59400 ms is shown as 59.
            tvFooterTips.setText(String.format(
                    context.getString(R.string.mobile_verify_tips2),
                    millisUntilFinished / 1000));
        }

    }

    /**
     * Created in initMobileNo; clickListener only reaches it after onFinish, so it is never null
     * there.
     */
    private CountDown countDown;
    /**
     * Countdown length in milliseconds (60 seconds), ticking once per 1000 ms.
     */
    private final int delayTime = 60 * 1000;
    private boolean finishCountDown = false;

    /**
     * Set after an uplink SMS is handed to the phone and cleared by either button of the
     * confirmation dialog.
     */
    private boolean isConfirmSmsSend = false;
}
