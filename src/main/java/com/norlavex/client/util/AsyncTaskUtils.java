package com.norlavex.client.util;

import android.os.AsyncTask;

public class AsyncTaskUtils {

	/**
	 * Runs the task on the shared thread pool, so tasks run side by side instead of one after
	 * another on the serial executor.
	 */
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
