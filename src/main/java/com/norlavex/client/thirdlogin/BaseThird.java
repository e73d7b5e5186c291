/*
 * Base type for third-party sign-in and sharing. register sets up all three providers, but only
 * the WeChat step does anything: it creates the static iwxapi handle. WeChatAPI calls that handle,
 * so register has to run before a login or share.
 */
package com.norlavex.client.thirdlogin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class BaseThird {


	/**
	 * Static, so every subclass and instance shares the one handle created by regToWeChat.
	 */
	public static IWXAPI iwxapi;
	
	public abstract void login();
	
	public void register(Context context) {
		regToWeChat(context);
		regToWeibo(context);
		regToQQ(context);
	}

	private void regToWeChat(Context context) {
		iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void regToWeibo(Context context) {
	}

	private void regToQQ(Context context) {
	}

	/**
	 * ThirdPartManager stores and checks the provider code here; 0 marks WeChat.
	 */
	private int thirdPartType;

	public int getThirdPartType() {
		return thirdPartType;
	}

	public void setThirdPartType(int thirdPartType) {
		this.thirdPartType = thirdPartType;
	}

}
