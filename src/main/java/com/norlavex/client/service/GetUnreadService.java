package com.norlavex.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norlavex.client.media.UnreadRefreshUtil;

/**
 * While running, refreshes the unread counters every REFRESH_INTERVAL.
 */
public class GetUnreadService extends Service {

    private static final long REFRESH_INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler();

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            UnreadRefreshUtil.refreshUnread();
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public static void startService(Context context) {
        context.startService(new Intent(context, GetUnreadService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, GetUnreadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the wait instead of adding a second loop
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRefresh);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
