/*
 * Lets the user pick a sharing scope (private, the whole network, or one joined group) and returns
 * it to the caller as an activity result. The starting choice comes from the intent extras. The
 * joined groups are then fetched once over HTTP and shown in a list whose adapter is created when
 * data first arrives and afterwards only refreshed. The scope rows, list taps and search box all
 * update selectedScope, selected and the shared lSelected list that the adapter reads for its tick
 * marks. Tapping the title bar's right button maps selectedScope to the extras sent back by
 * retrunValue.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.GroupOptionAdapter;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class TaskScopeFragment extends SwipeBackFragmentActivity implements
		TextView.OnEditorActionListener {

	ListView lv_group;
	EditText txtSearchedit;
	RelativeLayout rl_scope_private, rl_scope_network;
	ImageView iv_scope_private, iv_scope_network;
	TextView tv_scope_group;
	private String visibility;
	private String groupId;
	private String groupName;
	/**
	 * Encodes the chosen scope: 0 is private, 1 is the whole network and 2 is a single group.
	 * onCloseActivity turns it back into visibility and groupId extras.
	 */
	int selectedScope = 0;
	private boolean isShowPrivate = true;
	private GroupOptionAdapter mGoAdapter;
	private List<Group> groups = new ArrayList<Group>();
	private List<Group> results = new ArrayList<Group>();
	/**
	 * Shared with the adapter as its selection; it holds at most one group id because every writer
	 * clears it before adding.
	 */
	private List<String> lSelected = new ArrayList<String>();
	/**
	 * Id of the tapped or preselected group; it is read only when selectedScope is 2.
	 */
	private String selected;
	private Paging paging = new Paging();
	private ProgressDialog mProgressDialog;
	private static String SHOWPRIVATE = "SHOWPRIVATE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.task_scope;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("共享范围");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnText("确定");
		mTitleBar
				.setTopRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						onCloseActivity();
					}
				});
	}

	private void initFindViews() {
		rl_scope_private = (RelativeLayout) findViewById(R.id.ll_scope_private);
		rl_scope_network = (RelativeLayout) findViewById(R.id.ll_scope_network);
		iv_scope_private = (ImageView) findViewById(R.id.iv_scope_private);
		iv_scope_network = (ImageView) findViewById(R.id.iv_scope_network);
		txtSearchedit = (EditText) findViewById(R.id.txtSearchedit);
		lv_group = (ListView) findViewById(R.id.lv_group);
		tv_scope_group = (TextView) findViewById(R.id.tv_scope_group);
		txtSearchedit.setHint("");
	}

	private void initViewsValue() {
		visibility = getIntent().getStringExtra("visibility");
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
		// When SHOWPRIVATE is false, the private row is hidden and the initial selection is not
		// read from the extras, leaving selectedScope at 0.
		isShowPrivate = getIntent().getBooleanExtra(SHOWPRIVATE, true);

		// Example: visibility "network" with groupId "g1" passes isGroup, so g1 is preselected and
		// both scope ticks are cleared. "network" with no groupId ticks the network row instead.
		if (isShowPrivate) {
			if (isPrivate()) {
				setPrivateUi();
			} else if (isNetwork())
				setNetworkUi();
			else if (isGroup()) {
				selected = groupId;
				lSelected.add(groupId);
				setGroupUi();
			}
		} else {
			rl_scope_private.setVisibility(View.GONE);
		}

		// The fetch starts whatever the starting scope is, so the group list is available to pick
		// from.
		updateMessages();
	}

	/**
	 * Group mode clears both scope ticks; the chosen group's tick is drawn by the adapter from
	 * lSelected.
	 */
	private void setGroupUi() {
		iv_scope_private.setImageResource(R.drawable.common_btn_tick_normal);
		iv_scope_network.setImageResource(R.drawable.common_btn_tick_normal);
		selectedScope = 2;
	}

	private void setNetworkUi() {
		iv_scope_private.setImageResource(R.drawable.common_btn_tick_normal);
		iv_scope_network.setImageResource(R.drawable.common_btn_tick_down);
		// Clearing the name keeps a whole-network result from carrying the name of a group tapped
		// earlier.
		groupName = "";
		selectedScope = 1;
	}

	private void setPrivateUi() {
		iv_scope_private.setImageResource(R.drawable.common_btn_tick_down);
		iv_scope_network.setImageResource(R.drawable.common_btn_tick_normal);
		selectedScope = 0;
	}

	private void initViewsEvent() {
		rl_scope_private.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				setPrivateUi();
				// Emptying the shared selection list removes the group tick from the list, so a
				// scope row and a group are never both shown as chosen.
				lSelected.clear();
				// the adapter only exists once the group list has loaded
				if (null != mGoAdapter) {
					mGoAdapter.selected = lSelected;
					notifyDataSetChanged();
				}
			}
		});
		rl_scope_network.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				setNetworkUi();
				lSelected.clear();
				if (null != mGoAdapter) {
					mGoAdapter.selected = lSelected;
					notifyDataSetChanged();
				}
			}
		});
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions refer to mGoAdapter.groups, which may be the filtered search results
				// rather than the full list. The group is therefore taken from the adapter, with
				// its bounds checked.
				if (null != mGoAdapter && mGoAdapter.groups != null
						&& mGoAdapter.groups.size() > position
						&& mGoAdapter.groups.get(position) != null) {
					selected = mGoAdapter.groups.get(position).getId();
					lSelected.clear();
					lSelected.add(selected);
					mGoAdapter.selected = lSelected;
					notifyDataSetChanged();
					groupName = mGoAdapter.groups.get(position).getName();
					setGroupUi();
				}
			}
		});

		txtSearchedit.addTextChangedListener(mTextWatcher);
		txtSearchedit.setOnEditorActionListener(this);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			boolean isEmptyContent = Utils.isEmptyString(input);
			// Clearing the box restores the full list; any other text filters live on each
			// keystroke, and the IME search action does the same on demand.
			if (isEmptyContent) {
				if (null != mGoAdapter) {
					mGoAdapter.groups = groups;
					notifyDataSetChanged();
				}
			} else
				groupSearch(input);
		}
	};

	private boolean isNetwork() {
		// A network visibility with a group id means a single group, so these two checks split
		// that case on whether groupId has text.
		return "network".equals(visibility) && !StringUtils.hasText(groupId);
	}

	private boolean isGroup() {
		return "network".equals(visibility) && StringUtils.hasText(groupId);
	}

	private boolean isPrivate() {
		return "private".equals(visibility);
	}

	/**
	 * Sends back the current groupName field with the given values and closes the screen; the
	 * caller reads the three extras.
	 */
	private void retrunValue(String visibility, String groupId) {
		Intent intent = new Intent();
		intent.putExtra("visibility", visibility);
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", groupName);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	private void updateMessages() {

		// When offline, only a toast is shown and no retry is scheduled, so the list stays empty
		// until the screen is reopened.
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.showMessage(getString(R.string.no_connection),
					Toast.LENGTH_SHORT);
			return;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在获取，请稍候...");
		mProgressDialog.show();
		// Only the first page of up to 100 joined groups is requested; groups beyond that are not
		// loaded.
		paging.setPage(1);
		paging.setCount(100);

		HttpClientKDJsonGetPacket packet = StatusBusinessPacket
				.getJoinedGroup(paging);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
					@Override
					public void onSuccess(int reqId, HttpClientKDJsonGetPacket httpPacket) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						try {
							// On the first successful response this call creates the adapter over
							// the new list. A parse failure shows the same timeout toast as a
							// network failure.
							groups = Group.constructGroups(httpPacket.mJsonArray,httpPacket.getResponseCode());
							notifyDataSetChanged();
						} catch (WeiboException e) {
							ToastUtils.showMessage(getString(R.string.conn_timeout),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFail(int reqId, HttpClientKDJsonGetPacket packet, AbsException e) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						ToastUtils.showMessage(getString(R.string.conn_timeout),
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Creates the adapter on the first call, binding it to groups and lSelected; later calls only
	 * redraw. To swap the list, assign the adapter fields before calling this.
	 */
	private void notifyDataSetChanged() {
		if (null == mGoAdapter) {
			mGoAdapter = new GroupOptionAdapter(TaskScopeFragment.this,
					groups, lSelected);
			lv_group.setAdapter(mGoAdapter);
		} else
			mGoAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing until the adapter exists. Matching is a case-sensitive substring test on the
	 * group name: key "dev" keeps "mobile dev" but not "Dev team". A fresh results list is built
	 * each time, so the full groups list is not altered.
	 */
	private void groupSearch(String key) {
		if (null != groups && null != mGoAdapter) {
			if (StringUtils.hasText(key)) {
				results = new ArrayList<Group>();
				for (Group group : groups) {
					if (group.getName().indexOf(key) > -1)
						results.add(group);
				}
				mGoAdapter.groups = results;
				mGoAdapter.selected = lSelected;
			} else {
				mGoAdapter.groups = groups;
				mGoAdapter.selected = lSelected;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * In group mode with no group chosen, the screen closes without setting a result, so the
	 * caller gets no extras.
	 */
	public void onCloseActivity() {
		if (selectedScope == 0)
			retrunValue("private", null);
		else if (selectedScope == 1)
			retrunValue("network", null);
		else if (selectedScope == 2) {
			if (StringUtils.hasText(selected))
				retrunValue("network", selected);
			else
				this.finish();
		}

	}

	/**
	 * Always returns true, so the editor action is consumed here.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String content = txtSearchedit.getText().toString();
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			if (!Utils.isEmptyString(content)) {
				DeviceTool.hideInputManager(this);
				groupSearch(content);
			}
			break;
		// IME_NULL arrives for a hardware Enter key with both down and up events; acting only on
		// ACTION_UP runs the search once per press.
		case EditorInfo.IME_NULL:
			if (actionId == EditorInfo.IME_NULL) {
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					if (!Utils.isEmptyString(content)) {
						DeviceTool.hideInputManager(this);
						groupSearch(content);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
