/*
 * Shows the members of one group in a searchable list, first from a local database and then from
 * the server. Loading runs as a fixed chain. loadLocalGroupMembers reads stored members and their
 * stored update time. getGroupMembers then asks the server with that time. saveMembers writes any
 * returned users with the new pull time and reloads the whole list from the database. The shared
 * updateTime field carries the watermark between these steps, and the adapter is switched between
 * members and searchMembers as searching and reloading replace the shown list. Pull-to-refresh and
 * an OK activity result re-enter the chain at the server step.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupMemberDaoHelper;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.User;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.GroupMembersAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 部落成员
 */
public class GroupMembersFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private final String TAG = "GroupMembers";

    private final int MAX_MEMBER_COUNT = 20;
    private int currentCount = 0;

    @InjectView(R.id.group_members_refresh_layout)
    protected PullToRefreshLayout pullToRefreshLayout;
    @InjectView(R.id.group_members_lv)
    protected ListView lvMembers;
    private LoadingFooter loadingFooter;
    private SearchHeader vSearchHeader;
    /**
     * hasLoadOnce makes the first local load run at most once, whichever of setUserVisibleHint or
     * onViewCreated first finds the fragment visible.
     */
    private boolean isCanLoadMore = false,hasLoadOnce = false; // 默认为false
    /**
     * Server pull watermark: 0 when nothing is stored, otherwise the last pullTime saved with the
     * members; it is sent with every member request.
     */
    private long updateTime = 0;

    private GroupMembersAdapter groupMembersAdapter;
    /**
     * members is the full list and searchMembers the last search result; the adapter shows one of
     * them at a time through setMembers.
     */
    private List<User> members,searchMembers;

    /**
     * Filled by the task body in loadLocalGroupMembers and read in that task's onSuccess callback.
     */
    private List<User> localUsers; //从本地数据获取的用户

    private Bundle bundle;
    private Group group;
    private String mGroupId,mGroupName;

    private GroupMemberDaoHelper groupMemberDaoHelper;
    private GroupsDataHelper groupsDataHelper;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The isVisible check skips calls that arrive before the view exists, because the load
        // needs the list and footer; onViewCreated covers that case by checking getUserVisibleHint
        // itself.
        if (isVisibleToUser && isVisible()&& !hasLoadOnce) {
            // 加载数据
            loadLocalGroupMembers();
            hasLoadOnce = true;

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onShowRepeat(Activity activity) {
        super.onShowRepeat(activity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fag_group_members, container, false);
        // Fills the two injected view fields; everything in onViewCreated depends on them being
        // set.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置下拉刷新
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(mActivity, this, pullToRefreshLayout, false);
        //设置头尾
        vSearchHeader = new SearchHeader(mActivity);
        // A thin divider row, one divider dimension tall, placed below the members.
        View line_footer_viewView = new View(mActivity);
        line_footer_viewView.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_footer_viewView.setLayoutParams(params);
        loadingFooter = new LoadingFooter(mActivity);
        // Headers and footers are added before setAdapter, which older Android versions require
        // for header views. The divider is added as not selectable, so it ignores taps.
        lvMembers.addHeaderView(vSearchHeader);
        lvMembers.addFooterView(line_footer_viewView,null,false);
        lvMembers.addFooterView(loadingFooter.getView());
        members = new ArrayList<User>();
        searchMembers = new ArrayList<User>();
        // The adapter starts on the members list object itself, so the later addAll into members
        // appears after notifyDataSetChanged without a setMembers call.
        groupMembersAdapter = new GroupMembersAdapter(mActivity,members);
        lvMembers.setAdapter(groupMembersAdapter);
        // Search runs only on the keyboard search action or the header button. Typing only toggles
        // the button, and it brings back the full list when the box is cleared.
        vSearchHeader.setOnEditorActionListener(searchEditorListener);
        vSearchHeader.addTextChangedListener(mTextWatcher);
        vSearchHeader.setOnBtnClick(searchClick);
        initListener();
        // Without arguments mGroupId stays null and no load is started from here.
        bundle = getArguments();
        if(bundle != null){
            // Only the group's id is kept, in mGroupId, which is passed to the database helper and
            // to the server request.
            Group group = (Group) bundle.getSerializable(GroupDetailsFragment.INTENT_GROUP_KEY);
            mGroupId = group.getId();
            if(!hasLoadOnce && this.getUserVisibleHint()){
                loadLocalGroupMembers();
                hasLoadOnce = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh skips the local read and goes straight to the server step with the
        // current updateTime.
        getGroupMembers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result triggers a server refresh, whatever the request code.
        if(resultCode== Activity.RESULT_OK){
            getGroupMembers();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher(){

        @Override
        public void afterTextChanged(Editable arg0) {
            // When StringUtils.hasText finds no text, the full members list is put back and the
            // button hidden; other text only shows the button and does not filter.
            String nameFilterStr = arg0.toString();
            boolean isEmptyContent = !StringUtils.hasText(nameFilterStr);
            if(isEmptyContent){
                groupMembersAdapter.setMembers(members);
                groupMembersAdapter.notifyDataSetChanged();
                vSearchHeader.setBtnStatus(View.GONE);
            }else{
                vSearchHeader.setBtnStatus(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    private TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; other actions return false and fall through to
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();

                return true;
            }
            return false;
        }
    };
    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            search();
        }
    };

    private void search(){
        // The shown list is emptied first. If the key is empty or the query returns null, the list
        // stays blank instead of showing stale results.
        searchMembers.clear();
        groupMembersAdapter.setMembers(searchMembers);
        groupMembersAdapter.notifyDataSetChanged();
        searchLocalMembers();
        // The soft keyboard is hidden once the results are set.
        DeviceTool.hideInputManager(mActivity);
    }

    /**
     * 本地数据检索User
     */
    private void searchLocalMembers(){
        String searchKey = vSearchHeader.getText().toString();
        // Input containing Chinese characters is matched by name. Other input is turned into full
        // pinyin and matched on that, falling back to a name match when the conversion yields
        // nothing.
        if(!VerifyTools.isEmpty(searchKey)){
            if (PinyinUtils.isHasHanzi(searchKey)) {
                searchMembers =  groupMemberDaoHelper.queryByName(searchKey);
            } else {
                String pinYins = PinyinUtils.getFullPinyin(searchKey);
                if (VerifyTools.isEmpty(pinYins)) {
                    searchMembers =  groupMemberDaoHelper.queryByName(searchKey);
                } else {
                    searchMembers =  groupMemberDaoHelper.queryByPinYin(pinYins);
                }
            }
            // A null result leaves on screen the emptied list that search() set.
            if(searchMembers != null){
                groupMembersAdapter.setMembers(searchMembers);
                groupMembersAdapter.notifyDataSetChanged();
            }
        }

    }
    private void initListener(){
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts header rows, so the header count is subtracted. With the one
                // search header, position 1 is index 0 of the shown list.
                int index = position - lvMembers.getHeaderViewsCount();
                // This reads the list the adapter shows right now, so taps resolve in both the
                // full view and the search view.
                List<User> shown = groupMembersAdapter.getMemebers();
                // Taps on the search header give a negative index, and taps on the divider or
                // loading footer give an index past the end; both are ignored.
                if (index < 0 || index >= shown.size()) {
                    return;
                }
                ActivityIntentTools.gotoUserInfoActivity(mActivity,shown.get(index));
            }
        });
        lvMembers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 final int totalItemCount) {
                // Forwarded first, so the pull gesture follows the scroll position even when a
                // later check returns early.
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mActivity, view, firstVisibleItem,
                        pullToRefreshLayout);
                // The remaining checks stop when offline, when the footer is already loading or
                // finished, or while a refresh runs.
                if (!RuntimeConfig.isNetworkAvailable() || loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                if (pullToRefreshLayout.isRefreshing()) {
                    return;
                }
                // 尚未滚动到底部
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    return;
                }

                // totalItemCount includes the header and footers. With one header, two footers and
                // no members it is 3, equal to their count, so this returns.
                if ((totalItemCount == 0)
                        || (totalItemCount == lvMembers.getHeaderViewsCount()
                        + lvMembers.getFooterViewsCount())) {
                    return;
                }
                if (groupMembersAdapter.getCount() <= 0) {
                    return;
                } else {
                    if (isCanLoadMore) {
                    } else {
                        return;
                    }
                }


            }
        });
    }

    /**
     * 本地数据库查找
     */
   private void loadLocalGroupMembers(){
       if(groupMemberDaoHelper == null){
           // Created once, bound to the current mGroupId. Search and the save step use this same
           // instance.
           groupMemberDaoHelper =
                   new GroupMemberDaoHelper(
                           HttpManager.getInstance().getNetwork(),mGroupId);
       }
       // Loading state lasts until the local read ends; both callbacks then set TheEnd.
       loadingFooter.setState(LoadingFooter.State.Loading);
       KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
               new GJBaseTaskPacket<Object>(null) {
                   @Override
                   public void onSuccess(int Id, Object data) {
                       // Stored members are appended to the list the adapter holds, and their
                       // saved update time becomes the watermark. With nothing stored the
                       // watermark is reset to 0, so the request starts from 0.
                       if(localUsers != null && localUsers.size() > 0){
                           updateTime = groupMemberDaoHelper.queryUpdateTime();
                           members.addAll(localUsers);
                           groupMembersAdapter.notifyDataSetChanged();
                       }else{
                           updateTime = 0;
                       }
                       loadingFooter.setState(LoadingFooter.State.TheEnd);
                       // Whether or not local data existed, the chain goes on to the server
                       // request.
                       getGroupMembers();
                   }

                   @Override
                   public void onFail(int Id, Object data, AbsException exception) {
                       loadingFooter.setState(LoadingFooter.State.TheEnd);
                       // A failed read still asks the server, using whatever updateTime already
                       // holds.
                       getGroupMembers();
                   }

                   @Override
                   public void doTask(Object obj, Context context) throws AbsException {
                       // The task body passes its result through localUsers rather than the
                       // callback's data argument.
                       localUsers = groupMemberDaoHelper.queryAll();
                   }
               }, mActivity);
   }
    /**
     * 请求网络获取成员
     */
    private void getGroupMembers(){
        // The refresh indicator is cleared on every path below; on the non-empty path this happens
        // only after saveMembers finishes.
        pullToRefreshLayout.setRefresh(true);
        // updateTime is sent as a decimal string, e.g. 0 becomes "0".
        final HttpClientKDJsonGetPacket packet = StatusBusinessPacket.getGroupMembers(mGroupId,String.valueOf(updateTime));
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet,
                        mActivity, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                            @Override
                            public void onSuccess(int Id,
                                                  HttpClientKDJsonGetPacket packet) {
                                JSONObject json = packet.mJsonObject;
                                try {
                                    List<User> tmpList = User.constructUser(NBSJSONObjectInstrumentation.toString(json));
                                    // The server's pullTime becomes the new watermark, 0 when
                                    // absent. It is set before saving so that saveMembers stores
                                    // it with the users. If constructUser throws, this line is
                                    // skipped and the old watermark stays.
                                    updateTime = json.optLong("pullTime", 0);
                                    if(tmpList != null && tmpList.size() > 0){
                                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                                        //请求网络结束，成员保存数据库
                                        saveMembers(tmpList,groupMemberDaoHelper);
                                    }else{
                                        pullToRefreshLayout.setRefreshComplete();
                                    }

                                } catch (WeiboException e) {
                                    e.printStackTrace();
                                    pullToRefreshLayout.setRefreshComplete();

                                }
                            }

                            @Override
                            public void onFail(int Id,
                                                HttpClientKDJsonGetPacket packet, AbsException exception) {
                                pullToRefreshLayout.setRefreshComplete();
                                // Every failure shows the same timeout message, whatever its
                                // cause.
                                ToastUtils.showMessage(mActivity, "网络超时");
                                loadingFooter.setState(LoadingFooter.State.TheEnd);
                            }
                        });
    }

    /**
     * 保存成员到本地
     * @param users 新的同事
     * @param groupMemberDaoHelper
     */
    private void saveMembers(final List<User> users,final GroupMemberDaoHelper groupMemberDaoHelper){
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                new GJBaseTaskPacket<Object>(null) {
                    @Override
                    public void onSuccess(int Id, Object data) {
                        pullToRefreshLayout.setRefreshComplete();
                        // The whole list is reloaded from the database and replaces members, so
                        // stored and new users appear together, and clearing a search later
                        // restores this new list.
                        members = null;
                        members = groupMemberDaoHelper.queryAll();
                        groupMembersAdapter.setMembers(members);
                        groupMembersAdapter.notifyDataSetChanged();
                        updateTime = groupMemberDaoHelper.queryUpdateTime();
                    }

                    @Override
                    public void onFail(int Id, Object data, AbsException exception) {
                        // A failed save only ends the refresh indicator and leaves the shown list
                        // unchanged.
                        pullToRefreshLayout.setRefreshComplete();
                    }

                    @Override
                    public void doTask(Object obj, Context context) throws AbsException {
                        // The watermark is written in the same task as the users, and onSuccess
                        // reads it back afterwards.
                        groupMemberDaoHelper.setUpdateTime(String.valueOf(updateTime));
                        groupMemberDaoHelper.bulkInsert(users);
                    }
                }, mActivity);
    }

}
