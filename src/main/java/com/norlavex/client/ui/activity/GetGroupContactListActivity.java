/*
 * Lets the user pick members of one group, whose id and name come from the launching intent, and
 * returns the picked users to the caller in the "result" extra. Members are first read from a
 * per-group local store on a background task, then fetched page by page from the server as the
 * list scrolls to its end, and each page is written back to that store. A search box switches the
 * adapter between the full member list and server search results, while a horizontal grid shows
 * avatars of the chosen users. If the group is marked admin in the local group store, or its id
 * appears in the server's group list, an extra @all row is added; tapping it returns the earlier
 * picks plus a user whose screenName is all.
 */
package com.norlavex.client.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupMemberDaoHelper;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.User;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.GetGroupMembersAdapter;
import com.norlavex.client.ui.adapter.Private_User_HeadImageAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupContactListActivity extends SwipeBackFragmentActivity{

	/**群组开放人数上限*/
	private final int MAX_MEMBER_COUNT = 20;

	/**
	 * Set by the view injector during ButterKnife.inject in onCreate, so it is null until then.
	 */
	@InjectView(R.id.lv_group_members)
	protected ListView lvMembers;
	private SearchHeader groupMembersHeader;
	private LoadingFooter loadingFooter;
	private TextView btnFinish;
	/**
	 * Result of the background store query: written in doTask and read in onSuccess of
	 * loadLocalGroupMembers.
	 */
	private ArrayList<User> localUsers;
	/**
	 * Full member list shown when no search is active; the adapter holds this same instance, so it
	 * is cleared and appended in place rather than replaced.
	 */
	private ArrayList<User> members;
	/**
	 * Users picked so far, in pick order; shared by the member adapter, the avatar grid adapter
	 * and both result intents.
	 */
	private ArrayList<User> chooseItems;
	/**
	 * Current search results; a server search assigns a new list, so the adapter is handed it
	 * again each time.
	 */
	private ArrayList<User> searchItems;
	private GetGroupMembersAdapter groupMembersAdapter;
	private TextView tvNoUserTip;
	
	private GroupMemberDaoHelper groupMemberDaoHelper;
	private String mGroupId;
	private String mGroupName;
	
	/**
	 * 每页加载的数量
	 */
	private final int PAGE_COUNT  = 20;
    private final String TAG="GroupMembers";
	
	
	private int count =0;
	/**
	 * Paging start for the next server request, equal to the sum of the sizes of the pages
	 * received so far.
	 */
	private int currentCount=0;
	/**
	 * Cleared once a page comes back empty, which stops further scroll-triggered loads.
	 */
	private boolean isCanLoadMore = true;
	/**
	 * True while the adapter shows searchItems instead of members; the click handler uses it to
	 * choose which list a position indexes.
	 */
	private boolean isChange = false;
	private boolean isReturning = false;

	private View groupAtAllHeader;
	private View groupAtAllRoot;
	// 管理员标记
	private static boolean isAdmin = false;
	
	// 群组私聊选人 GallaryView根视图
	private HorizontalScrollView scrollView;
	// 私聊用户头像展现GallaryView
	private GridView mGridView;
	private Private_User_HeadImageAdapter gAdapter;
	
	// true表示从首页操作跳转而来
	private boolean isFromHomeOperation = false;

	GroupsDataHelper groupsDataHelper;

	/**
	 * Injection must come before initValue, which uses lvMembers straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);

		initValue();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_contacts;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		TitleBar titleBar = getTitleBar();
		titleBar.setTopTitle("部落成员");
		titleBar.setRightBtnStatus(View.INVISIBLE);
		
	}
	
    /**
     * Builds the header and footers, wires listeners, creates the shared lists and adapters, reads
     * the intent extras, then starts loading. mGroupId is read before isAdmin() and
     * loadLocalGroupMembers, which both depend on it.
     */
    private void initValue(){
    	isAdmin = false;
    	groupMembersHeader = new SearchHeader(this);
    	btnFinish = (TextView) findViewById(R.id.finish);
    	tvNoUserTip  = (TextView) findViewById(R.id.tv_no_user_tip);
    	
    	// 私聊相关的ScrollView和GridView
		scrollView = (HorizontalScrollView) this.findViewById(R.id.scrollView);
		mGridView = (GridView) this.findViewById(R.id.gridView_header);
    	
		groupMembersHeader.setHint("在部落中搜索");
		groupMembersHeader.addTextChangedListener(mTextWatcher);
		groupMembersHeader.setOnEditorActionListener(searchEditorListener);
		
		loadingFooter = new LoadingFooter(this);
		View line_footer_viewView = new View(this);
		line_footer_viewView.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_footer_viewView.setLayoutParams(params);
		// The search box becomes the first header, so item positions are offset by
		// getHeaderViewsCount in the click handler.
		lvMembers.addHeaderView(groupMembersHeader);
		lvMembers.addFooterView(line_footer_viewView);
		lvMembers.addFooterView(loadingFooter.getView());
		initListener();

		// These lists must exist before the adapter is built, since the adapter keeps these same
		// instances.
		members = new ArrayList<User>();
		searchItems = new ArrayList<User>();

        chooseItems = new ArrayList<User>();
        groupMembersAdapter = new GetGroupMembersAdapter(this, members, chooseItems);
		lvMembers.setAdapter(groupMembersAdapter);
		
		
		isFromHomeOperation = getIntent().getBooleanExtra("intent_is_from_operation", false);
		mGroupId = getIntent().getStringExtra("groupId");
		mGroupName = getIntent().getStringExtra("groupName");
		// The @all row is offered only to admins, and never when the transpond extra is true.
		if (isAdmin() && !isFromTranspond()) {
			addAtAllHeader();
		}
		loadPrivateUserHeaderView();
		// With nothing chosen yet, this lays out an empty grid 12dp wide.
		notifyChoosePersonDataSetChanged();
		loadLocalGroupMembers();
		// Starts the confirm button disabled, since the count is 0.
		setBtnFinishTextAndStatue();
		HomeOperationDialogUtil.showAlertDialogByWriteType(this, StatusWriteType.STATUS_WRITE_STYLE_NOTICE);

    }

	private void addAtAllHeader(){
		groupAtAllHeader = LayoutInflater.from(this).inflate(R.layout
				.common_member_item, null);
		groupAtAllRoot = groupAtAllHeader.findViewById(R.id
				.ll_common_member_item_root);
		((TextView)groupAtAllHeader.findViewById(R.id.tv_contact_name)).setText("@all");
		((TextView)groupAtAllHeader.findViewById(R.id.tv_contact_department))
				.setText(getString(R.string.contacts_tribe_all));
		((ImageView)groupAtAllHeader.findViewById(R.id.common_member_item_iv_avatar))
				.setImageResource(R.drawable.common_all);
		groupAtAllHeader.findViewById(R.id.iv_checkbox).setVisibility(View.GONE);
		groupAtAllHeader.findViewById(R.id.iv_check_item).setVisibility(View.VISIBLE);
		lvMembers.addHeaderView(groupAtAllHeader);
	}
    /**
     * Resizes the avatar grid to one fixed-width column per chosen user, so all avatars sit in one
     * row inside the horizontal scroll view. For example, 3 chosen users give a width of 3*46dp +
     * 12dp = 150dp, with 34dp columns and 12dp spacing.
     */
    public void notifyChoosePersonDataSetChanged() {
		if (chooseItems == null) {
			chooseItems = new ArrayList<User>();
		}
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		params.width = chooseItems.size() * AndroidUtils.Screen.dp2pix(46) + AndroidUtils.Screen.dp2pix(12);
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(chooseItems.size());
		mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(34));
		mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(12));
		mGridView.setStretchMode(GridView.NO_STRETCH);
		// Posted with a delay so the scroll runs after the new width is applied, bringing the
		// newest avatar into view.
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				scrollView.arrowScroll(View.FOCUS_RIGHT);
			}
		}, 50);
		
		// initValue normally creates the adapter first; this branch only builds it if it is
		// missing.
		if (gAdapter == null) {
			loadPrivateUserHeaderView();
		}else {
			gAdapter.setDataSet(chooseItems);
			gAdapter.notifyDataSetChanged();
		}
	}

	private void loadPrivateUserHeaderView() {
		gAdapter = new Private_User_HeadImageAdapter(this,chooseItems);
		mGridView.setAdapter(gAdapter);
	}
    
    /**
     * Shows the chosen count on the confirm button and enables it only when at least one user is
     * chosen; with none, the button is disabled and greyed.
     */
    public void setBtnFinishTextAndStatue() {
    	
    	count = chooseItems == null ? 0 : chooseItems.size();
		btnFinish.setText(getResources().getString(R.string.status_write_person_select_confirm, count));
		
		if (count > 0) {
			btnFinish.setEnabled(true);
			btnFinish.setTextColor(getResources().getColor(R.color.white));
		}else {
			btnFinish.setEnabled(false);
			btnFinish.setTextColor(getResources().getColor(R.color.common_text_color_zs3_tips));
		}
	}
    
    private boolean isAdmin() {
    	groupsDataHelper = new GroupsDataHelper(
				GetGroupContactListActivity.this);
    	Group group = groupsDataHelper.query(mGroupId);
    	
    	boolean isAdmin = false;
    	if (group != null) {
    		isAdmin = group.isAdmin();
    	}else {
    		checkGroupAdminFromServer(1);
    	}
    	
    	return isAdmin;
    }
    
    private boolean isFromTranspond() {
     return getIntent().getBooleanExtra("transpond",false);
    }

    /**
	 * 通过接口获取该群成员的用户是否为管理员
	 * @param page
	 */
	private boolean checkGroupAdminFromServer(final int page) {
		HttpClientKDJsonGetPacket packet = StatusBusinessPacket.getGroupListTop(new Paging(page, PAGE_COUNT));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				List<Group> groups;
				try {
					groups = Group.constructGroups(
							packet.mJsonArray,
							packet.getResponseCode());
					if (groups != null && groups.size() > 0) {
						int size = groups.size();
						for (int i = 0; i < size; i++) {
							if (GetGroupContactListActivity.this.mGroupId.equalsIgnoreCase(groups.get(i)
									.getId())) {
								isAdmin = true;
								if (!isFromTranspond()) {
									addAtAllHeader();
								}
								groupMembersAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					saveGroups(groups);
					if ((groups.size() >= (PAGE_COUNT)) && !isAdmin) {
						checkGroupAdminFromServer(page + 1);
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
			}
		});

		return isAdmin;
	}
	
	/**
	 * Writes a page of groups to the local group store on a background task; a null or empty page
	 * is skipped.
	 */
	private void saveGroups(final List<Group> groups) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				GroupsDataHelper groupsDataHelper = new GroupsDataHelper(GetGroupContactListActivity.this);
				if(groups!=null&&groups.size()>0){
					groupsDataHelper.bulkInsert(groups);
				}
				return null;
			}
		});
	}

    @Override
    public void initListener() {
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Taps on the search header are ignored.
                if (view != groupMembersHeader) {
					// Marks the @all row as checked, appends a user whose screenName is all to the
					// existing picks, and returns them after 400 ms. It calls super.finish
					// directly so the overridden finish cannot replace RESULT_OK with its
					// home-operation result code.
					if (view == groupAtAllHeader) {
						if (!isReturning) {
							isReturning = true;
							((ImageView)groupAtAllHeader
									.findViewById(R.id.iv_check_item))
									.setImageResource(R.drawable.app_btn_round_check_down);
							User all = new User();
							all.screenName = "all";
							chooseItems.add(all);
							final Intent intent = new Intent();
							intent.putExtra("result",
									chooseItems);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setResult(RESULT_OK, intent);
									GetGroupContactListActivity.super.finish();
								}
							}, 400);
							return;
						}
						return;
					}
                    // Only positions past the header rows and inside the list currently shown map
                    // to members. For example, with the search header and the @all row, position 2
                    // maps to index 0. Footer rows fall outside this range and are ignored.
                    if (position >= lvMembers.getHeaderViewsCount() && position - lvMembers.getHeaderViewsCount() < (isChange ? searchItems : members).size()) {
			    		User user = null;
                        if (isChange) {
				    		user = searchItems.get(position - lvMembers.getHeaderViewsCount());
				    	}else {
						user = members.get(position - lvMembers.getHeaderViewsCount());
				    	}
				    	if (user != null) {
                            // Tapping a chosen user removes it; otherwise the user is appended at
                            // the end, so the avatar row keeps pick order.
                            if (chooseItems.contains(user)) {
                                chooseItems.remove(user);
                            } else {
                                chooseItems.add(chooseItems.size(), user);
                            }
                        }
                        // Refreshes the button count, the row check marks and the avatar grid
                        // together, so all three stay in step with chooseItems.
                        setBtnFinishTextAndStatue();
                        groupMembersAdapter.notifyDataSetChanged();
                        notifyChoosePersonDataSetChanged();

                    }
                }
			}
		});

		lvMembers.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Loads the next page when the last row is visible, the network is available, no load
			// is running, the end has not been reached, and the list holds more than its header
			// and footer rows.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				if(RuntimeConfig.isNetworkAvailable()){
					if(loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}
					if(firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != lvMembers.getHeaderViewsCount() + lvMembers.getFooterViewsCount() && groupMembersAdapter.getCount() > 0) {
						if (isCanLoadMore) {
							// currentCount is the start offset, so after two full pages of 20 the
							// next request starts at 40.
							getGroupMembers(currentCount);
						}
					}
				}
			}
		});
		
		groupMembersHeader.setOnBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				search();
			}
		});
		
		// Returns the chosen users in the result extra. super.finish again skips the
		// home-operation result code, and the size check keeps an empty selection from closing the
		// screen.
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if(chooseItems.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("result", chooseItems);
					setResult(RESULT_OK, intent);
					GetGroupContactListActivity.super.finish();
				}
			}
		});
	}
    /**
     * 相当于重新搜索时，清空之前成员列表
     */
    private void search(){
    	if (groupAtAllRoot != null) {
			groupAtAllRoot.setVisibility(View.GONE);
		}
    	isChange = true;
		searchItems.clear();
		groupMembersAdapter.setMembers(searchItems);
		groupMembersAdapter.notifyDataSetChanged();
		searchServerMembers();
    }
    
    /**
     * Queries the local member store by name when PinyinUtils.isHasHanzi accepts the key, or when
     * the key yields no pinyin; otherwise it queries by the key's full pinyin. If nothing matches,
     * the no-user tip is shown.
     */
    private void searchLocalMembers(){
    	String searchKey = groupMembersHeader.getText().toString();
    	if(!VerifyTools.isEmpty(searchKey)){
			if(PinyinUtils.isHasHanzi(searchKey)){
				searchItems = groupMemberDaoHelper.queryByName(searchKey);
			}else{
				String pinYins = PinyinUtils.getFullPinyin(searchKey);
				if(VerifyTools.isEmpty(pinYins)){
					searchItems = groupMemberDaoHelper.queryByName(searchKey);
				}else{
					searchItems = groupMemberDaoHelper.queryByPinYin(pinYins);
				}
			}
			
			if (searchItems != null && searchItems.size() > 0) {
				groupMembersAdapter.setMembers(searchItems);
				groupMembersAdapter.notifyDataSetChanged();
				tvNoUserTip.setVisibility(View.GONE);
			}else {
				tvNoUserTip.setVisibility(View.VISIBLE);
			}
			
		}
    }
    
    /**
     * Shows a cancellable progress dialog and asks the server for members of this group that match
     * the key; the callback is registered with the application context. A non-empty reply replaces
     * the list shown. The footer is set to TheEnd so that scrolling does not start member paging
     * while search results are on screen.
     */
    private void searchServerMembers(){
    	String searchKey = groupMembersHeader.getText().toString();
    	if (!VerifyTools.isEmpty(searchKey)) {
    		final ProgressDialog dialog = new ProgressDialog(this);
    		dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
    		dialog.setCancelable(true);
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.show();
    		HttpClientKDJsonGetPacket packet = StatusBusinessPacket.searchGroupMember(this.mGroupId,searchKey);
    		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
				@Override
				public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
					dialog.dismiss();
					JSONArray json = packet.mJsonArray;
					try {
						searchItems = (ArrayList<User>) User.constructUser(json);
						if (searchItems != null && searchItems.size() > 0) {
							groupMembersAdapter.setMembers(searchItems);
							groupMembersAdapter.notifyDataSetChanged();
						}
						loadingFooter.setState(LoadingFooter.State.TheEnd);
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
					dialog.dismiss();
				}
			});
		}
    }
    
    
    private TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			boolean isEmptyContent = !StringUtils.hasText(s.toString());
			if(isEmptyContent){
				if(isChange){
					if (groupAtAllRoot != null) {
						groupAtAllRoot.setVisibility(View.VISIBLE);
					}
					isChange = false;
					groupMembersAdapter.setMembers(members);
					groupMembersAdapter.notifyDataSetChanged();
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
				groupMembersHeader.setBtnStatus(View.GONE);
				tvNoUserTip.setVisibility(View.GONE);
			}else{
				groupMembersHeader.setBtnStatus(View.VISIBLE);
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
	
	
	/**
	 * The keyboard search action runs the same search as the button, but only for a non-empty key;
	 * returning false leaves other actions to the default handling.
	 */
	private TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH && !VerifyTools.isEmpty(groupMembersHeader.getText().toString())){
				search();
				return true;
			}
			return false;
		}
	};

	/***
	 * 获取本地保存的群成员之后加载网络数据
	 */
	private void loadLocalGroupMembers() {
		
		if(groupMemberDaoHelper == null){
			groupMemberDaoHelper = new GroupMemberDaoHelper(HttpManager.getInstance().getNetwork(),mGroupId);
		}
		
		loadingFooter.setState(LoadingFooter.State.Loading);
		
		KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<Object>(null) {
			@Override
			public void doTask(Object data, Context context) throws AbsException {
				localUsers = (ArrayList<User>) groupMemberDaoHelper.queryAll();
			}

			@Override
			public void onSuccess(int Id, Object data) {
				if(localUsers != null && localUsers.size() > 0){
					members.addAll(localUsers);
					groupMembersAdapter.notifyDataSetChanged();
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
				getGroupMembers(currentCount);
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}
		}, this);
	}
	
	/**
	 * @param paging
	 *            分页起点，为0时清空已有成员
	 */
	private void getGroupMembers(final int paging) {
		loadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDJsonGetPacket packet = StatusBusinessPacket
				.getGroupMembersAndLastStatuses(mGroupId,paging, PAGE_COUNT);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				List<User> pageMembers = null;
				Object json = packet.mJsonObject;
				try {
					// The response object is turned back into a string before parsing, using
					// NBSJSONObjectInstrumentation.toString when it is a JSONObject.
					pageMembers = User.constructUser((json instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((JSONObject)json) : json.toString());
					if(pageMembers != null && pageMembers.size() > 0){
						loadingFooter.setState(LoadingFooter.State.Idle);
						if (paging == 0) {
							members.clear();
						}
						members.addAll(pageMembers);
						// Grows by the page size: a first page of 20
						// gives 20, and a second page of 20 gives 20+20 = 40.
						currentCount += pageMembers.size();
						groupMembersAdapter.notifyDataSetChanged();
						saveMembers(pageMembers,paging);
					}else{
						//没有更多的数据了
						isCanLoadMore = false;
						loadingFooter.setState(LoadingFooter.State.TheEnd);
					}
				} catch (WeiboException e) {
					e.printStackTrace();
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
			}

			public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
				ToastUtils.showMessage(GetGroupContactListActivity.this, "网络超时");
				loadingFooter.setState(LoadingFooter.State.Idle);
			}
		});
	}
	
	/**
	 * Stores a page on a background task. For page 0, the group's stored members are deleted
	 * first, so the store matches a fresh server load instead of adding to older entries.
	 */
	private void saveMembers(final List<User> users,final int page) {

		KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<Object>(null) {
			@Override
			public void doTask(Object data, Context context) throws AbsException {
				if(page == 0){
					groupMemberDaoHelper.deleteAll();
				}
				groupMemberDaoHelper.bulkInsert(users);
			}

			@Override
			public void onSuccess(int Id, Object data) {
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}
		}, this);
	}

    @Override
    public void finish() {
		if (isFromHomeOperation) {
			setResult(HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL);
		}
		super.finish();
	}

}
