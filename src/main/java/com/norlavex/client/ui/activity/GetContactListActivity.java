/*
 * Lets the user pick colleagues for a mention, a direct-message thread or a new task, then hands
 * the picks back as an activity result. onCreate finds the views, reads the mode from intent
 * extras and shows the cached list for that mode; getLocalUsers then chains into initDatas, which
 * fetches the nearest-contacts list and rewrites the cache. Pressing search switches the list to
 * paged server search through getQueryFromServer, and clearing the box reloads the cache. mDatas
 * backs the list and listSelected backs both the checkmarks and the avatar strip; finishing
 * returns listSelected, first posting it to the server when a thread id was passed.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.UserDaoHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.DataHolder;
import com.norlavex.client.domain.DirectMessageLion;
import com.norlavex.client.domain.User;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.dm.MessageBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.CommonMemberHolder;
import com.norlavex.client.ui.adapter.ContactListTimelineAdapter;
import com.norlavex.client.ui.adapter.Private_User_HeadImageAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.MessageFragment;
import com.norlavex.client.ui.fragment.SessionFragmentActivity;
import com.norlavex.client.ui.view.BottomPinSearchHeader;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetContactListActivity extends SwipeBackFragmentActivity implements View.OnClickListener,TextView.OnEditorActionListener,AdapterView.OnItemClickListener{
	
	/**
	 * Intent extra whose value picks the mode in initViewsValue: "private" and "tasknew" get their
	 * own branches, while "mention" or no value takes the default branch.
	 */
	public static final String GETCONTACTLIST_TYPE_KEY="type";
	
	public static final String GETCONTACTLIST_TYPE_MENTION_KEY="mention";
	public static final String GETCONTACTLIST_TYPE_PRIVATE_KEY="private";
	public static final String GETCONTACTLIST_TYPE_TASK_KEY="task";
	public static final String GETCONTACTLIST_TYPE_MESSAGE_KEY="message";
	public static final String GETCONTACTLIST_THREAD_ID_KEY="thread_id";
	
	public static final String GETCONTACTLIST_TYPE_RESULT_KEY="result";
	public static final String GETCONTACTLIST_TYPE_RESULT_THREAD_KEY="result_thread_id";
	
	/**
	 * Serialized DataHolder list read only in private mode, into listSelectedDataHolder.
	 */
	public static final String GETCONTACTLIST_TYPE_PRIVATE_LIST_KEY="dm_selected";
	public static final String GETCONTACTLIST_TYPE_TEMPLOCAL_KEY="tempLocal";
	
	public static final String GETCONTACTLIST_TYPE_TASKNEW_KEY="tasknew";
	/**
	 * Pre-selected users read only in tasknew mode, so listSelected starts filled and the avatar
	 * strip shows them.
	 */
	public static final String GETCONTACTLIST_TYPE_TASKNEW_LIST_KEY="selected";
	public static final String GETCONTACTLIST_TYPE_TRANSPOND_KEY="transpond";
	
	
	HorizontalScrollView scrollView;
	TextView btnFinish;
	GridView mGridView;
	BottomPinSearchHeader bpshSearchHeader;
	View headerAtAll;
	Button btnInvite;
	private LoadingFooter mLoadingFooter;
	private LinearLayout loadingLayout;
	
	RelativeLayout rlEmpty;
	
	private ListView mListView;
	ContactListTimelineAdapter mAdapter;
	Private_User_HeadImageAdapter gAdapter;
	
	
	/**
	 * Raw type extra, which may be null; the StringUtils.hasText check in initViewsValue sends
	 * that case to the default branch.
	 */
	String type="";
	private String table_name="";
	private String title="";
	private String thread_id="";
	/**
	 * Selected count as of the last setBtnFinishTextAndStatue call, shown on the finish button.
	 */
	private int count=0;
	/**
	 * Search paging: page goes back to 1 for each new query and rises after each successful page;
	 * a page shorter than pageCount marks the end.
	 */
	private int pageCount=20;
	private int page=1;
	private String TAG="ACT_GetContactList";
	private UserDaoHelper mUserDaoHelper;
	/**
	 * Key of the user array in the nearest-contacts response: "contacts" in private and tasknew
	 * mode, "results" in mention mode.
	 */
	private String returnString="results";
	List<User> mDatas;
	
	/**
	 * Request built per mode in initViewsValue and sent by initDatas.
	 */
	private HttpClientKDJsonGetPacket mGetPacket;
	private ProgressDialog mProgressDialog;
	
	boolean tempLocal;
	
	private boolean isReturning=false;
	
	/**
	 * Current picks, shared by the list adapter, the avatar grid adapter and the result intent.
	 */
	ArrayList<User> listSelected;
	ArrayList<DataHolder> listSelectedDataHolder;
	
	/**
	 * Set from the boolean "message" extra; unlike the isFromMessage() method, which compares the
	 * type extra with "private".
	 */
	private boolean isFromMessage=false;
	/**
	 * When true, finish() sets the cancel result code that HomeOperationPopupWindow defines.
	 */
	private boolean isFromHomeOperation=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initViewsValue calls getLocalUsers and setBtnFinishTextAndStatue, which
		// use mLoadingFooter and btnFinish, so the views must be found first.
		initFindViews();
		initViewsValue();
		initViewsEvent();
		// Sizes the avatar strip for any users passed in as pre-selected.
		notifyChoosePersonDataSetChanged();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.all_contact_timeline;
	}

	/**
	 * Headers and the footer are added here, before loadDatas sets the adapter, so list positions
	 * include the header rows; onItemClick and onScroll allow for that offset.
	 */
	public void initFindViews() {
		scrollView= (HorizontalScrollView)findViewById(R.id.scrollView);
		btnFinish=(TextView) findViewById(R.id.finish);
		mGridView=(GridView)findViewById(R.id.gridView_header);
		mListView=(ListView) findViewById(R.id.nearest_listview);
		
		LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bpshSearchHeader=new BottomPinSearchHeader(this);
		bpshSearchHeader.setPinedBackgroundColor(getResources().getColor(R.color.common_pressed_bg));
		mListView.addHeaderView(bpshSearchHeader);
		
		// Runs before initViewsValue reads the type field, so it reads the intent directly through
		// the helper methods; the @all row is offered only to network admins and only outside
		// private, transpond and task modes.
		if(isAdmin()&&!isFromMessage()&&!isFromTranspond()&&!isFromTask()){
			headerAtAll=inflate.inflate(R.layout.common_member_item, null);
			((TextView)headerAtAll.findViewById(R.id.tv_contact_name)).setText("@all");
			((TextView)headerAtAll.findViewById(R.id.tv_contact_department)).setText(getString(R.string.contacts_company_all));
			((ImageView)headerAtAll.findViewById(R.id.common_member_item_iv_avatar)).setImageResource(R.drawable.common_all);
			// The checkbox is swapped for a single check image, which onItemClick changes to the
			// pressed state when @all is tapped.
			headerAtAll.findViewById(R.id.iv_checkbox).setVisibility(View.GONE);
			headerAtAll.findViewById(R.id.iv_check_item).setVisibility(View.VISIBLE);
			
			mListView.addHeaderView(headerAtAll);
		}
		
		btnInvite=(Button)findViewById(R.id.btn_empty_invite);
		rlEmpty=(RelativeLayout) findViewById(R.id.rl_search_user_empty);

		bpshSearchHeader.setHint("在所有同事中搜索");
		
		// Progress row inside the search header, shown while the first page of a search loads.
		loadingLayout=bpshSearchHeader.getLoadingLayout();
		mLoadingFooter = new LoadingFooter(this);
		mListView.addFooterView(mLoadingFooter.getView());
	}

	/**
	 * 是否是管理员
	 */
	private boolean isAdmin(){
		// When the home activity reference is null, the user is treated as not an admin.
		if(HomeFragmentActivity.mHomeFragmentActivity==null){
			return false;
		}
		return HomeFragmentActivity.mHomeFragmentActivity.isNetworkAdmin();
	}
	
	/**
	 * 是否是私信
	 */
	private boolean isFromMessage(){
		boolean isFromMessage=false;
		// Case-insensitive, unlike the exact equals used in initViewsValue.
		if(GetContactListActivity.GETCONTACTLIST_TYPE_PRIVATE_KEY.equalsIgnoreCase(this.getIntent().getStringExtra(GetContactListActivity.GETCONTACTLIST_TYPE_KEY))){
			isFromMessage=true;
		}
		return isFromMessage;
	}
	
	private boolean isFromTranspond(){
		return this.getIntent().getBooleanExtra(GETCONTACTLIST_TYPE_TRANSPOND_KEY,false);
	}
	
	private boolean isFromTask(){
		return this.getIntent().getBooleanExtra(GetContactListActivity.GETCONTACTLIST_TYPE_TASK_KEY,false);
	}
	
	private boolean isSearched=false;
	/**
	 * Requests the page at `page` of users matching the header text and appends it to mDatas;
	 * callers reset page and clear mDatas to start a new query, and onScroll calls it again for
	 * the next page.
	 */
	private void getQueryFromServer(){
		// This is set when each page request starts. initDatas checks it so a late server
		// refresh doesn't replace or redraw over search results.
		isSearched=true;
		loadingLayout.setVisibility(View.GONE);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		String key=bpshSearchHeader.getText().toString();
		HttpClientKDJsonGetPacket p=(AccountBusinessPacket.searchUsers(key,0,page,pageCount));
		
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>(){           

	            @Override
	            public void onSuccess(int Id, HttpClientKDJsonGetPacket p) {
	            	isSearched=true;
	            	JSONArray jArray=p.mJsonArray;
					try {
						List<User> newDatas = User.constructUser(jArray);
						// With pageCount 20, a full page of 20 leaves the footer Idle so scrolling
						// asks for the next page, while a page of 7 sets TheEnd and stops
						// onScroll.
						if (newDatas != null && newDatas.size() < pageCount) {
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						} else {
							mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
						}
						page++;
						if (mDatas == null) {
							mDatas = new ArrayList<User>();
						}
						mDatas.addAll(newDatas);
						// An empty list after appending shows the empty panel, with its invite
						// button, and hides the @all header.
						if(mDatas == null || mDatas.size()<=0){
							rlEmpty.setVisibility(View.VISIBLE);
							CommonMemberHolder.setCommonViewVisibility(headerAtAll, View.GONE);
						}else{
							rlEmpty.setVisibility(View.GONE);
							CommonMemberHolder.setCommonViewVisibility(headerAtAll, View.VISIBLE);
						}
						notifyDataSetChanged();
					} catch (WeiboException e) {
						mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
						ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
						e.printStackTrace();
					}
	            }

	            @Override
	            public void onFail(int Id, HttpClientKDJsonGetPacket p,
	            		AbsException exception) {
	            	// page is not advanced on failure, so a later scroll asks for the same page
	            	// again.
	            	mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
	            	ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
	            }
		});
	}
	
	public void initViewsValue() {
		isFromHomeOperation=getIntent().getBooleanExtra("intent_is_from_operation",false);
		type=this.getIntent().getStringExtra(GetContactListActivity.GETCONTACTLIST_TYPE_KEY);
		thread_id=this.getIntent().getStringExtra(GetContactListActivity.GETCONTACTLIST_THREAD_ID_KEY);
		isFromMessage=getIntent().getBooleanExtra(GETCONTACTLIST_TYPE_MESSAGE_KEY,false);
		// Only private and tasknew get the DM table and the PM nearest-users request; mention or
		// no type uses the mention table and request.
		if(StringUtils.hasText(type)&&!type.equals(GetContactListActivity.GETCONTACTLIST_TYPE_MENTION_KEY)){
			if(type.equals(GetContactListActivity.GETCONTACTLIST_TYPE_PRIVATE_KEY)){
				title="选择参与人";
				returnString="contacts";
				table_name=Category.User.DM.name();
				listSelectedDataHolder=(ArrayList<DataHolder>)this.getIntent().getSerializableExtra(GetContactListActivity.GETCONTACTLIST_TYPE_PRIVATE_LIST_KEY);
				mGetPacket=AccountBusinessPacket.getNearestUserPM();
			}else if(type.equals(GetContactListActivity.GETCONTACTLIST_TYPE_TASKNEW_KEY)){
				title="选择执行人";
				returnString="contacts";
				listSelected=(ArrayList<User>)this.getIntent().getSerializableExtra(GetContactListActivity.GETCONTACTLIST_TYPE_TASKNEW_LIST_KEY);
				table_name=Category.User.DM.name();
				mGetPacket=AccountBusinessPacket.getNearestUserPM();
			}
		}else{
			title="选择联系人";
			table_name=Category.User.METION.name();
			returnString="results";
			mGetPacket=AccountBusinessPacket.getNearestUserMetion();
			// The default mention branch also shows a notice-style dialog through
			// HomeOperationDialogUtil.
			HomeOperationDialogUtil.showAlertDialogByWriteType(this, StatusWriteType.STATUS_WRITE_STYLE_NOTICE);
		}
		initTitleBar();
		// The cache table follows the mode, so private and tasknew share one cache and mention has
		// its own.
		mUserDaoHelper=new UserDaoHelper(table_name);
		if (mDatas == null) {
			mDatas = new ArrayList<User>();
		}
		if (listSelected == null) {
			listSelected = new ArrayList<User>();
		}
		setBtnFinishTextAndStatue();
		tempLocal = getIntent().getBooleanExtra(GETCONTACTLIST_TYPE_TEMPLOCAL_KEY, false);
		// Shows the cached users first, then refreshes from the server through initDatas.
		getLocalUsers(true);
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(title);
		// The right title button is hidden; btnFinish confirms the selection.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	public void initViewsEvent() {
		btnFinish.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		bpshSearchHeader.setOnEditorActionListener(this);
		mListView.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
		bpshSearchHeader.addTextChangedListener(mTextWatcher);
		mListView.setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Stops duplicate requests while a page is loading, and any request after
						// the last page.
						if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
							return;
						}
						// 判断是否滚动到底部
						if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount!=0 && totalItemCount!=mListView.getHeaderViewsCount()+mListView.getFooterViewsCount()&& mAdapter.getCount()>0){
							getQueryFromServer();
						}
					}
				});
		bpshSearchHeader.setOnBtnClick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Same reset-and-search steps as the keyboard search action in onEditorAction.
				if(StringUtils.hasText(bpshSearchHeader.getText().toString())){
					page=1;
					mDatas.clear();
					notifyDataSetChanged();
					loadingLayout.setVisibility(View.VISIBLE);
					DeviceTool.hideInputManager(GetContactListActivity.this);
					bpshSearchHeader.setPinedText("网络联系人");
					getQueryFromServer();
				}
			}
		});
	}

	/**
	 * The adapter is created on the first call, which binds mDatas and listSelected; later calls
	 * only ask it to redraw.
	 */
	public void notifyDataSetChanged(){
		if(mAdapter==null){
			loadDatas();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	private void loadDatas(){
		mAdapter=new ContactListTimelineAdapter(GetContactListActivity.this, mDatas, listSelected);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Sizes the grid to one column per pick. For 3 picks the width is 3×46dp + 12dp = 150dp,
	 * converted to pixels, with 34dp columns and 12dp spacing.
	 */
	public void notifyChoosePersonDataSetChanged(){
		if (listSelected == null) {
			listSelected = new ArrayList<User>();
		}
		ViewGroup.LayoutParams params=mGridView.getLayoutParams();
		
		params.width=listSelected.size()*AndroidUtils.Screen.dp2pix(46)+AndroidUtils.Screen.dp2pix(12);
		
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(listSelected.size());
		mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(34));
		mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(12));
		mGridView.setStretchMode(GridView.NO_STRETCH);
		// Posted 50 ms later so the new width is laid out before the strip scrolls right toward
		// the newest avatar.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				scrollView.arrowScroll(View.FOCUS_RIGHT);//单次跳转控件
			}
		},50);
		if(gAdapter==null){
			loadPrivateUserHeaderView();
		}else {
			// Passes listSelected again because @all and onItemClick may have replaced the list
			// object.
			gAdapter.setDataSet(listSelected);
			gAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 载入已选联系人头像
	 */
	private void loadPrivateUserHeaderView(){
		gAdapter=new Private_User_HeadImageAdapter(this, listSelected);
		mGridView.setAdapter(gAdapter);
	}
	
	@Override
	public void finish() {
		// onClick and addToThread call super.finish() directly, so their RESULT_OK is not replaced
		// by this cancel code.
		if(isFromHomeOperation){
			setResult(HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL);
		}
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if(v.getId()==R.id.finish){
			// An empty selection does nothing; setBtnFinishTextAndStatue also disables the button
			// at zero.
			if(listSelected.size()>0){
				Intent intent=new Intent();
				intent.putExtra(GetContactListActivity.GETCONTACTLIST_TYPE_RESULT_KEY, listSelected);
				// Opened from a thread, the picked people are added on the server before returning.
				if(StringUtils.hasText(thread_id)){
					addToThread(intent);
					return;
				}
				setResult(RESULT_OK,intent);
				super.finish();
			}
		}else if(v.getId()==R.id.btn_empty_invite){
			// The invite screen opens only when the home activity exists and reports invite
			// permission.
			if(HomeFragmentActivity.mHomeFragmentActivity!=null&&HomeFragmentActivity.mHomeFragmentActivity.isCanInvite()){
				ActivityIntentTools.gotoActivityNotFinish(this, InviteV6Activity.class);
				TrackUtil.traceEvent(this, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_FROM_TRIBE);
			} else {
				ToastUtils.showMessage(this, "你没有当前团队的邀请权限");
			}
		}
	}
	
	/**
	 * 将所选的人加入会话 thread_id。一对一会话会另建多人会话，带回其 id 和会话；失败时留在本页
	 */
	private void addToThread(final Intent intent) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
		mProgressDialog.show();
		// The participants body is built from listSelected by
		// SessionFragmentActivity.createDefaultSessionThread.
		HttpClientKDJsonPostPacket p = MessageBusinessPacket.addParticipants(thread_id, SessionFragmentActivity.createDefaultSessionThread(listSelected));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){
			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket p) {
				mProgressDialog.dismiss();
				try {
					// The thread is parsed from the response, and both its id and the object go
					// into the result; a parse failure shows a toast and stays on this screen.
					DirectMessageLion thread = new DirectMessageLion(p.mJsonObject);
					intent.putExtra(GetContactListActivity.GETCONTACTLIST_TYPE_RESULT_THREAD_KEY, thread.id);
					intent.putExtra("obj", thread);
					setResult(RESULT_OK, intent);
					GetContactListActivity.super.finish();
				} catch (WeiboException e) {
					ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket p, AbsException exception) {
				mProgressDialog.dismiss();
				// MessageErrorCatch handles the error first; the generic failure toast shows only
				// when it returns false.
				if(!MessageFragment.MessageErrorCatch(GetContactListActivity.this, (WeiboException)exception))
				ToastUtils.showMessage(getApplicationContext(), "添加短邮成员失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Sends mGetPacket once under a blocking progress dialog; this list has no paging, so both
	 * callbacks set the footer to TheEnd.
	 */
	private void initDatas() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
		progressDialog.show();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(mGetPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>(){
			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket p) {
				progressDialog.dismiss();
				loadingLayout.setVisibility(View.GONE);
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				JSONObject json=p.mJsonObject;
				try {
					// Data is used only when the response has success set to true; the user array
					// is read under returnString.
					if(json!=null && json.optBoolean("success")){
						JSONArray jResult=json.optJSONArray(returnString);
						List<User> newDatas = User.constructUser(jResult);
						if (mDatas == null) {
							mDatas = new ArrayList<User>();
						}
						// mDatas is left to the search results once a search has started.
						if(!isSearched){
							mDatas.clear();
							mDatas.addAll(newDatas);
							notifyDataSetChanged();
							notifyChoosePersonDataSetChanged();
						}
						// The cache is rewritten with the fresh list even when the screen is
						// showing search results.
						saveUsers(newDatas);
					}
				} catch (WeiboException e) {
					ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket p, AbsException exception) {
				progressDialog.dismiss();
				exception.printStackTrace();
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				loadingLayout.setVisibility(View.GONE);
				ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
			}

		});
	}
	
	
	/**
	 * Replaces the mode's cache table on a background task: every row is deleted, then newDatas is
	 * inserted, so the cache holds only the latest server list. Both callbacks are empty, so a
	 * failed write is not reported.
	 */
	private void saveUsers(final List<User> newDatas){
	        
        GJBaseTaskPacket<Object> task =new GJBaseTaskPacket<Object>(null){

			@Override
			public void onSuccess(int Id, Object data) {
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}

			@Override
			public void doTask(Object data, Context context) throws AbsException {
				mUserDaoHelper.deleteAll();
				mUserDaoHelper.bulkInsert(newDatas);
			}
        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());
    }
	
	/**
	 * @param isNeedRefresh 是否同时刷新联系人
	 */
	private void getLocalUsers(final boolean isNeedRefresh){
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		GJBaseTaskPacket<Object> task=new GJBaseTaskPacket<Object>(null){
			private List<User> localDatas;

			@Override
			public void onSuccess(int Id, Object data) {
				// A null query result keeps the current mDatas but still redraws the list and the
				// strip.
				if (localDatas != null) {
					mDatas.clear();
					mDatas.addAll(localDatas);
				}
				notifyDataSetChanged();
				notifyChoosePersonDataSetChanged();
				if(isNeedRefresh){
					initDatas();
				}else{
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}

			@Override
			public void doTask(Object data, Context context) throws AbsException {
				// doTask only reads the cache. mDatas is filled and redrawn in onSuccess.
				localDatas = mUserDaoHelper.queryAll();
			}
			
		};
		KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());
	}

	
	
	/**
	 * 搜索框清空时恢复本地联系人
	 */
	private TextWatcher mTextWatcher=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			// Only empty text acts; typing does not search until the search key or button. The
			// pinned label switches between the local and network labels.
			boolean isEmpty = !StringUtils.hasText(s.toString());
			bpshSearchHeader.setPinedText((isEmpty?"本地":"网络")+"联系人");
			if(isEmpty){
				// Clearing the box brings back the @all row, reloads the cached users without a
				// server call and hides the empty panel.
				CommonMemberHolder.setCommonViewVisibility(headerAtAll, View.VISIBLE);
				getLocalUsers(false);
				rlEmpty.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is handled, but true is returned for every action, so the editor
		// consumes them all.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			if(StringUtils.hasText(bpshSearchHeader.getText().toString())){
				page=1;
				mDatas.clear();
				notifyDataSetChanged();
				loadingLayout.setVisibility(View.VISIBLE);
				DeviceTool.hideInputManager(this);
				bpshSearchHeader.setPinedText("网络联系人");
				getQueryFromServer();
			}
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		//处理@all的情况,已选的人后的事件
		if(view==headerAtAll){
			if(!isReturning){
				isReturning=true;
				((ImageView)headerAtAll.findViewById(R.id.iv_check_item)).setImageResource(R.drawable.app_btn_round_check_down);
				if (listSelected == null) {
					listSelected = new ArrayList<User>();
				}
				User all = new User();
				all.screenName = "all";
				listSelected.add(all);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run()
					{
						onClick(btnFinish);
					}
				}, 400);
			}
			return;
		}
		switch (parent.getId()) {
		case R.id.nearest_listview:
			// Positions count the header rows. With the search header and @all header, position 5
			// maps to mDatas index 3; footer taps fail the size check.
			if(position>=mListView.getHeaderViewsCount() && position-mListView.getHeaderViewsCount()<mDatas.size()){
				// One-tap mode applies only when the type is private and the "message" extra is
				// true; then a tap while a finish is pending is ignored.
				if(!isFromMessage() || !isFromMessage){
					
				}else{
					if(isReturning){
						return;
					}else{
						isReturning=true;
					}
				}
				if (listSelected == null) {
					listSelected = new ArrayList<User>();
				}
				User user = mDatas.get(position - mListView.getHeaderViewsCount());
				if (user != null) {
					// Tapping toggles the pick, and contains and remove compare with User.equals.
					if (listSelected.contains(user)) {
						listSelected.remove(user);
					} else {
						listSelected.add(user);
					}
				}
				setBtnFinishTextAndStatue();
				mAdapter.notifyDataSetChanged();
				notifyChoosePersonDataSetChanged();
				//如果是从私信进来的话，选择一个以后直接响应结束按钮
				if(!isFromMessage() || !isFromMessage){

				}else{
					// In one-tap mode the finish button runs 400 ms after the pick, which gives
					// the checkmark time to show.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							onClick(btnFinish);
						}
					},400);
				}
			}
			break;
		case R.id.gridView_header:
			// Grid positions index listSelected directly, because the grid has no header rows.
			if(listSelected.get(position)==null){
				return;
			}else{
				listSelected.remove(position);
				setBtnFinishTextAndStatue();
				mAdapter.notifyDataSetChanged();
				notifyChoosePersonDataSetChanged();
			}
			break;
		}
	}

	/**
	 * btnFinish设置及个数展示.
	 */
	public void setBtnFinishTextAndStatue(){
		// A count of zero disables the button and greys its text; the count is inserted into the
		// confirm text.
		count = listSelected == null?0:listSelected.size();
		btnFinish.setText(getResources().getString(R.string.status_write_person_select_confirm, count));
		if(count>0){
			btnFinish.setEnabled(true);
			btnFinish.setTextColor(getResources().getColor(R.color.white));
		}else {
			btnFinish.setEnabled(false);
			btnFinish.setTextColor(getResources().getColor(R.color.common_text_color_zs3_tips));
		}
	}
	
}
