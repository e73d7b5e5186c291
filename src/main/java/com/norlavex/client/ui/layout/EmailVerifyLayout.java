/*
 * Shows the address a verification email was sent to and offers two ways to finish. "Go to
 * mailbox" builds a webmail URL and opens it in an in-app screen. "Fast verify" opens the
 * password-based check instead. Both pass the flow type and email and wait for a result under
 * MY_REQUEST_CODE. When fromType is 1, the tips text changes and both buttons are hidden, so only
 * the message remains.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.ui.activity.ACT_Goto_Email_View;
import com.norlavex.client.ui.activity.EmailFastVerifyActivity;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.TrackUtil;

public class EmailVerifyLayout extends BaseLayout {

	private final String tag = "RegisterEmail";

	private String email;
	private int fromType; // 1 忘记密码 ，0注册

	private TextView tvEmail;
	private TextView tvTips;

	private Button btnGotoEmail;// 去邮箱
	private Button btnFastVerify; // 快速验证

	public EmailVerifyLayout(Context context) {
		super(context);
	}

	public EmailVerifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.act_register_email_ok,
				this);
	}

	/**
	 * Calls tvEmail.setText, so initLayout must already have run, or tvEmail is still null.
	 */
	public void initDatas(String email, int fromType) {
		this.email = email;
		this.fromType = fromType;
		tvEmail.setText(email);
	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);

		// Reads fromType and touches tvTips and both buttons, so it needs initDatas and initLayout
		// to have run first.
		if (fromType == 1) {
			topView.setTopTitle(R.string.message_findpwd);
			tvTips.setText(R.string.tips_email_verify_ok_3);
			btnGotoEmail.setVisibility(View.GONE);
			btnFastVerify.setVisibility(View.GONE);
		} else {
			topView.setTopTitle(R.string.title_register_email);
			tvTips.setText(R.string.tips_email_verify_ok_2);
		}
	}

	public void initLayout() {
		super.initLayout();

		tvEmail = (TextView) findViewById(R.id.register_email);
		tvTips = (TextView) findViewById(R.id.register_email_findpwd_tips);
		btnGotoEmail = (Button) findViewById(R.id.btn_goto_email);
		btnFastVerify = (Button) findViewById(R.id.btn_fast_verify);

		btnGotoEmail.setOnClickListener(onClick);
		btnFastVerify.setOnClickListener(onClick);
	}

	@Override
	public void clickListener(int id) {
		switch (id) {
		case R.id.btn_goto_email:
			DebugTool.info(tag, "去邮箱验证");
			StringBuffer sb;
			// Two specific configured server hosts map to fixed mailbox addresses, and every other
			// host falls through to a URL built from the email domain.
			if (MelvenixConfiguration.ip.equals("192.168.22.90")) {
				sb = new StringBuffer("http://" + "192.168.0.22/webmail/");
			} else if (MelvenixConfiguration.ip
					.equals("test.client.example")) {
				sb = new StringBuffer("http://" + "mailtrap.io");
			} else {

				sb = new StringBuffer("http://mail.");
				sb.append(email.substring(email.indexOf("@") + 1));
			}
			Bundle bundle = new Bundle();
			bundle.putInt("FromType", fromType);
			bundle.putString("url", sb.toString());
			bundle.putString("Email", email);
			ActivityIntentTools.gotoActivityForResultWithBundle(
					(Activity) context, ACT_Goto_Email_View.class,
					bundle, MY_REQUEST_CODE);
			TrackUtil.traceEvent(context,
					TrackUtil.REGISTERMODULE_EMAIL_VERIFY);
			break;
		case R.id.btn_fast_verify:
			DebugTool.info(tag, "快速验证");
			// The bundle variable declared in the earlier case is still in scope here but not
			// assigned on this path, so it must be created again.
			bundle = new Bundle();
			bundle.putInt("FromType", fromType);
			bundle.putString("Email", email);
			ActivityIntentTools.gotoActivityForResultWithBundle(
					(Activity) context, EmailFastVerifyActivity.class, bundle,
					MY_REQUEST_CODE);
			TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_EMAIL_FAST);
			break;
		default:
			break;
		}
	}

}
