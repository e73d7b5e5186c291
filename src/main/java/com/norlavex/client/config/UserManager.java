/*
 * Logs the user out in several steps. It clears stored preferences and stops the unread and
 * incoming services. It drops the HTTP auth consumer and network domain, resets RuntimeConfig,
 * wipes every database table and empties the NetworkCircle cache.
 */
package com.norlavex.client.config;

import android.content.Context;

import com.norlavex.client.dao.MelvenixDbBuilder;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.service.GetUnreadService;
import com.norlavex.client.service.IncomingService;

public class UserManager {

	/**
	 * 退出用户登录，清理数据
	 */
	public static void logoutUser(Context context) {

		UserPrefs.clear();
		GetUnreadService.stopService(context);
		IncomingService.stopService(context);
		HttpManager.getInstance().setAuthConsumer(null);
		HttpManager.getInstance().setNetWork("");
		RuntimeConfig.reset();
		MelvenixDbBuilder.clearAllTable();
		NetworkCircle.CACHE.clear();
	}

}
