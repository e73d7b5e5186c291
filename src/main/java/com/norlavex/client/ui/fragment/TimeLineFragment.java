/*
 * Shows a pull-to-refresh list of statuses for one timeline category or for one group, drawn from
 * a local database cursor that a loader hands to TimelineAdapter. The newInstance factories put
 * the settings into arguments, and onCreateView parses them before it picks StatusDataHelper or
 * GroupStatusDataHelper and builds the header and footer views. The loader starts once, in
 * onActivityCreated or on the first visible hint. onLoadFinished records top and end anchors from
 * each cursor, and loadFirstPage, loadNextPage and loadWeixinStatus use them to fetch pages that a
 * background task writes into the data helper. After a first-page load, prepareToGetCounts reads
 * the cached page and loadCounts fetches per-status counts and stores them back.
 */
package com.norlavex.client.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.BottomInAnimator;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusCount;
import com.norlavex.client.event.QuitGroupEvent;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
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
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.MelveNixAgreementActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.adapter.TimelineAdapter;
import com.norlavex.client.ui.crouton.Configuration;
import com.norlavex.client.ui.crouton.Crouton;
import com.norlavex.client.ui.crouton.Style;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.melnykov.fab.FloatingActionButton;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

import org.json.JSONArray;

/**
 * 普通时间线 适配pulltofresh
 */
@SuppressLint("ValidFragment")
public class TimeLineFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Write button; initViewsEvent attaches it to the list together with the scroll detector, and
     * it is made visible or gone, depending on isNeedShowFAB, only at the moment the loader is
     * first started.
     */
    protected FloatingActionButton fabWrite;

    private final String tag = "TimeLineFragment";
    /**
     * Argument keys written by the newInstance factories and read back by parseArgument; callers
     * must use the constants, because some stored key strings differ from the constant names.
     */
    public static final String TIMELINE_GROUP_ID = "TIMELINE_GROUP_ID";
    public static final String TIMELINE_GROUP_NAME = "TIMELINE_GROUP_NAME";
    public static final String TIMELINE_CATEGORY = "TIMELINE_CATEGORY";
    public static final String TIMELINE_IFNEEDFAB = "TIMELINE_IFNEEDFAB";
    public static final String TIMELINE_WECHAT = "TIMELINE_WECAHT";
    public static final String TIMELINE_IFNEEDREFRESH = "INTENT_IS_FIRST_REFRESH";
    public static final String TIMELINE_IS_COMPANY_STATUS = "TIMELINE_IS_COMPANY_STATUS";
    public static final String IS_ADMIN = "IS_ADMIN";

    /**
     * A non-empty group id switches the whole fragment to group mode: GroupStatusDataHelper, the
     * group packet, the updatetime column as anchor, and group-specific click handling.
     */
    private String mGroupId = null;
    private String mGroupName = null;
    private boolean isNeedShowFAB = false;
    /**
     * Together with ifHasRefresh, makes the first onLoadFinished call onShowRepeat exactly once;
     * ifHasRefresh flips to true at that moment and is never reset here.
     */
    private boolean ifNeedRefresh = false;
    private boolean ifHasRefresh = false;

    /**
     * Anchor for refreshes: the "id" column of the first normally sent row, or the "updatetime"
     * column in group mode; while it is empty, loadFirstPage asks for page 1 instead of loading
     * since an anchor.
     */
    private String mTopStatusId = "";
    /**
     * Anchor for load-more, passed as maxId by loadNextPage; set from the last cursor row in
     * onLoadFinished and also from the last fetched status when loadData or loadWeixinStatus
     * appends a page.
     */
    private String mEndStatusId = "";
    private StatusCategory mCategory;

    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Page number used only by hotsTimeline, which pages by number rather than by id; starts at 1
     * and advances only when a page returns rows or when the first non-empty cache is seen.
     */
    private int mCurrentPage = 1;
    private ListView mListView;
    private TimelineAdapter mTimelineAdapter;
    /**
     * Page size sent to the server, the row cap applied after a top refresh, and the base of the
     * load-more threshold of PAGESIZE / 2; parseArgument lowers it from 50 to 20 for hot and
     * bulletin timelines.
     */
    private int  PAGESIZE = 50;
    private View nodataView = null;
    /**
     * First cached page read by prepareToGetCounts; loadCounts fills its counts, and the
     * refresh-failed toast is shown only while it is null or empty.
     */
    private List<Status> pageStatusList = null;
    /**
     * Set by loadFirstPage and cleared by the load-more paths; when loadData finishes with it
     * still set, the counts for the cached page are refreshed through prepareToGetCounts(true).
     */
    private boolean isFromRefresh = false;
    /**
     * Makes prepareToGetCounts(false) run only for the first non-empty cursor, so later cursor
     * reloads do not reread the page each time.
     */
    private boolean isFirstLoadDB = true;

    private AbstractDataHelper<Status> mDataHelper;
    private HttpManager httpManager;
    private LoadingFooter mLoadingFooter;
    /**
     * Network captured when the view is created; used to build the StatusDataHelper and the
     * public-timeline helper that clears group unread counts.
     */
    private String mCurrentNetwork;

    private View headNullView;
    /**
     * Stays null unless the host is HomeFragmentActivity, the category is publicTimeline and the
     * header was not deleted; setTeamWorkHeaderState and onItemClick rely on that null.
     */
    private View teamWorkHeader;
    private boolean isWeChat;
    /**
     * Update times of the first normal row and of the last row, as millisecond strings;
     * loadWeixinStatus parses them with Double.valueOf as anchors for top and end loads.
     */
    private String topWeixinStatusUpdateTime;
    private String endWeixinStatusUpdateTime;
    /**
     * Guards against starting the loader twice, since both onActivityCreated and
     * setUserVisibleHint can reach the same start block.
     */
    private boolean hasLoadOnce=false;
    /**
     * Height reported by a KDIndicatorFragmentActivity host; a blank header of this height keeps
     * the first row clear of the indicator, and ViewScrollDetector receives it as its offset.
     */
    private int indicatorViewHeight=0;

    /**
     * Starts the loader the first time the fragment becomes visible after its view is shown;
     * isVisible() is false before the view exists, so the case where the hint is already true then
     * is handled by onActivityCreated instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible() && !hasLoadOnce) {
            getLoaderManager().initLoader(0, null, this);
            hasLoadOnce=true;
            if (isNeedShowFAB) {
                fabWrite.setVisibility(View.VISIBLE);
                showAnimation();
            } else {
                fabWrite.setVisibility(View.GONE);
            }
        }
        // The super call comes after the check, so getUserVisibleHint still returns the old value
        // inside the block.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 公共timeline
     *
     * @param category 时间线类别
     */
    public static TimeLineFragment newInstance(StatusCategory category) {
        // Category timeline without a forced first refresh.
        return newInstance(category, false);
    }

    /**
     * Besides storing the category name and refresh flag, records public and friends timelines as
     * the current timeline in UserPrefs at creation time, before the fragment is ever shown.
     */
    public static TimeLineFragment newInstance(StatusCategory category, boolean ifNeedRefresh) {
        TimeLineFragment fragment = new TimeLineFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TIMELINE_CATEGORY, category.name());
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        fragment.setArguments(bundle);
        if (category.equals(StatusCategory.publicTimeline) || category.equals(StatusCategory.friendsTimeline)) {
            UserPrefs.setCurrentTimeline(category.name());
        }
        return fragment;
    }

    /**
     * Same as the two-argument factory, plus the FAB and isWechat flags; a true isWechat requires
     * the host to be a WeixinTribeActivity, because onCreateView casts mActivity to it.
     */
    public static TimeLineFragment newInstance(StatusCategory category, boolean ifNeedRefresh, boolean isNeedShowFAB, boolean isWechat) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TIMELINE_CATEGORY, category.name());
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        bundle.putBoolean(TIMELINE_IFNEEDFAB, isNeedShowFAB);
        bundle.putBoolean(TIMELINE_WECHAT, isWechat);
        fragment.setArguments(bundle);
        if (category.equals(StatusCategory.publicTimeline) || category.equals(StatusCategory.friendsTimeline)) {
            UserPrefs.setCurrentTimeline(category.name());
        }
        return fragment;
    }

    /**
     * 群聊天 timeline
     */
    public static TimeLineFragment newInstance(String groupId, String groupName, boolean ifNeedRefresh) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TIMELINE_GROUP_ID, groupId);
        bundle.putString(TIMELINE_GROUP_NAME, groupName);
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 群聊天 timeline
     */
    public static TimeLineFragment newInstance(String groupId, String groupName, boolean ifNeedRefresh, boolean isNeedShowFAB) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TIMELINE_GROUP_ID, groupId);
        bundle.putString(TIMELINE_GROUP_NAME, groupName);
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        bundle.putBoolean(TIMELINE_IFNEEDFAB, isNeedShowFAB);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Public no-argument constructor that the fragment framework needs to re-create the fragment;
     * all settings then come back from the arguments.
     */
    public TimeLineFragment() {

    }

    private TimeLineFragment(String mGroupId, String mGroupName, boolean ifNeedRefresh, boolean isNeedShowFAB) {
        super();
        this.mGroupId = mGroupId;
        this.mGroupName = mGroupName;
        this.ifNeedRefresh = ifNeedRefresh;
        this.isNeedShowFAB = isNeedShowFAB;
        this.mGroupName = mGroupName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onShowInParentActivity(Activity activity) {
        super.onShowInParentActivity(activity);
    }

    /**
     * Scrolls to the top and starts a top refresh unless one is already running, so repeated calls
     * while loading do not stack requests; onLoadFinished also calls it once when ifNeedRefresh
     * was requested.
     */
    @Override
    public void onShowRepeat(Activity activity) {
        ListViewUtils.smoothScrollListViewToPostion(mListView);
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefresh(true);
            loadFirstPage(true);
        }
    }

    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    /**
     * Rebuilds mDataHelper on every resume, taking the network from HttpManager at that moment, so
     * later loads, deletes and count writes in this class use a helper for the current network.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.hasText(mGroupId)) {
            String network = HttpManager.getInstance().getNetwork();
            mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), mCategory, network);
        } else {
            mDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), mGroupId);
        }
    }

    /**
     * parseArgument must run before the helper is chosen, because mGroupId and mCategory decide
     * its type; all header and footer views are added before setAdapter, and their count is later
     * subtracted from click positions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        httpManager = HttpManager.getInstance();
        View contentView = inflater.inflate(R.layout.status_timeline, container, false);
        contentView.measure(0, 0);

        fabWrite=(FloatingActionButton) contentView.findViewById(R.id.fab_write);
        nodataView = contentView.findViewById(R.id.fag_nodata_view);
        mListView = (ListView) contentView.findViewById(R.id.lv_task);
        parseArgument();
        mCurrentNetwork = httpManager.getNetwork();

        // Group mode uses GroupStatusDataHelper keyed by group id; other modes use
        // StatusDataHelper keyed by category and the captured network.
        if (!StringUtils.hasText(mGroupId)) {
            mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), mCategory, mCurrentNetwork);
        } else {
            mDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), mGroupId);
        }

        mTimelineAdapter = new TimelineAdapter(getActivity(), mListView, mDataHelper);
        mTimelineAdapter.setIfInGroup(StringUtils.hasText(mGroupId));
        mTimelineAdapter.setWeChat(isWeChat);
        // This cast assumes the isWechat flag was set only for a WeixinTribeActivity host.
        if (isWeChat) {
            NetworkCircle weChatNetwork = ((WeixinTribeActivity) mActivity).getWeChatNetwork();
            mTimelineAdapter.setWeChatParams(weChatNetwork.getName(), weChatNetwork.getId(), weChatNetwork.getSub_domain_name());
        }


        mLoadingFooter = new LoadingFooter(getActivity());

        // The blank header is added as non-selectable, so taps on it never reach onItemClick with
        // a status position.
        if (mActivity instanceof KDIndicatorFragmentActivity) {
            indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity).getIndicatorViewHeight();
            View indicatorEmptyHeader = inflater.inflate(R.layout.view_indicator_blank_header, null);
            TextView tvIndicatorEmpty = (TextView) indicatorEmptyHeader.findViewById(R.id.tv_indicator_empty);
            tvIndicatorEmpty.setHeight(indicatorViewHeight);
            mListView.addHeaderView(indicatorEmptyHeader, null, false);
        }

        headNullView = inflater.inflate(R.layout.fag_timeline_item_null_header, null);

        // The team-work header is added selectable (default addHeaderView), which is why
        // onItemClick compares the clicked view against it.
        if (mActivity instanceof HomeFragmentActivity && !AppPrefs.getTeamWorkDeleted() && mCategory != null && mCategory.equals(StatusCategory.publicTimeline)) {
            teamWorkHeader = inflater.inflate(R.layout.view_header_team_work, null);
            mListView.addHeaderView(teamWorkHeader);
        }
        // No-op when teamWorkHeader is null.
        setTeamWorkHeaderState();
        // Headers end up in this order: indicator blank, team work, empty header; the loading
        // footer is the only footer.
        mListView.addHeaderView(headNullView, null, false);
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mTimelineAdapter);

        mPullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptr_layout);
        // Starts disabled; ActionBarPullToRefreshUtil is set up next, and the list scroll callback
        // passes every scroll position to it together with this layout.
        mPullToRefreshLayout.setEnabled(false);


        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);

        if (mActivity instanceof KDIndicatorFragmentActivity) {
            ActionBarPullToRefreshUtil.setIndicatorLocation(mPullToRefreshLayout);
        }
        initViewsEvent();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Same start block as setUserVisibleHint; a fragment outside a pager keeps the default visible
     * hint, so its loader starts here, and hasLoadOnce stops setUserVisibleHint from starting it
     * again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getUserVisibleHint()) {
            getLoaderManager().initLoader(0, null, this);
            hasLoadOnce=true;
            if (isNeedShowFAB) {
                fabWrite.setVisibility(View.VISIBLE);
                showAnimation();
            } else {
                fabWrite.setVisibility(View.GONE);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wires the FAB scroll detector, load-more trigger, FAB clicks and list item clicks; it reads
     * fields set earlier in onCreateView, so it must run after them.
     */
    private void initViewsEvent() {
        // Scrolling up hides and scrolling down shows the host's top indicator, but only for a
        // KDIndicatorFragmentActivity host.
        fabWrite.attachToListView(mListView, null, new ViewScrollDetector(mListView, indicatorViewHeight) {
            @Override
            public void onScrollUp() {
                if (TimeLineFragment.this.mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) TimeLineFragment.this.mActivity).hideTopIndicatorView();
                }
            }

            @Override
            public void onScrollDown() {
                if (TimeLineFragment.this.mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) TimeLineFragment.this.mActivity).showTopIndicatorView();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(TimeLineFragment.this.mActivity, view, firstVisibleItem, mPullToRefreshLayout);

                // Load-more runs only when the network is available, the footer is neither Loading
                // nor TheEnd, and no refresh is running, so one request at a time is in flight and
                // an exhausted list stops asking.
                if (RuntimeConfig.isNetworkAvailable()
                        && (mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd)
                        && !mPullToRefreshLayout.isRefreshing()) {
                    // Example with two headers, one footer, PAGESIZE 50 and 30 statuses:
                    // totalItemCount is 33, the last item becomes visible at 20 + 13 = 33, 33
                    // differs from 3 headers plus footer, and 30 >= 25, so the next page loads;
                    // with 20 cached statuses, 20 < 25, nothing is loaded.
                    if (((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) && (mTimelineAdapter.getCount() >= PAGESIZE / 2)) {
                        // 触发加载更多
                        if (TimeLineFragment.this.mActivity instanceof WeixinTribeActivity) {
                            // The host type, not isWeChat, selects the end-anchored load here; the
                            // footer is set to Loading first so further scroll events are ignored
                            // until the request ends.
                            isFromRefresh = false;
                            mLoadingFooter.setState(LoadingFooter.State.Loading);
                            loadWeixinStatus(false, false, true);
                        } else {
                            loadNextPage(mEndStatusId);
                        }
                    }
                }
            }
        });

        fabWrite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //判断是微信群页面还是其他
                if (mActivity instanceof WeixinTribeActivity) {
                    ((WeixinTribeActivity) mActivity).showPopupWindow();
                } else {
                    // Both id and name empty means a non-group timeline; otherwise the host must
                    // be a GroupHomeActivity, because it is cast without a check.
                    if (VerifyTools.isEmpty(mGroupId) && VerifyTools.isEmpty(mGroupName)) {
                        //在首页、主题、公司全员中

                        //在工作圈中
                        if (mActivity instanceof CompanyHomeActivity) {
                            ((CompanyHomeActivity) mActivity).showPopupWindow();
                        } else {
                            //在首页中
                            ActivityIntentTools.gotoActivityNotFinish(mActivity, StatusNewAct.class);
                        }
                    } else {
                        ((GroupHomeActivity) mActivity).showPopupWindow();
                    }
                }
            }
        });

        fabWrite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same routing as a click, except that non-group timelines always open
                // StatusNewAct, even inside CompanyHomeActivity.
                if (mActivity instanceof WeixinTribeActivity) {
                    ((WeixinTribeActivity) mActivity).onLongClickResponse();
                } else if (VerifyTools.isEmpty(mGroupId) && VerifyTools.isEmpty(mGroupName)) {
                    //在首页中
                    ActivityIntentTools.gotoActivityNotFinish(mActivity, StatusNewAct.class);
                } else {
                    ((GroupHomeActivity) mActivity).onLongClickResponse();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The team-work header opens the team-work page, records the click, and reruns
                // setTeamWorkHeaderState so the delete tip appears at once.
                if (view == teamWorkHeader) {
                    //个人工作圈
                    String title = MelvenixApplication.getContext().getString(R.string.myself_team_work);
                    MelveNixAgreementActivity.startActiity(mActivity, title, MelvenixConfiguration.TEAM_WORK_URL);

                    AppPrefs.setTeamWorkClicked(true);
                    setTeamWorkHeaderState();
                } else {
                    // position counts all header views, so subtracting getHeaderViewsCount maps it
                    // to the adapter row; with three headers, list position 3 is adapter row 0.
                    Status status =
                            (Status) mTimelineAdapter.getItem(position - mListView.getHeaderViewsCount());
                    // Statuses whose local send failed do not open the detail screen.
                    if (status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {
                        return;
                    }
                    // Empty strings are passed when not in isWeChat mode, so the detail call
                    // always gets non-null values.
                    String weChatNetworkId = "";
                    String weChatNetworkName = "";
                    if (isWeChat) {
                        weChatNetworkId = ((WeixinTribeActivity) mActivity).getWeChatNetwork().getId();
                        weChatNetworkName = ((WeixinTribeActivity) mActivity).getWeChatNetwork().getName();
                    }
                    ActivityIntentTools.gotoTimelineBodyActivity(mActivity, status, TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM, mDataHelper,
                            isWeChat, weChatNetworkId, weChatNetworkName);
                }
            }
        });
    }

    /**
     * Sends a clear-unread request; only on success is the local status unread count zeroed and an
     * UnreadChangedEvent posted, and failures leave the count unchanged.
     */
    private void clearStatusUnreadCount() {
        HttpClientKDJsonPostPacket p = StatusBusinessPacket.clearStatusUnreadCount();
        httpManager.getConcurrentEngineManager().putHttpEngine(p, mActivity, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                RuntimeConfig.getCount().clearStatusUnread();
                EventBusHelper.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
            }
        });
    }

    /**
     * Missing arguments leave every field at its default; a stored category is turned back by
     * StatusCategory.valueOf, which throws for a name that is not a constant.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mGroupId = bundle.getString(TIMELINE_GROUP_ID);
            mGroupName = bundle.getString(TIMELINE_GROUP_NAME);
            isNeedShowFAB = bundle.getBoolean(TIMELINE_IFNEEDFAB, false);
            ifNeedRefresh = bundle.getBoolean(TIMELINE_IFNEEDREFRESH, false);
            isWeChat = bundle.getBoolean(TIMELINE_WECHAT, false);
            if (null != bundle.getString(TIMELINE_CATEGORY)) {
                mCategory = StatusCategory.valueOf(bundle.getString(TIMELINE_CATEGORY));
                // Hot and bulletin timelines use 20-row pages, which also lowers the load-more
                // threshold to 10 rows.
                if (StatusCategory.hotsTimeline.equals(mCategory) || StatusCategory.bulletinTimeline.equals(mCategory)) {
                    PAGESIZE = 20;
                }
            }
        }
    }

    /**
     * 是否加入了个人工作圈
     */
    private void setTeamWorkHeaderState() {
        if (teamWorkHeader != null && !AppPrefs.getTeamWorkDeleted() && UserPrefs.getMyCurrentNetworkStatus() < 20) {
            if (AppPrefs.getTeamWorkClicked()) {
                teamWorkHeader.findViewById(R.id.iv_delete_tip).setVisibility(View.VISIBLE);
                teamWorkHeader.findViewById(R.id.iv_delete_tip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        teamWorkHeader.findViewById(R.id.rl_team_work).setVisibility(View.GONE);
                        AppPrefs.setTeamWorkDeleted(true);
                    }
                });
            }
            teamWorkHeader.findViewById(R.id.rl_team_work).setVisibility(View.VISIBLE);
        }
    }

    private void showNoDataHintLayout() {
        nodataView.setVisibility(View.VISIBLE);
    }

    private void hideNoDataHintLayout() {
        nodataView.setVisibility(View.GONE);
    }

    /**
     * Swipe refresh always loads the first page as a top refresh, which shows the new-count
     * crouton.
     */
    @Override
    public void onRefresh() {
        loadFirstPage(true);
    }

    /**
     * A WeixinTribeActivity host requires mDataHelper to be a StatusDataHelper and uses its
     * separate loader; every other host uses the helper's general loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return (mActivity instanceof WeixinTribeActivity)
                ? ((StatusDataHelper) mDataHelper).getWeixinCursorLoader()
                : mDataHelper.getCursorLoader();
    }

    /**
     * The adapter receives each cursor, then the anchors are read from it; after that the cursor
     * decides between a single forced refresh, an automatic first-page load for an empty or
     * auto-load cache, and the one-time cached count read.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DebugTool.info(tag, "onLoadFinished");
        if (data != null) {
            mTimelineAdapter.changeCursor(data);

            if (data.getCount() > 0) {
                hideNoDataHintLayout();

                // Walks forward from the cursor position to the first row whose sendStatus is
                // normal; pending or failed local sends are skipped, so an unsent status never
                // becomes the refresh anchor.
                while (data.moveToNext()) {
                    if (Status.fromCursor(data).sendStatus != Status.SEND_STATUS_NORMAL) { // 发布状态不成功
                        continue;
                    }

                    // In the isWeChat host the top anchor is the row's update time in
                    // milliseconds, not its id.
                    if (mActivity instanceof WeixinTribeActivity) {
                        Status status = Status.fromCursor(data);
                        topWeixinStatusUpdateTime = status.getUpdateAt().getTime() + "";
                        break;
                    } else {
                        if (!StringUtils.hasText(mGroupId)) {
                            mTopStatusId = data.getString(data.getColumnIndex("id"));
                        } else {
                            // Group mode anchors on the updatetime column instead of the id.
                            mTopStatusId = data.getString(data.getColumnIndex("updatetime"));
                        }
                        DebugTool.info(tag, "mTopStatusId:" + mTopStatusId);
                        break;
                    }
                }

                // The end anchor comes from the last row whatever its send status; in the isWeChat
                // host both the update time and the id or updatetime anchor are recorded.
                if (data.moveToLast()) {
                    if (mActivity instanceof WeixinTribeActivity) {
                        Status status = Status.fromCursor(data);
                        endWeixinStatusUpdateTime = status.getUpdateAt().getTime() + "";
                    }
                    if (!StringUtils.hasText(mGroupId)) {
                        mEndStatusId = data.getString(data.getColumnIndex("id"));
                    } else {
                        mEndStatusId = data.getString(data.getColumnIndex("updatetime"));
                    }
                    DebugTool.info(tag, "mEndStatusId:" + mEndStatusId);
                }

                if (!StringUtils.hasText(mGroupId)) {

                    // A cache that already holds the hot first page moves the page counter from 1
                    // to 2, so the next load-more asks for page 2 rather than repeating page 1.
                    if (StatusCategory.hotsTimeline.equals(mCategory)) {
                        if (mCurrentPage == 1)
                            mCurrentPage++;
                    }
                }
            }

            // Forced refresh happens only on the first cursor after creation; it goes through
            // onShowRepeat, so it also scrolls to the top.
            if (!ifHasRefresh && ifNeedRefresh) {
                DebugTool.info(tag, "onShowRepeat");
                ifHasRefresh = !ifHasRefresh;
                onShowRepeat(getActivity());
            } else {
                // An empty cache, or the auto-load preference, starts a first-page load with
                // false. Its result is then handled like an appended page, so no crouton is shown.
                // The no-data hint shows only for an empty cache.
                if ((data.getCount() == 0 || UserPrefs.isDefaultAutoLoadNew())) {
                    DebugTool.info(tag, "UserPrefs.isDefaultAutoLoadNew()");
                    if (data.getCount() == 0) {
                        showNoDataHintLayout();
                    }
                    loadFirstPage(false);
                }
                DebugTool.info(tag, "onLoadFinished.getCount == " + data.getCount());
                // Reads the cached first page once, without a network count request, so
                // pageStatusList is filled and a later refresh failure does not toast over cached
                // content.
                if (isFirstLoadDB && data.getCount() > 0) {
                    isFirstLoadDB = false;
                    prepareToGetCounts(false);
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mTimelineAdapter.changeCursor(null);
    }

    /**
     * 加载数据，，如果是是热门的话，按刷新回来的数据大小进行分页
     */
    private void loadData(final Paging paging, final boolean isRefreshFromTop) {
        final AbstractDataHelper<Status> dataHelper = mDataHelper;
        HttpClientKDJsonGetPacket p = null;
        if (!StringUtils.hasText(mGroupId)) {
            if (mCategory.equals(StatusCategory.publicTimeline)) {
                p = StatusBusinessPacket.publicTimeline(paging, true);
            } else if (mCategory.equals(StatusCategory.companyTimeline)) {
                p = StatusBusinessPacket.publicTimeline(paging, false);
            } else if (mCategory.equals(StatusCategory.bulletinTimeline)) {
                p = StatusBusinessPacket.noticeTimeline(paging);
            } else if (mCategory.equals(StatusCategory.friendsTimeline)) {
                p = StatusBusinessPacket.friendsTimeline(paging);
            } else if (mCategory.equals(StatusCategory.hotsTimeline)) {
                p = StatusBusinessPacket.HotTimeline(paging);
            }
        } else {
            p = StatusBusinessPacket.groupFriendsTimeline(mGroupId, paging);
        }
        httpManager.getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, final HttpClientKDJsonGetPacket packet) {
                        // A response without an array only stops the refresh and footer
                        // indicators.
                        final JSONArray ja = packet.mJsonArray;
                        if (null != ja) {
                            DebugTool.info(tag, ja != null ? ja.toString() : "ja==null");
                            KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                                // Set by run and read by success on the same runnable instance,
                                // carrying the number of parsed statuses between the two.
                                private int dataSize = 0;

                                @Override
                                public void success(Object data) {
                                    DebugTool.info(tag, "loadData onPostExecute == " + dataSize);
                                    if (!StringUtils.hasText(mGroupId)) {
                                        // Hot paging advances only on a non-empty page: after
                                        // loadHotfirstPage sets page 1, a 20-row result makes it
                                        // 2, so loadHotNextPage asks for page 2; an empty result
                                        // keeps the page.
                                        if (StatusCategory.hotsTimeline
                                                .equals(mCategory)) {
                                            if (dataSize > 0)
                                                mCurrentPage++;
                                            DebugTool.info(tag, "currentBackCount == " + dataSize);
                                            mPullToRefreshLayout
                                                    .setRefreshComplete();
                                        }
                                    }
                                    // Only a top refresh reports the new count to the adapter,
                                    // updates unread state and may show the crouton.
                                    if (isRefreshFromTop) {
                                        mTimelineAdapter.setNewCount(dataSize);
                                        if (mCategory != null || StringUtils.hasText(mGroupId)) {
                                            // Traced: a group with null category passes both
                                            // checks and clears the group's unread count; a
                                            // category without a group passes only the outer check
                                            // and just posts the unread event.
                                            if ((mCategory == null || (!mCategory.equals(StatusCategory.friendsTimeline) &&!mCategory.equals(StatusCategory.publicTimeline)))
                                                    && StringUtils.hasText(mGroupId)) {
                                                RuntimeConfig.getCount().getGroup_statuses().remove(mGroupId);

                                                // Rows cached in the public timeline that belong to
                                                // this group get unreadGroup_count set to 0 and are
                                                // written back, then notifyChange tells observers of
                                                // that helper.
                                                StatusDataHelper statusDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline, mCurrentNetwork);
                                                List<Status> statuses = statusDataHelper.queryStatusesByGroupId(mGroupId);
                                                for (int i = 0; i < statuses.size(); i++) {
                                                    statuses.get(i).unreadGroup_count = 0;
                                                }
                                                statusDataHelper.updateAll(statuses);
                                                statusDataHelper.notifyChange();

                                            }
                                            EventBusHelper.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
                                        }

                                        mPullToRefreshLayout.setRefreshComplete();
                                        hideLoadingFooter();

                                        // Example: 7 new statuses give the timeline_get_new_status
                                        // text with 7; an empty refresh shows no crouton.
                                        if (dataSize > 0) {
                                            showCrouton(AndroidUtils.s(R.string.timeline_get_new_status, dataSize));
                                        }
                                    } else {
                                        // An empty appended page sets the footer to TheEnd, which
                                        // stops onScroll from loading more until loadFirstPage
                                        // sets it back to Idle.
                                        if (dataSize > 0) {
                                            hideLoadingFooter();
                                        } else {
                                            mLoadingFooter
                                                    .setState(LoadingFooter.State.TheEnd);
                                            hidePullToRefresh();
                                        }
                                    }

                                    // The no-data hint appears only when nothing new arrived and
                                    // the adapter is still empty.
                                    if (dataSize == 0 && mTimelineAdapter.getCount() == 0) {
                                        showNoDataHintLayout();
                                    }

                                    // After a first-page load, isFromRefresh triggers
                                    // prepareToGetCounts(true), which reads the fresh page and
                                    // then requests its counts.
                                    if (isFromRefresh) {
                                        isFromRefresh = false;
                                        prepareToGetCounts(true);
                                    }

                                }

                                @Override
                                public void run(Object data) throws AbsException {
                                    // run executes on the task manager, so parsing and database
                                    // writes stay away from the callbacks that update the views.
                                    List<Status> ss = Status.listFromJson(ja, packet.getResponseCode());
                                    if (isRefreshFromTop) {
                                        if (!StringUtils.hasText(mGroupId)) {
                                            // Hot pages are numbered rather than anchored, so a
                                            // hot top refresh clears the whole cache before the
                                            // new page is written.
                                            if (StatusCategory.hotsTimeline.equals(mCategory)) {
                                                dataHelper.deleteAll();
                                            }
                                        }

                                        // A full page replaces the cache; otherwise deleteMore
                                        // gets the shortfall, for example PAGESIZE 50 with 12 new
                                        // statuses calls deleteMore(38).
                                        if (null != ss && PAGESIZE <= ss.size()) {
                                            dataHelper.deleteAll();
                                        } else {
                                            dataHelper.deleteMore(PAGESIZE - ss.size());
                                        }

                                        // Group mode writes with bulkUpdate on the group helper
                                        // instead of bulkInsert.
                                        if (!StringUtils.hasText(mGroupId)) {
                                            dataHelper.bulkInsert(ss);
                                        } else {
                                            ((GroupStatusDataHelper) dataHelper).bulkUpdate(ss);
                                        }
                                    } else {
                                        // For non-group timelines the end anchor moves to the last
                                        // fetched status at once, so the next load-more continues
                                        // after this page even before the cursor reloads.
                                        if (null != ss && ss.size() > 0) {
                                            dataHelper.bulkInsert(ss);
                                            if (!StringUtils.hasText(mGroupId)) {
                                                Status status = ss.get(ss.size() - 1);
                                                mEndStatusId = status.getId();
                                            }

                                        }
                                    }
                                    // dataSize stays 0 when parsing returns null, which success
                                    // treats as an empty page.
                                    if (null != ss)
                                        dataSize = ss.size();
                                }

                                @Override
                                public void fail(Object data, AbsException exception) {
                                    if (isRefreshFromTop) {
                                        mPullToRefreshLayout.setRefreshComplete();
                                    }
                                    hideLoadingFooter();
                                }

                            });
                        } else {
                            if (isRefreshFromTop) {
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                            hideLoadingFooter();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        // In group mode, a WeiboException with code 40302 takes the quit path: a
                        // long toast, then the group is removed locally through
                        // deleteAppointedGroup.
                        if (!VerifyTools.isEmpty(mGroupId) && exception instanceof WeiboException && ((WeiboException) exception).code == 40302) {
                            // 您已不在当前群组！
                            ToastUtils.showMessage(R.string.toast_group_quit_tip, Toast.LENGTH_LONG);
                            deleteAppointedGroup();
                        } else {

                            // The failure toast appears only when no cached page has been read, so
                            // a failed refresh over cached content stays silent.
                            if (pageStatusList == null || pageStatusList.size() == 0) {
                                ToastUtils.showMessage(MelvenixApplication.getContext(), R.string
                                        .refresh_list_failed);
                            }

                            if (isRefreshFromTop) {
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                            hideLoadingFooter();

                            // With nothing in the adapter after a failure, the no-data hint is
                            // shown so the list is not left blank.
                            if (mTimelineAdapter.getCount() == 0) {
                                showNoDataHintLayout();
                            }
                        }
                    }
                });
    }

    /**
     * 退群后，从本地删除对应数据
     */
    private void deleteAppointedGroup() {
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void success(Object o) {
                EventBusHelper.post(new QuitGroupEvent(mGroupId));
            }

            @Override
            public void run(Object o) throws AbsException {
                GroupsDataHelper groupsDataHelper = new GroupsDataHelper(mActivity);
                groupsDataHelper.deleteById(mGroupId);
            }

            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }

    /**
     * Reads the first PAGESIZE cached statuses into pageStatusList, picking the query by host type
     * and mode; with ifNeedHttp true and a non-empty list, loadCounts follows, while false only
     * fills the list.
     */
    private void prepareToGetCounts(final boolean ifNeedHttp) {
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + this.toString());
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + ifNeedHttp);
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                if (ifNeedHttp) {
                    if (pageStatusList != null && pageStatusList.size() > 0)
                        loadCounts();
                }
            }

            @Override
            public void run(Object data) throws AbsException {
                long startTime = System.currentTimeMillis();
                // A WeixinTribeActivity host requires a StatusDataHelper and reads the isWeChat
                // list; group mode reads the group helper's list.
                if (mActivity instanceof WeixinTribeActivity) {
                    pageStatusList = ((StatusDataHelper) mDataHelper).getWeixinListStatus(PAGESIZE);
                } else {
                    if (StringUtils.hasText(mGroupId)) {
                        pageStatusList = ((GroupStatusDataHelper) mDataHelper).getListStatus(PAGESIZE);
                    } else {
                        pageStatusList = ((StatusDataHelper) mDataHelper).getListStatus(PAGESIZE);
                    }
                }

                // Only the elapsed read time in milliseconds is logged; it does not change the
                // result.
                long endTime = System.currentTimeMillis();
                DebugTool.info(tag, "getListStatus耗时(ms) == " + (endTime - startTime));
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }
        });
    }

    /**
     * Returns the footer to Idle, passing 300 as the second argument, and stops the
     * pull-to-refresh indicator.
     */
    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
        hidePullToRefresh();
    }

    /**
     * Only calls setRefreshing(false) when a refresh is showing.
     */
    private void hidePullToRefresh() {
        if (mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Entry for every first-page load; it sets isFromRefresh, shows the refresh indicator, and
     * resets the footer to Idle, which also clears a TheEnd state left by load-more.
     */
    private void loadFirstPage(final boolean isRefreshFromTop) {
        isFromRefresh = true;
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefresh(true);
        }
        mLoadingFooter.setState(LoadingFooter.State.Idle);

        if (mActivity instanceof WeixinTribeActivity) {
            // Without a top update time the request is a first load anchored at -1.0; with one, it
            // asks for statuses relative to that time.
            if (StringUtils.hasText(topWeixinStatusUpdateTime)) {
                loadWeixinStatus(isRefreshFromTop, false, false);
            } else {
                loadWeixinStatus(isRefreshFromTop, true, false);
            }
        } else {
            // A known top id loads since that id, except for hot timelines, which restart at page
            // 1; without an id, page 1 of PAGESIZE is requested.
            if (StringUtils.hasText(mTopStatusId)) {
                if (StatusCategory.hotsTimeline.equals(mCategory)) {
                    loadHotfirstPage(isRefreshFromTop);
                } else {
                    loadSince(mTopStatusId, isRefreshFromTop);
                }
            } else {
                Paging paging = new Paging(1, PAGESIZE);
                loadData(paging, isRefreshFromTop);

                // The company timeline also resets the public unread count to 0; an
                // UnreadChangedEvent is posted for every category that takes this branch.
                if (mCategory != null && mCategory.equals(StatusCategory.companyTimeline)) {
                    RuntimeConfig.getCount().setPublic_statuses(0);
                }
                EventBusHelper.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
            }
        }
    }

    /**
     * get last status
     *
     * @param isFirst 第一次为true， 刷新top 为false
     */
    private void loadWeixinStatus(final boolean isRefreshFromTop, boolean isFirst, boolean isEnd) {

        final AbstractDataHelper<Status> dataHelper = mDataHelper;
        HttpClientKDJsonGetPacket packet;
        if (isFirst) {
            packet = StatusBusinessPacket.getWeixinStatus(-1.0, 50, true);
        } else {
            if (!isEnd) {
                packet = StatusBusinessPacket.getWeixinStatus(Double.valueOf(topWeixinStatusUpdateTime), 50, true);
            } else {
                packet = StatusBusinessPacket.getWeixinStatus(Double.valueOf(endWeixinStatusUpdateTime), 50, false);
            }
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, mActivity, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, final HttpClientKDJsonGetPacket packet) {
                        final JSONArray ja = packet.mJsonArray;
                        // Parsing and database writes run on the task manager; success then
                        // updates the footer, refresh indicator and no-data hint.
                        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                            private int dataSize = 0;

                            @Override
                            public void success(Object data) {
                                if (isRefreshFromTop) {
                                    mPullToRefreshLayout.setRefreshComplete();
                                    hideLoadingFooter();
                                } else {
                                    if (dataSize > 0) {
                                        hideLoadingFooter();
                                    } else {
                                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                        hidePullToRefresh();
                                    }
                                }

                                if (dataSize == 0 && mTimelineAdapter.getCount() == 0) {
                                    showNoDataHintLayout();
                                }

                                // Unlike loadData, a finished isWeChat load only clears
                                // isFromRefresh and does not trigger a count reload.
                                if (isFromRefresh) {
                                    isFromRefresh = false;
                                }
                            }

                            @Override
                            public void run(Object data) throws AbsException {
                                List<Status> ss = Status.listFromJson(ja, packet.getResponseCode());
                                // Each fetched id is deleted first, so a refetched status replaces
                                // its cached row instead of being duplicated, then the cache is
                                // trimmed as in loadData and the page is inserted.
                                if (isRefreshFromTop) {
                                    for (Status status : ss) {
                                        ((StatusDataHelper) dataHelper).deleteById(status.getId());
                                    }

                                    if (PAGESIZE <= ss.size()) {
                                        dataHelper.deleteAll();
                                    } else {
                                        dataHelper.deleteMore(PAGESIZE - ss.size());
                                    }
                                    dataHelper.bulkInsert(ss);
                                } else {
                                    // Appending updates mEndStatusId from the last fetched status;
                                    // an empty page leaves it unchanged.
                                    if (ss.size() > 0) {
                                        dataHelper.bulkInsert(ss);
                                        Status status = ss.get(ss.size() - 1);
                                        mEndStatusId = status.getId();
                                    }
                                }
                                dataSize = ss.size();
                            }

                            @Override
                            public void fail(Object data, AbsException exception) {
                                // Only a top load stops the pull indicator; the footer is reset in
                                // every failure.
                                if (isRefreshFromTop) {
                                    mPullToRefreshLayout.setRefreshComplete();
                                }
                                hideLoadingFooter();
                            }
                        });
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {

                        // Toasts only when no cached page has been read, matching the rule in
                        // loadData.
                        if (pageStatusList == null || pageStatusList.size() == 0) {
                            ToastUtils.showMessage(MelvenixApplication.getContext(), R.string.refresh_list_failed);
                        }
                        if (isRefreshFromTop) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                        hideLoadingFooter();
                        if (mTimelineAdapter.getCount() == 0) {
                            showNoDataHintLayout();
                        }
                    }
                }
        );
    }

    /**
     * 由 since 开始下一页
     */
    private void loadSince(String since, boolean isRefreshFromTop) {
        Paging paging = new Paging(1, PAGESIZE, since);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage(String maxId) {
        isFromRefresh = false;
        mLoadingFooter.setState(LoadingFooter.State.Loading);

        // Non-group hot timelines page by number; other timelines send an empty since and the end
        // anchor as maxId.
        if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
            loadHotNextPage(false);
        } else {
            Paging paging = new Paging(1, PAGESIZE, "", maxId);
            loadData(paging, false);
        }
    }

    /**
     * The origin reset puts the FAB one screen height below its place, then BottomInAnimator moves
     * it in over 1000 with a decelerating interpolator.
     */
    private void showAnimation() {
        AnimPlayer.with(mActivity, BottomInAnimator.class)
                .originStatus(new BaseAnimator.OriginStatus() {
                    @Override
                    public void reset(View target) {
                        ViewHelper.setTranslationY(fabWrite, DeviceUtil.getDeviceScreenHeight(mActivity));
                    }
                })
                .interpolate(new DecelerateInterpolator())
                .duration(1000)
                .playOn(fabWrite);
    }

    /**
     * 加载首页，热门时间线
     */
    private void loadHotfirstPage(final boolean isRefreshFromTop) {
        mCurrentPage = 1;
        final Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * 加载下一页，热门时间线
     */
    private void loadHotNextPage(final boolean isRefreshFromTop) {
        final Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    /**
     * Croutons register this fragment as their click listener, and this empty handler makes such
     * clicks do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Shows a 700-duration crouton on a translucent black background with no text shadow; nothing
     * is shown when the fragment is detached and getActivity returns null.
     */
    private void showCrouton(String croutonText) {
        int croutonDuration = 700;
        int bgColor = 0xC0000000;
        final Style croutonStyle = new Style.Builder().setBackgroundColorValue(bgColor).setTextShadowDx(0.0f).setTextShadowDy(0.0f).setTextShadowRadius(0.0f).build();
        Configuration croutonConfiguration = new Configuration.Builder().setDuration(croutonDuration).build();
        Activity act = getActivity();
        if (act != null) {
            Crouton crouton = Crouton.makeText(act, croutonText, croutonStyle);
            crouton.setOnClickListener(this).setConfiguration(croutonConfiguration).show();
        }
    }

    /**
     * Joins the ids with commas and drops the trailing comma: ids a, b, c give "a,b,c"; an empty
     * list returns null.
     */
    private String getCountIds(List<Status> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).id);
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null;
    }

    /**
     * 转发数、浏览数、评论数、赞
     */
    private void loadCounts() {
        final List<Status> countList = pageStatusList;
        if (null != countList) {
            String ids = getCountIds(countList);
            DebugTool.info(tag, "loadCounts == " + ids);
            HttpClientKDJsonGetPacket p = StatusBusinessPacket.getCounts(ids);
            httpManager.getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                            final JSONArray ja = packet.mJsonArray;
                            if (null != ja) {
                                DebugTool.info(tag, "loadCounts onSuccess == " + (ja instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(ja) : ja.toString()));
                                KdTaskManager.runInConcurrentTaskManager(ja, new TaskManager.TaskRunnable<JSONArray>() {
                                    @Override
                                    public void success(JSONArray data) {
                                        mTimelineAdapter.notifyDataSetChanged();
                                        KdTaskManager.runInConcurrentTaskManager(ja, new TaskManager.TaskRunnable<JSONArray>() {
                                            @Override
                                            public void success(JSONArray data) {

                                            }

                                            @Override
                                            public void run(JSONArray data) throws AbsException {
                                                long startTime = System.currentTimeMillis();
                                                if (StringUtils.hasText(mGroupId)) {
                                                    ((GroupStatusDataHelper) mDataHelper).updateAll(countList);
                                                } else {
                                                    ((StatusDataHelper) mDataHelper).updateAll(countList);
                                                }
                                                long endTime = System.currentTimeMillis();
                                                DebugTool.info(tag, "updateAll耗时(ms) == " + (endTime - startTime));
                                            }

                                            @Override
                                            public void fail(JSONArray data, AbsException exception) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void run(JSONArray data) throws AbsException {
                                        List<StatusCount> listStatusCounts = StatusCount.listStatusCounts(data);
                                        if (null != listStatusCounts && listStatusCounts.size() > 0) {
                                            // The i-th returned count goes to the i-th status and
                                            // stops at the shorter list: 30 statuses and 28 counts
                                            // update the first 28 only.
                                            for (int i = 0; i < listStatusCounts.size() && i < countList.size(); i++) {
                                                Status status = countList.get(i);
                                                status.updateCounts(listStatusCounts.get(i));
                                                countList.set(i, status);
                                            }
                                        }
                                    }

                                    @Override
                                    public void fail(JSONArray data, AbsException exception) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                            // A failed count request is only logged; the cached counts stay as
                            // they were.
                            DebugTool.info(tag, "loadCounts onFail == ");
                        }
                    }
            );
        }
    }
}
