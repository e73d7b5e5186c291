package com.norlavex.client.network;

import android.content.Context;

import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.utilclass.GJHttpBOPacketBuilder;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GJHttpEngineManager {
	/**
	 * Static, so ids are unique across every manager instance, not per manager. getAndIncrement
	 * wraps past Integer.MAX_VALUE into negative numbers.
	 */
	private static AtomicInteger mEngineIdCounter = new AtomicInteger();
	protected ExecutorService mExecutorService;
	protected LinkedList<GJHttpEngine> mRunningEngineLists;
	/**
	 * Off by default: a failed request does not affect the other queued engines.
	 */
	protected boolean bCancelIfRequestFail = false;

	protected GJHttpBOPacketBuilder mBoPacketBuilder;

	/**
	 * Subclasses must create mExecutorService and mRunningEngineLists themselves. Neither is set
	 * here.
	 */
	protected GJHttpEngineManager() {
	}

	public static GJHttpEngineManager getConcurrentHttpEngineManager(int maxConcurrentNums) {
		// Each call builds a new manager with its own pool and running list.
		return new GJConcurrentHttpEngineManager(maxConcurrentNums);
	}

	public static GJHttpEngineManager getSerialHttpEngineManager() {
		// Each call returns a separate serial manager with its own single worker thread.
		return new GJSerialHttpEngineManager();
	}

	public void setBOPacketBuilder(GJHttpBOPacketBuilder builder) {
		this.mBoPacketBuilder = builder;
	}

	public GJHttpBOPacketBuilder getBoPacketBuilder() {
		return mBoPacketBuilder;
	}

	public void setCancelIfRequestFail(boolean bCancel) {
		bCancelIfRequestFail = bCancel;
	}

	/**
	 * 获取HTTP引擎ID
	 * @return
	 */
	public static int getHttpEngineAtomicID() {
		return mEngineIdCounter.getAndIncrement();
	}

	/**
	 * 将网络访问放入到引擎管理器中
	 * 
	 * @param packet
	 *            请求的网络方式。一般传入网络数据包的实体对象
	 * @param context
	 *            上下文。传入取消数据用的上下文对象。因为当用户关闭上下文时，网络请求也应该取消掉
	 * @param callBack
	 *            接受网络返回数据。接受网络请求的返回状态。成功，失败等等
	 * @param inListener
	 *            提交网络数据包的进度条。监听提交数据包的进度
	 * @param outListener
	 *            接受网络数据包的进度条。监听提交数据包的进度
	 * @return 请求的数据包ID
	 */
	public int putHttpEngine(GJHttpBasePacket packet, Context context, GJBaseHttpCallBack callBack,
			GJHttpProgressListener inListener, GJHttpProgressListener outListener) {
		// Defaults the priority to 1.
		return putHttpEngine(packet, context, callBack, inListener, outListener, 1);
	}

	/**
	 * 将网络访问放入到引擎管理器中
	 * 
	 * @param packet
	 *            请求的网络方式。一般传入网络数据包的实体对象
	 * @param context
	 *            上下文。传入取消数据用的上下文对象。因为当用户关闭上下文时，网络请求也应该取消掉
	 * @param callBack
	 *            接受网络返回数据。接受网络请求的返回状态。成功，失败等等
	 * @return 请求的数据包ID
	 */
	public int putHttpEngine(GJHttpBasePacket packet, Context context, GJBaseHttpCallBack callBack, int priority) {
		// No upload or download progress is reported through this overload.
		return putHttpEngine(packet, context, callBack, null, null, priority);
	}

	/**
	 * 将网络访问放入到引擎管理器中
	 * 
	 * @param packet
	 *            请求的网络方式。一般传入网络数据包的实体对象
	 * @param context
	 *            上下文。传入取消数据用的上下文对象。因为当用户关闭上下文时，网络请求也应该取消掉
	 * @param callBack
	 *            接受网络返回数据。接受网络请求的返回状态。成功，失败等等
	 * @return 请求的数据包ID
	 */
	public int putHttpEngine(GJHttpBasePacket packet, Context context, GJBaseHttpCallBack callBack) {
		// Uses no progress listeners and the default priority of 1.
		return putHttpEngine(packet, context, callBack, null, null);
	}

	/**
	 * 将网络访问放入到引擎管理器中
	 * @param packet 请求的网络方式。一般传入网络数据包的实体对象
	 * @param context 上下文。传入取消数据用的上下文对象。因为当用户关闭上下文时，网络请求也应该取消掉
	 * @param callBack 接受网络返回数据。接受网络请求的返回状态。成功，失败等等
	 * @param inListener 提交网络数据包的进度条。监听提交数据包的进度
	 * @param outListener 接受网络数据包的进度条。监听提交数据包的进度
	 * @param priority 优先级
	 * @return 请求的数据包ID
	 */
	public abstract int putHttpEngine(GJHttpBasePacket packet, Context context, GJBaseHttpCallBack callBack,
			GJHttpProgressListener inListener, GJHttpProgressListener outListener, int priority);

	/**
	 * 直接根据具体的引擎来取消
	 * @param cancelId 取消的请求ID
	 * @param mayInterruptIfRunning 如果正在运行，是否强制停止
	 * @return
	 */
	public abstract boolean cancelById(int cancelId, boolean mayInterruptIfRunning);

	/**
	 * 取消指定的Activity的代用
	 * @param context 上下文环境。如果是Activity。关闭后将取消掉所有的网络请求引擎
	 * @param mayInterruptIfRunning 如果正在运行，是否强制停止
	 */
	public abstract void cancelByContext(Context context, boolean mayInterruptIfRunning);

	/***
	 * 取消掉所有的任务
	 */
	public abstract void cancelAll();

	/***
	 * 根据Id获取引擎实体对象，一般内部使用
	 * @param id
	 * @return
	 */
	public abstract GJHttpEngine getHttpEng(int id);

	/**
	 * 一般是内部执行完成后，会将引擎在执行池子中移除 一般内部使用
	 * @param engine 移除的引擎实体
	 * @return
	 */
	protected abstract boolean removeFromRunningList(GJHttpEngine engine);

	/**
	 * 执行这个引擎。一般在具体的执行器中实现
	 * @param engine 执行的引擎实体
	 */
	protected abstract void runTask(GJHttpEngine engine);

	/***
	 * 触发完成后，自动移除
	 * @param engine
	 *            执行完成的引擎
	 * @param bforceFinish
	 *            是否是因为强制任务停止导致的网络引擎完成
	 */
	public abstract void onRunningFinish(GJHttpEngine engine, boolean bforceFinish);

	@Override
	protected void finalize() throws Throwable {
		// Runs only if the collector finalizes this object, so callers still cancel explicitly
		// when done.
		cancelAll();
		super.finalize();
	}
}
