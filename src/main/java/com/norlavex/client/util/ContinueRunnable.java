package com.norlavex.client.util;

import android.os.AsyncTask;

/**
 * A task without arguments or result: doInBackground() runs off the main thread, then
 * onPostExecute() on it. Run it with AsyncTaskUtils.executeAsyncTask.
 */
public abstract class ContinueRunnable extends AsyncTask<Void, Void, Void> {

	protected abstract void doInBackground();

	public abstract void onPostExecute();

	@Override
	protected final Void doInBackground(Void... params) {
		doInBackground();
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		onPostExecute();
	}
}
