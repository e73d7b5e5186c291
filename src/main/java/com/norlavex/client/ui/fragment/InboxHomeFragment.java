package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.InboxDataHelper;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.Inbox;
import com.norlavex.client.domain.InboxMessage;
import com.norlavex.client.domain.InboxMessages;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Notice;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.event.UpdateInboxEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.NoticeActivity;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.InBoxAdapter;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Inbox list screen. Rows come from the local database through a cursor loader, and network
 * results are written into that database by inboxDataHelper on a background thread.
 */
public class InboxHomeFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor> {

    @InjectView(R.id.lv_inbox_home)
    ListView lvInbox;
    @InjectView(R.id.pr_inbox_home)
    PullToRefreshLayout mPullToRefreshLayout;

    /**
     * State codes passed to loadData and on to syncRemoteTimelineRows; 0 refreshes and 1 loads
     * more.
     */
    private final int GET_REFRRSH_STATE = 0;
    private final int GET_MORE_STATE = 1;
    private LoadingFooter mLoadingFooter;

    private InBoxAdapter inboxAdapter;
    private HttpClientKDJsonGetPacket recentPacket;

    public static final String INBOX_CATEGORY = "INBOX_CATEGORY";
    private InboxCategory mCategory;

    private View headerTodo;
    private View headerNotices;
    private View vHeaderDivider;

    private HttpManager mHttpManager;
    InboxDataHelper inboxDataHelper;
    Inbox mInbox;
    private View footerNullView;

    public static InboxHomeFragment newInstance(InboxCategory category) {
        InboxHomeFragment fragment = new InboxHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INBOX_CATEGORY, category.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Assumes arguments were set, as newInstance does; a null bundle throws. A name that is not an
     * InboxCategory constant makes valueOf throw, and a missing name leaves mCategory null.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        if (bundle.getString(INBOX_CATEGORY) != null) {
            mCategory = InboxCategory.valueOf(bundle.getString(INBOX_CATEGORY));
        }
    }

    /**
     * On a repeat show, scroll to the top and refresh, but never start a second refresh while one
     * is running.
     */
    @Override
    public void onShowRepeat(Activity fragmentActivityShow) {
        super.onShowRepeat(fragmentActivityShow);
        judgeInboxCountRefresh(RuntimeConfig.getCount().getInbox_count());
        ListViewUtils.smoothScrollListViewToPostion(lvInbox);
        if(null != mPullToRefreshLayout && !mPullToRefreshLayout.isRefreshing()){
            onRefresh();
        }
    }

    @Override
    public void onShowInParentActivity(Activity fragmentActivityShow) {
        super.onShowInParentActivity(fragmentActivityShow);
        // The cast throws if this fragment is shown in any other activity.
        HomeFragmentActivity homeActivity = (HomeFragmentActivity) fragmentActivityShow;
        TitleBar titleBar = homeActivity.getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setLeftBtnStatus(View.INVISIBLE);
        titleBar.getLinearTitleView().setVisibility(View.VISIBLE);
        titleBar.getTitleOne().setVisibility(View.GONE);
        titleBar.setBottomDotVisibility(View.GONE);
        titleBar.setTopTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                //点击标题 滚动到列表最顶部
                if(HomeFragmentActivity.mHomeFragmentActivity.currentFragmentPosition == 3){
                    ListViewUtils.smoothScrollListViewToPostion(lvInbox);
                }
            }
        });
        judgeInboxCountRefresh(RuntimeConfig.getCount().getInbox_count());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the InboxDataHelper and adapter are built, since both take mCategory.
        parseArgument();
        mHttpManager = HttpManager.getInstance();
        // Checked first so a repeated onCreate never registers twice. Unregistering happens in
        // onDestroyView, not onDestroy.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
        inboxDataHelper = new InboxDataHelper(mActivity, mCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_inbox_home, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls lvInbox and mPullToRefreshLayout, so code that can run later must check them for
        // null.
        ButterKnife.reset(this);
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
        mLoadingFooter = new LoadingFooter(mActivity);
        headerTodo = LayoutInflater.from(mActivity).inflate(R.layout.item_inbox_home_header, null);
        headerNotices = LayoutInflater.from(mActivity).inflate(R.layout.item_inbox_home_header, null);
        vHeaderDivider = LayoutInflater.from(mActivity).inflate(R.layout.colleague_hint_header, null);

        ((TextView) headerTodo.findViewById(R.id.message_item_tv_name)).setText("待办");
        ((TextView) headerNotices.findViewById(R.id.message_item_tv_name)).setText("通知");
        ((ImageView) headerTodo.findViewById(R.id.message_item_iv_photo1)).setImageResource(R.drawable.icon_todo);
        ((ImageView) headerNotices.findViewById(R.id.message_item_iv_photo1)).setImageResource(R.drawable.icon_notice);

        int horizontalPadding = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_space_size1_big);
        int topPadding = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_padding);
        ((TextView) vHeaderDivider.findViewById(R.id.hint_text)).setText("提及与回复");
        vHeaderDivider.findViewById(R.id.hint_text).setPadding(horizontalPadding, topPadding, horizontalPadding, 0);

        // Header order is relied on. Clicked positions include these three headers, so row 0 of
        // the adapter sits at list position 3.
        lvInbox.addHeaderView(headerTodo);
        lvInbox.addHeaderView(headerNotices);
        // Added as not selectable, so it does not act as a clickable row.
        lvInbox.addHeaderView(vHeaderDivider, null, false);

        footerNullView = LayoutInflater.from(mActivity).inflate(R.layout.fag_timeline_item_null_header, null);
        // Both footers count in totalItemCount in the scroll check below.
        lvInbox.addFooterView(footerNullView);
        lvInbox.addFooterView(mLoadingFooter.getView());
        inboxAdapter = new InBoxAdapter(getActivity(), lvInbox, mCategory);
        // Headers and footers are added before setAdapter, which older ListView versions require.
        lvInbox.setAdapter(inboxAdapter);
        // Started after the adapter exists, because onLoadFinished hands the cursor to
        // inboxAdapter.
        getLoaderManager().initLoader(0, null, InboxHomeFragment.this);

        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(),this,mPullToRefreshLayout,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the injected views and the adapter already exist when the
        // first load starts.
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsEvent() {
        lvInbox.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mActivity,view,firstVisibleItem,mPullToRefreshLayout);
                // Loads more only when the last item is visible and nothing else is loading. The
                // footer must not be Loading or TheEnd, and no refresh may be running.
                // totalItemCount counts the 3 headers and 2 footers, so a total of 5 means there
                // are no data rows and no request is made.
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != lvInbox.getHeaderViewsCount() + lvInbox.getFooterViewsCount() && inboxAdapter.getCount() > 0) {
                    loadData(GET_MORE_STATE, true);
                }
            }
        });
        inboxAdapter.setComeFromListener(new InBoxAdapter.ComeFromListener() {

            @Override
            public void onClick(InboxMessage message) {
                switch (message.getFromType()) {
                    case "COMPANY":
                        // Fallback used only when the home activity's static instance is null.
                        final boolean isAdmin = false;
                        final Bundle bundle_public = new Bundle();
                        bundle_public.putBoolean("IS_ADMIN", (HomeFragmentActivity.mHomeFragmentActivity != null) ? HomeFragmentActivity.mHomeFragmentActivity.isNetworkAdmin() : isAdmin);

                        ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, CompanyHomeActivity.class, bundle_public);
                        TrackUtil.traceEvent(mActivity, TrackUtil.LOGINMODULE_LOGIN, TrackUtil.KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_COMPANY);
                        TrackUtil.traceEvent(mActivity, TrackUtil.COMPANYMODULE_COMPANY, TrackUtil.KD_EVENT_LABEL_COMPANY);
                        break;
                    case "GROUP":
                        ActivityIntentTools.gotoGroupHomeActivity(mActivity, message.getGroupId(), message.getGroupName());
                        break;
                    case "WECHAT":
                        NetworkCircle mNetworkCircle = new NetworkCircle();
                        mNetworkCircle.setSub_domain_name(message.getSubDomainName());
                        mNetworkCircle.setName(message.getNetworkName());
                        mNetworkCircle.setId(message.getNetworkId());
                        WeixinTribeActivity.gotoWeixinTribeActivity(mActivity, mNetworkCircle);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @OnItemClick(R.id.lv_inbox_home)
    void onLvInboxItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footers and the divider header are not data rows and are ignored.
        if (view == footerNullView || view == mLoadingFooter.getView()) {
            return;
        }
        if (view == headerTodo) {
            Count mCount = RuntimeConfig.getCount();
            // Clears the local counter and broadcasts it, so this fragment's own onEvent redraws
            // the badge as well.
            mCount.setTodo_unread(0);
            EventBusHelper.post(new UnreadChangedEvent(mCount));
            ActivityIntentTools.gotoActivityNotFinish(mActivity, WorkFragmentActivity.class);
        } else if (view == headerNotices) {
            Count mCount = RuntimeConfig.getCount();
            mCount.setUnNoticeCount(0);
            EventBusHelper.post(new UnreadChangedEvent(mCount));
            ActivityIntentTools.gotoActivityNotFinish(mActivity, NoticeActivity.class);
            TrackUtil.traceEvent(mActivity, TrackUtil.INBOXMODULE_METIONREPLY, TrackUtil.KD_EVENT_LABEL_NOTIC);
        } else if (view == vHeaderDivider) {
            return;
        } else {
            boolean isPrivate = false;
            // Converts the list position to an adapter index. For example, position 4 minus 3
            // headers gives item 1.
            InboxMessage item = (InboxMessage) inboxAdapter.getItem(position - lvInbox.getHeaderViewsCount());
            if (item != null) {
                if ("PRIVATE".equalsIgnoreCase(item.getGroupId())) {
                    isPrivate = true;
                }

                // Marks the message read on the server. A null callback means the result is
                // ignored.
                mHttpManager.getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.setInboxMessageRead(item.getId()), mActivity, null);
                if (item.getFromType().equals("WECHAT")) {
                    ActivityIntentTools.gotoTimelineBodyActivity(mActivity, item.getRefId(), item.getId(), item.getSubDomainName(), item.getNetworkId(), item.getNetworkName());
                } else {
                    ActivityIntentTools.gotoTimelineBodyActivity(mActivity, item.getRefId(), item.getId(), isPrivate);
                }
                // The local row is written only when it was unread, which avoids needless database
                // updates.
                if (item.isUnRead()) {
                    item.setUnRead(false);
                    item.setUnReadCount(0);
                    inboxDataHelper.update(item);
                }
            }
        }
    }

    private void updateHeaders(Count mCount) {
        // Empty content leaves the previous text in place.
        if (!VerifyTools.isEmpty(mCount.getLatestTodoMsgContent())) {
            ((TextView) headerTodo.findViewById(R.id.tv_msg_content)).setText(mCount.getLatestTodoMsgContent());
        }
        Date todoDate = null;
        // A time of 0 or less hides the time view; a later valid time shows it again.
        if (mCount.getLatestTodoMsgDate() > 0) {
            todoDate = new Date(mCount.getLatestTodoMsgDate());
        }
        if (todoDate != null) {
            ((TextView) headerTodo.findViewById(R.id.message_item_tv_time)).setText(new SimpleDateFormat("MM-dd", Locale.CHINA).format(todoDate));
            headerTodo.findViewById(R.id.message_item_tv_time).setVisibility(View.VISIBLE);
        } else {
            headerTodo.findViewById(R.id.message_item_tv_time).setVisibility(View.GONE);
        }
        TextView unreadCountView = (TextView) headerTodo.findViewById(R.id.tv_msg_count);
        long todoUnread = mCount.getTodo_unread();
        if (todoUnread > 0) {
            // Badges are capped. For example, 99 shows "99" and 100 shows "N+".
            unreadCountView.setText(todoUnread > 99 ? "N+" : todoUnread + "");
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
        unreadCountView = (TextView) headerNotices.findViewById(R.id.tv_msg_count);
        long notice_unread = mCount.getUnNoticeCount();
        if (notice_unread > 0) {
            unreadCountView.setText(notice_unread > 99 ? "N+" : notice_unread + "");
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }

        // Notice parsing can throw WeiboException; if it does, the notice header keeps its
        // previous text.
        if (mCount.getLastNotice() != null)
            try {
                Notice noticeMessage = new Notice(mCount.getLastNotice());
                TextView noticeContentView = ((TextView) headerNotices.findViewById(R.id.tv_msg_content));
                TextView noticeTimeView = (TextView) headerNotices.findViewById(R.id.message_item_tv_time);
                Date noticeDate = null;
                if (!VerifyTools.isEmpty(noticeMessage.content)) {
                    noticeContentView.setText(noticeMessage.content);
                } else {
                    String name = noticeMessage.userName;
                    if (VerifyTools.isEmpty(name)) {
                        // Avoids formatting a null name into the liked_by_someone string.
                        name = "";
                    }
                    noticeContentView.setText(MelvenixApplication.getContext().getString(R.string.liked_by_someone, name));
                }
                if (!VerifyTools.isEmpty(noticeMessage.time)) {
                    try {
                        // The time is expected as epoch milliseconds in a string. A non-numeric
                        // value clears the view instead of failing.
                        noticeDate = new Date(Long.valueOf(noticeMessage.time));
                        noticeTimeView.setText(new SimpleDateFormat("MM-dd", Locale.CHINA).format(noticeDate));
                    } catch (NumberFormatException e) {
                        noticeTimeView.setText("");
                    }
                } else {
                    noticeTimeView.setText("");
                }
            } catch (WeiboException e) {
                Log.d(InboxHomeFragment.class.getCanonicalName(), "Can not get the last notice");
            }
    }

    public void judgeInboxCountRefresh(long inboxCount) {
        // Refreshes only when the server reports new inbox items and the views are still bound.
        // After onDestroyView both views are null.
        if (inboxCount > 0 && mPullToRefreshLayout != null && lvInbox != null) {
            loadData(GET_REFRRSH_STATE, true);
        }
    }

    public void onEvent(UnreadChangedEvent event) {
        DebugTool.debug("onUnreadChanged");
        Count mCount = event.getCount();
        updateHeaders(mCount);
    }

    public void onEvent(UpdateInboxEvent event) {
        loadData(GET_REFRRSH_STATE, true);
    }

    private void initViewsValue() {
        loadData(GET_REFRRSH_STATE, true);
        // Headers are not filled when hosted by WeixinTribeActivity.
        if (!(mActivity instanceof WeixinTribeActivity)) {
            updateHeaders(RuntimeConfig.getCount());
        }
    }

    final void hideLoadingFooter() {
        // Returning to Idle lets the scroll listener try loading more again.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
    }

    final void endLoadingFooter() {
        // TheEnd stops the scroll listener from requesting more pages.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    /**
     * @param state                 0刷新 1加载更多
     * @param isNeedShowPullRefrash 是否需要显示下拉刷新动画
     */
    private void loadData(final int state, boolean isNeedShowPullRefrash) {
        // 正在请求网络
        if (state == GET_MORE_STATE) {// 底部显示加载中...
            showLoadingFooter();
        } else if (isNeedShowPullRefrash) {// 头部显示加载中...
            mPullToRefreshLayout.setRefresh(true);
        }

        // Maps the category to the server type filter. A null or other category sends an empty
        // string.
        String types = "";
        if (mCategory == InboxCategory.inbox) {
            types = "Comment,Metion";
        } else if (mCategory == InboxCategory.mention) {
            types = "Metion";
        } else if (mCategory == InboxCategory.comment) {
            types = "Comment";
        }

        if (state == GET_REFRRSH_STATE) {
            // Refresh and load-more both send max_time, the update time of the last cursor row.
            recentPacket = CommonBusinessPacket.getInboxRefreshList(types, max_time);
        } else if (state == GET_MORE_STATE) {
            recentPacket = CommonBusinessPacket.getInboxMoreList(types, max_time);
        }
        // onSuccess does not touch the views. Parsing and the database write run in an AsyncTask
        // off the main thread.
        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, mActivity, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket httpDataPacket) {
                        final JSONObject json = httpDataPacket.mJsonObject;
                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                InboxMessages inboxMessage = new InboxMessages(json);
                                inboxDataHelper.syncRemoteTimelineRows(inboxMessage, state);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                if (state == GET_REFRRSH_STATE) {
                                    if (mPullToRefreshLayout != null) {
                                        mPullToRefreshLayout.setRefreshComplete();
                                    }
                                } else {
                                    hideLoadingFooter();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket httpDataPacket, AbsException e) {
                        // Stops whichever indicator this request started: the top spinner for a
                        // refresh, or the footer for load-more.
                        if (state == GET_REFRRSH_STATE) {
                            if (mPullToRefreshLayout != null) {
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        } else {
                            hideLoadingFooter();
                        }

                    }

                }

        );

    }

    @Override
    public void onRefresh() {
        loadData(GET_REFRRSH_STATE, true);
    }

    /**
     * Stays 1 until onLoadFinished reads the update time of a loaded row.
     */
    long max_time = 1;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return inboxDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor leaves the adapter on its previous cursor.
        if (cursor == null) {
            showNoDataHintLayout();
        } else {
            inboxAdapter.changeCursor(cursor);
            if (cursor.getCount() == 0) {
                showNoDataHintLayout();
            } else {
                hideNoDataHintLayout();
                // The last row sets max_time. A row without an update time keeps the previous
                // value.
                if (cursor.moveToLast()) {
                    InboxMessage msg = InboxMessage.fromCursor(cursor);
                    if (msg != null && msg.getUpdateTime() != null) {
                        max_time = msg.getUpdateTime().getTime();
                    }
                    Log.d("onLoadFinished", "mEndStatusId:" + max_time);
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list stops reading rows from
        // the old cursor.
        inboxAdapter.changeCursor(null);
    }

    private void showNoDataHintLayout() {
    }

    private void hideNoDataHintLayout() {
    }
}
