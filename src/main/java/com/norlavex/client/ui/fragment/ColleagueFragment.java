/*
 * Shows the colleagues the user recently contacted, below four fixed header rows (search, all,
 * favourites, hint) and above two footer rows. The first load reads the local recent-colleague
 * cache on a worker thread and shows it if it is non-empty, then asks the server for page 1 of up
 * to 20 recent contacts. The server reply replaces the shown entries and is written back to the
 * cache. Pull-to-refresh, a repeated tab tap and the load in initAddressBooks all lead into the
 * same queryFromServer call. colleagueAddressBooks is shared by the adapter, the cache step and
 * the server callback, and each change to it is followed by notifyDataSetChanged.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.ColleagueRecentDaoHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.InviteActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ContactOperationUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own refresh, click and long-click listener; it hands itself to the list view and to
 * the pull-to-refresh setup helper.
 */
public class ColleagueFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "ColleagueFragment";
	private View colleageSearchHeaderView;
	private View allColleagueHeaderView;
	private View favColleagueHeaderView;
	private View hintColleagueHeaderView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private LoadingFooter mLoadingFooter;
	private ListView colleague_list;
	private Context mContext;
	private HttpManager mHttpManager;

	/**
	 * This is the only value passed to queryFromServer here, so the refresh indicator is always
	 * stopped when a query ends.
	 */
	private final int OPERATION_REFRESH = 0x00;

	private ColleagueAdapter colleagueAdapter = null;
	private List<AddressBook> colleagueAddressBooks = null;

	/**
	 * The page size for the server query; only page 1 is ever requested, so at most this many
	 * recent colleagues are fetched.
	 */
	private final int onePagePeople = 20;

	ColleagueRecentDaoHelper recentColleagueHelper;

	private HttpClientKDJsonGetPacket recentPacket;
	/**
	 * Lets the visibility hint trigger its load at most once per instance; initViewsValue loads on
	 * its own and does not check this flag.
	 */
	private boolean hasLoadOnce = false;

	public ColleagueFragment() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the fragment is added and its view is shown, so an early hint
		// does nothing and leaves the flag unset for a later hint.
		if (isVisibleToUser && isVisible()) {
			if (!hasLoadOnce) {
				initAddressBooks();
				hasLoadOnce = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mHttpManager = HttpManager.getInstance();
		recentColleagueHelper = new ColleagueRecentDaoHelper("");
		return inflater
				.inflate(R.layout.act_fag_colleague, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mLoadingFooter = new LoadingFooter(mContext);

		line_view = new View(mContext);
		// A one-line divider row, used as a list footer, whose height comes from the frame-line
		// dimension.
		line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(params);
		colleague_list = (ListView) view.findViewById(R.id.colleague_list);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.colleague_refresh_layout);
		colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(R.layout.colleague_search_static_header, null);
		allColleagueHeaderView = LayoutInflater.from(mContext).inflate(R.layout.colleague_all_header, null);
		favColleagueHeaderView = LayoutInflater.from(mContext).inflate(R.layout.colleague_fav_header, null);
		hintColleagueHeaderView = LayoutInflater.from(mContext).inflate(R.layout.colleague_hint_header, null);
		// The order and number of headers matter: with four headers, data rows start at list
		// position 4, which onItemClick relies on.
		colleague_list.addHeaderView(colleageSearchHeaderView);
		colleague_list.addHeaderView(allColleagueHeaderView);
		colleague_list.addHeaderView(favColleagueHeaderView);
		colleague_list.addHeaderView(hintColleagueHeaderView);
		colleague_list.addFooterView(line_view);
		colleague_list.addFooterView(mLoadingFooter.getView());
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		// Requires the host activity to be a HomeFragmentActivity; any other host fails this cast.
		HomeFragmentActivity parent = (HomeFragmentActivity) activity;
		TitleBar titleBar = parent.getTitleBar();
		titleBar.setRightBtnStatus(View.INVISIBLE);
		// The invite permission is read once when the tab is shown; the click handler uses that
		// captured value instead of asking the activity again.
		final boolean isTeamAdmin = parent.isCanInvite();
		titleBar.setRightBtnStatus(View.VISIBLE);
		titleBar.setRightBtnIcon(R.drawable.selector_common_btn_invite);
		titleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isTeamAdmin) {
					DebugTool.info(TAG, "进入团队邀请");
					ActivityIntentTools.gotoActivityNotFinish(mActivity, InviteActivity.class);
				} else {
					ToastUtils.showMessage(mActivity, "你没有当前团队的邀请权限");
				}
			}
		});

	}

	@Override
	public void onShowRepeat(Activity activity) {
		ListViewUtils.smoothScrollListViewToPostion(colleague_list);
		// Starting a query only when no refresh is running keeps repeated taps from sending
		// overlapping requests.
		if (!mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefresh(true);
			queryFromServer(OPERATION_REFRESH);
		}
	}


	@Override
	public PullToRefreshLayout getPullToRefreshLayout() {
		return mPullToRefreshLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onViewCreated, so the list and headers already exist; listeners are set
		// before the adapter and the first load.
		super.onActivityCreated(savedInstanceState);
		initViewEvents();
		initViewsValue();
	}

	public void initViewEvents() {
		colleague_list.setOnItemClickListener(this);
		colleague_list.setOnItemLongClickListener(this);
		colleageSearchHeaderView.setLongClickable(false);
		colleague_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible row to the helper, which updates the pull-to-refresh
				// layout from the scroll position.
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
						mActivity, view, firstVisibleItem,
						mPullToRefreshLayout);
			}
		});
	}

	public void initViewsValue() {
		colleagueAddressBooks = new ArrayList<AddressBook>();
		// The adapter holds this same list instance, so later code mutates it in place with clear
		// and addAll instead of replacing it.
		colleagueAdapter = new ColleagueAdapter(mContext, colleagueAddressBooks, false);
		colleague_list.setAdapter(colleagueAdapter);
		initAddressBooks();
	}

	private void initAddressBooks() {
		// Shows the spinner while the cache is read; queryFromServer keeps it running until the
		// server answers.
		mPullToRefreshLayout.setRefresh(true);
		// Filled by run on the worker thread and read in success on the UI thread; final so the
		// anonymous task can capture it.
		final List<AddressBook> cached = new ArrayList<AddressBook>();
		KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						if (cached.size() > 0) {
							colleagueAddressBooks.clear();
							colleagueAddressBooks.addAll(cached);
						}
						colleagueAdapter.notifyDataSetChanged();
						// The server query follows the cache step whether or not the cache held
						// anything.
						queryFromServer(OPERATION_REFRESH);
					}

					@Override
					public void run(Object data) throws AbsException {
						// Runs off the UI thread and only reads the cache. The cached list
						// replaces the current entries in success only when the cache is
						// non-empty, so an empty or null cache keeps whatever is shown.
						List<AddressBook> local = recentColleagueHelper
								.queryAll();
						if (local != null && local.size() > 0) {
							cached.addAll(local);
						}
					}

					@Override
					public void fail(final Object data, final AbsException e) {
					}
				});
	}

	private void queryFromServer(final int mType) {
		// With no connection the footer is set to its end state, a prompt is shown and the spinner
		// is stopped without a request.
		if (!NetworkUtils.isNetConnect(getActivity())) {
			endLoadingFooter();
			ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
			if (mType == OPERATION_REFRESH) {
				this.mPullToRefreshLayout.setRefreshComplete();
			}
		} else {
			mPullToRefreshLayout.setRefresh(true);
			recentPacket = AddressbookBusinessPacket.getAddressbookRecently(1, onePagePeople);
			mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,
					MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

						@Override
						public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
							endLoadingFooter();
							// The packet's array field may hold a JSONArray or another object;
							// both paths turn it into a string for
							// AddressBook.constructAddressBooks.
							Object recentJson = packet.mJsonArray;
							try {
								List<AddressBook> recentColleagues = null;
								if (recentJson instanceof JSONArray) {
									String jsonstring = NBSJSONArrayInstrumentation.toString((JSONArray) recentJson);
									recentColleagues = AddressBook.constructAddressBooks(jsonstring);
								} else {
									recentColleagues = AddressBook.constructAddressBooks(recentJson.toString());
								}
								// Clearing happens only after parsing succeeds, so a parse
								// exception leaves the shown list untouched.
								colleagueAddressBooks.clear();
								// An empty server reply empties the screen and shows a toast, even
								// if cached entries were shown before.
								if (recentColleagues.size() == 0) {
									ToastUtils.showMessage("暂无最近联系人！",
											Toast.LENGTH_LONG);
									colleagueAdapter.notifyDataSetChanged();
								} else {
									colleagueAddressBooks.addAll(recentColleagues);
									colleagueAdapter.notifyDataSetChanged();
								}
								// Runs even for an empty reply; saveAddressBooks only writes the
								// returned entries and removes nothing itself.
								saveAddressBooks(recentColleagues);
							} catch (WeiboException e1) {
								e1.printStackTrace();
							}
							// Reached after both a parsed reply and a parse exception, so the
							// spinner stops either way.
							if (mType == OPERATION_REFRESH) {
								mPullToRefreshLayout.setRefreshComplete();
							}
						}

						@Override
						public void onFail(int id, HttpClientKDJsonGetPacket packet,
								AbsException exception) {
							// On failure the current entries stay on screen; only the footer, a
							// timeout prompt and the spinner change.
							endLoadingFooter();
							ToastUtils.show_net_prompt(getActivity(), AndroidUtils.s(R.string.conn_timeout));
							if (mType == OPERATION_REFRESH) {
								mPullToRefreshLayout.setRefreshComplete();
							}
						}
					});
		}
	}

	private void showLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}

	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	/**
	 * Writes each entry on a background AsyncTask, keyed by its userid; a null list or null
	 * entries are skipped.
	 */
	private void saveAddressBooks(final List<AddressBook> ab) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				if (ab != null) {
					for (final AddressBook addressbook : ab) {
						if (addressbook == null) {
							continue;
						}
						recentColleagueHelper.executeUpdateIgnoreConflict(addressbook,
								addressbook.userid);
					}
				}
				return null;
			}
		}, new Void[0]);	
	}

	/**
	 * Kept as a field so the click handlers can tell the divider footer apart from data rows by
	 * identity.
	 */
	private View line_view;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are told apart by comparing the clicked view with the stored header and footer
		// views.
		if (view == colleageSearchHeaderView) {
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					ColleagueSearchFragmentActivity.class, new Bundle());
			// Passing 0 and 0 turns off the transition animation when the search screen opens.
			getActivity().overridePendingTransition(0, 0);
		} else if (view == allColleagueHeaderView) {
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					ColleagueAllFragmentActivity.class, new Bundle());
			
		} else if (view == favColleagueHeaderView) {
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					ColleagueFavFragmentActivity.class, new Bundle());
		} else if (view != hintColleagueHeaderView && view != line_view
				&& view != mLoadingFooter.getView()) {
			Intent intent = new Intent(mContext, PersonInfoFragmentActivity.class);
			// Subtracting the four headers maps the list position to a data index, for example
			// position 4 to the first colleague and position 6 to the third.
			intent.putExtra(Properties.userStatus, colleagueAddressBooks.get(position - 4));
			intent.putExtra(Properties.userID, colleagueAddressBooks.get(position - 4).userid);
			intent.putExtra("userName", colleagueAddressBooks.get(position - 4).name);
			intent.putExtra("profileImageURL", colleagueAddressBooks.get(position - 4).ProfileImageURL);
			mContext.startActivity(intent);
			// 记录联系人查看名片事件
			TrackUtil.traceEvent(mContext, TrackUtil.MEMODULE_CONTACT,
					TrackUtil.KD_EVENT_LABEL_COMMON);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returns false for header and footer rows so the long press is not consumed, and true
		// once the dialog opens for a colleague row.
		boolean res = false;
		if (view == colleageSearchHeaderView || view == allColleagueHeaderView
				|| view == favColleagueHeaderView
				|| view == hintColleagueHeaderView || view == line_view
				|| view == mLoadingFooter.getView()) {

		} else {
			// Uses the live header count instead of the constant 4; both give the same index here
			// because four headers are added.
			int headerViewsCount = colleague_list.getHeaderViewsCount();
			ContactOperationUtils util = new ContactOperationUtils(mContext);
			util.showOperationDialog(colleagueAddressBooks.get(position - headerViewsCount));
			res = true;
		}
		return res;
	}

	@Override
	public void onRefresh() {
		// Called by the pull gesture; uses the same query as the first load and the repeated tab
		// tap.
		queryFromServer(OPERATION_REFRESH);
	}

}
