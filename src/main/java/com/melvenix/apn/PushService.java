/*
 * Contract for the push service, giving access to its context, preferences, executor and
 * XmppManager, plus two helpers that work through those accessors. TaskSubmitter runs tasks on the
 * service's executor, and TaskTracker keeps a shared count of tasks.
 */
package com.melvenix.apn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface PushService {

	public class TaskSubmitter {

		final PushService notificationService;

		public TaskSubmitter(PushService notificationService) {
			this.notificationService = notificationService;
		}

		@SuppressWarnings("unchecked")
		public Future submit(Runnable task) {
			Future result = null;
			if (!notificationService.getExecutorService().isTerminated()
					&& !notificationService.getExecutorService().isShutdown()
					&& task != null) {
				result = notificationService.getExecutorService().submit(task);
			}
			return result;
		}
	}

	public class TaskTracker {

		final PushService notificationService;

		public int count;

		public TaskTracker(PushService notificationService) {
			this.notificationService = notificationService;
			this.count = 0;
		}

		public void reset() {
			this.count = 0;
		}

		public void increase() {
			// Locks and updates the tracker the service returns, not necessarily this instance, so
			// every tracker of one service changes the same count.
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count++;
			}
		}

		public void decrease() {
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count--;
			}
		}

	}



	public abstract Context getContext();

	public abstract SharedPreferences getSharedPreferences();

	public abstract TaskSubmitter getTaskSubmitter();

	public abstract TaskTracker getTaskTracker();

	public abstract ExecutorService getExecutorService();

	public abstract XmppManager getXmppManager();

	void connect();

	void disconnect();
}
