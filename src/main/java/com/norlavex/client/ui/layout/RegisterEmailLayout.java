/*
 * Collects an email address and, depending on fromType, either starts registration or asks the
 * server to send a password-recovery mail. Text changes toggle the Next button and the clear icon.
 * Next hides the keyboard, checks the address with VerifyTools and posts a JSON packet through the
 * shared concurrent HTTP engine. Both flows store the address in RegisterFlowUtil.loginAccount,
 * show and dismiss the LoadingDialog singleton, and send failures to returnEmailFailed, which maps
 * the server's errorMsg to a tip. initDatas and initLayout must both run before initTopView,
 * because it reads fromType and tvTips.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.EmailVerifyActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.baseview.impl.Dialog1Icon2Msg1BtnView;
import com.norlavex.client.ui.baseview.impl.DialogManager;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写邮箱地址
 */
public class RegisterEmailLayout extends BaseLayout {

	// 邮箱文本框
	private EditText editEmail;

	// 下一步按钮
	private Button btnNext;

	// 提示内容
	private TextView tvTips;

	/**
	 * Clear icon for the email field, visible only while the field has text.
	 */
	private ImageView ivDelete;

	/**
	 * Log tag passed to DebugTool.
	 */
	private final String tag = "RegisterEmail";

	/**
	 * A value of 1 selects password recovery; any other value, including the default 0, selects
	 * registration. It is read by the title setup, the Next click and the error titles, and is
	 * forwarded to EmailVerifyActivity.
	 */
	private int fromType = 0;

	public RegisterEmailLayout(final Context context) {
		super(context);
	}

	public RegisterEmailLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before initTopView; otherwise the title is always the registration one.
	 */
	public void initDatas(final int fromType) {
		this.fromType = fromType;
	}

	@Override
	public void initTopView(final TitleBar topView) {
		super.initTopView(topView);
		// Recovery mode gets its own title and a cancel label on the left button.
		if (fromType == 1) {
			topView.setTopTitle(R.string.email_findpwd);
			topView.setLeftBtnText(R.string.btn_cancel);
		} else {
			topView.setTopTitle(R.string.title_register_email);
		}
		// Relies on initLayout having already assigned tvTips, or this throws a
		// NullPointerException in recovery mode.
		if (fromType == 1) {
			tvTips.setVisibility(View.GONE);
		}
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.act_register_email, this);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		// The email field is looked up by the id edit_mobile in act_register_email.
		editEmail = (EditText) findViewById(R.id.edit_mobile);
		btnNext = (Button) findViewById(R.id.btn_register_next);
		tvTips = (TextView) findViewById(R.id.tv_register_email);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);

		// Both views share the inherited onClick; clickListener below switches on their ids.
		btnNext.setOnClickListener(onClick);
		ivDelete.setOnClickListener(onClick);

		editEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Empty text disables Next, so an empty address can never be submitted through the
				// button.
				if (TextUtils.isEmpty(s.toString())) {
					btnNext.setEnabled(false);
					ivDelete.setVisibility(View.GONE);
				} else {
					btnNext.setEnabled(true);
					ivDelete.setVisibility(View.VISIBLE);
				}
			}
		});

		// Opens the soft keyboard on the email field as soon as the layout is built.
		DeviceTool.showInputManager(context, editEmail);

	}

	@Override
	public void clickListener(final int rid) {
		switch (rid) {
		case R.id.iv_delete:
			// Clearing the text fires afterTextChanged, which disables Next and hides this icon
			// again.
			editEmail.setText("");
			break;

		case R.id.btn_register_next:
			// Hides the keyboard before any dialog or loading indicator appears.
			DeviceTool.hideSoftKeyboardFromView(context, editEmail);
			if (fromType == 1) {
				sendFindPwMail(editEmail.getText().toString());
			} else {
				// The loading indicator appears only when validation passed. An invalid address
				// shows the error dialog instead and returns false.
				if (sendRegisterMail(editEmail.getText().toString())) {
					LoadingDialog.getInstance().showLoading(context, "正在验证邮箱地址", false, false);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 确认邮箱后发送找回密码邮件
	 */
	private void sendFindPwMail(final String loginAccount) {
		// A single dialog is configured in either branch and shown once at the end.
		final FlatDialog dialog = FlatDialog.newInstance();
		if (VerifyTools.isEmail(loginAccount)) {
			// Stored before the user confirms, so the address stays saved even if the dialog is
			// cancelled.
			RegisterFlowUtil.loginAccount = loginAccount;
			DebugTool.info(tag, "邮箱地址有效请求发送接口" + loginAccount);
			dialog.title(R.string.confirm_email);
			dialog.content(
					context.getResources().getString(R.string.tips_send_email_verify,
							loginAccount), Gravity.CENTER);
			dialog.confirm(R.string.btn_dialog_ok);
			dialog.confirmListener(new FlatDialog.OnClickListener() {
				@Override
				public void onClick(final FlatDialog dialog) {
					// The recovery request is sent only on confirm; cancel just closes the dialog.
					startEmailFindPwd(loginAccount);
					dialog.dismiss();
				}
			});
			dialog.cancel(R.string.btn_dialog_cancel);
		} else {
			dialog.title(R.string.tips_email_error).content(R.string.tips_email_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(final FlatDialog dialog) {
							dialog.dismiss();
						}
					});
		}
		dialog.show(((FragmentActivity) context));
	}

	/**
	 * 验证邮箱并且注册
	 * @param loginAccount
	 */
	private boolean sendRegisterMail(final String loginAccount) {
		// 邮箱地址 有效
		if (VerifyTools.isEmail(loginAccount)) {
			// Shared with later screens through a static field on RegisterFlowUtil.
			RegisterFlowUtil.loginAccount = loginAccount;
			DebugTool.info(tag, "邮箱地址有效请求发送接口" + loginAccount);
			if (fromType == 1) {
				startEmailFindPwd(loginAccount);
			} else {
				startEmailRegister(loginAccount);
			}
		} else {
			// 邮箱地址 无效
			final FlatDialog dialog = FlatDialog.newInstance();
			dialog.title(R.string.tips_email_error).content(R.string.tips_email_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(final FlatDialog dialog) {
							dialog.dismiss();
						}
					});
			dialog.show(((FragmentActivity) context));
			// false tells clickListener not to show the loading indicator.
			return false;
		}
		// true means a request was queued.
		return true;
	}

	private void returnEmailFindPwdOK() {
		DebugTool.info("RegisterEmail", "returnEmailFindPwdOK");
		final FlatDialog dialog = FlatDialog.newInstance();
		dialog.title(R.string.send_email_verify_ok);
		// The address in the message is read from the field again, not taken from the value that
		// was sent.
		dialog.content(
				context.getResources().getString(R.string.tips_send_email_verify_ok,
						editEmail.getText().toString()), Gravity.CENTER);
		dialog.confirm(R.string.btn_dialog_ok);
		dialog.confirmListener(new FlatDialog.OnClickListener() {
			@Override
			public void onClick(final FlatDialog dialog) {
				dialog.dismiss();
				// After the user acknowledges the sent mail, this opens the login screen and
				// finish() closes this one.
				final Intent intent = new Intent(context, XauthLoginActivity.class);
				context.startActivity(intent);
				finish();
			}
		});
		dialog.show(((FragmentActivity) context));
	}

	private void returnEmailRegisterOK() {
		DebugTool.info("RegisterEmail", "returnEmailRegisterOK");
		final Bundle params = new Bundle();
		// EmailVerifyActivity receives FromType and Email as extras; its result comes back under
		// the inherited MY_REQUEST_CODE.
		params.putInt("FromType", fromType);
		params.putString("Email", editEmail.getText().toString());
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context,
				EmailVerifyActivity.class, params, MY_REQUEST_CODE);
	}

	// 邮件发送失败
	private void returnEmailFailed(final String result) {
		// The title depends on the flow; the tip depends on the server's message.
		int resTitle = R.string.tips_email_verify_failed;
		if (fromType == 1) {
			resTitle = R.string.tips_email_verify_findpwd_failed;
		}
		// result is either the full response JSON or an exception message. If it does not parse,
		// the JSONException is caught and resTips keeps the system tip.
		String reason = null;
		int resTips = R.string.tips_email_verify_failed_system;
		try {
			final JSONObject obj = NBSJSONObjectInstrumentation.init(result);
			reason = obj.optString("errorMsg");
			// A match anywhere counts, the start included. If the message carries none of these
			// words, the generic system tip is shown.
			if (reason.indexOf("denied") > -1) {
				resTips = R.string.tips_email_verify_failed_denied;
			} else if (reason.indexOf("exist") > -1) {
				resTips = R.string.tips_email_verify_failed_exist;
			} else if (reason.indexOf("syntax error") > -1) {
				resTips = R.string.tips_email_verify_failed_syntax_error;
			} else if (reason.indexOf("forbidden") > -1) {
				resTips = R.string.tips_email_verify_failed_forbidden;
			} else {
				resTips = R.string.tips_email_verify_failed_system;
			}
		} catch (final JSONException e1) {
			e1.printStackTrace();
		}

		// The button listener only logs; nothing is retried and the screen stays as it is.
		DialogManager.getInstance().showDialog1Icon2Msg1Btn(context, R.drawable.reg_img_error_normal,
				context.getString(resTitle), context.getString(resTips),
				context.getString(R.string.btn_dialog_ok),
				new Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener() {

					@Override
					public void onBtnClick() {
						DebugTool.info("RegisterEmail", "确定");
					}
				});
	}

	/**
	 * 通过邮箱找回密码
	 */
	private void startEmailFindPwd(final String loginAccount) {
		// This flow shows its own loading indicator, unlike registration, where clickListener
		// shows it after sendRegisterMail returns true.
		LoadingDialog.getInstance().showLoading(context, "正在验证邮箱地址", false, false);
		final HttpClientKDJsonPostPacket mPacket = AccountBusinessPacket.emailFindPwd(loginAccount);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(mPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(final int Id, final HttpClientKDJsonPostPacket packet) {
						final JSONObject obj = packet.mJsonObject;
						DebugTool.info(
								tag,
								"EmailFindPwd == "
										+ (obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj) : obj
												.toString()));
						// RegisterFlow parses the response and decides success. On failure the
						// whole response JSON is passed on, so returnEmailFailed can read its
						// errorMsg.
						final RegisterFlow registerFlow = new RegisterFlow(obj);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						// Dismissed before either result dialog so the two never overlap.
						LoadingDialog.getInstance().dismissLoading();
						if (!registerFlow.success) {
							returnEmailFailed(obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj)
									: obj.toString());
						} else {
							returnEmailFindPwdOK();
						}
					}

					@Override
					public void onFail(final int Id, final HttpClientKDJsonPostPacket packet,
							final AbsException exception) {
						DebugTool.info(tag, "EmailFindPwd == onFail == " + exception.msg);
						LoadingDialog.getInstance().dismissLoading();
						// exception.msg is passed as is; unless it parses as JSON with a matching
						// errorMsg, the system tip is shown.
						returnEmailFailed(exception.msg);
					}
				});
	}

	/**
	 * 注册
	 */
	private void startEmailRegister(final String loginAccount) {
		// Unlike recovery, nothing here shows the loading indicator; sendRegisterMail's caller
		// shows it once this returns.
		final HttpClientKDJsonPostPacket mPacket = AccountBusinessPacket.register(loginAccount);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(mPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
					@Override
					public void onSuccess(final int Id, final HttpClientKDJsonPostPacket packet) {
						final JSONObject obj = packet.mJsonObject;
						DebugTool.info(
								tag,
								"EmailRegister == "
										+ (obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj) : obj
												.toString()));
						final RegisterFlow registerFlow = new RegisterFlow(obj);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						LoadingDialog.getInstance().dismissLoading();
						if (!registerFlow.success) {
							returnEmailFailed(obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj)
									: obj.toString());
						} else {
							// Success moves on to email verification.
							returnEmailRegisterOK();
							// The tracking event fires only on a successful registration request.
							TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_EMAIL_NEXT);
						}
					}

					@Override
					public void onFail(final int Id, final HttpClientKDJsonPostPacket packet,
							final AbsException exception) {
						DebugTool.info(tag, "EmailRegister == onFail == " + exception.msg);
						LoadingDialog.getInstance().dismissLoading();
						// Same failure path as recovery, but with the registration title, because
						// fromType is not 1.
						returnEmailFailed(exception.msg);
					}
				});
	}
}
