package com.norlavex.client.network;

import java.util.concurrent.Executors;

/**
 * The serial manager with a pool of maxConcurrentNums threads, so up to that many requests run at
 * the same time. Each engine reports back on the main thread, as with the serial manager.
 */
public class GJConcurrentHttpEngineManager extends GJSerialHttpEngineManager
{
    public GJConcurrentHttpEngineManager(int maxConcurrentNums)
    {
        mExecutorService = Executors.newFixedThreadPool(maxConcurrentNums);
    }
}
