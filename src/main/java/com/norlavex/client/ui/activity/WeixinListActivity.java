/*
 * Shows a list of NetworkCircle entries, first from a local cache and then from the server, and
 * opens a circle's tribe screen when a row is tapped. onCreate creates the shared list and the
 * adapter over it. getLocalList then fills that list from the cache in a background task and calls
 * getWeixinList whether the query succeeds or fails. getWeixinList, also run by pull-to-refresh,
 * requests the list for the current network id. A parsed reply goes to updateCircleList, which
 * refills the shared list, notifies the adapter and rewrites the cache in the background.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.WeixinListDaoHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.WeixinListAdapter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener, so a pull calls onRefresh, which reloads from the server.
 */
public class WeixinListActivity extends SwipeBackFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Holds the same key string that WeixinTribeActivity uses to put and read the NetworkCircle
	 * extra.
	 */
	public static final String INTENT_ORIGINAL_NETWORK = "intent_original_network";
	private final String TAG = "WeixinListActivity";

	private ListView weixinListView;
	private PullToRefreshLayout pullToRefreshLayout;
	
	/**
	 * Only ever cleared and refilled in place, never reassigned; the row-click handler maps a row
	 * position straight to an element of this list.
	 */
	private List<NetworkCircle> weixinNetworkCircles;
	private WeixinListAdapter weixinListAdapter;
	private WeixinListDaoHelper weixinListDaoHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both objects must exist before initViewsValue builds the adapter over the list and
		// before getLocalList starts writing to it.
		weixinListDaoHelper = new WeixinListDaoHelper();
		weixinNetworkCircles = new ArrayList<NetworkCircle>();
		initFindViews();
		initViewsValue();
		
		// The cached rows are shown first; getLocalList then asks the server, whose list replaces
		// them.
		getLocalList();
		initViewsEvent();
	}

	private void initViewsEvent() {
		weixinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shared list, and gotoWeixinTribeActivity switches the
				// HTTP network to the circle before launching.
				WeixinTribeActivity.gotoWeixinTribeActivity(WeixinListActivity.this, weixinNetworkCircles.get(position));
			}
		});
	}

	private void initViewsValue() {
		weixinListAdapter = new WeixinListAdapter(this, weixinNetworkCircles);
		weixinListView.setAdapter(weixinListAdapter);
	}

	private void initFindViews() {
		weixinListView = (ListView) findViewById(R.id.lv_my_weixin);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.layout_tribe_pull_to_refresh);
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, pullToRefreshLayout, false);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_weixin_list;
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("微信社区列表");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void onRefresh() {
		getWeixinList();
	}
	
	private void updateCircleList(final List<NetworkCircle> networkCircles) {

		// Clearing and adding keeps the same list object that the adapter and the click handler
		// use; an empty reply empties the screen.
		weixinNetworkCircles.clear();
		weixinNetworkCircles.addAll(networkCircles);
		weixinListAdapter.notifyDataSetChanged();
		// The cache write runs off the main thread: all rows are deleted, then the new ones are
		// inserted only when there are any, so an empty reply leaves the cache empty. success and
		// fail do nothing, so a failed write is not shown.
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void success(Object param) {

			}

			@Override
			public void run(Object param) throws AbsException {
				weixinListDaoHelper.deleteAll();
				if (networkCircles.size() > 0) {
					weixinListDaoHelper.bulkInsert(networkCircles);
				}

			}

			@Override
			public void fail(Object param, AbsException e) {
			}
		});
	}
	
	public void getWeixinList() {

		// The spinner is shown for the first load from getLocalList as well, not only for a manual
		// pull.
		pullToRefreshLayout.setRefresh(true);
		HttpClientKDJsonGetPacket packet = StatusBusinessPacket.getWeixinList(RuntimeConfig.getCurrentNetworkId());
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket returnValue) {

				try {
					// A parse error is only logged and leaves the list as it was; the spinner is
					// still stopped below because that call sits outside the try.
					List<NetworkCircle> networkCircles = NetworkCircle.constructNetworks(returnValue.mJsonArray);
					updateCircleList(networkCircles);
				} catch (WeiboException e) {
					Log.e(TAG, e.toString());
				}
				pullToRefreshLayout.setRefreshComplete();

			}

			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket returnValue, AbsException e) {
				// On failure the list keeps whatever it shows, which may be the cached rows.
				pullToRefreshLayout.setRefreshComplete();

			}
		});
	}
	
	/**
	 * run reads the cached rows, and success copies them into the shared list on the main thread
	 * and notifies the adapter. A failed query leaves the list unchanged. The server list is asked
	 * for after either, so the cached rows never replace it.
	 */
	public void getLocalList() {

		// Filled in run off the main thread and read in success on the main thread; it is final so
		// both callbacks can reach it.
		final List<NetworkCircle> cachedCircles = new ArrayList<NetworkCircle>();
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void success(Object param) {
				weixinNetworkCircles.clear();
				weixinNetworkCircles.addAll(cachedCircles);
				weixinListAdapter.notifyDataSetChanged();
				getWeixinList();
			}

			@Override
			public void run(Object param) throws AbsException {
				List<NetworkCircle> networkCircles = weixinListDaoHelper.queryAll();
				cachedCircles.addAll(networkCircles);
			}

			@Override
			public void fail(Object param, AbsException e) {
				getWeixinList();
			}
		});
	}

}
