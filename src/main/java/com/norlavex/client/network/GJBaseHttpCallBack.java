/*
 * Untyped callback the engine calls with a request id and packet on success, plus an exception on
 * failure.
 */
package com.norlavex.client.network;

import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;

public abstract class GJBaseHttpCallBack {

	public abstract void onBaseSuccess(int id, GJHttpBasePacket packet);

	public abstract void onBaseFail(int id, GJHttpBasePacket packet, AbsException exception);
}
