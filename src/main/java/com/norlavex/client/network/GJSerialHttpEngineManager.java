/*
 * Runs HTTP engines one at a time on a single-thread executor and tracks them in a shared list
 * until they finish or are cancelled. putHttpEngine builds an engine and lets the optional builder
 * prepare every chained packet. runTask then adds the engine to the list before starting it.
 * onRunningFinish and the cancel methods take engines back out of that list. Every access to the
 * list is synchronized on the list itself, so the executor thread and callers can share it.
 */
package com.norlavex.client.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.util.GJLog;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GJSerialHttpEngineManager extends GJHttpEngineManager
{
    public GJSerialHttpEngineManager()
    {
        // One worker thread, so on API 11 and above requests run strictly in submission order.
        mExecutorService = Executors.newFixedThreadPool(1);
        mRunningEngineLists = new LinkedList<GJHttpEngine>();
    }
    
    @Override
    public void cancelAll()
    {
        synchronized (mRunningEngineLists)
        {
            // Each engine is interrupted if running; the list is emptied only after the loop, so
            // indices stay valid while cancelling.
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
            // Null when the id is unknown or the engine has already left the list.
            return null;
        }
    }
    
    @Override
    public boolean cancelById(int cancelId, boolean mayInterruptIfRunning)
    {
        GJHttpEngine enggine = getHttpEng(cancelId);
        if (enggine != null)
        {
            // Removed before cancelling, so a lookup by the same id no longer finds it; the method
            // returns false when no engine has the id.
            removeFromRunningList(enggine);
            return enggine.cancel(mayInterruptIfRunning);
        }
        return Boolean.FALSE;
    }
    
    @Override
    public void cancelByContext(Context context, boolean mayInterruptIfRunning)
    {
        synchronized (mRunningEngineLists)
        {
        	int lastIndex = mRunningEngineLists.size() - 1;
            // Walks backwards so that removing index i does not shift the entries still to visit.
            for (int i = lastIndex; i >= 0; i--)
            {
                GJHttpEngine enggine = mRunningEngineLists.get(i);
                if (enggine.hashCode() == context.hashCode())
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
        // With bCancelIfRequestFail set, one failed request cancels all engines still queued or
        // running.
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
    public int putHttpEngine(GJHttpBasePacket packet, Context uiContext, GJBaseHttpCallBack callBack,
            GJHttpProgressListener inListener, GJHttpProgressListener outListener, int priority)
    {
        // Without a context the request is rejected: the callback, if any, gets onBaseFail with id
        // -1, and -1 is returned.
        if (uiContext == null)
        {
            if (callBack != null)
            {
                callBack.onBaseFail(-1,packet, new AbsException("context cant not be null!"));
            }
            return -1;
        }
        else
        {
            GJHttpEngine enggine = new GJHttpEngine(getHttpEngineAtomicID(), packet, this, uiContext,
                    (GJHttpCallBack<GJHttpBasePacket>) callBack, inListener, outListener);
            if (mBoPacketBuilder != null)
            {
                GJHttpBasePacket bopacket = packet;
                // The do-while always builds the first packet, then each packet linked through
                // getNextBasePacket, stopping at null.
                do
                {
                    mBoPacketBuilder.BOPacketBuilder(this,bopacket, enggine);
                    bopacket = bopacket.getNextBasePacket();
                }while(bopacket != null);
            }
            runTask(enggine);
            GJLog.w("GJSerialHttpEngineManager","hashCode:"+uiContext.hashCode()+" class:"+uiContext.getClass().getSimpleName());
            return enggine.getId();
        }
    }
    
    @Override
    protected void runTask(GJHttpEngine engine)
    {
        synchronized (mRunningEngineLists)
        {
            // Added before execution starts, so the engine can already be found and cancelled
            // while it waits in the executor queue.
            mRunningEngineLists.add(engine);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // only after the 11 version, Android has this method to choose the
            // thread pool.
            if (engine instanceof AsyncTask)
            {
                NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) engine, mExecutorService, new Object[0]);
            }
            else
            {
                engine.executeOnExecutor(mExecutorService);
            }
        }
        else
        {
            // the Android before 11 version, we do not have other method to
            // choose the thread pool.
            // we use execute directly;
            if (engine instanceof AsyncTask)
            {
                NBSAsyncTaskInstrumentation.execute((AsyncTask) engine, new Object[0]);
            }
            else
            {
                engine.execute();
            }
        }
    }
    
    @Override
    protected void finalize() throws Throwable
    {
    	cancelAll();
    	// instanceof is false for null, so this also rules out a missing executor.
    	if (mExecutorService instanceof ExecutorService)
    	{
    		mExecutorService.shutdown();
    	}
    	super.finalize();
    }
}
