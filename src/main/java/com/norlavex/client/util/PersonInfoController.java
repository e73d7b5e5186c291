/*
 * Loads and holds a profile screen's three lists: the users it follows, its followers, and its
 * posts. There is one controller per Context, kept in a static map until clear removes it. Each
 * getRemote call sets the loading footer and queues an HTTP packet on the shared engine. Its
 * callback parses the JSON, sets the footer by comparing the result size with the page size,
 * merges the result into the adapter's list and stores that list in a field. isPullRefresh keeps
 * the footer untouched for a pull-down request, and every callback resets it.
 */
package com.norlavex.client.util;

import android.content.Context;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.adapter.UserListAdapter;
import com.norlavex.client.ui.adapter.UserTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.LoadingFooter.State;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfoController {
	
	public static final int USER_FOCUS_TYPE = 0;
	public static final int USER_FOLLOWS_TYPE = 1;
	
	public static final int OPERATION_REFRESH = 0;
	public static final int OPERATION_GET_MORE = 1;

	/**
	 * Entries are looked up by Context equality and stay in the map until clear(context) runs for
	 * that context.
	 */
	public static final Map<Context,PersonInfoController> pcs = new HashMap<Context,PersonInfoController>();

	/**
	 * These hold the last list handed to each adapter. They are null until the first load and
	 * again after clearAll.
	 */
	private List<User> currentUserFocus = null;
	
	private List<User> currentUserFollows = null;
	
	private List<Status> currentStatusList = null;
	
	/**
	 * True while a pull-down request is in flight. It stops footer updates, and every success and
	 * failure callback clears it.
	 */
	private boolean isPullRefresh;
	
	
	
	public static PersonInfoController getInstance(Context context) {
		PersonInfoController pc = pcs.get(context);
		if (pc == null) {
			pc = new PersonInfoController();
			pcs.put(context, pc);
		}
		return pc;
	}
	
	public static void clear(Context context) {
		PersonInfoController pc = pcs.get(context);
		if (pc != null) {
			pc.clearAll();
			pcs.remove(context);
		}
	}
	
	/**
	 * The adapter's data is replaced before it is attached, so the ListView draws the given list
	 * right away.
	 */
	public void changeToUser(Context context,ListView listView,UserListAdapter adapter,List<User> list){
		adapter.setDataSet(list);
		listView.setAdapter(adapter);
	}
	
	public void changeToTimeline(Context context,ListView listView,UserTimelineAdapter adapter,List<Status> list){
		adapter.setDataSet(list);
		listView.setAdapter(adapter);
	}
	
	
	/**
     * 发起网络请求(获取关注数据)
     * 
     * @param pageDataNum 默认每页数据是多少
     * @param curPageFriends_count 传递给增加页号的参数
     * @param state 0:刷新 1 更多
     * @param oldList 原始数据
     */
    public void getRemoteFocus(String mUserid, final int pageDataNum, int curPageFriends_count,
            final int state, final List<User> oldList, final UserListAdapter adapter,final LoadingFooter mLoadingFooter,
            final PullToRefreshLayout mPullToRefreshLayout) {
    	// A pull-down shows its own indicator, so the footer switches to Loading only for other
    	// loads.
    	if (!isPullRefresh) {
			mLoadingFooter.setState(State.Loading);
		}
        // The success callback fills this final list, and its size decides the footer state.
        final List<User> newList = new ArrayList<User>();
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getFriendsStatuses(
                mUserid,
				 pageDataNum, curPageFriends_count );
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                            @Override
                            public void onSuccess(int id, HttpClientKDJsonGetPacket object) {
                                try {
                                	JSONObject mJsonObject = object.mJsonObject;
                    				List<User> temp = User
                    						.constructUser(mJsonObject instanceof JSONObject?
                              			  	NBSJSONObjectInstrumentation.toString(mJsonObject):mJsonObject.toString());
                    				newList.addAll(temp);
									setGetMoreFooterState(newList, pageDataNum,mLoadingFooter);
                                    notifyDataSetChanged(USER_FOCUS_TYPE, oldList, newList, state, adapter);
								} catch (WeiboException e) {
									ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
								}
								// Only refresh requests start the pull-down indicator, so only
								// they complete it.
								if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
                            }

                            @Override
                            public void onFail(int id, HttpClientKDJsonGetPacket object, AbsException e) {
                                ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
                                if (!isPullRefresh) mLoadingFooter.setState(State.Idle);
                                if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
								
                            }
                        });
    }

    
    /**
     * 发起网络请求(获取粉丝数据)
     * 
     * @param curPageFollowers_count 传递给增加页号的参数
     * @param state 0:刷新 1 更多
     * @param oldList 原始数据
     */
    public void getRemoteFollows(String mUserid, int curPageFollowers_count,
            final int state, final List<User> oldList, final UserListAdapter adapter,final LoadingFooter mLoadingFooter,
            final PullToRefreshLayout mPullToRefreshLayout) {
    	if (!isPullRefresh) {
			mLoadingFooter.setState(State.Loading);
		}
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getFollowersStatuses(
                mUserid,
				 20, curPageFollowers_count );
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                            @Override
                            public void onSuccess(int id, HttpClientKDJsonGetPacket object) {
                            	try {
                            		JSONObject mJsonObject = object.mJsonObject;
                    				List<User> temp = User
                    						.constructUser(mJsonObject instanceof JSONObject?
                              			  	NBSJSONObjectInstrumentation.toString(mJsonObject):mJsonObject.toString());
                                    setGetMoreFooterState(temp, 20,mLoadingFooter);
                                    notifyDataSetChanged(USER_FOLLOWS_TYPE, oldList, temp, state, adapter);
								} catch (WeiboException e) {
									ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
								}
								if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
                            }

                            @Override
                            public void onFail(int id, HttpClientKDJsonGetPacket object, AbsException e) {
                                ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
                                if (!isPullRefresh) mLoadingFooter.setState(State.Idle);
                                if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
                            }
                        });
    }
    
    public void getRemoteStatus(final String userid, final int page,final List<Status> oldList,final int state,
			final UserTimelineAdapter adapter,final LoadingFooter mLoadingFooter,
			final PullToRefreshLayout mPullToRefreshLayout) {
		if (!isPullRefresh) {
			mLoadingFooter.setState(State.Loading);
		}
		// Requests page number `page` with 20 posts per page, and 20 is again the footer limit.
		Paging paging = new Paging(page, 20);
		HttpClientKDJsonGetPacket p = StatusBusinessPacket
				.getUserTimeline(userid,paging);

		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(
						p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
							@Override
							public void onSuccess(int id,
									HttpClientKDJsonGetPacket packet) {
								JSONArray ja = packet.mJsonArray;
								List<Status> tmpList = Status
										.listFromJson(ja,packet.getResponseCode());
								setGetMoreFooterState(tmpList, 20,mLoadingFooter);
								notifyDataSetChanged(oldList, tmpList, state, adapter);
								if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
							}

							@Override
							public void onFail(int id,
									HttpClientKDJsonGetPacket packet,
									AbsException e) {
								ToastUtils.showMessage(R.string.person_info_get_status_failed, Toast.LENGTH_LONG);
								if (!isPullRefresh) mLoadingFooter.setState(State.Idle);
								if (state == OPERATION_REFRESH) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								isPullRefresh = false;
							}
						});
	}
    

	public void notifyDataSetChanged(int type,List<User> oldUsers, List<User> newUsers,int state,UserListAdapter adapter) {
		// A null or empty result leaves the old list as it is, so a refresh that returns nothing
		// still shows the previous data.
		if (newUsers != null && newUsers.size() > 0) {
			if (state == OPERATION_REFRESH) {// 下拉刷新
				// On refresh the adapter and the field get the new list itself, and the caller's
				// oldList object is not changed. On get-more the new users are appended to the
				// caller's list in place.
				oldUsers = newUsers;
			} else if (state == OPERATION_GET_MORE) {// 上拉加载
				oldUsers.addAll(newUsers);
			}
		}
		adapter.setDataSet(oldUsers);
		adapter.notifyDataSetChanged();
		// Any type other than USER_FOCUS_TYPE is stored as the followers list.
		if (type == USER_FOCUS_TYPE) {
			currentUserFocus=oldUsers;
		}else {
			currentUserFollows=oldUsers;
		}
	}
	
	
	/** 更新adapter */
	public void notifyDataSetChanged(List<Status> oldStatuses,
			List<Status> newStatuses, int state, final UserTimelineAdapter adapter) {
		if (newStatuses != null && newStatuses.size() > 0) {
			if (state == OPERATION_REFRESH) {// 下拉刷新
				// The same rule as the user version: refresh swaps in the new list, and get-more
				// appends to the caller's list.
				oldStatuses = newStatuses;
			} else if (state == OPERATION_GET_MORE) {// 上拉加载
				oldStatuses.addAll(newStatuses);
			}
		}
		adapter.setDataSet(oldStatuses);
		adapter.notifyDataSetChanged();
		currentStatusList=oldStatuses;
	}
	
	/**
	 * 根据本次返回的数据条数设置加载更多footer的状态
	 */
	public void setGetMoreFooterState(List<?> list,int pageDataNum,LoadingFooter mLoadingFooter) {
		// Fewer items than a page means there are no more pages. With a page size of 20, 13
		// results give TheEnd and 20 results give Idle with the 300 argument; a null list also
		// gives TheEnd.
		if (list == null || list.size()<pageDataNum) {
			mLoadingFooter.setState(State.TheEnd);
		}else {
			mLoadingFooter.setState(State.Idle, 300);
		}
	}
	
	/**
	 * Drops only the stored lists and leaves the adapters' data untouched.
	 */
	public void clearAll(){
		currentUserFocus = null;
		currentUserFollows = null;
		currentStatusList= null;
	}
	
	public List<User> getCurrentUserFocus(){
		return currentUserFocus;
	}

	public List<User> getCurrentUserFollows(){
		return currentUserFollows;
	}
	
	public List<Status> getCurrentStatusList(){
		return currentStatusList;
	}
	
	/**
	 * Call with true before starting a pull-down request so its footer is left alone; the
	 * request's callback sets it back to false.
	 */
	public void setIsPullRefresh(boolean isPullRefresh) {
		this.isPullRefresh = isPullRefresh;
	}
	
}
