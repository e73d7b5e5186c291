/*
 * Runs local tasks on one of two queues created once by the singleton: a concurrent one limited to
 * 20 tasks and a serial one. Callers pass a payload and a TaskRunnable. getTaskPacket wraps them
 * in a GJBaseTaskPacket whose doTask, onSuccess and onFail forward to run, success and fail. The
 * runIn methods queue that packet with the given Context.
 */
package com.norlavex.client.network.toolbox;

import android.content.Context;

import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.localTask.GJTaskManager;
import com.norlavex.client.network.exception.AbsException;

public class TaskManager {
    private static TaskManager _instance = null;
    private GJTaskManager mGjConcurrentTaskManager;
    private GJTaskManager mGjSerialTaskManager;

    public static final int MAX_CONCURRENT_TASK = 20;

    protected TaskManager() {
        mGjConcurrentTaskManager = GJTaskManager
                .getConcurrentTaskManager(MAX_CONCURRENT_TASK);
        mGjSerialTaskManager = GJTaskManager
                .getSerialTaskManager();
    }

    public static TaskManager getInstance() {
        if (_instance == null) {
            _instance = new TaskManager();
        }
        return _instance;
    }

    /**
     * 获取串行的任务队列
     */
    public GJTaskManager getSerialEngineManager() {
        return mGjSerialTaskManager;
    }

    /**
     * 获取并行的任务队列
     */
    public GJTaskManager getConcurrentEngineManager() {
        return mGjConcurrentTaskManager;
    }
    
    /**
     * 对Task进行封装
     * @param <T>
     * @param post
     * @param runnable
     */
    public static <T> GJBaseTaskPacket<T> getTaskPacket(final T post, final TaskRunnable<T> runnable) {
        // The payload goes to the packet constructor; each callback hands the post it receives to
        // the runnable unchanged.
        return new GJBaseTaskPacket<T>(post) {

            @Override
            public void onSuccess(int requestId, T post) {
                runnable.success(post);
            }

            @Override
            public void onFail(int requestId, T post, AbsException e) {
                runnable.fail(post, e);
            }

            @Override
            public void doTask(T post, Context c) throws AbsException {
                // Any AbsException thrown by run propagates out of doTask.
                runnable.run(post);
            }
        };
    }
    
    /**
     * 运行一个任务
     * @param post
     * @param runnable
     * @param c
     */
    public static <T> void runInConcurrentTaskManager(T post,
            final TaskRunnable<T> runnable, Context c) {

        // A new packet is built on each call, so one runnable can be queued many times.
        GJBaseTaskPacket<T> packet = getTaskPacket(post, runnable);

        TaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, c);
    }
    
    /**
     * 运行一个任务
     * @param post
     * @param runnable
     * @param c
     */
    public static <T> void runInSerialTaskManager(T post,
            final TaskRunnable<T> runnable, Context c) {

        GJBaseTaskPacket<T> packet = getTaskPacket(post, runnable);

        // Same as the concurrent version, but the packet is put on the serial manager.
        TaskManager.getInstance().getSerialEngineManager()
        .putHttpEngine(packet, c);
    }

    /**
     * 执行的Runnable
     * @param <T>
     */
    public static abstract class TaskRunnable<T> {
        /**
         * success and fail are the outcome callbacks; run does the work and may throw
         * AbsException.
         */
        public abstract void success(T post);

        public abstract void fail(T post, AbsException e);

        public abstract void run(T p) throws AbsException;
    }

}
