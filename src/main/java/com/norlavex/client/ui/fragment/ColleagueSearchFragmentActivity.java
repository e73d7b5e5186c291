/*
 * Searches the address book on a server by keyword and shows the matching colleagues in a paged
 * list, opening a profile screen when one is tapped. A search can start from the header's button,
 * from the keyboard's search action, or from a key-up that carries no action. Each of these clears
 * the current results, resets the page to 1 and calls queryFromServer in SEARCH_STATE, while
 * scrolling to the bottom requests the next page in GETMORE_STATE. Each response is parsed in
 * onSuccess, which sets the footer and the empty view and then hands the page to
 * notifyListDataChanged. The loading footer's state gates paging: while it is Loading or TheEnd,
 * scrolling requests no new page.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.AddressBook_Message;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.InviteV6Activity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColleagueSearchFragmentActivity extends
		SwipeBackFragmentActivity implements AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener {

	private static final String TAG = "ColleagueSearchFragmentActivity";
	private Context mContext;

	/**
	 * Request codes passed through queryFromServer to notifyListDataChanged: SEARCH_STATE replaces
	 * the shown results and GETMORE_STATE appends to them.
	 */
	private static final int SEARCH_STATE = 0;
	private static final int GETMORE_STATE = 1;

	private SearchHeader colleageSearchHeaderView;
	private View line_view;
	private ListView colleague_search_listView;
	private HttpManager mHttpManager;
	/**
	 * The most recently issued request; each callback compares its own packet against this field,
	 * so only the latest response updates the screen.
	 */
	private HttpClientKDJsonGetPacket recentPacket;
	/**
	 * Keyword of the current search, captured only in SEARCH_STATE, so later pages query the same
	 * text even if the box has been edited since.
	 */
	private String searchKeyword;
	/**
	 * The results currently bound to the adapter, while newColleagueAddressBooks holds only the
	 * last page received.
	 */
	private List<AddressBook> searchedColleagueAddressBooks;
	private List<AddressBook> newColleagueAddressBooks;
	private ColleagueAdapter colleagueAdapter;
	private LoadingFooter mLoadingFooter;
	/**
	 * Page size sent to the server; a returned page of this size keeps paging open, and a smaller
	 * one ends it.
	 */
	private final int onePagePeople = 20;
	/**
	 * Page index of the last request, reset to 1 for each new search and incremented before each
	 * scroll-triggered request.
	 */
	int pageCount = 1;// 初始页码为1
	public static final String FROM_FAVOR = "favor";// 收藏联系人
	public static final String FROM_CONTACTS = "contacts";// 通讯录联系人
	public static final String FROM_ALL = "all";// 所有联系人

	private RelativeLayout rlEmpty;
	private Button btnInvite;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		mHttpManager = HttpManager.getInstance();
		// The order matters: the views must exist before listeners are attached, and the adapter
		// is created last in initViewsValue, after the header and footers are added.
		initLayout();
		initViewEvents();
		initViewsValue();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.colleague_search_fragment;
	}

	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
		getTitleBar().setTopTitle(getResources().getString(R.string.setting_contacts_title));
		getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				DeviceTool.hideInputManager(ColleagueSearchFragmentActivity.this);
				finish();
			}
		});
	}
	
	protected void initLayout() {
		colleageSearchHeaderView = new SearchHeader(this);
		btnInvite = (Button)findViewById(R.id.btn_empty_invite);
		rlEmpty = (RelativeLayout)findViewById(R.id.rl_search_user_empty);
		colleageSearchHeaderView.setHint(mContext.getResources().getString(
				R.string.search_text_hint));
		line_view = new View(mContext);
		line_view.setBackgroundColor(getResources().getColor(
				R.color.common_bg_frame_line));
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(layoutParams);
		mLoadingFooter = new LoadingFooter(mContext);
		colleague_search_listView = (ListView) findViewById(R.id.query_list);
		// Added with isSelectable false so the search box is not a clickable item; the header and
		// footers go in before initViewsValue sets the adapter, as ListView on older Android
		// versions requires.
		colleague_search_listView.addHeaderView(colleageSearchHeaderView, null,
				false);
		colleague_search_listView.addFooterView(line_view);
		colleague_search_listView.addFooterView(mLoadingFooter.getView());
		// Starts in TheEnd so that no page request fires from scrolling before the first search.
		endLoadingFooter();
	}

	public void initViewEvents() {
		colleague_search_listView.setOnItemClickListener(this);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// The invite screen opens only if the home activity instance exists and reports
				// invite permission; otherwise a toast is shown.
				if(HomeFragmentActivity.mHomeFragmentActivity != null && HomeFragmentActivity.mHomeFragmentActivity.isCanInvite()){
					ActivityIntentTools.gotoActivityNotFinish(ColleagueSearchFragmentActivity.this, InviteV6Activity.class);
					TrackUtil.traceEvent(mContext, TrackUtil.INVITEMODULE_INVITE,TrackUtil.KD_EVENT_LABEL_FROM_TRIBE);
				}else{
					ToastUtils.showMessage(mContext,"你没有当前团队的邀请权限");
				}
			}
		});
		// 监听滚动条
		colleague_search_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// No page is requested while one is in flight, after the last page, or while
				// offline.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd
						|| !RuntimeConfig.isNetworkAvailable()) {
					return;
				}

				// 判断是否滚动到底部
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				// Loads only at the bottom and when the list holds more than the header and
				// footers; for example, with 1 header and 2 footers a totalItemCount of 3 means
				// there are no results, so nothing loads.
				if (loadMore && totalItemCount != 0
						&& totalItemCount != colleague_search_listView
								.getHeaderViewsCount()
								+ colleague_search_listView
										.getFooterViewsCount()) {
					if (colleagueAdapter.getCount() > 0) {
						// 加载下一页搜索结果
						pageCount++;
						queryFromServer(pageCount, GETMORE_STATE);
					}
				}
			}
		});
		// 内容输入框监听
		colleageSearchHeaderView.addTextChangedListener(mTextWatcher);
		colleageSearchHeaderView.setOnEditorActionListener(this);

		colleageSearchHeaderView.setOnBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// 除了隐藏软键盘，主要是对搜索请求进行处理,先清空searchedAddressBooks，然后再请求
				if (!Utils.isEmptyString(colleageSearchHeaderView.getText()
						.toString())) {
					// An empty box starts no search; the old results are cleared in the list the
					// adapter holds before the first page is requested.
					DeviceTool.hideInputManager(ColleagueSearchFragmentActivity.this);
					if (searchedColleagueAddressBooks != null) {
						searchedColleagueAddressBooks.clear();
					}
					pageCount = 1;
					queryFromServer(pageCount, SEARCH_STATE);
				}

			}
		});
	}

	public void initViewsValue() {
		endLoadingFooter();
		searchedColleagueAddressBooks = new ArrayList<AddressBook>();
		newColleagueAddressBooks = new ArrayList<AddressBook>();
		// 4386 matches neither request code, so this call only binds the empty result list to a
		// new adapter.
		notifyListDataChanged(4386);
	}

	/**
	 * Merges the last received page into the shown list by request code and refreshes the adapter,
	 * creating it on the first call. SEARCH_STATE makes the shown list the same object as the new
	 * page, while GETMORE_STATE appends it, so 20 shown plus a page of 7 gives 27. A null page
	 * leaves the list unchanged.
	 */
	public void notifyListDataChanged(int request_code) {

		if (newColleagueAddressBooks != null) {
			if (request_code == GETMORE_STATE) {
				searchedColleagueAddressBooks.addAll(newColleagueAddressBooks);
			} else if (request_code == SEARCH_STATE) {
				searchedColleagueAddressBooks = newColleagueAddressBooks;
			}
		}
		if (colleagueAdapter == null) {
			colleagueAdapter = new ColleagueAdapter(mContext,
					searchedColleagueAddressBooks, false);
			colleague_search_listView.setAdapter(colleagueAdapter);
		} else {
			colleagueAdapter.setDataSet(searchedColleagueAddressBooks);
			colleagueAdapter.notifyDataSetChanged();
		}
	}

	// 根据查询内容搜索数据
	private void queryFromServer(int pageCount, final int request_code) {
		// When offline, the footer is set to TheEnd and a toast is shown; no request is made.
		if (!NetworkUtils.isNetConnect(this)) {
			endLoadingFooter();
			ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
		} else {
			// Loading blocks further scroll-triggered requests until the response sets the footer
			// again.
			mLoadingFooter.setState(LoadingFooter.State.Loading);
			// The keyword is read from the box when a search is submitted; later pages reuse it.
			if (request_code == SEARCH_STATE) {
				searchKeyword = colleageSearchHeaderView.getText().toString();
			}
			recentPacket = AddressbookBusinessPacket.getAddressbooksearch(
					searchKeyword, pageCount,
					onePagePeople);
			// Captured so the callback can tell whether a newer request has since replaced
			// recentPacket; a response to an older search or page is then dropped.
			final HttpClientKDJsonGetPacket requestPacket = recentPacket;
			mHttpManager.getConcurrentEngineManager().putHttpEngine(
					recentPacket, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
				
						@Override
						public void onSuccess(int id,HttpClientKDJsonGetPacket packet) {
							if (requestPacket != recentPacket) {
								return;
							}
							JSONObject jsonObject = packet.mJsonObject;
							try {
								AddressBook_Message addressBook_Message = com.norlavex.client.domain.AddressBook_Message
										.constructAddressBookMessage(NBSJSONObjectInstrumentation
										.toString(jsonObject));
								// The parsed page is stored in the field that
								// setGetMoreFooterState and notifyListDataChanged read, so it must
								// be set before they run.
								newColleagueAddressBooks = addressBook_Message.addressBook_list;
								// The empty view is hidden by any non-empty page and shown only
								// when a search's first page is empty.
								if (newColleagueAddressBooks != null&& newColleagueAddressBooks.size() > 0){
									rlEmpty.setVisibility(View.GONE);
								}else if (request_code == SEARCH_STATE){
									rlEmpty.setVisibility(View.VISIBLE);
								}
								setGetMoreFooterState();
								notifyListDataChanged(request_code);
							} catch (WeiboException e) {
								endLoadingFooter();
								if (request_code == SEARCH_STATE) {
									ToastUtils.showMessage("暂无相关联系人！",Toast.LENGTH_LONG);
								}
							}
						}
						
						@Override
						public void onFail(int id,HttpClientKDJsonGetPacket packet, AbsException error) {
							// A failed request sets TheEnd, so scrolling requests no more pages
							// until a new search sets Loading again.
							endLoadingFooter();
						}
					});
		}
	}

	// 内容输入框监听器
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
			// The search button shows only while the box has text, and clearing the box also hides
			// the empty-result view.
			String input = s.toString();
			if (StringUtils.hasText(input)) {
				colleageSearchHeaderView.setBtnStatus(View.VISIBLE);
			} else {
				colleageSearchHeaderView.setBtnStatus(View.GONE);
				rlEmpty.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Leaves paging open only when the last page was full: 20 results set Idle, while fewer than
	 * 20 or a null page set TheEnd, so scrolling stops requesting.
	 */
	private void setGetMoreFooterState() {
		if (newColleagueAddressBooks == null
				|| newColleagueAddressBooks.size() < onePagePeople) {
			endLoadingFooter();
		} else if (newColleagueAddressBooks.size() >= onePagePeople) {
			hideLoadingFooter();
		}
	}

	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}
	
	private void hideLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Idle,300);
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Taps on the header or the footers do nothing.
		if (view == colleageSearchHeaderView || view == line_view
				|| view == mLoadingFooter.getView()) {
		} else {
			// Positions count the header, so the result index is the position minus the header
			// count; with one header, position 1 is result 0.
			int headerCount = colleague_search_listView
					.getHeaderViewsCount();
			Intent accountdetails = new Intent(this,
					PersonInfoFragmentActivity.class);
			// The whole entry, plus its id, name and image URL, is passed to the profile screen.
			accountdetails.putExtra(Properties.userStatus,
					searchedColleagueAddressBooks.get(position - headerCount));
			accountdetails.putExtra(Properties.userID,
					searchedColleagueAddressBooks.get(position - headerCount).userid);
			accountdetails.putExtra("userName",
					searchedColleagueAddressBooks.get(position - headerCount).name);
			accountdetails
					.putExtra(
							"profileImageURL",
							searchedColleagueAddressBooks.get(position - headerCount).ProfileImageURL);
			startActivity(accountdetails);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			break;
		case EditorInfo.IME_ACTION_NEXT:
			break;
		case EditorInfo.IME_ACTION_UNSPECIFIED:

			// Reached with a key event and no IME action; the search runs only on the key-up, so
			// one key press starts one request.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (!Utils.isEmptyString(colleageSearchHeaderView.getText()
						.toString())) {
					DeviceTool.hideInputManager(ColleagueSearchFragmentActivity.this);
					if (searchedColleagueAddressBooks != null) {
						searchedColleagueAddressBooks.clear();
					}
					pageCount = 1;
					queryFromServer(pageCount, SEARCH_STATE);
				}
			}

			break;
		case EditorInfo.IME_ACTION_SEARCH:
			if (!Utils.isEmptyString(colleageSearchHeaderView.getText()
					.toString())) {
				DeviceTool.hideInputManager(ColleagueSearchFragmentActivity.this);
				if (searchedColleagueAddressBooks != null) {
					searchedColleagueAddressBooks.clear();
				}

				pageCount = 1;
				queryFromServer(pageCount, SEARCH_STATE);
			}
			break;
		default:
			break;
		}
		// Returns true for every action, so the editor's default handling never runs.
		return true;
	}
}
