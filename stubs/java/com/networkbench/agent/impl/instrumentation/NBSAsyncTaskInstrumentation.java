// Stand-in for the networkbench APM agent SDK (not served by any registry): hands on to AsyncTask.
package com.networkbench.agent.impl.instrumentation;

import java.util.concurrent.Executor;

import android.os.AsyncTask;

public class NBSAsyncTaskInstrumentation {

    @SuppressWarnings("unchecked")
    public static AsyncTask execute(AsyncTask task, Object... params) {
        return task.execute(params);
    }

    @SuppressWarnings("unchecked")
    public static AsyncTask executeOnExecutor(AsyncTask task, Executor executor, Object... params) {
        return task.executeOnExecutor(executor, params);
    }
}
