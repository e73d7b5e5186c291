/*
 * Shows a paged list of users for one account, either the users it follows or its followers, in a
 * ListView with a pull-to-refresh layout and a loading footer. The Android lifecycle order matters
 * here. onCreateView stores the context and HTTP manager, onViewCreated builds the list header and
 * footer, and onActivityCreated reads the arguments, attaches the scroll listener and starts the
 * first refresh. Pulling to refresh and scrolling to the end both call loadLatestDatas, which
 * resets or advances a shared offset and queues a request. Its callback stores the parsed page in
 * newUsers, and notifyDataSetChanged then replaces the list with that page or appends it.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.UserListAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoRelationshipFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "FocusFragment";

	/**
	 * This flag is passed through loadLatestDatas into the callbacks and notifyDataSetChanged. A
	 * refresh resets the offset to 0 and replaces the list, while get-more advances the offset by
	 * one page and appends.
	 */
	private static final int OPERATION_REFRESH = 0;
	private static final int OPERATION_GET_MORE = 1;

	private PullToRefreshLayout mPullToRefreshLayout;

	private List<User> mUsers;

	private UserListAdapter userListAdapter;

	private HttpManager mHttpManager;

	/**
	 * Holds the last parsed page and is shared by the request callback and notifyDataSetChanged.
	 * If parsing fails, it keeps the page from the previous successful request.
	 */
	private List<User> newUsers;

	/**
	 * The offset sent with each request, kept as a multiple of pageDataNum: 0 after a refresh, 20
	 * for the second page and 40 for the third. A failed get-more subtracts one page again, so a
	 * retry asks for the same offset.
	 */
	private int curPageFriends_count = 0;

	public static final String IS_SHOW_FOCUS = "focus_fragment";

	public static final String IS_SHOW_FOLLOWERS = "followers_fragment";

	public static final String IS_SHOW_TOPICS = "topics_fragment";

	/**
	 * Held per instance. newInstance stores it in the arguments, and initViewsValue reads it
	 * from the "showWhatUsers" argument whenever arguments exist, to null if that key is absent.
	 */
	private String showWhatUsers;

	private HttpClientKDJsonGetPacket recentPacket;

	private View vCommonHeader;

	private LoadingFooter mLoadingFooter;

	private Context mContext;

	private ListView focusListView;

	/**
	 * The page size sent as the count. In setGetMoreFooterState, a page shorter than this marks
	 * the end of the list.
	 */
	private final int pageDataNum = 20;

	private int relationNumbers = 0;

	private String mUserid;

	private LinearLayout llNoData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mHttpManager = HttpManager.getInstance();

		mContext = getActivity();
		return inflater.inflate(R.layout.userinfo_focus_fragment, null);
	}

	/**
	 * Only the kind of list is stored. The userID and relationNumbers keys read in initViewsValue
	 * are not set here, so the user id falls back to the signed-in user.
	 */
	public static UserInfoRelationshipFragment newInstance(String showWhat) {
		UserInfoRelationshipFragment fragment = new UserInfoRelationshipFragment();
		Bundle args = new Bundle();
		args.putString("showWhatUsers", showWhat);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.focus_refresh_layout);
		focusListView = (ListView) view.findViewById(R.id.focusListView);
		vCommonHeader = LayoutInflater.from(mContext).inflate(R.layout.header_common_v2, null);
		mLoadingFooter = new LoadingFooter(mContext);
		// The header and footer are not selectable, and they count toward totalItemCount in the
		// scroll listener, which is why that listener compares against their count.
		focusListView.addHeaderView(vCommonHeader, null, false);
		focusListView.addFooterView(mLoadingFooter.getView(), null, false);

		llNoData = (LinearLayout) view.findViewById(R.id.layout_nodata_hint);
		llNoData.setVisibility(View.GONE);

		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewsValue();
		initViewsEvent();
		loadLatestDatas(OPERATION_REFRESH);
	}

	private void initViewsValue() {
		mUsers = new ArrayList<User>();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mUserid = bundle.getString(Properties.userID);
			showWhatUsers = bundle.getString("showWhatUsers");
			relationNumbers = bundle.getInt("relationNumbers", 0);
		}

		// An absent or empty userID argument means the list belongs to the current runtime user.
		if (Utils.isEmptyString(mUserid)) {
			mUserid = RuntimeConfig.getUser().getId();
		}

		// Passing firstIn as true builds the adapter over the empty list and keeps the no-data
		// hint hidden until the first response arrives.
		notifyDataSetChanged(OPERATION_REFRESH, true);
	}

	private void initViewsEvent() {
		focusListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mActivity, view, firstVisibleItem,
						mPullToRefreshLayout);
				// Skips the check while a page is loading or after a short page has marked the
				// end, so a single scroll burst does not queue duplicate requests.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// Load the next page once the last real item becomes visible
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
						&& totalItemCount != focusListView.getHeaderViewsCount() + focusListView.getFooterViewsCount()
						&& userListAdapter.getCount() > 0) {
					// With 20 users plus one header and one footer, totalItemCount is 22. If the
					// first visible item is 15 and 7 items are visible, their sum reaches 22 and
					// the next page is requested. A list holding only the header and footer (2
					// items) never triggers this.
					loadLatestDatas(OPERATION_GET_MORE);
				}
			}
		});
	}

	/**
	 * The adapter is created once. Afterwards it is only handed the current list, so a refresh
	 * swaps its data set instead of rebuilding it.
	 */
	private void notifyDataSetChanged(int operation, boolean firstIn) {
		if (newUsers != null && newUsers.size() >= 0) {
			if (operation == OPERATION_REFRESH) {
				mUsers = newUsers;
			} else if (operation == OPERATION_GET_MORE) {
				mUsers.addAll(newUsers);
			}
		}
		if (userListAdapter == null) {
			userListAdapter = new UserListAdapter(mContext, focusListView, mUsers);
			focusListView.setAdapter(userListAdapter);
		} else {
			userListAdapter.setDataSet(mUsers);
			userListAdapter.notifyDataSetChanged();
		}
		// The no-data hint appears only when the list is still empty after a response, never on
		// the first call from initViewsValue.
		if ((mUsers != null && mUsers.size() != 0) || firstIn) {

			llNoData.setVisibility(View.GONE);
		}else{
			llNoData.setVisibility(View.VISIBLE);
		}
	}

	private void loadLatestDatas(final int operation) {
		// When offline, no request is sent and the offset stays unchanged, so the next attempt
		// asks for the same page. The refresh spinner is stopped here because no callback will
		// stop it.
		if (!NetworkUtils.isNetConnect(getActivity())) {
			ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
			mPullToRefreshLayout.setRefreshComplete();
			if (mUsers == null || mUsers.size() == 0) {
				llNoData.setVisibility(View.VISIBLE);
			}
		} else {
			if (operation == OPERATION_REFRESH) {
				curPageFriends_count = 0;
				mPullToRefreshLayout.setRefresh(true);
			} else if (operation == OPERATION_GET_MORE) {
				// The offset moves before the request is sent, and the failure paths undo the move
				// so that no page is skipped.
				curPageFriends_count += pageDataNum;
				mLoadingFooter.setState(LoadingFooter.State.Loading);
			}
			// Only the focus and followers values choose a new packet; any other value of
			// showWhatUsers creates none.
			if (IS_SHOW_FOCUS.equals(showWhatUsers)) {
				recentPacket = AccountBusinessPacket.getFriendsStatuses(mUserid, pageDataNum, curPageFriends_count);

			} else if (IS_SHOW_FOLLOWERS.equals(showWhatUsers)) {
				recentPacket = AccountBusinessPacket.getFollowersStatuses(mUserid, pageDataNum, curPageFriends_count);
			}
			mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
						public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
							// 加载成功
							try {
								newUsers = User.constructUser(packet.mJsonObject.toString());
								// The footer state is set from the new page's size before the list
								// is updated.
								setGetMoreFooterState();
								notifyDataSetChanged(operation, false);

							} catch (WeiboException e) {
								// 解析失败
								if (mUsers == null || mUsers.size() == 0) {
									ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
								}
								// A page that failed to parse is rolled back the same way as one
								// that failed on the network.
								if (operation == OPERATION_GET_MORE) {
									curPageFriends_count -= pageDataNum;
									hideLoadingFooter();
								}
							}
							// Runs after both a successful parse and a parse failure, so the
							// refresh indicator stops in either case.
							if (operation == OPERATION_REFRESH) {
								mPullToRefreshLayout.setRefreshComplete();
							}
						}

						@Override
						public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
							if (mUsers == null || mUsers.size() == 0) {
								ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
							}
							if (operation == OPERATION_REFRESH) {
								mPullToRefreshLayout.setRefreshComplete();
							} else if (operation == OPERATION_GET_MORE) {
								curPageFriends_count -= pageDataNum;
								hideLoadingFooter();
							}
							if (mUsers == null || mUsers.size() == 0) {
								llNoData.setVisibility(View.VISIBLE);
							}
						}
					});
		}

	}

	/**
	 * 设置加载更多的状态
	 */
	private void setGetMoreFooterState() {
		// A full page of 20 leaves the footer Idle so that scrolling can fetch the next page. A
		// page of 0 to 19 users sets TheEnd, which blocks get-more until a refresh returns a full
		// page again.
		if (newUsers != null && newUsers.size() >= pageDataNum) {
			hideLoadingFooter();
		} else {
			endLoadingFooter();
		}
	}

	/**
	 * 设置加载更多的footview没有更多的状态
	 */
	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	/**
	 * 隐藏加载更多的footview
	 */
	private void hideLoadingFooter() {
		// Returning the footer to Idle lets the scroll listener request pages again.
		mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
	}

	@Override
	public void onRefresh() {
		loadLatestDatas(OPERATION_REFRESH);
	}

}
