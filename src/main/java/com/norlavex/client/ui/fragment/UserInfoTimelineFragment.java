/*
 * Shows a paged list of posts for one of several sources: a user's own posts, favorites, a topic,
 * or a group topic. The source is chosen by the arguments bundle, which is read when the activity
 * is created. A data helper and adapter are built to match the source, and the first page is
 * requested right away. Pull-to-refresh and a sent-post event reload from page one. Scrolling to
 * the bottom fetches the next page. Every load passes through loadTimeline, which updates the
 * shared list, the page counter, the footer state and the empty view.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.BottomInAnimator;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.StatusSendSuccessEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.adapter.UserTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Must be given its settings as fragment arguments under the BUNDLE_ keys, because
 * onActivityCreated reads getArguments() before building anything.
 */
public class UserInfoTimelineFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * 主页微博列表的类型:0个人主页，1表示我的收藏，2表示设置-》查看消息(设置界面点击查看消息)，3表示微话题微博，4表示群话题微博
     **/
    public static final int USER_TIMELINE_TYPE_INFO = 0;
    /**
     * These type values are compared in onActivityCreated and loadTimeline. Any value without its
     * own request branch, including 0 and 2, falls through to the user timeline request.
     */
    public static final int USER_TIMELINE_TYPE_FAVOR = 1;
    public static final int USER_TIMELINE_TYPE_SETTING_INFO = 2;
    public static final int USER_TIMELINE_TYPE_TOPIC = 3;
    public static final int GROUP_TIMELINE_TYPE_TOPIC = 4;

    /**
     * Argument keys read by initDatas. A missing key leaves the matching field null or false,
     * except the type, which defaults to the user timeline.
     */
    public static final String BUNDLE_WECHAT = "WeChat";
    public static final String BUNDLE_TYPE = "Type";
    public static final String BUNDLE_USER = "User";
    public static final String BUNDLE_TOPIC = "Topic";
    public static final String BUNDLE_ITEM_TOPIC = "ItemTopic";
    public static final String BUNDLE_GROUPID = "GroupId";
    public static final String BUNDLE_GROUPNAME = "GroupName";
    public static final String BUNDLE_SHARETARGET = "ShareTarget";
    // 话题中的微博
    public static final String BUNDLE_IFMYTOPIC = "IfMyTopic";

    public static final String BUNDLE_WECHAT_ID = "WeChatId";
    public static final String BUNDLE_WECHAT_DOMAIN_NAME = "WeChatDomainName";

    private final String tag = "UserInfoTimeline";
    /**
     * Used as the page size and as the load-more threshold. A response with fewer than 20 items is
     * treated as the last page.
     */
    private final int MAX_TIMELINE_COUNT = 20; // 每次最多获取20条

    private User mUser;
    private int mTimelineType;
    private String mTopic;
    private String mGroupId;
    private String mGroupName;
    private String mShareTarget;
    private String mWeChatId;
    private String mWeChatDomianName;
    /**
     * Set only from the size of the last non-empty response, and it gates the scroll-triggered
     * next-page load.
     */
    private boolean isCanLoadMore;
    private boolean isWeChat;
    /**
     * Page number of the next request. It is reset to 1 on refresh and advanced only after a
     * response that added items.
     */
    private int currentPage = 1;

    private List<Status> mDatas;
    private ListView lvTimeline;
    private UserTimelineAdapter mAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    private LoadingFooter mLoadingFooter;
    /**
     * Passed both to the adapter and to the detail screen on item click, so both share the same
     * backing store for this list.
     */
    private AbstractDataHelper<Status> mDataHelper = null;
    private View nodataView = null;
    private FloatingActionButton fabTopicWrite;

    public UserInfoTimelineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.userinfo_timeline_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fabTopicWrite = (FloatingActionButton) view.findViewById(R.id.fab_topic_write);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.userinfo_timeline_refresh_layout);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);

        lvTimeline = (ListView) view.findViewById(R.id.userinfo_timeline_lv);
        // 添加一个底部提示View
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added as not selectable, so it takes no clicks and is counted in
        // getFooterViewsCount by the scroll check below.
        lvTimeline.addFooterView(mLoadingFooter.getView(), null, false);

        nodataView = view.findViewById(R.id.fag_nodata_view);
        // The empty-state view starts hidden and is shown only by checkListToShowEmpty after a
        // load settles with no items.
        nodataView.setVisibility(View.GONE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.GONE);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read first, because the group id and the WeChat flag decide which
        // helper and adapter are built next.
        initDatas(getArguments());
        mDatas = new ArrayList<Status>();
        // An empty group id means a non-group list, backed by the public timeline helper. The
        // WeChat case builds the same helper and adapter but also hands the adapter its WeChat
        // parameters.
        if (!StringUtils.hasText(mGroupId)) {
            if (isWeChat){
                mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline);
                mAdapter = new UserTimelineAdapter(getActivity(), mDatas, mDataHelper, mShareTarget);
                mAdapter.setWeChatParams(isWeChat, mShareTarget, mWeChatId, mWeChatDomianName);
            }else {
                mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline);
                mAdapter = new UserTimelineAdapter(getActivity(), mDatas, mDataHelper, mShareTarget);
            }
        }else {
            mDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), mGroupId);
            // A group list uses a per-group helper and the boolean adapter constructor, without a
            // share target.
            mAdapter = new UserTimelineAdapter(getActivity(), mDatas, mDataHelper, true);
        }
        // The adapter is told whether this is the favorites list, so that it can render items for
        // that page.
        if (mTimelineType == USER_TIMELINE_TYPE_FAVOR){
            mAdapter.setIsFavoritePage(true);
        }else {
            mAdapter.setIsFavoritePage(false);
        }
        lvTimeline.setAdapter(mAdapter);

        // 显示新增微博fab
        if (!VerifyTools.isEmpty(mGroupId) || isWeChat) {
            // The write button appears only for group lists or WeChat lists, and its click handler
            // is set in initListener either way.
            showFloatingActionButton();
        }
        initListener();

        loadFirstTimeline();
    }

    private void showFloatingActionButton() {
        fabTopicWrite.setVisibility(View.VISIBLE);
        // The reset callback first moves the button down by a full screen height. The bottom-in
        // animation then brings it up over 1000 ms, slowing as it lands.
        AnimPlayer.with(mActivity, BottomInAnimator.class).originStatus(new BaseAnimator.OriginStatus() {
            @Override
            public void reset(View target) {
                ViewHelper.setTranslationY(fabTopicWrite, DeviceUtil.getDeviceScreenHeight(mActivity));
            }
        }).interpolate(new DecelerateInterpolator()).duration(1000).playOn(fabTopicWrite);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is checked first, so repeated resumes do not register twice. Unregistering
        // only in onDestroy keeps refresh events arriving while the fragment is paused.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)){
            EventBusHelper.unregister(this);
        }
    }

    /**
     * 初始化数据
     */
    private void initDatas(Bundle bundle) {
        // With a null bundle every field keeps its default, so the type stays 0 and mUser stays
        // null.
        if (bundle != null) {
            isWeChat = bundle.getBoolean(BUNDLE_WECHAT, false);
            mTimelineType = bundle.getInt(BUNDLE_TYPE, USER_TIMELINE_TYPE_INFO);
            mUser = (User) bundle.getSerializable(BUNDLE_USER);
            mTopic = bundle.getString(BUNDLE_TOPIC);
            mGroupId = bundle.getString(BUNDLE_GROUPID);
            mGroupName = bundle.getString(BUNDLE_GROUPNAME);
            mShareTarget = bundle.getString(BUNDLE_SHARETARGET);

            mWeChatId = bundle.getString(BUNDLE_WECHAT_ID);
            mWeChatDomianName = bundle.getString(BUNDLE_WECHAT_DOMAIN_NAME);

            DebugTool.info(tag, "mTopic == " + mTopic);
            DebugTool.info(tag, "mGroupId == " + mGroupId);
        }
    }

    private void initListener() {

        fabTopicWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent();
                // The new-post screen is prefilled with the topic wrapped in '#' marks, followed
                // by a space.
                intent.putExtra("content", "#" + mTopic + "# ");
                if (!VerifyTools.isEmpty(mGroupId)) {
                    intent.putExtra("groupid", mGroupId);
                    intent.putExtra("groupname", mGroupName);
                    // For a group, the share target falls back to the group name when no explicit
                    // target was given.
                    intent.putExtra("shareTarget", VerifyTools.isEmpty(mShareTarget)
                            ? mGroupName : mShareTarget);
                }else if(!VerifyTools.isEmpty(mShareTarget)){
                    intent.putExtra("shareTarget", mShareTarget);
                }
                intent.setClass(mActivity, StatusNewAct.class);
                startActivity(intent);
            }
        });

        // The button is tied to the list's scrolling. The direction callbacks are empty, and the
        // scroll listener drives pull-to-refresh state and paging.
        fabTopicWrite.attachToListView(lvTimeline, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
                        mActivity, view, firstVisibleItem, mPullToRefreshLayout);
                // All conditions must hold to page. Example: 20 items plus the footer gives a
                // total of 21, so seeing positions 15 to 20 gives 15 + 6 = 21 >= 21. The total is
                // not 0 and not equal to the header-plus-footer count of 1, so the next page
                // loads. The footer states Loading and TheEnd block repeat or terminal requests.
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != lvTimeline.getHeaderViewsCount() + lvTimeline.getFooterViewsCount()
                        && mAdapter.getCount() > 0
                        && isCanLoadMore) {
                    loadNextTimeline();
                }
            }
        });

        lvTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // mDatas. With no headers, position 3 maps to item 3.
                int dataPosition = position - lvTimeline.getHeaderViewsCount();
                ActivityIntentTools
                        .gotoTimelineBodyActivity(mActivity, mDatas.get(dataPosition), TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM, mDataHelper, isWeChat, mWeChatId,mShareTarget);
            }
        });

    }

    @Override
    public void onRefresh() {
        loadFirstTimeline();
    }

    private void loadFirstTimeline() {
        // Refresh always restarts at page 1. The list is cleared only when that response returns
        // items.
        currentPage = 1;
        loadTimeline(currentPage, true);
    }

    private void loadNextTimeline() {
        // No increment here: currentPage already points at the next page, because each successful
        // non-empty load advanced it.
        loadTimeline(currentPage, false);
    }

    private void loadTimeline(final int page, final boolean isRefresh) {
        // Offline, the footer is set to TheEnd, which also stops further scroll paging, and the
        // refresh spinner is stopped. The toast appears only when nothing is shown yet.
        if (!NetworkUtils.isNetConnect(getActivity())) {
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            mPullToRefreshLayout.setRefreshComplete();
            checkListToShowEmpty();
            if (mDatas == null || mDatas.size() == 0){
                ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
            }
            return;
        } else {
            // A refresh shows the top spinner, and a next-page load shows the footer's loading
            // state instead.
            if (isRefresh) {
                mPullToRefreshLayout.setRefresh(true);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Loading);
            }
            final Paging paging = new Paging(page, MAX_TIMELINE_COUNT);
            HttpClientKDJsonGetPacket p;
            if(USER_TIMELINE_TYPE_FAVOR == mTimelineType){
                // The favorites request takes only the page number, not the Paging object with its
                // page size.
                p = StatusBusinessPacket.getFavorites(page);
            }else if(USER_TIMELINE_TYPE_TOPIC == mTimelineType){
            	p = StatusBusinessPacket.getTrendStatus(mTopic, mGroupId, paging);
            }else if(GROUP_TIMELINE_TYPE_TOPIC == mTimelineType){
                p = StatusBusinessPacket.getGroupTopicStatuses(mGroupId, mTopic, paging);
            }else{
            	// This branch reads mUser.id, so the User argument must be supplied for the user
            	// timeline types.
            	p = StatusBusinessPacket.getUserTimeline(mUser.id, paging);
            }
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                @Override
                public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
                    JSONArray ja = packet.mJsonArray;
                    DebugTool.info(tag, "loadTimeline == " + ja.toString());
                    // The parsed list is treated the same way whether it comes back null or empty:
                    // both leave mDatas unchanged and only update the empty view.
                    List<Status> tmpList = Status.listFromJson(ja, packet.getResponseCode());
                    if (null != tmpList) {
                        int tmpSize = tmpList.size();
                        if (tmpSize > 0){
                            hideNoDataView();
                            // Example: 20 items keeps paging enabled, while 7 items marks the last
                            // page and stops further scroll loads.
                            isCanLoadMore = (tmpSize >= MAX_TIMELINE_COUNT);
                            // Clearing happens only after new items arrive, so a failed or empty
                            // refresh keeps the old list visible.
                            if (isRefresh){
                                // 清除数据源
                                mDatas.clear();
                            }
                            currentPage++;
                            mDatas.addAll(tmpList);
                            // 刷新列表
                            mAdapter.notifyDataSetChanged();
                        }else {
                            checkListToShowEmpty();
                        }
                    }else {
                        checkListToShowEmpty();
                    }
                    // Both branches end the same way: the refresh spinner is stopped for
                    // refreshes, and the footer goes back to Idle, which allows later paging.
                    if (isRefresh){
                        mPullToRefreshLayout.setRefreshComplete();
                    }
                    hideLoadingFooter();
                }

                @Override
                public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException e) {
                    DebugTool.info(tag, "loadTimeline == onFail == " + e.msg);
                    // A failure changes no data or page counter, so a later scroll or refresh
                    // retries the same page.
                    if (isRefresh) {
                        mPullToRefreshLayout.setRefreshComplete();
                    }
                    hideLoadingFooter();
                    checkListToShowEmpty();
                }
            });
        }
    }

    /**
     * 微博发送成功后刷新列表
     */
    public void onEvent(StatusSendSuccessEvent event){
        // Any sent post reloads this list from page one through the same path as pull-to-refresh.
        onRefresh();
    }

    private void checkListToShowEmpty(){
        // The decision uses the adapter's count rather than mDatas, so it reflects what the list
        // actually displays.
        if (mAdapter.getCount() > 0){
            hideNoDataView();
        }else{
            showNoDataView();
        }
    }

    private void showNoDataView() {
        nodataView.setVisibility(View.VISIBLE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.VISIBLE);
    }

    private void hideNoDataView() {
        nodataView.setVisibility(View.GONE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.GONE);
    }

    private void hideLoadingFooter(){
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }
}
