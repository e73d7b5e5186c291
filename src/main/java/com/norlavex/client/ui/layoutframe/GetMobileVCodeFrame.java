/*
 * Runs the phone verification-code steps for sign-up and password recovery on a layout.
 * getMobileVCode or one of the commit methods first checks the input locally: the number must have
 * 11 characters and match VerifyTools, and the code must have 4 characters. It then posts an async
 * request through HttpManager's concurrent engine and turns each response into a call to a
 * protected return* hook that subclasses can override. A successful sign-up check stores the OAuth
 * token pair and then starts a login. A successful recovery check stores the token pair and opens
 * PasswordActivity. The editText and ifLogining fields carry state between these calls.
 */
package com.norlavex.client.ui.layoutframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.widget.EditText;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.domain.User;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.PasswordActivity;
import com.norlavex.client.ui.baseview.impl.DialogManager;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileVCodeFrame extends BaseLayout {
	/**
	 * Log tag for the DebugTool.info calls. The DebugTool.error calls use the runtime class name
	 * instead, which differs from this tag in subclasses.
	 */
	private final String tag = "GetMobileVCodeFrame";
	/**
	 * Set by commitVCode and commitFindPwdVCode so that later failure dialogs can clear the input.
	 * It stays null if checkVaildCode is used without an earlier commit, which is why those
	 * dialogs check for null.
	 */
	private EditText editText;
	/**
	 * Guards startLogin. The sign-up success dialog can reach it both from its 3-second timer and
	 * from its button, and only the first call gets through.
	 */
	private boolean ifLogining = false;

	public GetMobileVCodeFrame(Context context) {
		super(context);
	}

	public GetMobileVCodeFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {

	}

	@Override
	public void clickListener(int Id) {

	}

	/**
	 * Closes the shared loading dialog so it does not outlive this layout while a request is still
	 * in flight.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LoadingDialog.getInstance().dismissLoading();
	}

	/**
	 * Returns true once a request has been sent, not when a code has arrived. The outcome comes
	 * later through the return* hooks. A fromType of 1 takes the recovery path; any other value
	 * takes sign-up, which is the only path that uses password. The number is stored in
	 * RegisterFlowUtil.loginAccount before the request goes out.
	 */
	protected boolean getMobileVCode(int fromType, String mobileNo, String password) {
		DebugTool.info(tag, "请求获取验证码 " + mobileNo);
		if (isCanGetVCode(mobileNo)) {
			DebugTool.info(tag, "手机号码有效请求手机验证码接口" + mobileNo);
			RegisterFlowUtil.loginAccount = mobileNo;
			if (fromType == 1) {
				startGetFindPwdVCode(mobileNo);
			} else {
				startGetVCode(mobileNo, password);
			}
			return true;
		} else {
			FlatDialog dialog = FlatDialog.newInstance();
			dialog.title(R.string.tips_mobile_error).content(R.string.tips_mobile_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(FlatDialog dialog) {
							dialog.dismiss();
						}
					});
			dialog.show((FragmentActivity) context);
			return false;
		}

	}

	protected boolean verifyMobileNo(String mobileNo) {
		return VerifyTools.isMobileNO(mobileNo);
	}

	/**
	 * mobileNo must not be null. The cheap length check runs before the pattern check, so a
	 * 10-digit value such as 1380013800 fails without calling VerifyTools.
	 */
	protected boolean isCanGetVCode(String mobileNo) {
		if (mobileNo.length() != 11) {
			return false;
		}
		if (!verifyMobileNo(mobileNo)) {
			return false;
		}
		return true;
	}

	/**
	 * Only the length is checked, so a code like 12ab passes here and is left to the server to
	 * reject.
	 */
	protected boolean verifyVCode(String vCode) {
		if (vCode.length() != 4) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the commit methods, this does not set editText, so its dialog clears whichever input
	 * an earlier commit stored.
	 */
	protected boolean checkVaildCode(String mobileNo, String serial, String vCode) {
		if (verifyVCode(vCode)) {
			DebugTool.info(tag, "验证码有效请求验证码接口" + vCode);
			commitVCodeToCheck(mobileNo, serial, vCode);
			return true;
		} else {
			FlatDialog dialog = FlatDialog.newInstance();
			dialog.title(R.string.tips_vcode_error).content(R.string.tips_vcode_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(FlatDialog dialog) {
							if (editText != null) {
								editText.setText("");
							}
							dialog.dismiss();
						}
					});
			dialog.show((FragmentActivity) context);
			return false;
		}
	}

	/**
	 * Stores editText before validating so that returnCommitVCodeFailed can clear it after a
	 * server rejection as well. serial and activationId are the values that startGetVCode passed
	 * to returnGetVCodeOK.
	 */
	protected boolean commitVCode(String serial, String activationId, final EditText editText, String vCode) {
		this.editText = editText;
		if (verifyVCode(vCode)) {
			DebugTool.info(tag, "验证码有效请求验证码接口" + vCode);
			commitVCodeToVerify(serial, activationId, vCode);
			return true;
		} else {
			FlatDialog dialog = FlatDialog.newInstance();
			dialog.title(R.string.tips_vcode_error).content(R.string.tips_vcode_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(FlatDialog dialog) {
							editText.setText("");
							dialog.dismiss();
						}
					});
			dialog.show((FragmentActivity) context);
			return false;
		}
	}

	/**
	 * The recovery counterpart of commitVCode: it uses the same 4-character rule and also keeps
	 * editText for the failure dialogs.
	 */
	protected boolean commitFindPwdVCode(String mobileNo, String serial, final EditText editText, String vCode) {
		this.editText = editText;
		if (verifyVCode(vCode)) {
			DebugTool.info(tag, "验证码有效请求验证码接口" + vCode);
			commitFindPwdVCodeToVerify(mobileNo, serial, vCode);
			return true;
		} else {
			FlatDialog dialog = FlatDialog.newInstance();
			dialog.title(R.string.tips_vcode_error).content(R.string.tips_vcode_error_detail)
					.confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
						@Override
						public void onClick(FlatDialog dialog) {
							editText.setText("");
							dialog.dismiss();
						}
					});
			dialog.show((FragmentActivity) context);
			return false;
		}
	}

	/**
	 * Hook for a sent sign-up code. The base version only logs. Subclasses must keep serial and
	 * activationId for commitVCode.
	 */
	protected void returnGetVCodeOK(String serial, String activationId) {
		DebugTool.info(tag, "returnGetVCode");
	}

	/**
	 * A WeiboException with code -1 is treated as a timeout and shown as a toast only. Any other
	 * error, including the null passed on parse or flag failures, shows a dialog. For recovery,
	 * the dialog says the number is not registered. For sign-up, confirming sets RESULT_OK with
	 * RequestType "back" on the host activity and finishes it.
	 */
	protected void returnGetVCodeFailed(AbsException e, boolean isFindPwd) {

		if (e instanceof WeiboException && ((WeiboException) e).code == -1) {
			ToastUtils.showMessage(context, "请求超时");
		} else {
			DebugTool.info(tag, "returnGetVCodeFailed");
			FlatDialog dialog = FlatDialog.newInstance();
			if (isFindPwd) {
				dialog.content(R.string.mobile_has_not_register).confirm(R.string.btn_dialog_ok,
						new FlatDialog.OnClickListener() {
							@Override
							public void onClick(FlatDialog dialog) {
								dialog.dismiss();
							}
						});
			} else {
				dialog.content(R.string.btn_dialog_login).confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {

					@Override
					public void onClick(FlatDialog dialog) {
						Intent intent = new Intent();
						intent.putExtra("RequestType", "back");
						((Activity) context).setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}).cancel(R.string.btn_dialog_cancel);
			}
			dialog.show((FragmentActivity) context);
		}

	}

	/**
	 * Installs a fresh OAuth consumer built from the app key and secret, attaches the returned
	 * token pair, and saves it. It then shows a success dialog that closes itself after 3000 ms.
	 * Both the timer and the button dismiss the dialog and then call startLogin. The button also
	 * removes the pending timer task.
	 */
	protected void returnCommitVCodeOK(String serial, String token, String oauth_token, String oauth_token_secret) {
		DebugTool.info(tag, "returnCommitVCode");
		UserPrefs.setIfHasSetPwd(false);
		// TODO 重复的地方
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET));
		HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(oauth_token, oauth_token_secret);
		// 将登录信息保存到预存文件中
		UserPrefs.setTokenAndSecret(oauth_token, oauth_token_secret);
		final FlatDialog flatDialog = FlatDialog.newInstance();
		final Runnable closeTask = new Runnable() {
			@Override
			public void run() {
				flatDialog.dismiss(new FlatDialog.DismissListener() {
					@Override
					public void afterDismiss() {
						startLogin();
					}
				});
			}
		};
		// new Handler() binds to the Looper of the thread running this method, so closeTask is
		// posted there.
		final Handler handler = new Handler();
		flatDialog.title(R.string.tips_register_ok).content(R.string.tips_register_ok_detail)
				.confirm(R.string.btn_now_login, new FlatDialog.OnClickListener() {
					@Override
					public void onClick(FlatDialog dialog) {
						DebugTool.info(tag, "立即登录");
						handler.removeCallbacks(closeTask);
						dialog.dismiss(new FlatDialog.DismissListener() {
							@Override
							public void afterDismiss() {
								startLogin();
							}
						});
					}
				});
		flatDialog.show((FragmentActivity) context);
		handler.postDelayed(closeTask, 3000);
	}

	/**
	 * Returns at once if a login has already started. The listener callbacks only log, so the
	 * result of the credential check is handled inside RegisterFlowUtil.
	 */
	final void startLogin() {
		DebugTool.info(tag, "startLogin");
		if (ifLogining) {
			DebugTool.info(tag, "登录正在进行");
			return;
		}
		DialogManager.getInstance().dissmissDialog1Icon2Msg1Btn();
		ifLogining = true;

		RegisterFlowUtil.getInstance().verifyCredentialsPacket(context, new RegisterFlowUtil.RegisterFlowListener() {
			@Override
			public void onFailed(HttpClientVerifyCredentialsPacket t, AbsException e) {
				DebugTool.info(tag, "verifyCredentialsPacket   onFailed");
			}

			@Override
			public void onSuccess(User u) {
				DebugTool.info(tag, "verifyCredentialsPacket   onSuccess");
			}

			@Override
			public boolean isKdDoThirdLogin() {
				return false;
			}
		});
	}

	/**
	 * A null exception, used for every parse or flag failure, shows the generic code-error string.
	 * Otherwise the message comes from ExceptionUtil. Messages that start with "appkey" are
	 * replaced by a plain "request failed, please retry" text. Confirming clears editText when it
	 * is set.
	 */
	protected void returnCommitVCodeFailed(AbsException e) {
		DebugTool.info(tag, "returnCommitVCodeFailed");

		String errorMsg = null;
		if (e == null) {
			errorMsg = context.getString(R.string.mobile_vcode_error_tips);
		} else {
			errorMsg = ExceptionUtil.getWeiboExceptionMsg(e);
			if (errorMsg != null && errorMsg.startsWith("appkey")) {
				errorMsg = "请求失败，请重试";
			}
		}

		FlatDialog dialog = FlatDialog.newInstance();
		dialog.title("验证失败").content(errorMsg).confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
			@Override
			public void onClick(FlatDialog dialog) {
				if (editText != null) {
					editText.setText("");
				}
				dialog.dismiss();
			}
		});
		dialog.show((FragmentActivity) context);

	}

	/**
	 * Sends the number, password and the UMENG_CHANNEL meta value as source. A success flag is not
	 * enough on its own. The data string must parse as JSON and its regStatus must be 0, otherwise
	 * returnGetVCodeFailed(null, false) runs.
	 */
	private void startGetVCode(final String mobileNo, String password) {

		String source = DeviceTool.getApplicationMetaInfo(context, "UMENG_CHANNEL");
		HttpClientKDJsonPostPacket httpClientRegisterPacket = AccountBusinessPacket.phoneRegisterV5(mobileNo, password,
				source);
		// 异步
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(httpClientRegisterPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket t, AbsException e) {
						DebugTool.info(tag, "GetVCode == onFail == " + e.msg);
						LoadingDialog.getInstance().dismissLoading();
						returnGetVCodeFailed(e, false);
					}

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket t) {
						JSONObject jsonObject = t.mJsonObject;
						DebugTool.info(tag, "GetVCode == " + jsonObject.toString());
						RegisterFlow registerFlow = new RegisterFlow(jsonObject);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						LoadingDialog.getInstance().dismissLoading();
						if (registerFlow.success) {
							try {
								// registerFlow.data is a JSON string that is parsed a second time.
								// Malformed data falls into the JSONException branch below.
								JSONObject returnJson = new JSONObject(registerFlow.data);
								// 返回 regStatus 0 表示已进入获取验证码环节，返回 regStatus 1 表示没有进入获取验证码环节
								int regStatus = returnJson.optInt("regStatus", 1);
								if (regStatus == 0) {
									String serial = returnJson.optString("serial");
									// The activation id is read from the key "x" and passed on
									// as-is.
									String activationId = returnJson.optString("x");
									returnGetVCodeOK(serial, activationId);
									TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_PHONE_OK);
								} else {
									returnGetVCodeFailed(null, false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								returnGetVCodeFailed(null, false);
							}
						} else {
							returnGetVCodeFailed(null, false);
						}
					}
				});
	}

	/**
	 * Checks a code without registering anything. Only the top-level success flag is read, and a
	 * null body counts as failure.
	 */
	private void commitVCodeToCheck(String mobileNo, String serial, String vCode) {
		HttpClientKDJsonPostPacket httpClientRegisterPacket = AccountBusinessPacket.checkValidCode(mobileNo, serial,
				vCode);
		// 异步
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(httpClientRegisterPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket t, AbsException e) {
						DebugTool.info(tag, "VerifyVCode == onFail == " + e.msg);
						// dismissLoading is guarded against IllegalArgumentException, and the call
						// in finally makes sure the failure dialog still appears if dismissing
						// throws.
						try {
							LoadingDialog.getInstance().dismissLoading();
						} catch (IllegalArgumentException ex) {
							DebugTool.error(GetMobileVCodeFrame.this.getClass().getSimpleName(), ex);
						} finally {
							returnCommitVCodeFailed(e);
						}
					}

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket t) {
						LoadingDialog.getInstance().dismissLoading();
						JSONObject jsonObject = t.mJsonObject;
						// Only a true success flag reaches returnCheckVCodeOk. A null body or a
						// false flag shows the failure dialog.
						if (jsonObject != null) {
							boolean success = jsonObject.optBoolean("success");
							if (success) {
								returnCheckVCodeOk();
							} else {
								returnCommitVCodeFailed(null);
							}
						} else {
							returnCommitVCodeFailed(null);
						}
					}
				});
	}

	/**
	 * Success here needs three things: a true flag, parseable data, and a non-empty oauth_token.
	 * Any miss goes to returnCommitVCodeFailed(null).
	 */
	private void commitVCodeToVerify(String serial, String activationId, String vCode) {
		HttpClientKDJsonPostPacket httpClientRegisterPacket = AccountBusinessPacket.phoneRegisterVaildateCode(vCode,
				serial, activationId);
		// 异步
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(httpClientRegisterPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket t, AbsException e) {
						DebugTool.info(tag, "VerifyVCode == onFail == " + e.msg);
						try {
							LoadingDialog.getInstance().dismissLoading();
						} catch (IllegalArgumentException ex) {
							DebugTool.error(GetMobileVCodeFrame.this.getClass().getSimpleName(), ex);
						} finally {
							returnCommitVCodeFailed(e);
						}
					}

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket t) {
						JSONObject jsonObject = t.mJsonObject;
						// the response carries OAuth credentials, so only the result flag is logged
						DebugTool.info(tag, "VerifyVCode == " + jsonObject.optBoolean("success"));
						TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_VERIFYCODE_NEXT);
						RegisterFlow registerFlow = new RegisterFlow(jsonObject);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						// The same guard as in onFail: the branch on the result runs in finally,
						// so a failed dismiss cannot skip it.
						try {
							LoadingDialog.getInstance().dismissLoading();
						} catch (IllegalArgumentException ex) {
							DebugTool.error(GetMobileVCodeFrame.this.getClass().getSimpleName(), ex);
						} finally {
							if (registerFlow.success) {
								try {
									JSONObject returnJson = new JSONObject(registerFlow.data);
									String serial = returnJson.optString("serial");
									String token = returnJson.optString("token");
									String oauth_token_secret = returnJson.optString("oauth_token_secret");
									String oauth_token = returnJson.optString("oauth_token");
									if (StringUtils.hasText(oauth_token)) {
										returnCommitVCodeOK(serial, token, oauth_token, oauth_token_secret);
										TrackUtil.traceEvent(context, TrackUtil.REGISTERMODULE_PHONEREGISTER_SUCCESS);
									} else {
										returnCommitVCodeFailed(null);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									returnCommitVCodeFailed(null);
								}
							} else {
								returnCommitVCodeFailed(null);
							}
						}
					}
				});
	}

	protected void returnGetFindPwdVCodeOK(String serial) {
		DebugTool.info(tag, "returnGetVCode");
	}

	protected void returnCheckVCodeOk() {
		DebugTool.info(tag, "returnCheckVCodeOk");
	}

	/**
	 * Unlike sign-up, recovery does not check regStatus. Success means a non-empty serial in the
	 * parsed data. Any failure here reaches the recovery version of returnGetVCodeFailed, which
	 * says the number is not registered.
	 */
	private void startGetFindPwdVCode(final String mobileNo) {
		HttpClientKDJsonPostPacket httpClientFindPwdPacket = AccountBusinessPacket.phoneFindPwdV5(mobileNo);
		// 异步
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(httpClientFindPwdPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket t, AbsException e) {
						DebugTool.info(tag, "GetFindPwdVCode == onFail == " + e.msg);
						LoadingDialog.getInstance().dismissLoading();
						returnGetVCodeFailed(e, true);
					}

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket t) {
						JSONObject jsonObject = t.mJsonObject;
						DebugTool.info(tag, "GetFindPwdVCode == " + jsonObject.toString());
						RegisterFlow registerFlow = new RegisterFlow(jsonObject);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						LoadingDialog.getInstance().dismissLoading();
						if (registerFlow.success) {
							try {
								JSONObject returnJson = new JSONObject(registerFlow.data);
								String serial = returnJson.optString("serial");
								if (StringUtils.hasText(serial)) {
									returnGetFindPwdVCodeOK(serial);
									TrackUtil.traceEvent(context, TrackUtil.LOGINMODULE_FORGETPWD,
											TrackUtil.KD_EVENT_LABEL_CONFIRM_PHONE_NUMBER);
								} else {
									returnGetVCodeFailed(null, true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								returnGetVCodeFailed(null, true);
							}
						} else {
							returnGetVCodeFailed(null, true);
						}
					}
				});
	}

	/**
	 * mobileNo is final so the callback can pass it on to returnCommitFindPwdVCodeOK. Here
	 * dismissLoading is called without the IllegalArgumentException guard used on the sign-up
	 * paths.
	 */
	private void commitFindPwdVCodeToVerify(final String mobileNo, String serial, String vCode) {
		HttpClientKDJsonPostPacket httpClientFindPwdPacket = AccountBusinessPacket.phoneFindPwdVaildateCode(vCode,
				serial);
		// 异步
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(httpClientFindPwdPacket, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket t, AbsException e) {
						DebugTool.info(tag, "VerifyVCode == onFail == " + e.msg);
						LoadingDialog.getInstance().dismissLoading();
						returnCommitVCodeFailed(e);
					}

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket t) {
						JSONObject jsonObject = t.mJsonObject;
						// the response carries OAuth credentials, so only the result flag is logged
						DebugTool.info(tag, "VerifyVCode == " + jsonObject.optBoolean("success"));
						RegisterFlow registerFlow = new RegisterFlow(jsonObject);
						DebugTool.info(tag, "registerFlow == " + registerFlow.toString());
						LoadingDialog.getInstance().dismissLoading();
						if (registerFlow.success) {
							try {
								JSONObject returnJson = new JSONObject(registerFlow.data);
								String serial = returnJson.optString("serial");
								String token = returnJson.optString("token");
								String oauth_token_secret = returnJson.optString("oauth_token_secret");
								String oauth_token = returnJson.optString("oauth_token");
								// The same token rule as sign-up: an empty oauth_token is treated
								// as a failed check even when the flag is true.
								if (StringUtils.hasText(oauth_token)) {
									returnCommitFindPwdVCodeOK(mobileNo, serial, token, oauth_token,
											oauth_token_secret);
								} else {
									returnCommitVCodeFailed(null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								returnCommitVCodeFailed(null);
							}
						} else {
							returnCommitVCodeFailed(null);
						}
					}
				});
	}

	/**
	 * Stores the token pair the same way as returnCommitVCodeOK, but then opens PasswordActivity
	 * for a result with MY_REQUEST_CODE. The bundle carries Serial, Token, MobileNo and FromType
	 * 1, so that screen knows it was opened from recovery.
	 */
	protected void returnCommitFindPwdVCodeOK(String mobileNo, String serial, String token, String oauth_token,
			String oauth_token_secret) {
		HttpManager.getInstance().setAuthConsumer(new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET));
		HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(oauth_token, oauth_token_secret);
		UserPrefs.setTokenAndSecret(oauth_token, oauth_token_secret);
		Bundle bundle = new Bundle();
		bundle.putString("Serial", serial);
		bundle.putString("Token", token);
		bundle.putString("MobileNo", mobileNo);
		bundle.putInt("FromType", 1);
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) context, PasswordActivity.class, bundle, MY_REQUEST_CODE);
	}
}
