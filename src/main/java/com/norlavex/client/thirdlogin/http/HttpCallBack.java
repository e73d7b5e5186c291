package com.norlavex.client.thirdlogin.http;

/**
 * Callback of a third-party login request: onStart before it is sent, then onSuccess with the
 * reply or onFailure.
 */
public abstract class HttpCallBack<T> {

    public abstract void onStart();

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
