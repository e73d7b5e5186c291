/*
 * Shows a contacts screen: a list of recent colleagues below four header rows (search, all
 * colleagues, favourites and a hint row that cannot be selected). On create it builds the list,
 * then starts two loads that run at the same time: locally stored recent contacts on a background
 * task, and the first page of recent contacts from the server. A server success replaces the list,
 * sets serverLoaded so a local load that finishes later cannot overwrite it, and rewrites local
 * storage with the new result. Pull-to-refresh repeats the server request. Tapping a header opens
 * the matching screen; tapping a contact row opens that person's profile.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.ColleagueRecentDaoHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.fragment.ColleagueAllFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueFavFragmentActivity;
import com.norlavex.client.ui.fragment.ColleagueSearchFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 通讯录类ContactsActivity
 */
public class ContactsActivity extends SwipeBackFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

	private static final String TAG = "ContactsActivity";

	/**
	 * Read only by isTeamAdmin; while it is null, the invite button shows the no-permission toast
	 * instead of opening the invite screen.
	 */
	public static NetworkCircle network=null;

	private ListView colleague_list; // 同事list

	private Context mContext; // activity环境

	private ColleagueAdapter colleagueAdapter = null; // 通讯录用户List适配器

	private List<AddressBook> colleagueAddressBooks = null; // 通讯录用户列表

	private View colleageSearchHeaderView; // 搜索头部统计显示区域

	private View allColleagueHeaderView; // 查看所有同事头部统计文本显示区域

	private View favColleagueHeaderView; // 查看常用联系人头部统计文本显示区域
	private View hintColleagueHeaderView;

	private PullToRefreshLayout mPullToRefreshLayout;

	private LoadingFooter mLoadingFooter;

	private HttpManager mHttpManager;

	private HttpClientKDJsonGetPacket recentPacket;

	/**
	 * Becomes true only after a server response parses; the local-load callback checks it so
	 * cached data never replaces newer server data.
	 */
	private boolean serverLoaded = false;

	/**
	 * Page size for the server request, which always asks for page 1, so at most one page of
	 * recent contacts is shown.
	 */
	private final int onePagePeople = 20;

	/**
	 * The only state passed to queryFromServer; when it matches, every exit path of the request
	 * stops the pull-to-refresh indicator.
	 */
	private final int OPERATION_REFRESH=0;
	ColleagueRecentDaoHelper recentColleagueHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initViewEvents, which attaches listeners to the views it creates;
		// initViewsValue comes last because it sets the adapter and starts loading.
		super.onCreate(savedInstanceState);
		mHttpManager =HttpManager.getInstance();
		recentColleagueHelper = new ColleagueRecentDaoHelper("");
		this.mContext = this;
		init();
		initViewEvents();
		initViewsValue();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_contacts;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.setting_contacts_title);
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_invite);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite screen opens only when the current network grants invite permission.
				if (isTeamAdmin()) {
					ActivityIntentTools.gotoActivityNotFinish(ContactsActivity.this, InviteActivity.class);
					TrackUtil.traceEvent(ContactsActivity.this, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_FROM_COLLEAGUE);
				} else {
					ToastUtils.showMessage(ContactsActivity.this, "你没有当前团队的邀请权限");
				}
			}
		});
	}

	private void init() {

		mLoadingFooter=new LoadingFooter(mContext);
		// A thin divider added as a non-selectable footer; its height comes from a dimension
		// resource so it matches other frame lines.
		View line_view=new View(mContext);
		line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(params);
		colleague_list=(ListView)findViewById(R.id.lv_contacts);
		mPullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_layout_contacts);
		colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_search_static_header, null);
		allColleagueHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_all_header, null);
		favColleagueHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_fav_header, null);
		hintColleagueHeaderView= LayoutInflater.from(mContext).inflate(
				R.layout.colleague_hint_header, null);
		((TextView)hintColleagueHeaderView.findViewById(R.id.hint_text)).setText("常用联系人");
		// The order these headers are added sets their list positions 0 to 3, so contact rows
		// start at getHeaderViewsCount(), which is 4.
		colleague_list.addHeaderView(colleageSearchHeaderView);
		colleague_list.addHeaderView(allColleagueHeaderView);
		colleague_list.addHeaderView(favColleagueHeaderView);
		// Added with isSelectable false, so the hint row does not behave like a tappable item.
		colleague_list.addHeaderView(hintColleagueHeaderView,null,false);
		colleague_list.addFooterView(line_view,null,false);
		// The loading footer can be tapped; onItemClick ignores it because its position is past
		// the end of the contact list.
		colleague_list.addFooterView(mLoadingFooter.getView());
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this,this,mPullToRefreshLayout, false);

	}

	public void initViewEvents() {

		colleague_list.setOnItemClickListener(this);
		colleageSearchHeaderView.setLongClickable(false);


		colleague_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Lets the helper turn pull-to-refresh on or off from the first visible item, so
				// pulling down only refreshes when the list is at its top.
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(ContactsActivity.this,absListView,firstVisibleItem,mPullToRefreshLayout);
			}
		});
	}

	public void initViewsValue() {
		colleagueAddressBooks = new ArrayList<AddressBook>();
		colleagueAdapter = new ColleagueAdapter(mContext, colleagueAddressBooks,
				false);
		// The adapter uses colleagueAddressBooks itself, so every clear or addAll on that list
		// must be followed by notifyDataSetChanged.
		colleague_list.setAdapter(colleagueAdapter);
		initAddressBooks();
	}

	/**
	 * 判断用户是否有当前团队的邀请权限
	 */
	public boolean isTeamAdmin(){
		if(network!=null){
			return network.getInvitePermisson();
		}else{
			return false;
		}
	}

	private void initAddressBooks(){
		// run queries the database off the UI thread and success applies the result. tempList
		// stays empty when the query returns null or nothing, so the shown list is then cleared
		// unless server data has already arrived.
		KdTaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<Object>() {
			List<AddressBook> tempList=new ArrayList<AddressBook>();
			@Override
			public void success(Object data) {
				if (!serverLoaded) {
					colleagueAddressBooks.clear();
					colleagueAddressBooks.addAll(tempList);
					colleagueAdapter.notifyDataSetChanged();
				}
				tempList.clear();
				tempList=null;
			}

			@Override
			public void fail(Object data, AbsException exception) {

			}
			@Override
			public void run(Object data) throws AbsException {
				List<AddressBook> resultList=recentColleagueHelper.queryAll();
				if(resultList!=null&&resultList.size()>0) {
					tempList.clear();
					tempList.addAll(resultList);
				}
			}
		});
		// Starts without waiting for the local load; whichever finishes first is shown, and
		// serverLoaded keeps the server result if it wins.
		queryFromServer(OPERATION_REFRESH);
	}
	private void queryFromServer(final int state) {
		// When offline, the footer is ended and the refresh indicator stopped, so neither keeps
		// spinning. The toast appears only if nothing is displayed.
		if(!NetworkUtils.isNetConnect(this)){
			endLoadingFooter();
			if (colleagueAddressBooks == null||colleagueAddressBooks.size()==0) {
				ToastUtils.show_net_prompt(this,getString(R.string.no_connection));
			}
			if(state==OPERATION_REFRESH){
				mPullToRefreshLayout.setRefreshComplete();
			}
			return;
		}
		// Shows the refresh spinner for any state, but only OPERATION_REFRESH stops it in the
		// callbacks below.
		mPullToRefreshLayout.setRefresh(true);
		recentPacket = AddressbookBusinessPacket.getAddressbookRecently(1,onePagePeople);
		mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,
				MelvenixApplication.getContext(),new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
						endLoadingFooter();
						JSONArray jsonArr = packet.mJsonArray;
						List<AddressBook> userList;
						try {
							// If parsing throws WeiboException, the displayed list and
							// serverLoaded stay unchanged, and the refresh completion after the
							// catch still runs.
							userList = AddressBook.constructAddressBooks(jsonArr.toString());
							serverLoaded = true;
							colleagueAddressBooks.clear();
							// An empty server result still clears the list and is saved, which
							// also empties local storage.
							if(userList.size()==0){
								colleagueAdapter.notifyDataSetChanged();
								ToastUtils.showMessage("暂无最近联系人！",Toast.LENGTH_LONG);
							}else {
								colleagueAddressBooks.addAll(userList);
								colleagueAdapter.notifyDataSetChanged();
							}
							saveAddressBooks(userList);
						} catch (WeiboException e) {
							e.printStackTrace();
						}
						if(state==OPERATION_REFRESH){
							mPullToRefreshLayout.setRefreshComplete();
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
						endLoadingFooter();
						// The timeout toast is shown only when no contacts are displayed, so a
						// cached list stays visible without an error.
						if (colleagueAddressBooks == null||colleagueAddressBooks.size()==0) {
							ToastUtils.show_net_prompt(ContactsActivity.this,AndroidUtils.s(R.string.conn_timeout));
						}
						if(state==OPERATION_REFRESH){
							mPullToRefreshLayout.setRefreshComplete();
						}
					}
				});
	}

	private void showLoadingFooter(){
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}
	private void endLoadingFooter(){
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	/**
	 * 异步存储联系人
	 */
	private void saveAddressBooks(final List<AddressBook> abs){
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// Deleting before inserting makes the store hold exactly the latest server result;
				// with a null or empty list the store ends up empty.
				recentColleagueHelper.deleteAll();
				if(abs!=null&&abs.size()>0){
					recentColleagueHelper.batchCreateOrUpdate(abs);
				}
				return null;
			}
		}, new Void[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Headers are matched by view identity rather than position, so their order in init does
		// not affect this dispatch.
		if (view == colleageSearchHeaderView) {
			ActivityIntentTools.gotoActivityNotFinishWithBundle(
					mContext,
					ColleagueSearchFragmentActivity.class,new Bundle());
			overridePendingTransition(0, 0);
		} else if (view == allColleagueHeaderView) {
			TrackUtil.traceEvent(this, TrackUtil.MEMODULE_CONTACT, TrackUtil.KD_EVENT_LABEL_ALL);
			ActivityIntentTools.gotoActivityNotFinishWithBundle(
					mContext,
					ColleagueAllFragmentActivity.class,new Bundle());
		} else if (view == favColleagueHeaderView) {
			TrackUtil.traceEvent(this, TrackUtil.MEMODULE_CONTACT, TrackUtil.KD_EVENT_LABEL_CONTACT_FAVORITE);
			ActivityIntentTools.gotoActivityNotFinishWithBundle(
					mContext,
					ColleagueFavFragmentActivity.class,new Bundle());
		}else if (view==hintColleagueHeaderView){
			//不需要进入进行明细查看
		} else {
			// Converts a list position to a contact index. For example, with 4 headers, position 5
			// maps to index 1. Positions at or past the contact count (the footers) return without
			// action.
			int headCount=colleague_list.getHeaderViewsCount();
			if (position-headCount >= colleagueAddressBooks.size()) {
				return;
			}
			Intent intent = new Intent(mContext,
					PersonInfoFragmentActivity.class);
			// Passes the whole AddressBook and also its id, name and image URL as separate extras
			// for the profile screen.
			intent.putExtra(Properties.userStatus,
					colleagueAddressBooks.get(position-headCount));
			intent.putExtra(Properties.userID, colleagueAddressBooks.get(position-headCount).userid);
			intent.putExtra("userName", colleagueAddressBooks.get(position-headCount).name);
			intent.putExtra("profileImageURL", colleagueAddressBooks.get(position-headCount).ProfileImageURL);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only from the server; the local cache is not read again.
		queryFromServer(OPERATION_REFRESH);
	}
}
