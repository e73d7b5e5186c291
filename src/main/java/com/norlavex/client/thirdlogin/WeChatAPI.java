package com.norlavex.client.thirdlogin;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.AndroidUtils;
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
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAPI extends BaseThird {

	private static WeChatAPI mWeChatInstance = null;
	private final int THUMB_SIZE = 150;

	public static WeChatAPI getInstance() {
		if (mWeChatInstance == null) {
			mWeChatInstance = new WeChatAPI();
		}
		return mWeChatInstance;
	}

	private WeChatAPI() {
	}

	@Override
	public void login() {
		sendAuthRequest();
	}

	public void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_kd_login";
		iwxapi.sendReq(req);
	}

	public void shareMessageToWeChat(final ShareMessage shareMessage) {
		if (shareMessage != null) {
			WXMediaMessage msg = new WXMediaMessage();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			switch (shareMessage.shareType) {
			case ShareMessage.SHARE_TYPE_TEXT:
				WXTextObject textObj = new WXTextObject();
				textObj.text = ShareMessage.getContentWithUrl(shareMessage);
				msg.mediaObject = textObj;
				msg.description = ShareMessage.getContentWithUrl(shareMessage);
				req.transaction = buildTransaction("text");
				break;

			case ShareMessage.SHARE_TYPE_IMAGE:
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
							}
						}
						bitmap.recycle();
					}
				}
				req.transaction = buildTransaction("web");
				break;

			}

			req.message = msg;
			req.scene = shareMessage.shareScope;
			iwxapi.sendReq(req);
		}

	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		byte[] thumbData = null;
		if (bmp != null && !bmp.isRecycled()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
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
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static UserInfoReturn userInfoReturn;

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
