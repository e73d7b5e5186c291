package com.norlavex.client.localTask;

import android.content.Context;

import com.norlavex.client.network.exception.AbsException;

/**
 * A local job for GJTaskManager: doTask runs on a worker thread, then onSuccess or onFail runs on
 * the main thread. The data given to the constructor is handed to all three.
 */
public abstract class GJBaseTaskPacket<T> {

    private T mData;

    public GJBaseTaskPacket(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public abstract void doTask(T data, Context context) throws AbsException;

    public abstract void onSuccess(int taskId, T data);

    public abstract void onFail(int taskId, T data, AbsException exception);
}
