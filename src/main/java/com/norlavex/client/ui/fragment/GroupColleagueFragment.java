/*
 * Shows a group's members with search, filling the list from a local cache and from the server in
 * pages of 20. onViewCreated builds the list's headers and footers and reads the group from the
 * arguments. It starts loading at once for "AtAll", or when the fragment is already visible;
 * setUserVisibleHint covers the fragment becoming visible later. Each server page is appended to
 * members and written to the cache by saveMembers, and a refresh clears both first. Scrolling to
 * the end requests the next page from currentCount, and pull-to-refresh restarts at zero. Search
 * results replace the adapter's list with searchMembers, and emptying the search box restores
 * members.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupMemberDaoHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.User;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.ViewScrollDetector;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.TribeOperatorActivity;
import com.norlavex.client.ui.adapter.CommonMemberHolder;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupColleagueFragment extends KDBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "GroupMembers";
    @InjectView(R.id.group_members_refresh_layout)
    protected PullToRefreshLayout pullToRefreshLayout;
    @InjectView(R.id.group_members_lv)
    protected ListView lvMembers;
    private Bundle bundle;
    private Group group;
    private GroupMembersAdapter groupMembersAdapter;
    /**
     * The full member list, built from server pages or the cache. The adapter is built over this
     * same list object, so changing it in place and notifying the adapter refreshes the screen.
     */
    private List<User> members;

    /**
     * Results of the current search. While a search is shown the adapter holds this list instead
     * of members, and item clicks index into whichever list the adapter holds.
     */
    private List<User> searchMembers;
    private SearchHeader vSearchHeader;
    private View inviteHeader;
    private LoadingFooter loadingFooter;

    /**
     * Set from the last successful page: false once a page returns fewer than 20 users or none,
     * which stops scroll-triggered loading until a refresh returns a full page again.
     */
    private boolean isCanLoadMore = true;
    /**
     * Read from the "AtAll" argument. When true, loading starts in onViewCreated without checking
     * visibility.
     */
    private boolean isGroupAtAll = false;

    /**
     * Created lazily and keyed by the group id, by whichever of loadLocalGroupMembers or
     * saveMembers runs first.
     */
    private GroupMemberDaoHelper groupMemberDaoHelper;

    /**
     * Written by the cache task's doTask and read back in that task's onSuccess.
     */
    private List<User> localUsers;

    /**
     * Number of members loaded from the server so far, passed as the paging argument for the next
     * page. For example, after pages of 20 and 7 it is 27.
     */
    private int currentCount = 0;

    /**
     * Height of the host's top indicator, or 0 when the host is not a KDIndicatorFragmentActivity.
     * It sizes the blank header and is handed to the scroll detector.
     */
    private int indicatorViewHeight;

    /**
     * Keeps the visibility-triggered load to one run per fragment instance.
     */
    private boolean hasLoadOnce = false;

    /**
     * Starts the first load the first time the fragment is shown while already visible. Before its
     * view exists, onViewCreated makes the same check through getUserVisibleHint().
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible() && !hasLoadOnce) {
            loadLocalGroupMembers();
            hasLoadOnce = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onShowRepeat(Activity currentActivity) {
        super.onShowRepeat(currentActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_group_members, container,
                false);
        // Assigns pullToRefreshLayout and lvMembers through the generated injector, which must
        // happen before onViewCreated uses them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(mActivity, this,
                pullToRefreshLayout, false);
        ActionBarPullToRefreshUtil.setIndicatorLocation(pullToRefreshLayout);
        // When the host shows a top indicator, a blank, non-selectable header of the same height
        // goes first, so the rows start below the indicator.
        if (mActivity instanceof KDIndicatorFragmentActivity) {
            indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity)
                    .getIndicatorViewHeight();

            View indicatorEmptyHeader = LayoutInflater.from(mActivity).inflate(
                    R.layout.view_indicator_blank_header, null);
            TextView tvIndicatorEmpty = (TextView) indicatorEmptyHeader
                    .findViewById(R.id.tv_indicator_empty);
            tvIndicatorEmpty.setHeight(indicatorViewHeight);
            lvMembers.addHeaderView(indicatorEmptyHeader, null, false);
        }
        // The invite row reuses the ordinary member item layout with an add icon, a fixed label
        // and no department. Its common views start hidden and are shown in onActivityCreated only
        // for admins.
        inviteHeader = LayoutInflater.from(mActivity).inflate(
                R.layout.common_member_item, null);
        ImageView addImage = (ImageView) inviteHeader
                .findViewById(R.id.common_member_item_iv_avatar);
        addImage.setImageResource(R.drawable.app_tribe_add_normal);
        TextView memberName = (TextView) inviteHeader
                .findViewById(R.id.tv_contact_name);
        memberName.setText("添加成员");
        View departmentView = inviteHeader
                .findViewById(R.id.tv_contact_department);
        departmentView.setVisibility(View.GONE);

        CommonMemberHolder.setCommonViewVisibility(inviteHeader, View.GONE);

        // A thin divider built from the frame-line color and thickness, added as a non-selectable
        // footer above the loading footer.
        View lineView = new View(mActivity);
        lineView.setBackgroundColor(getResources().getColor(
                R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                        R.dimen.common_bg_frame_line));
        lineView.setLayoutParams(params);

        // 头部的添加成员和搜索框部分
        vSearchHeader = new SearchHeader(mActivity);
        vSearchHeader.setHint(R.string.common_search_colleague_hint);
        // add loading foot
        loadingFooter = new LoadingFooter(mActivity);
        // Header order is: blank indicator header (if any), search header, then the invite row.
        // Only the invite row is selectable, but every header counts in getHeaderViewsCount, which
        // the click listener subtracts.
        lvMembers.addHeaderView(vSearchHeader, null, false);
        lvMembers.addHeaderView(inviteHeader);
        lvMembers.addFooterView(lineView, null, false);
        // The loading footer is selectable, so the click listener has to skip it explicitly.
        lvMembers.addFooterView(loadingFooter.getView());
        // Without arguments, the group, both lists and the adapter are left unset, and no listener
        // or load is started.
        bundle = getArguments();
        if (null != bundle) {
            group = (Group) bundle
                    .getSerializable(GroupDetailsFragment.INTENT_GROUP_KEY);
            isGroupAtAll = bundle.getBoolean("AtAll");
            members = new ArrayList<User>();
            searchMembers = new ArrayList<User>();
            // The adapter is built with the argument group's id and name and keeps them even if
            // onActivityCreated later swaps the group.
            groupMembersAdapter = new GroupMembersAdapter(mActivity, members,
                    group.getId(), group.getName());
            lvMembers.setAdapter(groupMembersAdapter);
            initListener();

            // The AtAll path does not set hasLoadOnce, so a later setUserVisibleHint(true) loads
            // again. The other path loads only when the fragment is already meant to be visible.
            if (isGroupAtAll) {
                loadLocalGroupMembers();
            } else if (getUserVisibleHint() && !hasLoadOnce) {
                loadLocalGroupMembers();
                hasLoadOnce = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A GroupHomeActivity host replaces the argument group with its current group, which is
        // then used for the admin check, invitations and later requests.
        if (mActivity instanceof GroupHomeActivity) {
            GroupHomeActivity homeActivity = (GroupHomeActivity) mActivity;
            group = homeActivity.getCurrentGroup();
        }
        if (group.isAdmin()) {// 当前用户为管理员时显示添加成员入口
            CommonMemberHolder.setCommonViewVisibility(inviteHeader,
                    View.VISIBLE);
        }
    }

    private void initListener() {
        vSearchHeader.setOnEditorActionListener(searchEditorListener);
        vSearchHeader.addTextChangedListener(mTextWatcher);
        vSearchHeader.setOnBtnClick(searchClick);
        // The invite row opens the invite screen. A member row maps its position to an adapter
        // index by subtracting all headers: with the blank indicator header there are three, so
        // position 3 opens member 0.
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (view == inviteHeader) {
                    TribeOperatorActivity.start4Invite(mActivity, group, true);
                } else if (view != loadingFooter.getView()) {
                    int headerCount = lvMembers.getHeaderViewsCount();
                    ActivityIntentTools.gotoUserInfoActivity(mActivity,
                            groupMembersAdapter.getMemebers().get(
                                    position - headerCount));
                }
            }
        });
        // Scrolling up hides the host's top indicator and scrolling down shows it again; reaching
        // the end of the list loads the next page.
        lvMembers.setOnScrollListener(new ViewScrollDetector(lvMembers,
                indicatorViewHeight) {
            @Override
            public void onScrollUp() {
                if (mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) mActivity)
                            .hideTopIndicatorView();
                }
            }

            @Override
            public void onScrollDown() {
                if (mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) mActivity)
                            .showTopIndicatorView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
                        mActivity, view, firstVisibleItem, pullToRefreshLayout);
                if (RuntimeConfig.isNetworkAvailable()
                        && loadingFooter.getState() != LoadingFooter.State.Loading
                        && loadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !pullToRefreshLayout.isRefreshing()) { // 没有网络情况下不让加载更多
                    // The list must hold rows beyond headers and footers: 3 headers plus 2 footers
                    // give 5 items with no member rows, so a total of 5 never triggers. The footer
                    // checks above also stop a second request while one is running or after
                    // TheEnd.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            && totalItemCount != 0
                            && totalItemCount != lvMembers.getHeaderViewsCount()
                                    + lvMembers.getFooterViewsCount()
                            && groupMembersAdapter.getCount() > 0
                            && isCanLoadMore) {
                        loadNextGroupMembers();
                    }
                }
            }
        });
    }

    /**
     * Points the adapter at the cleared searchMembers before searching, so an empty or failed
     * search shows nothing rather than the previous list. The keyboard is hidden as soon as the
     * search starts, before any server reply.
     */
    private void search(boolean isLocal) {
        searchMembers.clear();
        groupMembersAdapter.setMembers(searchMembers);
        groupMembersAdapter.notifyDataSetChanged();
        if (isLocal) {
            searchLocalMembers();
        } else {
            searchServerMembers();
        }
        DeviceTool.hideInputManager(mActivity);
    }

    private void searchLocalMembers() {
        String searchKey = vSearchHeader.getText().toString();

        if (!VerifyTools.isEmpty(searchKey)) {
            // Keys that PinyinUtils.isHasHanzi accepts are matched by name. Other keys are
            // converted to full pinyin and matched by pinyin, falling back to a name match when
            // the conversion yields nothing. An empty key or no matches leaves the list empty.
            if (PinyinUtils.isHasHanzi(searchKey)) {
                searchMembers = groupMemberDaoHelper.queryByName(searchKey);
            } else {
                String pinYins = PinyinUtils.getFullPinyin(searchKey);
                if (VerifyTools.isEmpty(pinYins)) {
                    searchMembers = groupMemberDaoHelper.queryByName(searchKey);
                } else {
                    searchMembers = groupMemberDaoHelper.queryByPinYin(pinYins);
                }
            }

            if (searchMembers != null && searchMembers.size() > 0) {
                groupMembersAdapter.setMembers(searchMembers);
                groupMembersAdapter.notifyDataSetChanged();
            }
        }
    }

    private void searchServerMembers() {
        String searchKey = vSearchHeader.getText().toString();
        if (!VerifyTools.isEmpty(searchKey)) {
            // The dialog can be dismissed with back but not by touching outside it, and both
            // callbacks dismiss it.
            final ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getResources().getString(
                    R.string.common_is_doing_request));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            HttpClientKDJsonGetPacket packet = StatusBusinessPacket
                    .searchGroupMember(group.getId(), searchKey);
            HttpManager
                    .getInstance()
                    .getConcurrentEngineManager()
                    .putHttpEngine(packet, MelvenixApplication.getContext(),
                            new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                                @Override
                                public void onSuccess(int Id,
                                        HttpClientKDJsonGetPacket packet) {
                                    dialog.dismiss();
                                    // The search reply is read as a JSON array, while a member
                                    // page is read as an object.
                                    JSONArray json = packet.mJsonArray;
                                    try {
                                        searchMembers = User
                                                .constructUser(json);
                                        if (searchMembers != null
                                                && searchMembers.size() > 0) {
                                            groupMembersAdapter
                                                    .setMembers(searchMembers);
                                            groupMembersAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    } catch (WeiboException e) {
                                        // A parse failure is only logged, so the list stays empty.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(int Id,
                                        HttpClientKDJsonGetPacket packet,
                                        AbsException exception) {
                                    dialog.dismiss();
                                }
                            });
        }
    }

    /**
     * Only the search IME action starts a server search. Returning true for every action consumes
     * all editor actions from the search field.
     */
    private TextView.OnEditorActionListener searchEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(false);
            }
            return true;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Typing never searches; it only toggles the clear button. An empty box also restores the
        // full members list in the adapter.
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // 设置清除按钮是否显示
            boolean show = true;
            if (!StringUtils.hasText(text)) {
                show = false;
            }
            if (!show) {
                groupMembersAdapter.setMembers(members);
                groupMembersAdapter.notifyDataSetChanged();
                vSearchHeader.setBtnStatus(View.GONE);
            } else {
                vSearchHeader.setBtnStatus(View.VISIBLE);
            }

        }
    };

    /**
     * Records the click with NBSEventTrace, then runs the same server search as the keyboard
     * search action.
     */
    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            search(false);
        }
    };

    /**
     * Starts the cache read as a task and then starts the first server page without waiting for
     * it, so the two results race. The isEmpty check in onSuccess keeps the cache from replacing a
     * server page that arrived first.
     */
    private void loadLocalGroupMembers() {
        if (groupMemberDaoHelper == null) {
            groupMemberDaoHelper = new GroupMemberDaoHelper(HttpManager
                    .getInstance().getNetwork(), group.getId());
        }
        KdTaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(new GJBaseTaskPacket<Object>(null) {

                    @Override
                    public void onSuccess(int Id, Object data) {
                        // Cached members fill the list only when the cache is non-empty and no
                        // server page has been shown yet.
                        if (localUsers != null && localUsers.size() > 0 && members.isEmpty()) {
                            members.clear();
                            members.addAll(localUsers);
                            groupMembersAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(int Id, Object data,
                            AbsException exception) {

                    }

                    @Override
                    public void doTask(Object data, Context context)
                            throws AbsException {
                        // The result reaches the list only through onSuccess.
                        localUsers = groupMemberDaoHelper.queryAll();
                    }

                }, mActivity);

        loadFirstGroupMembers();
    }

    /**
     * A first load restarts the offset at 0 and is flagged as a refresh, so its result replaces
     * both members and the cache instead of appending.
     */
    private void loadFirstGroupMembers() {
        currentCount = 0;
        loadGroupMembers(group.getId(), currentCount, true);
    }

    /**
     * Continues from the number of members already loaded, using the current footer and loading
     * flags set by the scroll listener's checks.
     */
    private void loadNextGroupMembers() {
        loadGroupMembers(group.getId(), currentCount, false);
    }

    private void loadGroupMembers(final String groupId, final int paging,
            final boolean isRefresh) {
        // A refresh shows the pull spinner. A load-more puts the footer into Loading, which also
        // keeps the scroll listener from sending another request in the meantime.
        if (isRefresh) {
            pullToRefreshLayout.setRefresh(true);

        } else {
            loadingFooter.setState(LoadingFooter.State.Loading);
        }
        // Pages hold 20 users, and the same 20 decides below whether more may follow.
        HttpClientKDJsonGetPacket membersPacket = StatusBusinessPacket
                .getGroupMembersAndLastStatuses(groupId, paging, 20);
        HttpManager
                .getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(membersPacket, MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                            @Override
                            public void onSuccess(int Id,
                                    HttpClientKDJsonGetPacket packet) {
                                JSONObject json = packet.mJsonObject;
                                try {
                                    List<User> tmpList = User
                                            .constructUser(NBSJSONObjectInstrumentation
                                                    .toString(json));
                                    // For example, a refresh returning 20 users sets currentCount
                                    // to 20 and keeps loading allowed. A following page of 7 makes
                                    // it 27 and sets isCanLoadMore false, which moves the footer
                                    // to TheEnd.
                                    if (tmpList != null && tmpList.size() > 0) {
                                        int tmpSize = tmpList.size();
                                        isCanLoadMore = tmpSize >= 20;
                                        if (isRefresh) {
                                            members.clear();
                                            currentCount = tmpSize;
                                        } else {
                                            currentCount += tmpSize;
                                        }
                                        members.addAll(tmpList);
                                        groupMembersAdapter
                                                .notifyDataSetChanged();
                                    } else {
                                        // An empty or missing page ends loading without changing
                                        // members or currentCount.
                                        isCanLoadMore = false;
                                    }

                                    // Every parsed page is written to the cache, including an
                                    // empty one. On a refresh the write clears the cached members
                                    // first.
                                    saveMembers(tmpList, isRefresh);
                                } catch (WeiboException e) {
                                    // A parse failure shows a toast and leaves members,
                                    // currentCount and isCanLoadMore as they were.
                                    e.printStackTrace();
                                    ToastUtils.showMessage(mActivity,
                                            R.string.refresh_list_failed);
                                }
                                // Runs after success and after a parse failure. The footer returns
                                // to Idle while more pages may follow, and otherwise shows TheEnd,
                                // which blocks further scroll loading.
                                pullToRefreshLayout.setRefreshComplete();
                                if (isCanLoadMore) {
                                    hideLoadingFooter();
                                } else {
                                    endLoadingFooter();
                                }
                            }

                            @Override
                            public void onFail(int Id,
                                    HttpClientKDJsonGetPacket packet,
                                    AbsException exception) {
                                // isCanLoadMore is kept, so after a failed load-more the Idle
                                // footer lets the next scroll retry. A failed refresh leaves the
                                // footer as it was.
                                ToastUtils.showMessage(mActivity,
                                        R.string.refresh_list_failed);
                                pullToRefreshLayout.setRefreshComplete();

                                if (!isRefresh) {
                                    hideLoadingFooter();
                                }
                            }
                        });
    }

    /**
     * Writes a page to the local store through the concurrent task manager. Success and failure
     * are ignored, so the on-screen list never waits for or depends on the write.
     */
    private void saveMembers(final List<User> users, final boolean isRefresh) {
        if (groupMemberDaoHelper == null) {
            groupMemberDaoHelper = new GroupMemberDaoHelper(HttpManager
                    .getInstance().getNetwork(), group.getId());
        }
        KdTaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void run(Object data) throws AbsException {
                        // 刷新时先清空本地群成员,再写入本次结果
                        if (isRefresh) {
                            groupMemberDaoHelper.deleteAll();
                        }
                        groupMemberDaoHelper.bulkInsert(users);
                    }

                    @Override
                    public void success(Object data) {

                    }

                    @Override
                    public void fail(Object data, AbsException exception) {

                    }
                });
    }

    /**
     * The pull gesture reloads from offset 0, replacing the list and the cache with the first
     * page.
     */
    @Override
    public void onRefresh() {
        loadFirstGroupMembers();
    }

    /**
     * Idle lets the scroll listener request more pages.
     */
    private void hideLoadingFooter() {
        loadingFooter.setState(LoadingFooter.State.Idle);
    }

    /**
     * TheEnd stops scroll-triggered loading until a later successful load sets the footer back to
     * Idle.
     */
    private void endLoadingFooter() {
        loadingFooter.setState(LoadingFooter.State.TheEnd);
    }
}
