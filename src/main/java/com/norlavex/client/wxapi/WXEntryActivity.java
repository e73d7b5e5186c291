/*
 * Receives WeChat SDK callbacks for share and login requests and runs the login chain that follows
 * a granted authorization. A share response records a tracking event and shows a toast on success,
 * then closes the activity. A login response with a code starts a chain of asynchronous requests
 * in which each success triggers the next: WeChat access token, WeChat user info, an OAuth request
 * token from the app server, the server's WeChat login exchange, and finally credential
 * verification. A failure at any step hides the progress dialog and finishes, while full success
 * also closes the login screen.
 */
package com.norlavex.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpClientPacket;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientOauthPacket;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.HttpClientWeChatOauthPacket;
import com.norlavex.client.thirdlogin.BaseThird;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.thirdlogin.http.HttpCallBack;
import com.norlavex.client.ui.activity.XauthLoginActivity;
import com.norlavex.client.util.MaterialProgress;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// 分享到微信朋友圈 当前支持微信版本
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// WeChat auth code of the current login, sent to the server by getTokenByWeChat.
	private String mOAuthCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_start);
		// Responses arrive in the intent that launches this activity; handleIntent routes them to
		// onReq or onResp.
		BaseThird.iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the intent keeps getIntent consistent when the running activity is relaunched
		// with a new response.
		setIntent(intent);
		BaseThird.iwxapi.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp sendMessage = (SendMessageToWX.Resp) baseResp;
			// Only a successful share is tracked and announced; a cancel or an error closes the
			// activity without a message.
			switch (sendMessage.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				TrackUtil.traceEvent(WXEntryActivity.this,
						TrackUtil.INVITEMODULE_INVITE,
						TrackUtil.KD_EVENT_LABEL_WEIXIN_INVITE_OK);
				ToastUtils.showMessage(getApplicationContext(), "分享成功");
				break;
			default:
				break;
			}
			finish();
		} else if (baseResp instanceof SendAuth.Resp) {
			SendAuth.Resp sendAuth = (SendAuth.Resp) baseResp;
			// Any result other than OK, such as a user refusal, just closes the activity.
			switch (sendAuth.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 获取token
				mOAuthCode = sendAuth.code;
				((WeChatAPI) ThirdPartManager
						.getInstance(0))
						.sendAccessTokenRequest(sendAuth.code,
								new HttpCallBack<String>() {

									@Override
									public void onStart() {
										// The progress dialog opened here stays up across the
										// whole chain and is hidden by whichever step ends it.
										MaterialProgress.show(WXEntryActivity.this, "登录中...");
									}

									@Override
									public void onSuccess(String t) {
										getAccessTokenSuccess(t);
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										ToastUtils.showMessage(
												WXEntryActivity.this, strMsg);
										MaterialProgress.unshow();
										finish();
									}
								});
				break;
			default:
				finish();

				break;

			}
		}
	}

	private void getAccessTokenSuccess(String s) {
		// Parses the access-token reply; its accessToken and openId feed the user-info request.
		final WeChatAPI.TokenReturn mAccessTokenRet = new WeChatAPI.TokenReturn(s);
		if (null != mAccessTokenRet) {
			// 获取用户信息
			((WeChatAPI) ThirdPartManager
					.getInstance(0))
					.sendUserInfoRequest(mAccessTokenRet.accessToken,
							mAccessTokenRet.openId, new HttpCallBack<String>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(String t) {
									getUserInfoSuccess(t);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									ToastUtils.showMessage(
											WXEntryActivity.this, strMsg);
									MaterialProgress.unshow();
									finish();
								}
							});
		}
	}

	private void getUserInfoSuccess(String s) {
		final WeChatAPI.UserInfoReturn userInfoReturn = new WeChatAPI.UserInfoReturn(s);
		// Kept in a static field of WeChatAPI so it outlives this activity.
		WeChatAPI.userInfoReturn = userInfoReturn;
		// A fresh consumer built from the app's key and secret replaces any earlier one and holds
		// no token until the reply below arrives.
		HttpManager.getInstance().setAuthConsumer(
				new CommonsHttpOAuthConsumer(
						MelvenixConfiguration.CONSUMER_KEY,
						MelvenixConfiguration.CONSUMER_SECRET));
		HttpClientPacket packet = new HttpClientOauthPacket();
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet,
						getApplicationContext(),
						new GJHttpCallBack<HttpClientOauthPacket>() {
							// 请求成功后获取token
							@Override
							public void onSuccess(int Id,
									HttpClientOauthPacket packet) {
								// The request token from the reply is stored on the shared
								// consumer before the WeChat login exchange is sent.
								HttpManager
										.getInstance()
										.getAuthConsumer()
										.setTokenWithSecret(
												packet.mOauthToken,
												packet.mTokenSecret);
								getTokenByWeChat(userInfoReturn);
							}

							@Override
							public void onFail(int Id,
									HttpClientOauthPacket packet,
									AbsException exception) {
								onFailProcess(exception);
								MaterialProgress.unshow();
								finish();
							}
						});

	}

	private void getTokenByWeChat(final WeChatAPI.UserInfoReturn userInfoReturn) {
		// The exchange sends the saved WeChat code, not the access token from the earlier steps.
		HttpClientPacket packet = new HttpClientWeChatOauthPacket(this, mOAuthCode);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet,
						this,
						new GJHttpCallBack<HttpClientWeChatOauthPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientWeChatOauthPacket packet) {
								// The returned token and secret replace the request token on the
								// consumer and are also saved in UserPrefs.
								HttpManager
										.getInstance()
										.getAuthConsumer()
										.setTokenWithSecret(
												packet.mOauthToken,
												packet.mTokenSecret);
								UserPrefs.setTokenAndSecret(packet.mOauthToken,
										packet.mTokenSecret);
								
								ToastUtils.showMessage(
										WXEntryActivity.this,
										"chenggong");
								verifyCredentialsPacket();
							}

							@Override
							public void onFail(int Id,
									HttpClientWeChatOauthPacket packet,
									AbsException exception) {
								ToastUtils.showMessage(
										WXEntryActivity.this,
										"shibai");
								MaterialProgress.unshow();
								finish();
							}
						});
	}

	private void verifyCredentialsPacket() {
		// Verification is handed to RegisterFlowUtil; the listener decides how this activity and
		// the login screen close.
		RegisterFlowUtil.getInstance().verifyCredentialsPacket(this,
				new RegisterFlowUtil.RegisterFlowListener() {
					@Override
					public boolean isKdDoThirdLogin() {
						return false;
					}

					@Override
					public void onSuccess(User user) {
						TrackUtil.traceEvent(WXEntryActivity.this,
								TrackUtil.LOGIN_SUCCESS, "微信");
						MaterialProgress.unshow();
						finish();
						// Runs after this activity's finish; it marks the token as verified on the
						// still-open login screen and closes it.
						finishLoginActivity();
					}

					@Override
					public void onFailed(HttpClientVerifyCredentialsPacket packet,
							AbsException exception) {
						onFailProcess(exception);
						MaterialProgress.unshow();
						finish();
					}
				}, false, RegisterFlowUtil.LoginType.WECHAT);

	}

	private void onFailProcess(AbsException exception) {
		TrackUtil
				.traceEvent(this, TrackUtil.LOGIN_FAILED, "微信");
		// A cancelled request still records the failure but shows no message.
		if (exception.getStatusCode() != GJHttpEngine.HTTP_CANCEL) {
			ToastUtils.showMessage(this, exception.msg);
		}
	}

	private void finishLoginActivity() {
		// The login screen is reached through a static reference; when it is null there is nothing
		// to close.
		if (XauthLoginActivity.mXauthLoginActivity != null) {
			XauthLoginActivity.mXauthLoginActivity.setVerifyTokenSuccess(true);
			XauthLoginActivity.mXauthLoginActivity.finish();
		}
	}
}
