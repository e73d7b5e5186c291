/*
 * Lets the user pick colleagues from a paged contact list or from server search results, then
 * invites them to a group or to a network/team pair, depending on which factory built the
 * fragment. onCreate reads the arguments. onViewCreated builds the list header, footer and
 * adapters, wires the listeners and requests the first contact page. The lists users, search,
 * selected and invited are shared by the adapters and handlers: the list adapter shows either
 * users or search, tapping a row toggles it in selected, and a successful team invite moves
 * selected into invited. Scrolling to the bottom fetches the next page of whichever list is
 * showing.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.AddressBook_Message;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.adapter.ContactAdapter;
import com.norlavex.client.ui.adapter.Private_User_HeadImageAdapter;
import com.norlavex.client.ui.crouton.Configuration;
import com.norlavex.client.ui.crouton.Crouton;
import com.norlavex.client.ui.crouton.Style;
import com.norlavex.client.ui.view.BottomPinSearchHeader;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the search box's editor-action listener, so the keyboard's search key can start a
 * server search.
 */
public class ContactFragment extends KDBaseFragment implements TextView.OnEditorActionListener{

	/**
	 * These views are set by ButterKnife.inject in onCreateView and cleared by ButterKnife.reset
	 * in onDestroyView, so they can be used only while the view exists.
	 */
	@InjectView(R.id.nearest_listview)
    ListView       lvContacts;
    @InjectView(R.id.gridView_header)
    GridView       mGridView;
    @InjectView(R.id.scrollView)
    HorizontalScrollView scrollView;
    private BottomPinSearchHeader bpshSearchHeader;
    private LoadingFooter  mLoadingFooter;
    private ContactAdapter contactAdapter;
    private Private_User_HeadImageAdapter   gAdapter;
    private LinearLayout   loadingLayout;
    @InjectView(R.id.finish)
    TextView btnInvite;
    /**
     * Holds the size of selected as last computed by btnFinishDisplayStatus.
     */
    private int count;
    /**
     * Contact pages accumulate here, and the adapter shows this list whenever the search box is
     * blank.
     */
    List<User>             users    = new ArrayList<User>();
    /**
     * Server search results, cleared for each new query and extended page by page.
     */
    List<User>  search = new ArrayList<User>();
	private TitleBar bar;
    /**
     * Users picked for invitation, shared with both adapters, which see changes only after
     * notifyDataSetChanged.
     */
    List<User>             selected = new ArrayList<User>();
    /**
     * Users already invited in this session; onPersonListItemClicked will not add them to selected
     * again.
     */
    List<User>  invited = new ArrayList<User>(); 
    /**
     * The 1-based page of the current search, reset to 1 for each new query and incremented by
     * scroll paging.
     */
    private int searchPage;
    /**
     * Page size for both contact and search requests.
     */
    private int pageCount = 20;
    /**
     * Offset of the next contact page, replaced by the server's start value on each successful
     * load.
     */
    private int currentStart = 0;
    private Handler handler;

    
    /**
     * When true, a group invite ends with RESULT_OK instead of opening the group home, and no skip
     * button is shown.
     */
    private boolean fromHome = false;
    private HttpClientKDJsonGetPacket packet;
	/**
	 * Chooses whether bottom scrolling pages contacts or search results; it is set from whether
	 * the search text is blank.
	 */
	private boolean isSearch = false;
	/**
	 * Set when a page comes back empty, which stops scroll paging until the search text changes
	 * again.
	 */
	private boolean loadEnd = false;
	private Group group = null;
	private String network = null;//是否是微信空间
	private String teamId = null;//是否是微信空间
	
	/**
	 * Group mode: network and team stay null, so the titles use the add-colleague text and invites
	 * go to the group.
	 */
	public static ContactFragment newInstance(Group group, boolean fromHomePage) {
		ContactFragment fragment = new ContactFragment();
		Bundle data = new Bundle();
		data.putSerializable("group", group);
		data.putBoolean("from_home", fromHomePage);
		fragment.setArguments(data);
		return fragment;
	}
	
	/**
	 * Team mode: a non-null network or team selects the admin titles and the team invite path.
	 * onCreate reads both values back with getString.
	 */
	public static ContactFragment newInstance(String network, String team) {
		ContactFragment fragment = new ContactFragment();
		Bundle data = new Bundle();
		data.putSerializable("team", team);
		data.putSerializable("network", network);
		fragment.setArguments(data);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// With no arguments, group, network and teamId stay null, so the fragment runs in group
		// mode and requests contacts with an empty group id.
		if(data != null){
			group = (Group)data.getSerializable("group");
			network = data.getString("network");
			teamId = data.getString("team");
			fromHome = data.getBoolean("from_home");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the soft keyboard hidden when the window first shows.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: intiViews creates the header, footer and adapters that initViewsValue
		// and loadContacts use. Both setup methods also read bar, so onShowInParentActivity must
		// already have run.
		intiViews();
		initViewsValue();
		loadContacts();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the injected views, so later callbacks see null; the delayed scroll runnable
		// checks scrollView for this.
		ButterKnife.reset(this);
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		// The parent must be a KDShareFragmentActivity. Its title bar is used in intiViews and
		// initViewsValue.
		bar = ((KDShareFragmentActivity)activity).getTitleBar();
	}

	private void intiViews() {
		
		bpshSearchHeader=new BottomPinSearchHeader(mActivity);
		bpshSearchHeader.setPinedBackgroundColor(getResources().getColor(R.color.common_pressed_bg));
		bpshSearchHeader.setPinedText(R.string.search_contact_tip_common);
		// The search header is row 0 of the list, so item positions are offset by
		// getHeaderViewsCount when they are mapped to adapter data.
		lvContacts.addHeaderView(bpshSearchHeader);
		bpshSearchHeader.setOnEditorActionListener(this);
		loadingLayout = bpshSearchHeader.getLoadingLayout();
		
		mLoadingFooter = new LoadingFooter(mActivity);
		lvContacts.addFooterView(mLoadingFooter.getView());
		// The adapter is given users, selected and invited; onTextChanged later swaps the list it
		// shows with setUsers.
		contactAdapter = new ContactAdapter(mActivity,users, selected, invited);
		lvContacts.setAdapter(contactAdapter);
		if(network == null && teamId == null){//创建空间用户界面修改
			bar.setTopTitle(R.string.search_add_colleague);
			bpshSearchHeader.setHint(R.string.search_add_colleague);
		}else{//邀请加入用户界面修改
			bar.setTopTitle(R.string.search_add_admin);
			bpshSearchHeader.setHint(R.string.search_add_admin);
		}
		
		gAdapter = new Private_User_HeadImageAdapter(mActivity, selected);
		mGridView.setAdapter(gAdapter);
	}
	
	private void initViewsValue() {
		// A main-looper handler for the 50 ms focus and scroll posts and the 1000 ms navigation
		// after a group invite.
		handler = new Handler(Looper.getMainLooper());
		btnFinishDisplayStatus();
		bpshSearchHeader.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			// Any text change re-enables paging. Blank text (after trim) restores the contact
			// list. Non-blank text empties search and shows it, so results appear only after a
			// search is submitted.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				loadEnd = false;
				if(TextUtils.isEmpty((s.toString().trim()))){
					isSearch = false;
					bpshSearchHeader.setPinedText(R.string.search_contact_tip_common);
					contactAdapter.setUsers(users);
					contactAdapter.notifyDataSetChanged();
				}else{
					isSearch = true;
					search.clear();
					contactAdapter.setUsers(search);
					contactAdapter.notifyDataSetChanged();
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The header's button starts a fresh search from page 1, as the keyboard search action
		// does.
		bpshSearchHeader.setOnBtnClick(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				NBSEventTrace.onClickEvent(view);
				searchPage = 1;
				search.clear();
				contactAdapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.VISIBLE);
				bpshSearchHeader.setPinedText(R.string.search_network_contact_tip);
				searchFromServer();
			}
			
		});
		
		// Sizes the head grid for the initial, empty selection.
		notifyChoosePersonDataSetChanged();
		
		// Focus is requested in a later main-thread message rather than during view setup.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(bpshSearchHeader != null)
					bpshSearchHeader.requestFocus();
			}
		}, 50);
		

		lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging runs only while online, before the current list has returned an empty
				// page, and while the footer is not already Loading, which keeps repeated scroll
				// callbacks from sending duplicate requests.
				if (RuntimeConfig.isNetworkAvailable()  &&  !loadEnd && mLoadingFooter.getState() != LoadingFooter.State.Loading) {
					// 到达底部时,加载更多
					if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
							&& totalItemCount != lvContacts.getHeaderViewsCount() + lvContacts.getFooterViewsCount()) {
						if (contactAdapter.getCount() > 0 ) {
							if (!isSearch) {
								loadContacts();
							} else {
								// searchPage advances before the request, so page 2 is requested
								// after page 1.
								searchPage++;
								searchFromServer();
							}
						}
					}
				}
			}
		});
		
		// The title bar offers a skip button only when the fragment was opened outside the home
		// page for a group. The button opens the group home and closes this activity.
		if(!fromHome && group != null){
			bar.setRightBtnText(R.string.skip);
			bar.setRightBtnStatus(View.VISIBLE);
			bar.getTopRigthBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					NBSEventTrace.onClickEvent(view);
					GroupHomeActivity.startGroupHomeActivity(mActivity, group);
					TrackUtil.traceEvent(mActivity, TrackUtil.LOGINMODULE_LOGIN,
							TrackUtil.KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_GROUP);
					mActivity.finish();
				}
			});
		}
	}
	
	private void btnFinishDisplayStatus() {
       // count drives both the label and the button state: 0 selected shows 0 with the button
       // disabled, and 2 selected shows 2 and enables it.
       count = selected != null? selected.size():0;
       btnInvite.setText(getResources().getString(R.string.add_with_count, count));
       if (count > 0) {
           btnInvite.setEnabled(true);
       } else {
           btnInvite.setEnabled(false);
       }
   }
	
	/**
	 * 获取联系人列表
	 */
	private void loadContacts() {
		// Marking the footer Loading first stops the scroll listener from starting a second,
		// overlapping request.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// Without a group, the id sent is the empty string.
		packet = AddressbookBusinessPacket.getAddressbookMember_list(currentStart,pageCount,(group != null)?group.getId():"");
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,getActivity(), 
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				 loadingLayout.setVisibility(View.GONE);
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				JSONObject json = packet.mJsonObject;
				if (json != null) {
					try {
						// The next offset comes from the response's start field; optInt yields 0
						// if that field is missing.
						currentStart = json.optInt("start");
						AddressBook_Message messg = new AddressBook_Message(json);
						// A non-empty page is appended to users. An empty page sets loadEnd, so
						// scrolling stops requesting contacts.
						if (messg.addressBook_list != null && messg.addressBook_list.size()>0) {
							List<User> datas = User.fromAddressBooks(messg.addressBook_list);
							users.addAll(datas);
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						} else {
							loadEnd = true;
							mLoadingFooter.setState(LoadingFooter.State.Idle,300);
						}
						contactAdapter.notifyDataSetChanged();
					} catch (WeiboException e) {
						ToastUtils.showMessage(mActivity, "暂无相关联系人！");
					}
				}
			}
			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
				loadingLayout.setVisibility(View.GONE);
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
			}
		});
	}

	@SuppressWarnings("deprecation")
   private void notifyChoosePersonDataSetChanged() {
       ViewGroup.LayoutParams params =  mGridView.getLayoutParams();
       // Sizes the grid to fit every head in one row. With 3 selected, the width is 3 × dp2pix(46)
       // + dp2pix(12), with one column per user.
       params.width = selected.size() * AndroidUtils.Screen.dp2pix(46) + AndroidUtils.Screen.dp2pix(12);
       mGridView.setLayoutParams(params);
       mGridView.setNumColumns(selected.size());
       mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(34));
       mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(12));
       mGridView.setStretchMode(GridView.NO_STRETCH);
		// After 50 ms, arrowScroll(FOCUS_RIGHT) moves the horizontal strip toward the newest head.
		// The null check covers a view destroyed in the meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(scrollView!=null){
					scrollView.arrowScroll(View.FOCUS_RIGHT);
				}
			}
		}, 50);
       gAdapter.notifyDataSetChanged();
   }

	
    @OnItemClick(R.id.nearest_listview)
    void onPersonListItemClicked(AdapterView<?> parent, View view, int position, long id){
    	// Rejects the header and footer rows. With one header, position 0 is the search box, and
    	// position 3 maps to index 2 of the list the adapter is showing, which is users or search.
    	if (position >= lvContacts.getHeaderViewsCount()
    			&& position - lvContacts.getHeaderViewsCount() < contactAdapter.getUsers().size()) {
    		User user = contactAdapter.getUsers().get(position-lvContacts.getHeaderViewsCount());
    		// Existing group members cannot be toggled. A selected user is removed; any other user
    		// is added unless already invited. contains and remove compare users with User.equals.
    		if (user != null && !user.isGroupMember) {
    			if (selected.contains(user)) {
    				selected.remove(user);
    			} else if (!invited.contains(user)){
    				selected.add(user);
    			}
                btnFinishDisplayStatus();
                contactAdapter.notifyDataSetChanged();
                notifyChoosePersonDataSetChanged();
			}
		}
	}

    @OnItemClick(R.id.gridView_header)
    void onSelectPeopleItemclicked(AdapterView<?> parent, View view, int position, long id){
    	 // The grid has no header, so its position indexes selected directly. After the removal,
    	 // the button, list and grid are refreshed.
    	 if (selected.get(position) != null) {
            selected.remove(position);
            btnFinishDisplayStatus();
            contactAdapter.notifyDataSetChanged();
            notifyChoosePersonDataSetChanged();
        }
	}

    
	@OnClick(R.id.finish)
	void onBtnInviteClick() {
		invitePeople();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				if(StringUtils.hasText(bpshSearchHeader.getText().toString())){
					searchPage = 1;
					search.clear();
					contactAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.VISIBLE);
					bpshSearchHeader.setPinedText(R.string.search_network_contact_tip);
					searchFromServer();
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 远程服务器搜索
	 */
	private void searchFromServer(){
		// Hides the header spinner the callers just showed and marks the footer Loading. The
		// header button stays disabled until either callback re-enables it, so no second search
		// can start from it in the meantime.
		loadingLayout.setVisibility(View.GONE);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	    bpshSearchHeader.setBtnEnable(false);

	    HttpClientKDJsonGetPacket p;
	    // When a group is set, its id is passed as an extra argument to narrow the search.
	    if(group == null){
	    	p = AccountBusinessPacket.searchUsers(bpshSearchHeader.getText().toString(),
	    		0,searchPage, pageCount);
	    }else{
	    	p = AccountBusinessPacket.searchUsers(bpshSearchHeader.getText().toString(),
		    		0,searchPage, pageCount, group.getId());
	    }
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p,mActivity, 
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
	                    bpshSearchHeader.setBtnEnable(true);
						JSONArray jArray = packet.mJsonArray;
						try{
							List<User> newDatas = User.constructUser(
									jArray);
							if (newDatas != null && newDatas.size() != 0) {
								search.addAll(newDatas);
								mLoadingFooter.setState(LoadingFooter.State.TheEnd);
							} else {
								loadEnd = true;
								mLoadingFooter.setState(LoadingFooter.State.Idle,300);
							}
							// The signed-in user is removed from the results, found by
							// User.equals, so they never appear as a candidate.
							search.remove(RuntimeConfig.getUser());
							contactAdapter.notifyDataSetChanged();
						}catch(WeiboException e){
							mLoadingFooter.setState(
									LoadingFooter.State.Idle, 300);
							ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
	                    bpshSearchHeader.setBtnEnable(true);
	                    mLoadingFooter.setState(
	                            LoadingFooter.State.Idle, 300);
						ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
					}
				});
	}
	
    private void invitePeople() {
        // An empty selection only shows a hint. Otherwise a loading dialog opens, and whichever
        // invite callback runs dismisses it.
        if (selected.size() == 0) {
            ToastUtils.showMessage(mActivity,R.string.select_person_tips);
        } else {
            LoadingDialog.getInstance().showLoading(mActivity,R.string.send_invite);
            final StringBuilder sb = new StringBuilder();
            boolean begin = true;
            // Joins the ids with commas and skips null users. begin suppresses the leading comma,
            // so the ids 7, null, 9 give "7,9".
            for (User user: selected) {
                if (user != null) {
                    if (!begin) {
                        sb.append(",");
                    }
                    begin = false;
                    sb.append(user.getId());
                }
            }
            //network 和 team 都为空时邀请加入群组，否则邀请加入微信空间
            if (network == null && teamId == null) {
                tribeInvite(sb.toString());
            } else {
                weixinInvite(sb.toString());
            }
        }
    }
    
    /**
     * On success the selected users move into invited and selected is cleared, so the fragment
     * stays open for further invites.
     */
    private void weixinInvite(final String members) {
    	HttpClientKDJsonPostPacket packet = StatusBusinessPacket.invite2WeixinTribe(network, teamId, members);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,mActivity,
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                    	LoadingDialog.getInstance().dismissLoading();
                        for (User user: selected) {
                            if (user != null) {
                                invited.add(user);
                            }
                        }
                        selected.clear();
                        notifyChoosePersonDataSetChanged();
                        contactAdapter.notifyDataSetChanged();
                        btnFinishDisplayStatus();
                        showCrouton(getResources().getString(R.string.circle_invite_success));
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                    	LoadingDialog.getInstance().dismissLoading();
                    	// A non-empty errorMessage in the response body is shown instead of the
                    	// generic timeout text.
                    	if (packet.mJsonObject != null) {
                    		String msg = packet.mJsonObject.optString("errorMessage");
                    		if(!TextUtils.isEmpty(msg)){
                    			ToastUtils.showMessage(msg, Toast.LENGTH_LONG);
                    			 return;
                    		}
                    	}
                        ToastUtils.showMessage( R.string.conn_timeout, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Needs group to be set; members is the comma-separated id list built in invitePeople.
     */
    private void tribeInvite(final String members) {
        HttpClientKDJsonPostPacket packet = StatusBusinessPacket.invitePerson2Group(group.getId(), members, "");
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,mActivity,
                new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                    	LoadingDialog.getInstance().dismissLoading();
                        showCrouton(getResources().getString(R.string.circle_invite_success));
                        // The 1000 ms delay outlasts the 700 ms crouton. Outside the home page it
                        // then opens the group home; from the home page it reports RESULT_OK.
                        // Either way the activity finishes.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (!fromHome) {
                                    GroupHomeActivity.startGroupHomeActivity(mActivity, group);
                                    TrackUtil.traceEvent(mActivity, TrackUtil.LOGINMODULE_LOGIN,
                                    		TrackUtil.KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_GROUP);
                                } else {
                                    mActivity.setResult(Activity.RESULT_OK);
                                }
                                mActivity.finish();
                            }
                        }, 1000);
                    }
                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                    	LoadingDialog.getInstance().dismissLoading();
                        // Only a 403 whose body parses as JSON shows its message field. Any other
                        // status, and any body that fails to parse, falls through to the timeout
                        // toast.
                        if (exception.getStatusCode() == 403) {
                            if (exception.getMsg() != null) {
                                try {
                                    JSONObject json = new JSONObject(exception.getMsg());
                                    String msg = json.optString("message");
                                    if(msg != null){
                                        ToastUtils.showMessage(msg, Toast.LENGTH_LONG);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    Log.d("ContactFragment", "Error Json has not initial");
                                }
                            }
                        }
                        ToastUtils.showMessage(mActivity, R.string.conn_timeout);
                    }
                });
    }
	
	/**
	 * Shows a 700 ms message strip on a semi-transparent black background (ARGB 0xC0000000) with
	 * no text shadow; nothing shows when mActivity is null.
	 */
	private void showCrouton(String croutonText) {
        Style croutonStyle;
        Configuration croutonConfiguration;
        final int croutonDuration = 700;
        int bgColor = 0xC0000000;

        croutonStyle = new Style.Builder()
                    .setBackgroundColorValue(bgColor)
                    .setTextShadowDx(0)
                    .setTextShadowDy(0)
                    .setTextShadowRadius(0)
                    .build();
            
            croutonConfiguration = new Configuration.Builder()
                    .setDuration(croutonDuration)
                    .build();

        // Display the Crouton
        if (mActivity != null) {
        	Crouton crouton = Crouton.makeText(mActivity, croutonText, croutonStyle);
        	crouton.setConfiguration(croutonConfiguration).show();
        }
    }
}
