/*
 * Shows the saved status drafts in a list, newest first, and keeps that list in step with the
 * draft store, the status editor and send-result broadcasts. Drafts are read through the
 * concurrent task manager into tempDrafts, then copied into mDrafts, which backs the adapter.
 * Tapping a draft, or choosing edit after a long press, opens StatusNewAct for a result, and its
 * result code removes or replaces the draft. A failed-send broadcast builds a runnable that puts
 * the draft back into the list and the store. While the editor is open (mCallBack false), that
 * runnable is posted from onActivityResult instead. The receiver and the event-bus subscription
 * are set up in onCreate and released in onDestroy.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.DraftAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 草稿箱
 */
public class StatusDraftActivity extends SwipeBackFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private View vCommonHeader;
	private ListView mListView;

	private DraftAdapter mDraftAdapter;
	private ArrayList<Draft> mDrafts;
	/**
	 * Filled by the query in initViewsValue's run step and merged into mDrafts only in the success
	 * callback.
	 */
	private ArrayList<Draft> tempDrafts;
	private StatusDraftHelper mStatusDraftHelper;
	private TextView tvNoDraftTip;

	private DialogBottom mDialogBottom;
	
	/**
	 * False while StatusNewAct is open for a result. The receiver then only builds
	 * mBroadcastRunnable and leaves posting it to onActivityResult, which sets this back to true.
	 */
	private boolean mCallBack = true;
	/**
	 * Pending re-insert of a draft whose send failed. The runnable sets this back to null once it
	 * has run.
	 */
	private Runnable mBroadcastRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded so the same instance is not registered twice. onEvent receives the draft count
		// changes.
		if (!EventBusHelper.isRegister(this))
			EventBusHelper.register(this);

		initData();
		
		initFindViews();

		initViewsValue();
		NotificationUtils.cancelStatusNotification();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.status_draft;
	}

	private void initData() {
		mStatusDraftHelper = new StatusDraftHelper();
		mDrafts = new ArrayList<Draft>();
		tempDrafts = new ArrayList<Draft>();
		// The adapter is given mDrafts itself, so every change to that list has to be followed by
		// notifyDataSetChanged.
		mDraftAdapter = new DraftAdapter(getApplicationContext(), mDrafts);

		// Paired with unregisterReceiver in onDestroy. Not exported where the platform has the flag,
		// so only this app's own send results reach it.
		IntentFilter intentFilter = new IntentFilter("com.melvenix.status.sendresult");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	private void initFindViews() {
		vCommonHeader = LayoutInflater.from(this).inflate(R.layout.header_common_v2, null);

		mListView = (ListView) findViewById(R.id.status_draft_listview);
		// The header is not selectable and occupies list position 0, so click positions are
		// shifted by getHeaderViewsCount before indexing mDrafts.
		mListView.addHeaderView(vCommonHeader, null, false);
		mListView.setAdapter(mDraftAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		tvNoDraftTip = (TextView) findViewById(R.id.tv_nodata_tips);
		tvNoDraftTip.setText("暂无草稿");

	}

	private void initViewsValue() {
		KdTaskManager.runInConcurrentTaskManager(mStatusDraftHelper, new TaskManager.TaskRunnable<StatusDraftHelper>(){

			@Override
			public void success(StatusDraftHelper data) {
				DebugTool.debug("draft count:" +mDrafts.size());
				// An empty or null query result leaves tempDrafts empty, so the no-draft tip is
				// shown.
				if (tempDrafts.size() > 0) {
					mDrafts.addAll(tempDrafts);
					sortDraft(mDrafts);
					tvNoDraftTip.setVisibility(View.GONE);
				}else{
					tvNoDraftTip.setVisibility(View.VISIBLE);
				}
				mDraftAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(StatusDraftHelper data, AbsException e) {
				tvNoDraftTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void run(StatusDraftHelper data) throws AbsException {
				List<Draft> list = mStatusDraftHelper.queryAll();
				if(list != null && list.size() > 0){
					tempDrafts.addAll(list);
				}
			}
			
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTopTitle("草稿箱");
		mTitleBar.setRightBtnText("清空");
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Clears the store, the in-memory list and the adapter, then notifies only
				// HomeFragmentActivity. The null draft in the event means no single draft is
				// named.
				mStatusDraftHelper.deleteAll();
				mDrafts.clear();
				mDraftAdapter.notifyDataSetChanged();
				EventBusHelper.postOnlyTo(new Draft.DraftCountChangeEvent(null), HomeFragmentActivity.class);
				tvNoDraftTip.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the receiver registered in initData, then drops the reference to it.
		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
		
		if (EventBusHelper.isRegister(this))
			EventBusHelper.unregister(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		mCallBack = false;
		Intent intent = new Intent(this.getApplicationContext(), StatusNewAct.class);
		// With one header view, position 1 maps to mDrafts index 0.
		intent.putExtra("drag", mDrafts.get(position - mListView.getHeaderViewsCount()));
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Result 2 means the draft is gone, so it is deleted from both the store and the list.
			// Result 1 means it was saved: the entry with the same id is replaced by the returned
			// copy at the top, and the list is re-sorted. Any other value, including the default
			// 0, changes nothing.
			int result = data.getIntExtra("result", 0);
			if (result == 2) {
				Draft draft = (Draft) data.getSerializableExtra("drag");
				synchronized (mDrafts) {
					mStatusDraftHelper.delete(draft);
					removeOld(draft, mDrafts);
					EventBusHelper.post(new Draft.DraftCountChangeEvent(null));
				}
				mDraftAdapter.notifyDataSetChanged();
			} else if (result == 1) {
				Draft draft = (Draft) data.getSerializableExtra("drag");
				synchronized (mDrafts) {
					removeOld(draft, mDrafts);
					mDrafts.add(0, draft);
					sortDraft(mDrafts);
				}
				mDraftAdapter.notifyDataSetChanged();
			}
			// Reapplies the current network to HttpManager on every OK result.
			HttpManager.getInstance().setNetWork(RuntimeConfig.getNetwork());
		}
		// The editor has returned, so a send-failure runnable queued while it was open is posted
		// now, after 3000 ms.
		mCallBack = true;

		if (mBroadcastRunnable != null) {
			mListView.postDelayed(mBroadcastRunnable, 3000l);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as success, so only an explicit false result brings the draft
			// back.
			boolean result = intent.getBooleanExtra("result", true);
			if (!result) {
				final Draft draft = (Draft) intent.getSerializableExtra("drag");
				mBroadcastRunnable = new Runnable() {

					@Override
					public void run() {
						synchronized (mDrafts) {
							removeOld(draft, mDrafts);
							mDrafts.add(0, draft);
							sortDraft(mDrafts);
							// Inserts into the store only when no row with this id exists, so the
							// draft is not stored twice.
							if (!mStatusDraftHelper.isExist(String.valueOf(draft.getId()))) {
								mStatusDraftHelper.bulkInsert(draft);
							}
						}

						mDraftAdapter.notifyDataSetChanged();
						mBroadcastRunnable = null;
					}
					
				};
			}
			
			// While the editor is open, mCallBack is false, and posting waits for
			// onActivityResult.
			if (mCallBack && (mBroadcastRunnable != null)) {
				mListView.postDelayed(mBroadcastRunnable, 3000l);
			}
		}
	};

	/**
	 * Event-bus handler. A non-null event.draft is removed from the list by equality. In every
	 * case the no-draft tip follows the list size.
	 */
	public void onEvent(Draft.DraftCountChangeEvent event) {
		if (event.draft != null) {
			mDrafts.remove(event.draft);
			mDraftAdapter.notifyDataSetChanged();
		}

		if (mDrafts.size() > 0)
			tvNoDraftTip.setVisibility(View.GONE);
		else
			tvNoDraftTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据id 从全局变量中删除旧的草稿，为添加新的草稿做准备
	 * 
	 * @param drag
	 * @param mDrafts
	 */
	public void removeOld(Draft drag, ArrayList<Draft> mDrafts) {
		// Matches by id, not by object identity, so a copy returned from the editor or a broadcast
		// matches the listed entry.
		for (int i = 0; i < mDrafts.size(); i++) {
			if (mDrafts.get(i).getId() == drag.getId()) {
				mDrafts.remove(i);
			}
		}
	}
	
	/**
	 * 排序
	 * @param lists
	 */
	public void sortDraft(List<Draft> lists){
		// Sorts by getCreateAt in descending order: drafts created at 200 and 100 come out as 200,
		// then 100. The two Date objects are reused across compare calls rather than allocated for
		// each comparison.
		Collections.sort(lists, new Comparator<Draft>() {

			private Date lDate = new Date();
			private Date rDate = new Date();

			public int compare(Draft lhs, Draft rhs) {

				lDate.setTime(lhs.getCreateAt());
				rDate.setTime(rhs.getCreateAt());

				return rDate.compareTo(lDate);
			}

		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showMoreMenuDialog(mDrafts.get(position - mListView.getHeaderViewsCount()));
		// Returning true marks the long press as handled.
		return true;
	}

	private void showMoreMenuDialog(final Draft draft) {
		List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
		footers.add(new DialogBottomItem(R.string.draft_cancel));

		// The dialog and its cancel footer are built once and reused. Only the items and the
		// listener, which capture the pressed draft, are replaced on each long press.
		if (mDialogBottom == null) {
			mDialogBottom = new DialogBottom(this, footers);
		}
		List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
		items.add(new DialogBottomItem(R.string.draft_edit));
		items.add(new DialogBottomItem(R.string.draft_delete));
		mDialogBottom.setDialogItemsAndListener(items, new DialogBottom.DialogBottomItemListener() {

			@Override
			public void onItemClick(DialogBottomItem dbi) {
				switch (dbi.stringId) {
				case R.string.draft_edit:
					mCallBack = false;
					Intent intent = new Intent(getApplicationContext(), StatusNewAct.class);
					intent.putExtra("drag", draft);
					startActivityForResult(intent, 0);
					break;
				case R.string.draft_delete:
					// The list entry is removed only if the store reports at least one deleted
					// row. Otherwise a failure toast is shown and the list stays unchanged.
					if (mStatusDraftHelper.delete(draft) > 0) {
						mDrafts.remove(draft);
						mDraftAdapter.notifyDataSetChanged();
						EventBusHelper.postOnlyTo(new Draft.DraftCountChangeEvent(null), HomeFragmentActivity.class);
						tvNoDraftTip.setVisibility(mDrafts.size() > 0 ? View.GONE : View.VISIBLE);
					} else {
						ToastUtils.showMessage(StatusDraftActivity.this, R.string.draft_delete_failed);
					}
					break;
				}
			}
		});
	}
}
