/*
 * Static factory, not instantiable, that builds a new BaiduLocationManager on each call and
 * returns it typed as LocationManager.
 */
package com.norlavex.client.location;

import android.content.Context;

public class LocationManagerFactory {
	
	private LocationManagerFactory() {}
	
	/**
	 * 获取定位管理类，这里返回的是LocationManager的引用
	 * @param context
	 * @return
	 */
	public static LocationManager getLoactionManager(Context context) {
		return new BaiduLocationManager(context);
	}
}
