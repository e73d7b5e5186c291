/*
 * Lets the user start password recovery from a single account field that holds either an email
 * address or a mobile number. The account passed to newInstance prefills the field, the next
 * button is enabled only while the field has text, and both the button and the keyboard's done
 * action lead to findPasswd. Email input is confirmed in a dialog and then posted as an email
 * reset request, whose success dialog sends the user to the login screen. Mobile input is posted
 * at once and, when the server returns a serial, opens the SMS verification screen for a result.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.attention.ShakeAnimator;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.exception.ExceptionCodeMessage;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.activity.MobileVerifyActivity;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.ui.view.IconEditText;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswdFragment extends KDBaseFragment {

	@InjectView(R.id.iet_account)
	IconEditText ietAccount;

	@InjectView(R.id.btn_next)
	Button btnNext;

	/**
	 * Holds the last request built by either reset path; each new request replaces it, while the
	 * callbacks read the packet passed to them.
	 */
	HttpClientKDJsonPostPacket packet;

	/**
	 * Starts as the prefill from the arguments and is overwritten with the field's current text
	 * each time findPasswd runs.
	 */
	private String account;

	/**
	 * Stores the prefill under the "account" key that onCreate reads back.
	 */
	public static FindPasswdFragment newInstance(String account) {
		FindPasswdFragment fg = new FindPasswdFragment();

		Bundle args = new Bundle();
		args.putString("account", account);
		fg.setArguments(args);

		return fg;
	}

	public static FindPasswdFragment newInstance() {
		return newInstance("");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are dereferenced directly, so the fragment has to be created through one
		// of the newInstance methods.
		account = getArguments().getString("account");
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		// The cast requires the host to be a KDShareFragmentActivity; the right title button is
		// hidden and the left one finishes the whole activity, not just this fragment.
		final KDShareFragmentActivity kdActivity = (KDShareFragmentActivity) activity;

		TitleBar bar = kdActivity.getTitleBar();
		bar.setRightBtnStatus(View.INVISIBLE);
		bar.setTopTitle(R.string.findpwd);
		bar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				mActivity.finish();
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_passwd, container,
				false);
		// Injection has to follow inflation so that ietAccount and btnNext are set before
		// onViewCreated uses them; onDestroyView clears them again.
		ButterKnife.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ietAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field disables the button; any text, even spaces, enables it.
				btnNext.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		// The watcher is attached first so this prefill also sets the button state: an empty
		// prefill leaves the button disabled, and a filled one enables it.
		ietAccount.setText(account);

		ietAccount
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the done action is consumed; returning false for any other action
						// leaves the default editor handling in place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							findPasswd();
							handled = true;
						}
						return handled;
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@OnClick(R.id.btn_next)
	void onBtnNextClick() {
		// The keyboard is hidden only on this path; the done action calls findPasswd without
		// hiding it.
		DeviceTool.hideSoftKeyboardFromView(mActivity, ietAccount);
		findPasswd();
	}

	private void findPasswd() {
		// Email is checked before mobile, so text matching both rules takes the email path; text
		// matching neither gets a toast and a shake of the field, and no request is sent.
		account = ietAccount.getText().toString();
		if (VerifyTools.isEmail(account)) {
			findPasswd4Email(account);
		} else if (VerifyTools.isMobileNO(account)) {
			findPasswd4Mobile(account);
		} else {
			ToastUtils.showMessage(R.string.account_wrong_tips, Toast.LENGTH_SHORT);
			AnimPlayer.with(mActivity, ShakeAnimator.class).playOn(ietAccount);
		}
	}

	private void findPasswd4Mobile(final String mobile) {
		TrackUtil.traceEvent(mActivity, TrackUtil.LOGINMODULE_FORGETPWD,
				TrackUtil.KD_EVENT_LABEL_SMS_REST);
		// The loading dialog is dismissed in both callbacks before the result is handled.
		LoadingDialog.getInstance().showLoading(mActivity, "正在验证手机号",
				false, false);
		packet = AccountBusinessPacket.phoneFindPwdV5(mobile);

		HttpManager.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(packet, this.mActivity,
						new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDJsonPostPacket packet) {
								JSONObject json = packet.mJsonObject;
								RegisterFlow registerFlow = new RegisterFlow(
										json);
								LoadingDialog.getInstance().dismissLoading();
								// Success needs both the flow's success flag and a non-empty
								// serial in its data; a missing serial, unparsable data or a
								// failed flow all call returnGetVCodeFailed with null, which shows
								// nothing because null is not a WeiboException.
								if (registerFlow.success) {
									try {
										String serial = NBSJSONObjectInstrumentation.init(registerFlow.data)
												.optString("serial");
										if (StringUtils.hasText(serial)) {
											returnGetFindPwdVCodeOK(serial);
											TrackUtil
													.traceEvent(
															mActivity,
															TrackUtil.LOGINMODULE_FORGETPWD,
															TrackUtil.KD_EVENT_LABEL_CONFIRM_PHONE_NUMBER);
										} else {
											returnGetVCodeFailed(null);
										}
									} catch (JSONException e) {
										returnGetVCodeFailed(null);
									}
								} else {
									returnGetVCodeFailed(null);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonPostPacket packet,
									AbsException exception) {
								LoadingDialog.getInstance().dismissLoading();
								returnGetVCodeFailed(exception);
							}

							private void returnGetFindPwdVCodeOK(String serial) {
								Bundle bundle = new Bundle();
								bundle.putString("MobileNo", mobile);
								bundle.putString("Serial", serial);
								// 1 marks the forgotten-password flow for the verify screen
								bundle.putInt("FromType", 1);
								// The verify screen is started for a result with request code 888
								// and receives the mobile number and the server serial.
								ActivityIntentTools.gotoActivityForResultWithBundle(
										mActivity, MobileVerifyActivity.class,
										bundle, 888);
							}

							private void returnGetVCodeFailed(
									AbsException exception) {
								// Only WeiboException errors are shown. Code -1 gives a timeout
								// toast, the unregistered-mobile and too-many-requests codes get
								// their own messages, and any other code shows the exception's
								// detail text in a dialog.
								if (exception instanceof WeiboException) {
									final WeiboException ex = ((WeiboException) exception);
									if (ex.code == -1) {
										ToastUtils.showMessage(mActivity,
												"请求超时");
									} else {
										final FlatDialog dialog = FlatDialog
												.newInstance();
										if (ex.code == ExceptionCodeMessage.CODE_400_17) {
											dialog.content(R.string.mobile_has_not_register);
										} else if (ex.code == ExceptionCodeMessage.CODE_400_13) {
											dialog.content(R.string.mobile_get_reget_code_too_more);
										} else {
											dialog.content(ex.getDetailError());
										}

										dialog.confirm(
												R.string.btn_dialog_ok,
												new FlatDialog.OnClickListener() {
													@Override
													public void onClick(
															FlatDialog dialog) {
														dialog.dismiss();
													}
												});
										dialog.show(mActivity);
									}

								}
							}
						});

	}

	private void findPasswd4Email(final String email) {
		final FlatDialog dialog = FlatDialog.newInstance();
		if (VerifyTools.isEmail(email)) {
			// The address is saved here, before the user confirms, so it stays set even if the
			// dialog is cancelled.
			RegisterFlowUtil.loginAccount = email;
			dialog.title(R.string.confirm_email);
			dialog.content(mActivity.getResources().getString(
					R.string.tips_send_email_verify, email), Gravity.CENTER);
			dialog.confirm(R.string.btn_dialog_ok);
			dialog.confirmListener(new FlatDialog.OnClickListener() {

				@Override
				public void onClick(FlatDialog dialog) {
					// The request starts only on confirm; the cancel button just closes the
					// dialog.
					startEmailFindPwd(email);
					dialog.dismiss();
				}
			});
			dialog.cancel(R.string.btn_dialog_cancel);
		} else {
			dialog.title(R.string.tips_email_error)
					.content(R.string.tips_email_error_detail)
					.confirm(R.string.btn_dialog_ok,
							new FlatDialog.OnClickListener() {

								@Override
								public void onClick(FlatDialog dialog) {
									dialog.dismiss();
								}
							});
		}
		dialog.show(mActivity);
	}

	/**
	 * On a failed flow, the whole response is passed as text to returnEmailFailed; on a transport
	 * failure, the exception message is passed instead.
	 */
	private void startEmailFindPwd(final String email) {
		LoadingDialog.getInstance().showLoading(mActivity, "正在验证邮箱地址",
				false, false);
		packet = AccountBusinessPacket.emailFindPwd(email);

		HttpManager.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(packet, this.mActivity,
						new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDJsonPostPacket packet) {
								JSONObject json = packet.mJsonObject;
								RegisterFlow registerFlow = new RegisterFlow(
										json);
								LoadingDialog.getInstance().dismissLoading();
								if (registerFlow.success) {
									returnEmailFindPwdOK();
								} else {
									String strJson = "";
									if (json instanceof JSONObject) {
										// The response is turned back into text because
										// returnEmailFailed parses its argument as JSON to read
										// errorMsg.
										strJson = NBSJSONObjectInstrumentation.toString(json);
									} else {
										strJson = json.toString();
									}
									returnEmailFailed(strJson);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonPostPacket packet,
									AbsException exception) {
								LoadingDialog.getInstance().dismissLoading();
								returnEmailFailed(exception.msg);
							}

							private void returnEmailFindPwdOK() {
								final FlatDialog dialog = FlatDialog
										.newInstance();
								dialog.title(R.string.send_email_verify_ok);
								dialog.content(mActivity
										.getResources()
										.getString(
												R.string.tips_send_email_verify_ok,
												email), Gravity.CENTER);
								dialog.confirm(R.string.btn_dialog_ok);
								dialog.confirmListener(new FlatDialog.OnClickListener() {
									@Override
									public void onClick(FlatDialog dialog) {
										dialog.dismiss();
										Intent intent = new Intent(mActivity,
												XauthLoginActivity.class);
										mActivity.startActivity(intent);
										// Finishing after starting the login screen takes the
										// reset screen off the back stack, so back does not return
										// here.
										mActivity.finish();
									}
								});
								dialog.show(mActivity);
							}

							private void returnEmailFailed(String msg) {
								// The title is fixed; only the message varies, and it defaults to
								// the system-failure text.
								int titleId = R.string.tips_email_verify_findpwd_failed;
								int msgId = R.string.tips_email_verify_failed_system;
								try {
									// The first matching substring picks the message, checked in
									// the order denied, exist, syntax error, forbidden. For
									// example, an errorMsg containing both "exist" and "forbidden"
									// shows the exist message, and a missing errorMsg reads as
									// empty and keeps the system message.
									String errorMsg = NBSJSONObjectInstrumentation.init(msg)
											.optString("errorMsg");
									if (errorMsg.indexOf("denied") >= 0) {
										msgId = R.string.tips_email_verify_failed_denied;
									} else if (errorMsg.indexOf("exist") >= 0) {
										msgId = R.string.tips_email_verify_failed_exist;
									} else if (errorMsg.indexOf("syntax error") >= 0) {
										msgId = R.string.tips_email_verify_failed_syntax_error;
									} else if (errorMsg.indexOf("forbidden") >= 0) {
										msgId = R.string.tips_email_verify_failed_forbidden;
									} else {
										msgId = R.string.tips_email_verify_failed_system;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								FlatDialog dialog = FlatDialog.newInstance();
								dialog.title(titleId)
										.content(msgId)
										.confirm(R.string.btn_dialog_ok,
												new FlatDialog.OnClickListener() {

													@Override
													public void onClick(
															FlatDialog dialog) {
														dialog.dismiss();
													}
												});
								// Unlike the other dialogs, this one is shown through the fragment
								// rather than through mActivity.
								dialog.show(FindPasswdFragment.this);
							}
						});

	}

}
