/*
 * Callback that receives either a KDLocation fix or a failure id with a message.
 */
package com.norlavex.client.location;

/**
 * 接受定位回调的接口
 */
public interface LocationCallback {
	public void locationSuccess(KDLocation location);
	public void locationFail(int locationId, String msg);
}
