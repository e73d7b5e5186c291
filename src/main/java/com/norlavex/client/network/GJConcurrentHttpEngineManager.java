package com.norlavex.client.network;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.util.GJLog;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.LinkedList;
import java.util.concurrent.Executors;

/**
 * Engines are handed to a pool of maxConcurrentNums threads, so up to that many requests run at
 * the same time. Each engine reports back on the main thread, as with the serial manager.
 */
public class GJConcurrentHttpEngineManager extends GJHttpEngineManager
{
    public GJConcurrentHttpEngineManager(int maxConcurrentNums)
    {
        mExecutorService = Executors.newFixedThreadPool(maxConcurrentNums);
        mRunningEngineLists = new LinkedList<GJHttpEngine>();
    }

    @Override
    public void cancelAll()
    {
        synchronized (mRunningEngineLists)
        {
            for (int i = 0; i < mRunningEngineLists.size(); i++)
            {
                mRunningEngineLists.get(i).cancel(true);
            }
            mRunningEngineLists.clear();
        }
    }

    @Override
    public GJHttpEngine getHttpEng(int id)
    {
        synchronized (mRunningEngineLists)
        {
            for (GJHttpEngine enggine : mRunningEngineLists)
            {
                if (enggine.mId == id)
                {
                    return enggine;
                }
            }
            return null;
        }
    }

    @Override
    public boolean cancelById(int cancelId, boolean mayInterruptIfRunning)
    {
        GJHttpEngine enggine = getHttpEng(cancelId);
        if (enggine != null)
        {
            removeFromRunningList(enggine);
            return enggine.cancel(mayInterruptIfRunning);
        }
        return false;
    }

    @Override
    public void cancelByContext(Context context, boolean mayInterruptIfRunning)
    {
        synchronized (mRunningEngineLists)
        {
            for (int i = mRunningEngineLists.size() - 1; i >= 0; i--)
            {
                GJHttpEngine enggine = mRunningEngineLists.get(i);
                // Engines are matched by the context they were queued with
                if (enggine.getContext() == context)
                {
                    enggine.cancel(mayInterruptIfRunning);
                    mRunningEngineLists.remove(i);
                }
            }
        }
    }

    @Override
    public void onRunningFinish(GJHttpEngine engine, boolean bforceFinish)
    {
        removeFromRunningList(engine);
        if (!engine.isRequestSuccess(engine.getResponseCode()) && bCancelIfRequestFail)
        {
            cancelAll();
        }
    }

    @Override
    protected boolean removeFromRunningList(GJHttpEngine engine)
    {
        synchronized (mRunningEngineLists)
        {
            return mRunningEngineLists.remove(engine);
        }
    }

    @Override
    public int putHttpEngine(GJHttpBasePacket packet, Context uiContext, GJBaseHttpCallBack HttpCallBack,
            GJHttpProgressListener inListener, GJHttpProgressListener outListener, int priority)
    {
        if (uiContext == null)
        {
            if (HttpCallBack != null)
            {
                HttpCallBack.onBaseFail(-1, packet, new AbsException("context cant not be null!"));
            }
            return -1;
        }
        GJHttpEngine enggine = new GJHttpEngine(getHttpEngineAtomicID(), packet, this, uiContext,
                (GJHttpCallBack<GJHttpBasePacket>) HttpCallBack, inListener, outListener);
        enggine.setPriority(priority);
        if (mBoPacketBuilder != null)
        {
            // The builder sees the first packet and every chained one
            GJHttpBasePacket bopacket = packet;
            do
            {
                mBoPacketBuilder.BOPacketBuilder(this, bopacket, enggine);
                bopacket = bopacket.getNextBasePacket();
            } while (bopacket != null);
        }
        runTask(enggine);
        GJLog.w("GJConcurrentHttpEngineManager", "class:" + uiContext.getClass().getSimpleName());
        return enggine.getId();
    }

    @Override
    protected void runTask(GJHttpEngine engine)
    {
        synchronized (mRunningEngineLists)
        {
            mRunningEngineLists.add(engine);
        }
        NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) engine, mExecutorService, new Object[0]);
    }
}
