/*
 * Abstract contract for a push-service client with four operations, register, unregister, pause
 * and resume, each acting through the given Android Context.
 */
package com.norlavex.client.push;

import android.content.Context;

public abstract class BasePushClient {

    /**
     * 注册推送消息
     */
    public abstract void registerPush(Context context);
    /**
     * 反注册推送消息接口
     */
    public abstract void unregisterPush(Context context);

    /**
     * 暂停接收推送消息
     * 暂停后将不再接收到推送的消息通知和透传。
     */
    public abstract void pausePush(Context context);
    /**
     * 开放接收推送消息
     */
    public abstract void resumePush(Context context);

}
