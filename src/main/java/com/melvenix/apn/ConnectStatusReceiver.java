/*
 * Dispatches connection-status broadcasts to callbacks. Each of the four connection actions in
 * Constants maps to one listener interface, and onReceive compares the intent action and calls the
 * matching listener. The two constructors set disjoint fields, so an instance serves either as the
 * status-request listener or as the connecting/connected/unconnected listener, and the fields the
 * chosen constructor leaves unset stay null.
 */
package com.melvenix.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 获取服务连通状态,并通知主服务圈对应状态文字
 * 在正在连接apn、apn已连接、连接
 *
 */
public class ConnectStatusReceiver extends BroadcastReceiver {

    private OnConnecting mOnConnecting;
    private OnConnected mOnConnected;
    private OnUnconnected mOnUnconnected;

    private GetStatus mGetStatus;

    /**
     * 发送广播告知或取连接状态
     *
     * @param mGetStatus
     */
    public ConnectStatusReceiver(GetStatus mGetStatus) {
        this.mGetStatus = mGetStatus;
    }

    /**
     * 接收连接状态广播进行回调
     *
     * @param mOnConnecting
     * @param mOnConnected
     * @param mOnUnconnected
     */
    public ConnectStatusReceiver(OnConnecting mOnConnecting, OnConnected mOnConnected, OnUnconnected mOnUnconnected) {
        Log.d("ConnectStatusReceiver", "init");
        this.mOnConnecting = mOnConnecting;
        this.mOnConnected = mOnConnected;
        this.mOnUnconnected = mOnUnconnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("ConnectStatusReceiver", "action:" + action);
        // Any exception from a callback, including a call on a listener this instance was not
        // given, is caught and printed, so it does not propagate out of onReceive; unmatched
        // actions do nothing.
        try {
            if (Constants.ACTION_CONNECTING.equals(action)) {
                mOnConnecting.doInConnecting();
            } else if (Constants.ACTION_CONNECTED.equals(action)) {
                mOnConnected.doInConnected();
            } else if (Constants.ACTION_UNCONNECTED.equals(action)) {
                mOnUnconnected.doInUnconnected();
            } else if (Constants.ACTION_GET_CONNECT_STATUS.equals(action)) {
                mGetStatus.doGetStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取当前连接状态通知
    public interface GetStatus {
        void doGetStatus();
    }

    public interface OnConnecting {
        void doInConnecting();
    }

    public interface OnConnected {
        void doInConnected();
    }

    public interface OnUnconnected {
        void doInUnconnected();
    }
}
