/*
 * Hands out the one shared provider and registers it. Only type 0 is handled: it gives the
 * WeChatAPI singleton and marks it with type 0. Any other type returns whatever instance is
 * cached, which can be null.
 */
package com.norlavex.client.thirdlogin;

import android.content.Context;

public class ThirdPartManager {

	private static BaseThird instance = null;

	/**
	 * Start Third Login Or Share
	 */
	public static BaseThird getInstance(int type) {
		switch (type) {
		case 0:
			if (instance == null || instance.getThirdPartType() != 0) {
				instance = WeChatAPI.getInstance();
				instance.setThirdPartType(0);
			}
			break;
		}
		return instance;
	}

	public static void register(Context context, int type) {
		// An existing instance is kept whatever type is asked for.
		if (instance == null) {
			instance = getInstance(type);
		}
		if (instance != null) {
			instance.register(context);
		}
	}

}
