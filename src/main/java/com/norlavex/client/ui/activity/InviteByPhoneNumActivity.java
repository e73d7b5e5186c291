/*
 * Invites one phone number to a team. The team id and the circle-path flag come from the intent,
 * and either the keyboard Done action or the finish button runs sendSMS. sendSMS accepts the text
 * only if it trims to exactly 11 digits; otherwise it shows a toast. sendInvite then shows a
 * loading dialog, disables the button and queues the request, and both callbacks re-enable the
 * button and dismiss the loading dialog. On success, the circle path offers to finish or keep
 * inviting, while the other path shows the server's message (or a default) and closes the screen
 * on confirm.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.IconEditText;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteByPhoneNumActivity extends SwipeBackFragmentActivity {

    @InjectView(R.id.iet_phone)
    IconEditText ietPhone;
    @InjectView(R.id.btn_invite_finish)
    protected Button btnInviteFinish;

    /**
     * Team the invite is sent for, read from the TEAM_ID extra; it is null if the extra is absent
     * and is passed to AccountBusinessPacket.sendInvite as read.
     */
    private String teamId;

    /**
     * Read once in init; onSuccess uses it to choose which success dialog to show.
     */
    private boolean isFromCircleInviteRoad = false;//是否来自周围

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Views are bound before init runs, because init sets a listener on ietPhone and would
        // otherwise hit a null field.
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_phone_number;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle("手机号码添加");
    }

    private void init() {
        teamId = getIntent().getStringExtra("TEAM_ID");

        isFromCircleInviteRoad = getIntent().getBooleanExtra("IF_FROM_CIRCLE_INVITE_ROAD", false);

        ietPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Done IME action sends; for any other action false is returned, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendSMS();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void sendSMS() {
        String phone = ietPhone.getText().toString();
        if (verifyPhone(phone))
            sendInvite(phone);
        else
            ToastUtils.showMessage(this, "手机号码不合法");
    }

    /**
     * 手机号验证
     *
     * @param str
     * @return 验证通过返回true
     */
    private boolean verifyPhone(String str) {
        // Example: "  12345678901 " trims to 11 digits and passes, while "1234567890a" has the
        // right length but fails the digit pattern. sendSMS still passes the untrimmed text to
        // sendInvite.
        if (VerifyTools.isEmpty(str))
            return false;
        // verify length
        if (str.trim().length() != 11)
            return false;
        // verify is a number.
        Pattern pattern = Pattern.compile("[0-9]*");
        // matches() needs the whole trimmed string to fit [0-9]*, which also accepts an empty
        // string, so the length check above is what guarantees exactly 11 digits.
        Matcher isNum = pattern.matcher(str.trim());
        if (!isNum.matches())
            return false;

        return true;
    }

    /**
     * 通过短信邀请
     */
    private void sendInvite(String phone) {
        LoadingDialog.getInstance().showLoading(this, "正在处理中...", true, false);

        // Disabling the button blocks repeat taps while the request is in flight; each callback
        // below turns it back on before doing anything else.
        btnInviteFinish.setEnabled(false);
        final HttpClientKDJsonPostPacket p = AccountBusinessPacket.sendInvite(teamId, phone);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {

                        btnInviteFinish.setEnabled(true);
                        LoadingDialog.getInstance().dismissLoading();
                        // Three tracking events are logged for each successful invite, before any
                        // dialog appears.
                        TrackUtil.traceEvent(InviteByPhoneNumActivity.this,
                                TrackUtil.NETWORKMODULE_INVITE_PHONE_OK);
                        TrackUtil.traceEvent(InviteByPhoneNumActivity.this,
                                TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_INVITE_OK);
                        TrackUtil.traceEvent(InviteByPhoneNumActivity.this,
                                TrackUtil.INVITEMODULE_INVITE,
                                TrackUtil.KD_EVENT_LABEL_PHONE_INVITE_OK);
                        //手机号发送消息添加部分
                        if (isFromCircleInviteRoad) {
                            showInviteSuccessDialog();
                        } else {
                            String successMsg = getString(R.string.circle_invite_success);
                            // getReturnMsg is evaluated twice on the same JSON; an empty result
                            // keeps the circle_invite_success text as the title.
                            if (!VerifyTools.isEmpty(getReturnMsg(packet.mJsonObject)))
                                successMsg = getReturnMsg(packet.mJsonObject);

                            FlatDialog.newInstance()
                                    .useButton(true)
                                    .board(R.drawable.app_pic_face_normal)
                                    .title(successMsg)
                                    .confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
                                        @Override
                                        public void onClick(FlatDialog dialog) {
                                            // Confirming closes the screen without setting a
                                            // result, whereas the circle path's dialog sets
                                            // RESULT_OK.
                                            InviteByPhoneNumActivity.this.finish();
                                        }
                                    }).show(InviteByPhoneNumActivity.this);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet,
                                       AbsException exception) {
                        btnInviteFinish.setEnabled(true);
                        LoadingDialog.getInstance().dismissLoading();
                        ToastUtils.showMessage(InviteByPhoneNumActivity.this,
                                R.string.toast_invited_failed);
                        DebugTool.info("InviteByPhoneNumActivity",
                                "sendInvite onFail == " + exception.msg);
                    }
                });
    }

    /**
     * Confirm dismisses the dialog, returns RESULT_OK and closes the screen; cancel only dismisses
     * it, leaving the screen open so another number can be invited.
     */
    private void showInviteSuccessDialog() {

        FlatDialog alertDialog = FlatDialog.newInstance();

        alertDialog.board(R.drawable.reg_img_success_normal)
                .title(R.string.circle_invite_success)
                .confirm(R.string.circle_invite_over, new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .cancel(R.string.circle_invite_continue, new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show(this);
    }

    /**
     * Reads data[0].msg only when success is true. For example,
     * {"success":true,"data":[{"msg":"sent"}]} yields "sent", while null input, a false or missing
     * flag, or a missing array yields "". An empty data array makes getJSONObject(0) throw, which
     * is caught and also leaves "".
     */
    private String getReturnMsg(JSONObject jsonObject) {
        String message = "";
        if (jsonObject != null) {
            boolean result = jsonObject.optBoolean("success");
            if (result) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    try {
                        JSONObject data = jsonArray.getJSONObject(0);
                        if (data != null) {
                            message = data.optString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return message;
    }


    /**
     * Reached through the generated injector's listener after the click is traced; it shares the
     * same path as the Done key.
     */
    @OnClick(R.id.btn_invite_finish)
    public void onFinishClick(Button view) {
        sendSMS();
    }
}
