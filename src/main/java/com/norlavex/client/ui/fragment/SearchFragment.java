/*
 * Shows recently contacted colleagues and searches users or statuses by keyword, with paged
 * results. When the screen is created, the colleague list is first filled from the local store,
 * then replaced by the server's list, which is also written back to the store. A search from the
 * button, the keyboard's search action or a tab tap resets that tab's page and list and sends one
 * request through getQueryFromServer. Scrolling to the bottom asks for the next page with the same
 * content. The shared fields isFirst, isSearchUser and content decide which adapter and header the
 * user list shows and which list a response fills.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.util.StringUtils;
import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.ColleagueRecentDaoHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.adapter.UserListAdapter;
import com.norlavex.client.ui.adapter.UserTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One EditText serves both result lists. mUserListView switches between colleagueAdapter with
 * recentlyPeopleHeader and mUserAdapter without it, and its click and scroll handlers tell the two
 * modes apart by getHeaderViewsCount().
 */
public class SearchFragment extends SwipeBackFragmentActivity implements
		View.OnClickListener {
	private final String TAG = "SearchFragment";
	private ListView mUserListView, mWeiboListView;
	private UserListAdapter mUserAdapter;
	private UserTimelineAdapter mWeiboAdapter;
	private List<User> mUsers;
	private EditText txtSearch;
	private Button searchBtn;
	private List<Status> mStatuses;
	private AbstractDataHelper<Status> mDataHelper = null;

	private ProgressDialog mProgressDialog;

	private TextView search_user;
	private TextView search_weibo;

	private String content;
	private LoadingFooter mUserLoadingFooter;
	private LoadingFooter mWeiboLoadingFooter;
	private View recentlyPeopleHeader;

	private boolean isSearchUser = true;

	/**
	 * Page size for both searches. A response with fewer items than this marks the end of the
	 * results.
	 */
	private int count = 20;
	/**
	 * Next page to request for each tab. It is reset to 1 on a new search and advanced after every
	 * successful response, including an empty one.
	 */
	private int uPage = 1;
	private int wPage = 1;
	private List<User> newUsers;
	private List<Status> newStatuses;
	private HttpClientKDJsonGetPacket packet;
	private ColleagueRecentDaoHelper recentColleagueHelper;

	private ColleagueAdapter colleagueAdapter = null;
	private List<AddressBook> colleagueAddressBooks = null;
	/**
	 * Stays true until the search box first holds non-empty text. While it is true, the search
	 * handlers do not re-attach mUserAdapter.
	 */
	private boolean isFirst = true;
	

	/**
	 * The helpers must exist before initView, because initView reaches initAddressBooks, which
	 * reads recentColleagueHelper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(),
				StatusCategory.publicTimeline);
		recentColleagueHelper = new ColleagueRecentDaoHelper("");
		initView();
		initEvent();
	}

	/**
	 * Stored rows replace the list only when there are some, so an empty store leaves the list as
	 * it is. The server query always follows.
	 */
	private void initAddressBooks() {
		List<AddressBook> abs = recentColleagueHelper.queryAll();
		if (abs != null && abs.size() > 0) {
			colleagueAddressBooks.clear();
			colleagueAddressBooks.addAll(abs);
		}
		colleagueAdapter.notifyDataSetChanged();
		queryFromServer();
	}

	/**
	 * When offline, the toast appears only if no colleagues are on screen. When online, it asks
	 * for page 1 with 20 recent colleagues.
	 */
	private void queryFromServer() {
		if (!NetworkUtils.isNetConnect(this)) {
			if (colleagueAddressBooks == null
					|| colleagueAddressBooks.size() == 0) {
				ToastUtils.show_net_prompt(this,
						getString(R.string.no_connection));
			}
		} else {
			HttpClientKDJsonGetPacket packet = AddressbookBusinessPacket
					.getAddressbookRecently(1, 20);
			HttpManager httpMgr = HttpManager.getInstance();
			GJHttpCallBack<HttpClientKDJsonGetPacket> recentColleagueHttpCallback = new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
				@Override
				public void onSuccess(int Id,
						HttpClientKDJsonGetPacket packet) {
					JSONArray jsonArray = packet.mJsonArray;

					try {
						List<AddressBook> abs = AddressBook
								.constructAddressBooks(jsonArray.toString());
						// The list is cleared before abs is checked, so an empty server result
						// empties the screen. saveAddressBooks is called whether abs is empty or
						// not.
						colleagueAddressBooks.clear();
						if (abs != null && abs.size() > 0) {
							colleagueAddressBooks.addAll(abs);
						}
						colleagueAdapter.notifyDataSetChanged();
						saveAddressBooks(abs);

					} catch (WeiboException e) {
						// A parse failure only logs; the colleagues on screen and in the store
						// stay as they were.
						Log.e(TAG, e.toString());

					}
				}

				@Override
				public void onFail(int Id, HttpClientKDJsonGetPacket packet,
						AbsException exceptionEntity) {
					// Like the offline case, the failure toast shows only when the list is empty.
					if (colleagueAddressBooks == null
							|| colleagueAddressBooks.size() == 0) {
						ToastUtils
								.show_net_prompt(
										SearchFragment.this,
										AndroidUtils.s(R.string.conn_timeout));
					}
				}
			};
			httpMgr.getConcurrentEngineManager()
					.putHttpEngine(packet, MelvenixApplication.getContext(),
							recentColleagueHttpCallback);
		}
	}

	/**
	 * Runs off the main thread. deleteAll runs before bulkInsert, so the store ends up holding
	 * only the latest server list.
	 */
	private void saveAddressBooks(final List<AddressBook> abs) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				recentColleagueHelper.deleteAll();
				recentColleagueHelper.bulkInsert(abs);

				return null;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.search;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("搜索");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);

	}

	private void initView() {
		mWeiboListView = (ListView) findViewById(R.id.weibo_listview);
		mUserListView = (ListView) findViewById(R.id.user_listview);
		txtSearch = (EditText) findViewById(R.id.txtSearchedit);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		txtSearch.setHint("搜索");
		search_user = (TextView) findViewById(R.id.search_user);
		search_weibo = (TextView) findViewById(R.id.search_weibo);
		mUserLoadingFooter = new LoadingFooter(this);
		mWeiboLoadingFooter = new LoadingFooter(this);

		recentlyPeopleHeader = LayoutInflater.from(this).inflate(
				R.layout.view_search_recently, null);

		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		mUserListView.addHeaderView(recentlyPeopleHeader);
		mUserListView.addFooterView(mUserLoadingFooter.getView());
		mWeiboListView.addFooterView(mWeiboLoadingFooter.getView());
		colleagueAddressBooks = new ArrayList<AddressBook>();
		colleagueAdapter = new ColleagueAdapter(this, colleagueAddressBooks,
				false);
		mUserListView.setAdapter(colleagueAdapter);

		initAddressBooks();
	}

	private void initEvent() {
		search_user.setOnClickListener(this);
		search_weibo.setOnClickListener(this);

		mWeiboListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Subtracting the header count turns the row position into an adapter
						// index. This list has no headers, so row 3 is status 3.
						ActivityIntentTools.gotoTimelineBodyActivity(
								SearchFragment.this,
								(Status) mWeiboAdapter.getItem(arg2
										- mWeiboListView.getHeaderViewsCount()),
								TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM, null);
					}

				});

		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// One header means colleague mode: recentlyPeopleHeader sits at row 0, so
				// colleague i is at position i + 1. With 3 colleagues only positions 1 to 3 pass,
				// and 4 is the footer. No header means search results, indexed directly.
				int headerViews = mUserListView.getHeaderViewsCount();
				if (headerViews == 1) {
					// header or footer row has no colleague behind it
					if (position < 1 || position > colleagueAddressBooks.size()) {
						return;
					}
					Intent it = new Intent(SearchFragment.this,
							PersonInfoFragmentActivity.class);
					it.putExtra(Properties.userStatus,
							(Serializable) colleagueAddressBooks
									.get(position - 1));
					it.putExtra("step", "common");
					it.putExtra(Properties.userID,
							colleagueAddressBooks.get(position - 1).userid);
					it.putExtra("isFromAdrressBook", true);
					it.putExtra("userName",
							colleagueAddressBooks.get(position - 1).name);
					it.putExtra("profileImageURL",
							colleagueAddressBooks.get(position - 1).ProfileImageURL);
					startActivity(it);
				}else if(headerViews == 0){
					// the loading footer has no user behind it
					if (mUsers == null || position >= mUsers.size()) {
						return;
					}
					Intent person = new Intent(SearchFragment.this,
							PersonInfoFragmentActivity.class);
					person.putExtra(Properties.userID, mUsers.get(position).id);
					person.putExtra("userName", mUsers.get(position).screenName);
					person.putExtra("profileImageURL", mUsers.get(position).profileImageUrl);
					startActivity(person);
				}
			}
		});

		mUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Users are paged only while the header is gone, that is, while search results are
				// showing.
				if (mUserListView.getHeaderViewsCount() <= 0) {
					if (mUserLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mUserLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}
					// Example: with 20 users plus the footer, totalItemCount is 21. With
					// firstVisibleItem 0 and 10 visible, 10 < 21 and nothing loads; at
					// firstVisibleItem 11, 21 >= 21 and the next page loads. A total equal to
					// headers plus footers means only the footer is present.
					if (firstVisibleItem + visibleItemCount >= totalItemCount
							&& totalItemCount != 0
							&& totalItemCount != mUserListView
									.getHeaderViewsCount()
									+ mUserListView.getFooterViewsCount()
							&& mUserAdapter.getCount() > 0) {
						// false keeps the current page and list, so the response is appended.
						getQueryFromServer(content, false);
					}
				}
			}

		});

		mWeiboListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The Loading and TheEnd states stop repeated requests while one is pending or
				// after the last page.
				if (mWeiboLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mWeiboLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mWeiboListView
								.getHeaderViewsCount()
								+ mWeiboListView.getFooterViewsCount()
						&& mWeiboAdapter.getCount() > 0) {
					getQueryFromServer(content, false);
				}
			}

		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recent-colleague header goes before the results are shown. Once isFirst is
				// false, mUserAdapter is re-attached, because afterTextChanged may have put a
				// fresh ColleagueAdapter in its place.
				mUserListView.removeHeaderView(recentlyPeopleHeader);
				if(!isFirst){
				mUserListView.setAdapter(mUserAdapter);				
				}
				content = txtSearch.getText().toString();
				if (StringUtils.hasText(content)) {
					ActivityUtils.hideInputManager(SearchFragment.this);
					getQueryFromServer(content, true);
				}
			}
		});

		txtSearch.addTextChangedListener(mTextWatcher);

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				content = txtSearch.getText().toString();
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					if (StringUtils.hasText(content)) {
						mUserListView.removeHeaderView(recentlyPeopleHeader);
						if (!isFirst) {
							mUserListView.setAdapter(mUserAdapter);
						}
						ActivityUtils.hideInputManager(SearchFragment.this);
						getQueryFromServer(content, true);
					}
					break;
				}

				// Returning true for every action marks each editor action as handled.
				return true;
			}
		});
	}

	/**
	 * A tab tap restyles both tabs, swaps list visibility and, if there is text, runs a fresh
	 * search on the chosen tab. Only the user branch touches the user list's header and adapter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_user:
			isSearchUser = true;
			search_user.setTextColor(getResources().getColor(R.color.white));
			search_weibo.setTextColor(getResources().getColor(R.color.black));
			 search_weibo.setBackgroundResource(R.drawable.menu_btn_searchbg_right_normal);
			 search_user
			 .setBackgroundResource(R.drawable.menu_btn_searchbg_left_down);
			mUserListView.setVisibility(View.VISIBLE);
			mWeiboListView.setVisibility(View.GONE);
			content = txtSearch.getText().toString();
			if (StringUtils.hasText(content)) {
				mUserListView.removeHeaderView(recentlyPeopleHeader);
				if (!isFirst) {
					mUserListView.setAdapter(mUserAdapter);
				}
				ActivityUtils.hideInputManager(SearchFragment.this);
				getQueryFromServer(content, true);
			}
			break;

		case R.id.search_weibo:
			isSearchUser = false;
			search_weibo.setTextColor(getResources().getColor(R.color.white));
			search_user.setTextColor(getResources().getColor(R.color.black));
			 search_user
			 .setBackgroundResource(R.drawable.menu_btn_searchbg_left_normal);
			 search_weibo
			 .setBackgroundResource(R.drawable.menu_btn_searchbg_right_down);
			mUserListView.setVisibility(View.GONE);
			mWeiboListView.setVisibility(View.VISIBLE);
			content = txtSearch.getText().toString();
			if (StringUtils.hasText(content)) {
				ActivityUtils.hideInputManager(SearchFragment.this);
				getQueryFromServer(content, true);
			}
			break;
		}
	}

	/**
	 * isSearch true starts a new search: it shows a progress dialog and resets the current tab's
	 * page and list. false loads the next page: it sets that tab's footer to Loading, which the
	 * scroll listeners check. Either way the request carries the tab's page and count.
	 */
	@SuppressWarnings("deprecation")
	private void getQueryFromServer(String key, boolean isSearch) {

		if (isSearch) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在搜索，请稍候...");
			mProgressDialog.show();
			if (isSearchUser) {
				uPage = 1;
				mUsers = null;
			} else {
				wPage = 1;
				mStatuses = null;
			}
		} else {
			if (isSearchUser == true) {
				mUserLoadingFooter.setState(LoadingFooter.State.Loading);
			} else {
				mWeiboLoadingFooter.setState(LoadingFooter.State.Loading);
			}
		}
		if (isSearchUser) {
			packet = AccountBusinessPacket.searchUsers(key, 0, uPage, count);
		} else {
			packet = StatusBusinessPacket.searchStatuses(key, 0, wPage, count);
		}
		HttpManager httpManager = HttpManager.getInstance();
		// Uses the tab that was selected when the request was made.
		final boolean searchUser = isSearchUser;
		GJHttpCallBack<HttpClientKDJsonGetPacket> searchHttpCallback = new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}  

				if (searchUser == true) {

					try {
						newUsers = User.constructUser(packet.mJsonArray,
								packet.getResponseCode());
						// A short page, for example 7 of 20, sets TheEnd so scrolling stops
						// loading. A full page returns the footer to Idle after 300 so another
						// page can be fetched.
						if (newUsers == null || newUsers.size() < count) {
							mUserLoadingFooter
									.setState(LoadingFooter.State.TheEnd);
						} else {
							mUserLoadingFooter.setState(LoadingFooter.State.Idle,
									300);
						}
						if (newUsers == null || newUsers.size() == 0) {
							ToastUtils.showMessage(SearchFragment.this,
									"未找到相关用户");
						}
						// The page advances even when the response was empty.
						uPage++;
						// mUsers is null right after a new search, so the first page starts a new
						// list and later pages are appended to it.
						if (mUsers == null) {
							mUsers = new ArrayList<User>();
						}
						if (newUsers != null) {
							mUsers.addAll(newUsers);
						}
						notifyUserList();
					} catch (WeiboException e) {
						// A parse failure only shows a toast; uPage and mUsers stay unchanged.
						ToastUtils.showMessage(SearchFragment.this, "解析数据失败", Toast.LENGTH_SHORT);
					}

				} else {
					newStatuses = Status.listFromJson(packet.mJsonArray,
							packet.getResponseCode());
					if (newStatuses == null || newStatuses.size() < count) {
						mWeiboLoadingFooter.setState(LoadingFooter.State.TheEnd);
					} else {
						mWeiboLoadingFooter.setState(LoadingFooter.State.Idle,
								300);
					}
					if (newStatuses == null || newStatuses.size() == 0) {
						ToastUtils
								.showMessage(SearchFragment.this, "未找到相关微博");
					}
					// Same page handling as the user branch: advance, start a list after a reset,
					// then append.
					wPage++;
					if (mStatuses == null) {
						mStatuses = new ArrayList<Status>();
					}
					if (newStatuses != null) {
						mStatuses.addAll(newStatuses);
					}
					notifyWeiboList();
				}

			}

			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket packet,
					AbsException exceptionEntity) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}  
				// The page was not advanced, so returning this tab's footer from Loading to Idle
				// lets a later scroll retry the same page.
				LoadingFooter footer = searchUser ? mUserLoadingFooter : mWeiboLoadingFooter;
				if (footer.getState() == LoadingFooter.State.Loading) {
					footer.setState(LoadingFooter.State.Idle);
				}
				ToastUtils.showMessage(SearchFragment.this,
						R.string.no_connection, Toast.LENGTH_SHORT);
			}
		};
		httpManager.getConcurrentEngineManager().putHttpEngine(packet, this,
				searchHttpCallback);
	}

	// listen to input change
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			boolean isEmptyContent = Utils.isEmptyString(input);
			if (isEmptyContent) {
				searchBtn.setVisibility(View.GONE);
				if (!isFirst) {
					List<AddressBook> abList = new ArrayList<AddressBook>();
					ColleagueAdapter adapter = new ColleagueAdapter(
							SearchFragment.this, abList, false);
					mUserListView.setAdapter(null);
					mUserListView.removeHeaderView(recentlyPeopleHeader);
					// Removing before adding keeps exactly one header, so getHeaderViewsCount is 1
					// and item clicks take the colleague branch.
					mUserListView.addHeaderView(recentlyPeopleHeader);
					mUserListView.setAdapter(adapter);
					abList.addAll(colleagueAddressBooks);
					adapter.notifyDataSetChanged();
				}
			} else {
				searchBtn.setVisibility(View.VISIBLE);
				isFirst = false;
			}
		}
	};

	/**
	 * The first response creates mUserAdapter and attaches it in place of the colleague adapter.
	 * Later responses hand it the grown list and refresh it.
	 */
	private void notifyUserList() {
		if (mUserAdapter == null) {
			mUserAdapter = new UserListAdapter(this, mUserListView, mUsers);
			mUserListView.setAdapter(mUserAdapter);
		} else {
			mUserAdapter.setDataSet(mUsers);
			mUserAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Creates and attaches the status adapter on the first response; later responses swap in the
	 * grown list and refresh it.
	 */
	private void notifyWeiboList() {
		if (mWeiboAdapter == null) {
			mWeiboAdapter = new UserTimelineAdapter(this, mStatuses,
					mDataHelper, null);
			mWeiboListView.setAdapter(mWeiboAdapter);
		} else {
			mWeiboAdapter.setDataSet(mStatuses);
			mWeiboAdapter.notifyDataSetChanged();
		}
	}
}
