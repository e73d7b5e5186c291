/*
 * Process-wide holder of two request queues: a concurrent one with up to four tasks and a serial
 * one, both registered with this object as their packet builder. Before a packet runs,
 * BOPacketBuilder stamps it with the current network type. Packets that need old OAuth signing
 * also get the shared consumer. Call setNetWork and setAuthConsumer before requests are queued.
 */
package com.norlavex.client.network.toolbox;

import com.norlavex.client.network.GJHttpEngine;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.utilclass.GJHttpBOPacketBuilder;

import oauth.signpost.OAuthConsumer;

public class HttpManager extends GJHttpBOPacketBuilder {
	private static HttpManager _instance = null;
	public static final int MAX_CONCURRENTHTTP_TASK = 4;
	
	private OAuthConsumer mAuthConsumer;

	private GJHttpEngineManager mGjHttpConcurrentEngineManager;
	private GJHttpEngineManager mGjHttpSerialEngineManager;

	private String mNetWork;

	private HttpManager() {
		mNetWork = "";
		mGjHttpConcurrentEngineManager = GJHttpEngineManager
				.getConcurrentHttpEngineManager(MAX_CONCURRENTHTTP_TASK);
		mGjHttpConcurrentEngineManager.setBOPacketBuilder(this);

		mGjHttpSerialEngineManager = GJHttpEngineManager
				.getSerialHttpEngineManager();
		mGjHttpSerialEngineManager.setBOPacketBuilder(this);
	}

	public static HttpManager getInstance() {
		if (_instance == null) {
			_instance = new HttpManager();
		}
		return _instance;
	}

	/**
	 * 设置网络的类型
	 * @param network
	 */
	public void setNetWork(String network) {
		// Null and empty are stored unchanged; any other value gets a leading slash, e.g. wifi
		// becomes /wifi.
		if (network == null || "".equalsIgnoreCase(network)) {
			mNetWork = network;
		} else {
			mNetWork = "/" + network;
		}
	}
	
	/**
	 * 获取网络类型字符串
	 */
	public String getNetwork() {
	    // Strips the slash added by setNetWork, so wifi comes back as wifi.
	    return mNetWork != null && mNetWork.startsWith("/") ? mNetWork.substring(1) : mNetWork;
	}

	@Override
	public void BOPacketBuilder(GJHttpEngineManager manager,
			GJHttpBasePacket normalPacket, GJHttpEngine engine) {
		// Every packet on these queues must be an HttpClientPacket; any other type fails this
		// cast.
		HttpClientPacket httpClientPacket = (HttpClientPacket) normalPacket;

		// Overwrites any network type the packet already had; setNetWorkType turns a null value
		// into empty.
		httpClientPacket.setNetWorkType(mNetWork);
		
		// 仅在包未设置 OAuthConsumer 时才设置
		if (httpClientPacket.isOldOauth() && 
		        httpClientPacket.getOAuthConsumer() == null) {
			httpClientPacket.setOAuthConsumer(mAuthConsumer);
		}
	}
	

	/**
	 * 获取OAuth认证
	 */
	public OAuthConsumer getAuthConsumer() {
		return mAuthConsumer;
	}

	/**
	 * 设置OAuth认证
	 * @param authConsumer
	 */
	public void setAuthConsumer(OAuthConsumer authConsumer) {
		this.mAuthConsumer = authConsumer;
	}

	/**
	 * 获取串行的网络请求队列
	 */
	public GJHttpEngineManager getSerialEngineManager() {
		return mGjHttpSerialEngineManager;
	}

	/**
	 * 获取并行的网络请求队列
	 */
	public GJHttpEngineManager getConcurrentEngineManager() {
		return mGjHttpConcurrentEngineManager;
	}
}
