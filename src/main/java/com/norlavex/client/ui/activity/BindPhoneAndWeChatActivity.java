/*
 * Collects a phone number for a third-party-login account and asks the server to send a
 * verification code to it. The OAuth token, secret, user id and source type are read from the
 * launch intent in init. They are carried unchanged, together with the number and the returned
 * serial, into MobileVerifyActivity. The number is validated on click, the request runs
 * asynchronously, and the reply decides between moving on and one of several error toasts. When an
 * activity started from here returns RESULT_OK, this screen closes too.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.PhoneTextWater;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;

import org.json.JSONObject;

/**
 * 第三方登录---绑定手机号码
 * 
 */
public class BindPhoneAndWeChatActivity extends
		SwipeBackFragmentActivity {

	@InjectView(R.id.et_bind_phone_and_wechat_number)
	protected EditText etPhoneNumber;

	@InjectView(R.id.btn_bind_phone_and_wechat_next)
	protected Button btnBind;

	private String oauthToken;// 用户授权token
	private String tokenSecret;// 用户授权密钥
	private String userId;// 用户uid
	private int fromType;// 来源类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, which touches etPhoneNumber.
		ButterKnife.inject(this);
		init();		
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		TitleBar mTitleBar = getTitleBar();
		mTitleBar.setTopTitle(getString(R.string.register_wechat_bind_phone_title));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_phone_and_wechat;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK leaves the user on this screen to try again.
		if(RESULT_OK == resultCode){
			finish();
		}
	}
	
	private void init() {
		PhoneTextWater phoneNumberWatcher = new PhoneTextWater(etPhoneNumber);
		etPhoneNumber.addTextChangedListener(phoneNumberWatcher);
		Intent intent = getIntent();
		if(intent != null){
			oauthToken = intent.getStringExtra("OauthToken");
			tokenSecret = intent.getStringExtra("TokenSecret");
			userId = intent.getStringExtra("UserId");
			// Without the extra, the source type defaults to 3.
			fromType = intent.getIntExtra("FromType", 3);
		}
	}

	private void getValidCode(final String mobileNo) {
		HttpClientKDJsonGetPacket kdJsonGetPacket = AccountBusinessPacket
				.getValidCode(mobileNo);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(kdJsonGetPacket, this,new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonGetPacket kdHttpPacket) {
						JSONObject ob = kdHttpPacket.mJsonObject;
						if (null != ob) {
							// optBoolean yields false when the key is missing, so a reply without
							// "success" is treated as a failure.
							boolean isSuccess = ob.optBoolean("success");
							if (isSuccess) {
								String serial = ob.optString("serial");
								returnGetVCodeOK(mobileNo, serial);
							} else {
								ToastUtils.showMessage(BindPhoneAndWeChatActivity.this, "发送验证码失败");
							}
						} else {
							ToastUtils.showMessage(BindPhoneAndWeChatActivity.this, "发送验证码失败");
						}
					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonGetPacket kdHttpPacket,
							AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						returnGetVCodeFailed(exception, false);
					}
				});
	}

	/**
	 * 处理获取验证码成功的返回值
	 */
	protected void returnGetVCodeOK(String mobileNo,String serial) {
		Bundle b = new Bundle();
		b.putString("MobileNo", mobileNo);
		b.putString("Serial", serial);
		// These keys are the same ones init reads, so the verify screen receives the same
		// third-party identity this screen was given.
		b.putInt("FromType", fromType);
		b.putString("OauthToken", oauthToken);
		b.putString("TokenSecret", tokenSecret);
		b.putString("UserId", userId);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(this,
				MobileVerifyActivity.class, b);
	}


	/**
	 * 处理失败
	 * 
	 * @param isFindPwd
	 *            是否属于找回密码
	 */
	protected void returnGetVCodeFailed(AbsException exception,
			boolean isFindPwd) {
		// Code -1 shows a timeout message and 40013 shows the server's own detail text. Every
		// other error, including exceptions that are not a WeiboException, falls through to the
		// generic network message.
		if (exception instanceof WeiboException) {
			if (((WeiboException) exception).code == -1) {
				ToastUtils.showMessage(this,"请求超时");
				return;
			} else if (((WeiboException) exception).code == 40013) {
				ToastUtils.showMessage(this,((WeiboException) exception)
						.getDetailError());
				return;
			}
		}
		ToastUtils.showMessage(this,"网络连接错误");
	}

	/**
	 * 检查手机号长度是否为11位
	 */
	protected boolean verifyMobileNo(String mobileNo) {
		// The test is on length alone: a dash-stripped input such as "13800000000" has 11
		// characters and passes, while 10 or 12 characters fail.
		return mobileNo.length() == 11;
	}

	@OnClick(R.id.btn_bind_phone_and_wechat_next)
	public void onNextClick(Button btn) {		
		// Dashes are removed before the length test, so a number shown with dashes is judged by
		// its remaining characters only.
		String mobileNumber = etPhoneNumber.getText().toString()
				.replaceAll("-", "");
		if (verifyMobileNo(mobileNumber)) {
			getValidCode(mobileNumber);
		} else {
			ToastUtils.showMessage(this,
					getString(R.string.tips_mobile_error_detail));
		}
	}

}
