/*
 * Signs in and shares through the WeChat SDK, using the iwxapi handle that BaseThird.register
 * creates. login sends an auth request to the WeChat app. sendAccessTokenRequest and
 * sendUserInfoRequest then call the WeChat web service through sendGetRequest, which runs on a
 * background thread and reports to a callback on the main thread. The JSON replies are parsed by
 * TokenReturn and UserInfoReturn. shareMessageToWeChat turns a ShareMessage into a text, image or
 * web-page request, with a thumbnail where one can be had.
 */
package com.norlavex.client.thirdlogin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.thirdlogin.http.HttpCallBack;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAPI extends BaseThird {

	private static WeChatAPI mWeChatInstance = null;
	/**
	 * Image thumbnails are scaled to 150 by 150 pixels.
	 */
	private final int THUMB_SIZE = 150;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	private static String SNS_URL = "https://api.weixin.qq.com/sns/";

	/**
	 * Lazy, unsynchronised singleton; the private constructor keeps all callers on this one
	 * instance.
	 */
	public static WeChatAPI getInstance() {
		if (mWeChatInstance == null) {
			mWeChatInstance = new WeChatAPI();
		}
		return mWeChatInstance;
	}

	private WeChatAPI() {
	}

	/**
	 * Points the sign-in calls at another WeChat service address (tests).
	 */
	public static void setSnsUrl(String url) {
		SNS_URL = url;
	}

	@Override
	public void login() {
		sendAuthRequest();
	}

	public void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope; WeChat returns the state value with the auth response so
		// the reply can be matched to this request.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_kd_login";
		iwxapi.sendReq(req);
	}

	/**
	 * Trades the auth code for an access token; the answer is parsed by TokenReturn.
	 */
	public void sendAccessTokenRequest(String code, HttpCallBack<String> callBack) {
		// The code must come from the auth response; the reply holds the access token and the
		// openid that sendUserInfoRequest needs.
		sendGetRequest(SNS_URL + "oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
				+ "&code=" + code + "&grant_type=authorization_code", callBack);
	}

	/**
	 * Fetches the user's profile; the answer is parsed by UserInfoReturn.
	 */
	public void sendUserInfoRequest(String accessToken, String openId, HttpCallBack<String> callBack) {
		sendGetRequest(SNS_URL + "userinfo?access_token=" + accessToken + "&openid=" + openId, callBack);
	}

	// GETs the url on a background thread and hands the body, or the error, to callBack on the
	// main thread. WeChat answers its errors with an "errcode" in the body.
	private void sendGetRequest(String url, final HttpCallBack<String> callBack) {
		// onStart runs on the caller's thread, before the background work begins.
		callBack.onStart();
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<String, Void, String>() {
			private Throwable error;
			private int errorNo;
			private String strMsg;

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
					try {
						// errorNo holds the HTTP status here, or WeChat's errcode later; it stays
						// 0 if opening the connection or reading the status throws.
						errorNo = conn.getResponseCode();
						if (errorNo != HttpURLConnection.HTTP_OK) {
							strMsg = conn.getResponseMessage();
							error = new Exception(strMsg);
							return null;
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						// The body is decoded as UTF-8.
						String body = out.toString("UTF-8");
						JSONObject json = NBSJSONObjectInstrumentation.init(body);
						// A 200 reply can still be an error: any body with "errcode" is reported
						// as a failure, with errmsg as its message.
						if (json.has("errcode")) {
							errorNo = json.optInt("errcode");
							strMsg = json.optString("errmsg");
							error = new Exception(strMsg);
							return null;
						}
						return body;
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// Network, IO and JSON errors all end as failures carrying the exception.
					error = e;
					strMsg = e.getMessage();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				// This runs on the main thread, and exactly one of the two callbacks is called.
				if (error != null) {
					callBack.onFailure(error, errorNo, strMsg);
				} else {
					callBack.onSuccess(body);
				}
			}
		}, url);
	}

	public void shareMessageToWeChat(final ShareMessage shareMessage) {
		if (shareMessage != null) {
			WXMediaMessage msg = new WXMediaMessage();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A type other than the three constants leaves the message empty, but the request is
			// still sent.
			switch (shareMessage.shareType) {
			case ShareMessage.SHARE_TYPE_TEXT:
				WXTextObject textObj = new WXTextObject();
				textObj.text = ShareMessage.getContentWithUrl(shareMessage);
				msg.mediaObject = textObj;
				msg.description = ShareMessage.getContentWithUrl(shareMessage);
				req.transaction = buildTransaction("text");
				break;

			case ShareMessage.SHARE_TYPE_IMAGE:
				// A local file path comes first, and thumbData is used only when there is no path;
				// with neither, no media object is set.
				String path = shareMessage.sharePhotoUrl;
				if (path != null) {
					File file = new File(path);
					if (!file.exists()) {
						ToastUtils.showMessage(AndroidUtils.appCtx(), "图片不存在");
						return;
					}

					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(path);
					msg.mediaObject = imgObj;
					Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(path);
					if (bmp != null && !bmp.isRecycled()) {
						// The full image is recycled once it has been scaled; the thumbnail is
						// recycled by bmpToByteArray after it is encoded.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						msg.thumbData = bmpToByteArray(thumbBmp, true);
					}
				} else if (shareMessage.thumbData != null && shareMessage.thumbData.length > 0) {
					msg.thumbData = shareMessage.thumbData;
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageData = shareMessage.thumbData;
					msg.mediaObject = imgObj;
				}
				req.transaction = buildTransaction("img");
				break;

			case ShareMessage.SHARE_TYPE_MEDIA:
				WXWebpageObject webObj = new WXWebpageObject();
				webObj.webpageUrl = shareMessage.shareUrl;
				msg.mediaObject = webObj;
				msg.title = shareMessage.shareTitle;
				msg.description = shareMessage.shareContent;
				// Thumbnail order: the thumbData bytes, then a cached bitmap for shareIconUrl,
				// then the bundled icon; with no bytes and no icon url, no thumbnail is set.
				if (shareMessage.thumbData != null && shareMessage.thumbData.length > 0) {
					msg.thumbData = shareMessage.thumbData;
				} else {
					if (shareMessage.shareIconUrl != null) {
						Bitmap bitmap = ImageLoaderUtils.findBitmapByUri(shareMessage.shareIconUrl);
						if (bitmap != null && !bitmap.isRecycled()) {
							msg.setThumbImage(bitmap);
						} else {
							Resources r = MelvenixApplication.getContext().getResources();
							bitmap = NBSBitmapFactoryInstrumentation.decodeResource(r, R.drawable.app_pic_wechat_share_icon);
							if (bitmap != null && !bitmap.isRecycled()) {
								msg.setThumbImage(bitmap);
								// Only this decoded copy is recycled; a cached icon may still be shown.
								bitmap.recycle();
							}
						}
					}
				}
				req.transaction = buildTransaction("web");
				break;

			}

			req.message = msg;
			// The scene is the share scope, e.g. 1 sends the message to the friends timeline.
			req.scene = shareMessage.shareScope;
			iwxapi.sendReq(req);
		}

	}

	/**
	 * It returns null for a null or recycled bitmap; otherwise the PNG bytes, and the bitmap is
	 * recycled after it is compressed when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		byte[] thumbData = null;
		if (bmp != null && !bmp.isRecycled()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			if (needRecycle) {
				bmp.recycle();
			}
			thumbData = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return thumbData;
	}

	public static String buildTransaction(final String type) {
		// The type tag is followed by the current milliseconds, e.g. "img" plus the time, so
		// repeated shares get different transaction ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static UserInfoReturn userInfoReturn;

	/**
	 * Fields for keys missing from the JSON become "" or 0 through optString and optInt; if the
	 * JSON can't be parsed, the error is printed and every field keeps its default.
	 */
	public static class UserInfoReturn implements Serializable {

		public String openId;
		public String unionId;
		public String nickname;
		public String country;
		public String headImgUrl;
		public String province;
		public String city;
		public int sex;

		public UserInfoReturn() {
		}

		public UserInfoReturn(String jsonString) {
			contruct(jsonString);
		}

		public void contruct(String jsonString) {
			JSONObject jsonObject = null;
			try {
				jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				openId = jsonObject.optString("openid");
				nickname = jsonObject.optString("nickname");
				province = jsonObject.optString("province");
				city = jsonObject.optString("city");
				country = jsonObject.optString("country");
				headImgUrl = jsonObject.optString("headimgurl");
				unionId = jsonObject.optString("unionid");
				sex = jsonObject.optInt("sex");
			}
		}

	}

	/**
	 * 获得微信access_token返回值
	 */
	public static class TokenReturn {

		public long expiresIn;
		public String openId;
		public String scope;
		public String accessToken;
		public String refreshToken;

		public TokenReturn(String jsonString) {
			contruct(jsonString);
		}

		public void contruct(String jsonString) {
			JSONObject jsonObject = null;
			try {
				jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				accessToken = jsonObject.optString("access_token");
				refreshToken = jsonObject.optString("refresh_token");
				openId = jsonObject.optString("openid");
				scope = jsonObject.optString("scope");
				expiresIn = jsonObject.optLong("expires_in");
			}
		}

	}
}
