package com.norlavex.client.localTask;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavex.client.network.exception.AbsException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs task packets on its own thread pool: a pool of n threads for the concurrent manager, one
 * thread (in submission order) for the serial one. Results come back on the main thread.
 */
public class GJTaskManager {

    private static AtomicInteger mTaskId = new AtomicInteger();

    private final ExecutorService mExecutorService;

    private GJTaskManager(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    public static GJTaskManager getConcurrentTaskManager(int maxConcurrentNums) {
        return new GJTaskManager(Executors.newFixedThreadPool(maxConcurrentNums));
    }

    public static GJTaskManager getSerialTaskManager() {
        return new GJTaskManager(Executors.newFixedThreadPool(1));
    }

    /**
     * Queues the packet and returns its task id.
     */
    public <T> int putHttpEngine(final GJBaseTaskPacket<T> packet, final Context context) {
        final int taskId = mTaskId.getAndIncrement();
        new AsyncTask<Void, Void, AbsException>() {

            @Override
            protected AbsException doInBackground(Void... params) {
                try {
                    packet.doTask(packet.getData(), context);
                    return null;
                } catch (AbsException e) {
                    return e;
                } catch (Exception e) {
                    // Like the HTTP engine, any other failure is reported through onFail
                    return new AbsException(e);
                }
            }

            @Override
            protected void onPostExecute(AbsException exception) {
                if (exception == null) {
                    packet.onSuccess(taskId, packet.getData());
                } else {
                    packet.onFail(taskId, packet.getData(), exception);
                }
            }
        }.executeOnExecutor(mExecutorService);
        return taskId;
    }
}
