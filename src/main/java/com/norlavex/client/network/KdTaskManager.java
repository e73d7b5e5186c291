/*
 * Gives a single shared TaskManager instance and two static helpers. The helpers hand a task id
 * and runnable to TaskManager's concurrent or serial runner, supplying the context from
 * MelvenixApplication so callers need not pass one.
 */
package com.norlavex.client.network;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.network.toolbox.TaskManager;

public class KdTaskManager extends TaskManager
{

    private KdTaskManager()
    {
    }

    public static KdTaskManager getInstance()
    {
        // The instance is created on the first call and reused by every later call.
        if(_instance == null)
            _instance = new KdTaskManager();
        return _instance;
    }

    public static <T> void runInConcurrentTaskManager(T taskId, com.norlavex.client.network.toolbox.TaskManager.TaskRunnable<T> task)
    {
        // Only the context argument is added here; scheduling itself is done by TaskManager.
        com.norlavex.client.network.toolbox.TaskManager.runInConcurrentTaskManager(taskId, task, MelvenixApplication.getContext());
    }

    public static <T> void runInSerialTaskManager(T taskId, com.norlavex.client.network.toolbox.TaskManager.TaskRunnable<T> task)
    {
        com.norlavex.client.network.toolbox.TaskManager.runInSerialTaskManager(taskId, task, MelvenixApplication.getContext());
    }
    
    private static KdTaskManager _instance=null;
}
