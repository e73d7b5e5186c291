/*
 * Lists every stored network and lets the user switch to one they have joined. onCreate binds an
 * empty adapter and starts loadNetworks, whose task reads all stored networks into mNetworks and,
 * on success, hands that same list to the adapter. The click listener reads mNetworks by position,
 * so it relies on the list the adapter shows being the one it indexes.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.adapter.NetworkAdapter;

import java.util.List;

/**
 * 全部团队：every network stored for the user; a joined one is switched to on click.
 */
public class NetworkAllFragment extends SwipeBackFragmentActivity {

	private NetworkAdapter mAdapter;
	/**
	 * Null until the load task's run step assigns it; the adapter then gets this same list object.
	 */
	private List<NetworkCircle> mNetworks;

	@Override
	protected int getLayoutId() {
		return R.layout.network_all;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.menu_left_all);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lvNetworks = (ListView) findViewById(R.id.lv_network_all);
		// Starts with no data; success fills it once the query returns.
		mAdapter = new NetworkAdapter(this, null);
		lvNetworks.setAdapter(mAdapter);
		lvNetworks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NetworkCircle network = mNetworks.get(position);
				// A network under review cannot be entered yet.
				if (network.getApply_status() != NetworkCircle.APPLY_JOIN_ALREADY) {
					return;
				}
				Intent intent = new Intent(NetworkAllFragment.this, SwitchNetworkActivity.class);
				// Both the whole network and its id go as extras.
				intent.putExtra(SwitchNetworkActivity.NETWORK, network);
				intent.putExtra(SwitchNetworkActivity.NETWORK_ID, network.getId());
				startActivity(intent);
				// Closing this list means going back from the switch screen does not return here.
				finish();
			}
		});
		loadNetworks();
	}

	private void loadNetworks() {
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

			@Override
			public void run(Object data) throws AbsException {
				mNetworks = new NetworkCircleDaoHelper("").queryAll();
			}

			@Override
			public void success(Object data) {
				mAdapter.setDatas(mNetworks);
				mAdapter.notifyDataSetChanged();
			}

			// A failed load leaves the adapter with its initial empty data, so the list stays
			// blank.
			@Override
			public void fail(Object data, AbsException exception) {
			}
		});
	}
}
