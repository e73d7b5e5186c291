/*
 * Shows one to-do category (undo, done or ignore) as a paged list whose rows come only from a
 * cursor loader built by WorkDataHelper. loadData requests a page and hands the JSON reply, with
 * the category, to TaskBusinessPacket's parser off the UI thread. onLoadFinished records the last
 * row's update time in mEndWorkId, and the scroll listener sends it as the max id for the next
 * page. First-page loads come from view creation, pull-to-refresh and repeated tab taps. The
 * LoadingFooter state and the refresh flag decide whether scrolling may start another request.
 */
package com.norlavex.client.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.WorkDataHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.TodoMessage;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.task.TaskBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.adapter.WorkAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ContinueRunnable;
import com.norlavex.client.util.ToastUtils;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WorkFragment extends KDBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

	public static final String WORK_CATEGORY = "WORK_CATEGORY";
	@InjectView(R.id.lv_task)
	ListView lvTasks;
	@InjectView(R.id.ptr_layout)
	PullToRefreshLayout ptrLayout;
	@InjectView(R.id.fag_nodata_view)
	View nodataView;


	private WorkAdapter mWorkAdapter;
	private LoadingFooter mLoadingFooter;
	private HttpManager httpManager;
	private Category mCategory;
	WorkDataHelper mWorkDataHelper;

	/**
	 * Millisecond update time, as a string, of the last row delivered by the loader; it is set
	 * only by a non-empty load and is sent as the paging max id.
	 */
	String mEndWorkId = "";

	public static WorkFragment newInstance(Category.Todo category) {
		WorkFragment fragment = new WorkFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WORK_CATEGORY, category.name());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onShowRepeat(Activity activity) {
		ListViewUtils.smoothScrollListViewToPostion(lvTasks);
		// A refresh already in progress is left alone, so repeated taps do not stack first-page
		// requests.
		if (!ptrLayout.isRefreshing()) {
			ptrLayout.setRefresh(true);
			loadFirstPage();
		}
	}


	@Override
	public PullToRefreshLayout getPullToRefreshLayout() {
		return ptrLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without the argument mCategory stays null, and that null reaches WorkDataHelper, the
		// adapter and loadData, which then asks for "undo".
		if (bundle.getString(WORK_CATEGORY) != null) {
			mCategory = Category.Todo.valueOf(bundle.getString(WORK_CATEGORY));
		}
		httpManager = HttpManager.getInstance();
		mWorkDataHelper = new WorkDataHelper(MelvenixApplication.getContext(),
				mCategory);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_work, container,
				false);
		ButterKnife.inject(this, contentView);
		/*设置footerView*/
		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer is added before setAdapter and is not selectable; getFooterViewsCount
		// includes it, which the paging check relies on.
		lvTasks.addFooterView(mLoadingFooter.getView(), null, false);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWorkAdapter = new WorkAdapter(mActivity, lvTasks, mCategory);
		mWorkAdapter.setComeFromListner(new WorkAdapter.ComeFromListener() {
			@Override
			public void onClick(TodoMessage message) {
				handleFromArea(message);
			}
		});
		lvTasks.setAdapter(mWorkAdapter);
		lvTasks.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
						mActivity, view, firstVisibleItem, ptrLayout);

				/*加载下一页部分*/
				if (RuntimeConfig.isNetworkAvailable() &&
						(mLoadingFooter.getState() != LoadingFooter.State.Loading)
						&& (mLoadingFooter.getState() != LoadingFooter.State.TheEnd) && !ptrLayout.isRefreshing()) {
					// Fires when the last visible row reaches the end, for example first 10 +
					// visible 6 >= total 16. A total equal to headers plus footers (1 with only
					// this footer) means no data rows, so no page is requested.
					if ((firstVisibleItem + visibleItemCount >= totalItemCount)
							&& totalItemCount != 0
							&& totalItemCount != lvTasks.getHeaderViewsCount()
									+ lvTasks.getFooterViewsCount()
							&& mWorkAdapter.getCount() > 0) {
						loadNextPage(mEndWorkId);
					}
				}
			}
		});
		// Connects this fragment as the refresh listener, so a pull calls onRefresh and then
		// loadFirstPage.
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(),
				this, ptrLayout, false);
		// Loader id 0 is the only loader here; its cursor comes from mWorkDataHelper for this
		// category.
		getLoaderManager().initLoader(0, null, this);
		loadFirstPage();
	}

	final void handleFromArea(TodoMessage message) {
		// Dispatches on the message's origin; any value other than the three cases does nothing.
		switch (message.getFromArea()) {
		case "COMPANY":
			Intent intent = new Intent(mActivity, HomeFragmentActivity.class);
			intent.putExtra("jump", 0);
			startActivity(intent);
			// The current activity is closed after the home screen is started.
			mActivity.finish();
			break;
		case "GROUP":
			ActivityIntentTools.gotoGroupHomeActivity(mActivity,
					message.getGroupId(), message.getGroupName());
			break;
		case "WECHAT":
			NetworkCircle circle = new NetworkCircle();
			circle.setSub_domain_name(message.getSubDomainName());
			circle.setName(message.getNetworkName());
			circle.setId(message.getNetworkId());
			WeixinTribeActivity.gotoWeixinTribeActivity(mActivity, circle);
			break;
		}
	}

	@OnItemClick(R.id.lv_task)
	void onTaskItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The click position counts header views, so they are subtracted to index the adapter's
		// rows.
		TodoMessage message = (TodoMessage) mWorkAdapter
				.getItem(position - lvTasks.getHeaderViewsCount());
		// Only messages whose from type is "task" open the detail screen; every other message, and
		// a null item, gets a toast.
		if (message != null
				&& message.getFromType().equals("task")) {
			Intent intent = new Intent(getActivity(),
					DiscussTaskFragment.class);
			intent.putExtra("category", mCategory);
			intent.putExtra("task_id", message.getFromId());
			intent.putExtra("todo_id", message.getTodoId());
			intent.putExtra("comment_count", message.getTaskCommentCount());
			// The circle's sub-domain is added only for messages from the WECHAT area.
			if ("WECHAT".equals(message.getFromArea())) {
				intent.putExtra("circle", message.getSubDomainName());
			}
			startActivity(intent);
		} else {
			ToastUtils.showMessage(getActivity(), "暂无详情");
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls the injected views, which is why the network callbacks check ptrLayout and lvTasks
		// for null before touching them.
		ButterKnife.reset(this);
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return mWorkDataHelper.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor shows the empty hint and leaves the adapter's current cursor in place.
		if (data == null) {
			showNoDataHintLayout();
		} else {
			mWorkAdapter.changeCursor(data);
			if (data != null) {
				// The hint shows only for an empty cursor; rows also set the next-page cursor.
				if (data.getCount() == 0) {
					showNoDataHintLayout();
				} else {
					hideNoDataHintLayout();
					if (data.moveToLast()) {
						TodoMessage last = TodoMessage.fromCursor(data);
						// For example, an update date of 1500 ms gives mEndWorkId "1500".
						if(last != null && last.getUpdateDate() != null)
							mEndWorkId = last.getUpdateDate().getTime() + "";
					}
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so it keeps no reference to data the loader is releasing.
		mWorkAdapter.changeCursor(null);
	}

	private void loadData(final Paging paging) {
		// A null paging marks a first-page load, and this flag decides whether completion ends the
		// pull indicator or resets the footer.
		final boolean isRefreshFromTop = null == paging;
		String category;
		// Maps the category to the request's value, so DONE gives "done", IGNORE gives "ignore",
		// and UNDO or null gives "undo".
		if (mCategory == Category.Todo.DONE) {
			category = "done";
		} else if (mCategory == Category.Todo.IGNORE) {
			category = "ignore";
		} else {
			category = "undo";
		}
		HttpClientKDJsonGetPacket p = TaskBusinessPacket.getToDoList(category,
				paging);
		httpManager.getConcurrentEngineManager().putHttpEngine(p, getActivity(),
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int arg0,
							HttpClientKDJsonGetPacket pp) {
						final JSONObject json = pp.mJsonObject;
						// The captured JSON is parsed in doInBackground. onPostExecute ends the
						// pull indicator only for a first-page load while the layout still exists,
						// and resets the footer in both cases.
						AsyncTaskUtils.executeAsyncTask(new ContinueRunnable() {

							@Override
							public void onPostExecute() {
								if (isRefreshFromTop && ptrLayout != null) {
									ptrLayout.setRefreshComplete();
								}
								hideLoadingFooter();
							}

							@Override
							protected void doInBackground() {
								if (json != null) {
									TaskBusinessPacket
											.parseArrayTodoListFromJsonObject(
													json, mCategory);
								}
							}
						});

					}

					@Override
					public void onFail(int arg0, HttpClientKDJsonGetPacket pp,
							AbsException exception) {
						// The failure toast appears only while the list has at most two child
						// views; a fuller list fails silently.
						if (lvTasks != null && lvTasks.getChildCount() <= 2) {
							ToastUtils.showMessage(
									R.string.refresh_list_failed, Toast.LENGTH_SHORT);
						}
						// On failure a first-page load ends the pull indicator, and a next-page
						// load puts the footer back to Idle so scrolling can retry.
						if (isRefreshFromTop) {
							if (ptrLayout != null) {
								ptrLayout.setRefreshComplete();
							}
						} else {
							hideLoadingFooter();
						}
					}
				});
	}

	final void hideLoadingFooter() {
		// Idle lets the scroll listener request another page; the 300 is passed through to
		// LoadingFooter as given.
		mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
	}

	final void endLoadingFooter() {
		// TheEnd makes the scroll listener stop asking for further pages.
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	private void showLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}

	private void loadFirstPage() {
		// Shows the refresh indicator at once, so the scroll listener's isRefreshing check blocks
		// next-page loads while the first page is fetched.
		ptrLayout.setRefresh(true);
		loadData(null);
		// Each first-page load also posts an unread-changed event carrying RuntimeConfig's current
		// count.
		EventBusHelper.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage(String max_time) {
		// The footer moves to Loading before the request, so further scroll events cannot start a
		// second request.
		showLoadingFooter();
		Paging paging = new Paging();
		paging.setMaxId(max_time);
		loadData(paging);
	}

	private void showNoDataHintLayout() {
		nodataView.setVisibility(View.VISIBLE);
		// Both the container and its inner hint are switched, so the hint shows even if the inner
		// view was hidden separately.
		nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(
				View.VISIBLE);
	}

	private void hideNoDataHintLayout() {
		nodataView.setVisibility(View.GONE);
		nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(
				View.GONE);
	}
}
