/*
 * Adapts the untyped base callback to a packet type T. Each packet is cast and forwarded to
 * onSuccess or onFail. Failures with status code 888 are handled here instead, by closing the
 * shared loading dialog and showing a long toast.
 */
package com.norlavex.client.network;

import android.widget.Toast;

import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;

public abstract class GJHttpCallBack<T extends GJHttpBasePacket> extends GJBaseHttpCallBack {

	@SuppressWarnings("unchecked")
	public void onBaseSuccess(int id, GJHttpBasePacket packet) {
		// Unchecked cast: a packet that is not a T is only caught where the subclass uses it as T.
		onSuccess(id, (T) packet);
	}

	@SuppressWarnings("unchecked")
	public void onBaseFail(int id, GJHttpBasePacket packet, AbsException exception) {
		// 服务器端长时间未响应：关闭加载框并提示，不再回调onFail
		if (exception.getStatusCode() == 888) {
			LoadingDialog.getInstance().dismissLoading();
			// The caller's own failure handling never runs for this code.
			ToastUtils.showMessage(com.norlavex.client.R.string.request_more_time_tip, Toast.LENGTH_LONG);
		} else {
			onFail(id, (T) packet, exception);
		}
	}

	public abstract void onSuccess(int id, T packet);

	public abstract void onFail(int id, T packet, AbsException exception);
}
