/*
 * Runs the quick email check, in which the user proves an address by entering its mailbox
 * password. initDatas stores the email and flow type, and initLayout wires the submit button.
 * Tapping submit sends the email and trimmed password to the server behind a loading dialog. A
 * reply with success true opens the user-info screen for a result, passing along the flow type,
 * the email and the returned code. A reply with success false shows the server's reason, and a
 * failed request shows a fixed retry message.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.ACT_Registered_Edit_UserInfo;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

import org.json.JSONObject;

public class EmailFastVerifyLayout extends  BaseLayout{

	private final String tag = "FastVerify";
	
	private int fromType; // 0 注册，1 忘记密码
	private String email;

	private EditText editPwd;
	
	private Button btnSubmitVerify;
	
	public EmailFastVerifyLayout(Context context) {
		super(context);
	}

	public EmailFastVerifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.act_email_fast_verify, this);
	}
	
	/**
	 * Must run before initTopView and before any submit, because both read fromType and email from
	 * here.
	 */
	public void initDatas(String email, int fromType){
		this.email = email;
		this.fromType = fromType;
	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		
		if(fromType == 1){
			topView.setTopTitle(R.string.title_email_fast_verify);
		}else{
			topView.setTopTitle(R.string.title_email_fast_verify);
		}
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		
		// The view lookups require setLayoutRid to have inflated act_email_fast_verify already;
		// otherwise the fields stay null.
		editPwd = (EditText)EmailFastVerifyLayout.this.findViewById(R.id.edit_email_pwd);
		btnSubmitVerify = (Button)EmailFastVerifyLayout.this.findViewById(R.id.btn_submit_verify);
		
		btnSubmitVerify.setOnClickListener(onClick);
	}

	@Override
	public void clickListener(int id) {
		switch (id) {
		case R.id.btn_submit_verify:
			// 提交快速验证
			DebugTool.info(tag, "提交验证");
			submitFastVerify(email, editPwd.getText().toString().trim());
			break;
		default:
			break;
		}		
	}

	/**
	 * A null reply is ignored without any message. A missing "success" key reads as false, so the
	 * user sees the "reason" text, which optString turns into an empty string when that key is
	 * also missing.
	 */
	private void returnFastVerifyOK(JSONObject json){
		if(json != null){
			boolean isRegistered = json.optBoolean("success");
			if(isRegistered){
				String code = json.optString("code");
				Bundle bundle = new Bundle();
				bundle.putInt("FromType", fromType);
				bundle.putString("Email", email);
				bundle.putString("code", code);
				// The context is cast to Activity, so this layout must be hosted directly by an
				// Activity. The code is forwarded unchanged under the key "code" for the next
				// screen.
				ActivityIntentTools.gotoActivityForResultWithBundle((Activity)context, ACT_Registered_Edit_UserInfo.class, bundle, MY_REQUEST_CODE);
			}else{
				String reason = json.optString("reason");
				ToastUtils.showMessage(context, reason);
			}
		}
	}
	
	private void returnFastVerifyFailed(){
		ToastUtils.showMessage(context, "快速验证失败请重试或选择去邮箱验证");
	}
	
	/**
	 * The dialog is dismissed first in both callbacks, so it closes whether or not the reply holds
	 * success.
	 */
	private void submitFastVerify(String email, String pwd){

		LoadingDialog.getInstance().showLoading(context, "正在进行快速验证");
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.validate_email_password(email, pwd);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
				LoadingDialog.getInstance().dismissLoading();
				JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "submitFastVerify onSuccess == " + json.toString());
				returnFastVerifyOK(json);
				// The tracking event fires for every reply the server answers, including ones
				// whose success flag is false.
				TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_EMAIL_COMMIT);
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				DebugTool.info(tag, "submitFastVerify onFail == " + exception.toString());
				returnFastVerifyFailed();
			}
		});
	}

}
