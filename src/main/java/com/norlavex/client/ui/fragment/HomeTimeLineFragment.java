/*
 * Shows a pull-to-refresh list of statuses for one timeline category, or for one group when a
 * group id is set, reading rows from a local database through a cursor loader. onCreateView reads
 * the arguments and picks StatusDataHelper or GroupStatusDataHelper. It then builds the header
 * views and starts the loader, and onLoadFinished takes the top and bottom paging keys from the
 * cursor and may start a refresh. loadFirstPage and loadNextPage build a Paging and hand it to
 * loadData, which fetches from the server, writes the result into the database on a background
 * task and then updates the footer, pull state and unread counts. After a top refresh,
 * prepareToGetCounts reads the first PAGESIZE statuses back, and loadCounts fetches their count
 * figures and writes them into the same rows.
 */
package com.norlavex.client.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusCount;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.StatusNewActivity;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.adapter.TimelineAdapter;
import com.norlavex.client.ui.crouton.Configuration;
import com.norlavex.client.ui.crouton.Crouton;
import com.norlavex.client.ui.crouton.Style;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.PullToRefreshListView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import org.json.JSONArray;

/**
 * @ClassName: HomeTimeLineFragment
 * @Description: 主页时间线
 */
public class HomeTimeLineFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Bundle keys written by the newInstance methods and read back by parseArgument in
     * onCreateView.
     */
    public static final String TIMELINE_CATEGORY = "TIMELINE_CATEGORY";
    public static final String TIMELINE_IFNEEDREFRESH = "TIMELINE_IFNEEDREFRESH";
    public static final String TIMELINE_IS_COMPANY_STATUS = "TIMELINE_IS_COMPANY_STATUS";
    public static final String TIMELINE_GROUP_ID = "TIMELINE_GROUP_ID";
    private final String tag = "HomeTimeLineFragment";

    /**
     * Set only from the TIMELINE_CATEGORY argument, so it stays null for fragments built by the
     * group newInstance.
     */
    private StatusCategory mCategory;
    /**
     * When this has text the fragment runs in group mode: it uses GroupStatusDataHelper and the
     * group endpoint, and the cursor's updatetime column instead of id as its paging key.
     */
    private String mGroupId = null;
    /**
     * Asks for one forced refresh when the first loader result arrives; ifHasRefresh flips to true
     * at that point so it happens only once per instance.
     */
    private boolean ifNeedRefresh = false;
    private boolean ifHasRefresh = false;

    /**
     * Assigned in onCreateView and replaced by a new helper of the same kind in onResume, while
     * the adapter and loader keep the instance they got in onCreateView.
     */
    private AbstractDataHelper<Status> mDataHelper;
    private TimelineAdapter mTimelineAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private ImageView ivHeaderBackground;
    private SmoothProgressBar smoothProgressBar;
    /**
     * Inflated only for category timelines other than bulletin, company, friends and hots, and
     * never in group mode; it stays null otherwise, which initMyselfHeader and onEvent check for.
     */
    private View ivHomeTimeLineHeader;

    private HttpManager httpManager;

    /**
     * Key of the first cursor row; while it is empty, loadFirstPage asks for page 1 instead of a
     * since query.
     */
    private String mTopStatusId = "";

    /**
     * Key of the last cursor row, passed by the scroll listener to loadNextPage as the max id; a
     * non-refresh load in category mode also sets it to the last fetched status id.
     */
    private String mEndStatusId = "";

    /**
     * Page number used only for hot timeline paging: loadHotfirstPage resets it to 1, and each
     * non-empty hot load moves it on by one.
     */
    private int mCurrentPage = 1;

    private LoadingFooter mLoadingFooter;

    /**
     * Request size, database trim threshold, count batch size and half of it the scroll trigger;
     * parseArgument lowers it from 50 to 20 for hot and bulletin timelines.
     */
    private int PAGESIZE = 50;

    /**
     * Always added as a list header and toggled by the show and hide no-data methods, so it counts
     * in getHeaderViewsCount.
     */
    private View nodataView = null;
    private View myselfHeaderView = null;

    /**
     * First PAGESIZE statuses read from the database by prepareToGetCounts; loadCounts patches
     * counts into this list and writes it back, and a failed fetch shows a toast only while it is
     * null or empty.
     */
    private List<Status> pageStatusList = null;

    /**
     * Set by loadFirstPage and cleared by loadNextPage; when a load finishes with it still set,
     * loadData clears it and calls prepareToGetCounts(true), so counts are fetched over the
     * network once per refresh.
     */
    private boolean isFromRefresh = false;

    //是否第一次载入数据
    private boolean isFirstLoadDB = true;


    /**
     * @Title: HomeTimeLineFragment
     * @Description: 构造函数
     */
    public HomeTimeLineFragment() {
        super();
    }

    // 用于群组
    @SuppressLint("ValidFragment")
    public HomeTimeLineFragment(String groupId, boolean ifNeedRefresh) {
        // This constructor sets the fields directly; parseArgument later reads the same values
        // again from the arguments set by newInstance.
        super();
        this.mGroupId = groupId;
        this.ifNeedRefresh = ifNeedRefresh;
    }

    /**
     * @Title: newInstance
     * @Description: 构造不同类型的时间线
     */
    public static HomeTimeLineFragment newInstance(StatusCategory category) {
        // Category timelines built this way never force a refresh on their first loader result.
        return newInstance(category, false);
    }

    public static HomeTimeLineFragment newInstance(StatusCategory category, boolean ifNeedRefresh) {
        HomeTimeLineFragment fragment = new HomeTimeLineFragment();
        Bundle bundle = new Bundle();
        // The enum name is stored so that parseArgument can rebuild the value with
        // StatusCategory.valueOf.
        bundle.putString(TIMELINE_CATEGORY, category.name());
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        fragment.setArguments(bundle);

        // 保存我上次浏览过的列别
        if (category.equals(StatusCategory.publicTimeline) || category.equals(StatusCategory.friendsTimeline)) {
            // The choice is saved when the fragment is created, not when it is shown, and only for
            // the public and friends timelines.
            UserPrefs.setCurrentTimeline(category.name());
        }
        return fragment;
    }

    public static HomeTimeLineFragment newInstance(String groupId, boolean ifNeedRefresh) {
        // The group id travels through the constructor field and the arguments, together with the
        // refresh flag.
        HomeTimeLineFragment fragment = new HomeTimeLineFragment(groupId, ifNeedRefresh);
        // No category key is written here, so mCategory stays null and category checks such as
        // hotsTimeline.equals(mCategory) are false for group timelines.
        Bundle bundle = new Bundle();
        bundle.putBoolean(TIMELINE_IFNEEDREFRESH, ifNeedRefresh);
        bundle.putString(TIMELINE_GROUP_ID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @see com.norlavex.client.ui.KDBaseFragment#onShowInParentActivity(android.app.Activity)
     */
    @Override
    public void onShowInParentActivity(Activity activity) {
        // The cast needs the host to be HomeFragmentActivity; any other host throws
        // ClassCastException here.
        final HomeFragmentActivity parent = (HomeFragmentActivity) activity;
        parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onShowRepeat(Activity activity) {
        // Scrolls to the top and starts a top refresh unless one is already running;
        // onLoadFinished also calls this for the one forced refresh.
        ListViewUtils.smoothScrollListViewToPostion(pullToRefreshListView);
        if (!pullToRefreshListView.isRefreshing()) {
            pullToRefreshListView.setRefreshing(true);
            loadFirstPage(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays attached, so the bounds factor is set again before every draw;
        // returning true lets each draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                pullToRefreshListView.setViewsBounds(2.0D);
                return true;
            }
        });
    }

    /**
     * 盯住banner如果变化则更新用户信息(用于用户昵称和等级改变后，及时刷新)
     */
    @Override
    public void onResume() {
        // Rebuilding the header here picks up name and worked-years changes saved in UserPrefs
        // while the fragment was hidden.
        super.onResume();
        initMyselfHeader();
        if (!StringUtils.hasText(mGroupId)) {
            mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), mCategory);
        } else {
            mDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), mGroupId);
        }
    }

    /**
     * 个人信息发生修改监听
     */
    public void onEvent(com.norlavex.client.event.UpdateUserInfoEvent event) {
        // Delivered through the EventBusHelper registration made in onCreateView; type 1 updates
        // only the name, and any other type reloads the photo with a different placeholder than
        // initMyselfHeader uses.
        if (ivHomeTimeLineHeader != null) {
            if (1 == event.type) {
                TextView tvMyName = (TextView) ivHomeTimeLineHeader.findViewById(R.id.tv_header_home_timeline_my_name);
                //设置我的名字
                tvMyName.setText(UserPrefs.getUser().getScreenName());
            } else {
                ImageView ivMyPhoto = (ImageView) ivHomeTimeLineHeader.findViewById(R.id.iv_header_home_timeline_my_photo);
                //设置我的头像
                ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(UserPrefs.getUser().profileImageUrl, 180), ivMyPhoto,
                        R.drawable.common_img_userpic_normal, false, 100);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        httpManager = HttpManager.getInstance();
        View contentView = inflater.inflate(R.layout.fragment_home_timeline, container, false);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.ptrlv_home_timeline);
        // parseArgument must run before the helper is chosen, because it sets mGroupId and
        // mCategory.
        parseArgument();

        if (!StringUtils.hasText(mGroupId)) {
            mDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), mCategory);
        } else {
            mDataHelper = new GroupStatusDataHelper(MelvenixApplication.getContext(), mGroupId);
        }
        mTimelineAdapter = new TimelineAdapter(getActivity(), pullToRefreshListView, mDataHelper);
        // In group mode the adapter is told it is inside a group.
        mTimelineAdapter.setIfInGroup(StringUtils.hasText(mGroupId));

        mLoadingFooter = new LoadingFooter(getActivity());

        // Headers are added in this order: blank header, optional personal header, no-data view,
        // then the loading footer; the click handler subtracts their count to reach adapter
        // positions.
        final View headNullView = inflater.inflate(R.layout.fag_timeline_item_null_header, null);
        pullToRefreshListView.addHeaderView(headNullView);
        if (mCategory != StatusCategory.bulletinTimeline && mCategory != StatusCategory.companyTimeline &&
                mCategory != StatusCategory.friendsTimeline && mCategory != StatusCategory.hotsTimeline &&
                VerifyTools.isEmpty(mGroupId)) {
            ivHomeTimeLineHeader = LayoutInflater.from(mActivity).inflate(R.layout.header_home_timeline, null);
            ivHeaderBackground = (ImageView) ivHomeTimeLineHeader.findViewById(R.id.iv_header_home_timeline_background);
            smoothProgressBar = (SmoothProgressBar) ivHomeTimeLineHeader.findViewById(R.id.spb_header_home_timeline_progressbar);
            initMyselfHeader();
            // Fetches worked years from the server; its callback writes into ivHomeTimeLineHeader,
            // which is why it is only called inside this branch.
            getMyselfUser();
            // The header's progress bar and background image are handed to the list for its pull
            // and parallax effects.
            pullToRefreshListView.setSmoothProgressBar(smoothProgressBar);
            pullToRefreshListView.setParallaxImageView(ivHeaderBackground);
            pullToRefreshListView.addHeaderView(ivHomeTimeLineHeader);
        }
        nodataView = LayoutInflater.from(mActivity).inflate(R.layout.home_timeline_nodata_view, null);
        pullToRefreshListView.addHeaderView(nodataView);
        pullToRefreshListView.addFooterView(mLoadingFooter.getView());
        pullToRefreshListView.setAdapter(mTimelineAdapter);
        pullToRefreshListView.setOnRefreshListener(this);

        // Loader id 0 makes the LoaderManager call onCreateLoader, which reads mDataHelper, so
        // this must follow the helper assignment above.
        getLoaderManager().initLoader(0, null, this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer views are ignored; for any other row the header count is
                // subtracted, e.g. with three headers position 3 maps to adapter item 0, and
                // statuses whose send failed do not open the detail screen.
                if (!(view == nodataView || view == headNullView || view == ivHomeTimeLineHeader
                        || view == mLoadingFooter.getView())) {
                    Status currentStatus = (Status) mTimelineAdapter.getItem(position - pullToRefreshListView.getHeaderViewsCount());
                    if (currentStatus.sendStatus != Status.SEND_STATUS_SENT_FAILED) {
                        ActivityIntentTools.gotoTimelineBodyActivity(getActivity(), currentStatus, 0,
                                mDataHelper);
                    }
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages further only when the network is up, the footer is neither Loading nor
                // TheEnd, no pull refresh is running, the last row is visible, the list holds more
                // than headers and footers, and the adapter has at least half a page; with
                // PAGESIZE 50 that means 25 rows, with 20 it means 10.
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd && !pullToRefreshListView.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != pullToRefreshListView.getHeaderViewsCount() + pullToRefreshListView.getFooterViewsCount()
                        && mTimelineAdapter.getCount() >= PAGESIZE / 2) {
                    loadNextPage(mEndStatusId);
                }
            }
        });
        // The check keeps a recreated view from registering this fragment with the event bus
        // twice.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
        return contentView;
    }

    /**
     * clear top newStatus;
     */
    private void clearStatusUnreadCount() {
        // On success the local unread status count is cleared and the unread-changed event is
        // posted; a failure is ignored.
        HttpClientKDJsonPostPacket postPacket = StatusBusinessPacket.clearStatusUnreadCount();
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(postPacket, mActivity, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                        RuntimeConfig.getCount().clearStatusUnread();
                        EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                    }
                });
    }

    private void getMyselfUser() {
        // Runs only when a user is stored; the reply's workedYears, 0 when absent, is shown and
        // saved so initMyselfHeader can show it later without a request.
        if (UserPrefs.getUser() != null) {
            HttpClientKDJsonGetPacket p = AccountBusinessPacket.showUser(UserPrefs.getUser().getId());
            HttpManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(p, mActivity, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                            int myWorkedYears = packet.mJsonObject.optInt("workedYears", 0);
                            // 设置我的工龄
                            TextView tvMyLevel = (TextView) ivHomeTimeLineHeader.findViewById(R.id.tv_header_home_timeline_my_level);
                            tvMyLevel.setText(String.valueOf(myWorkedYears));
                            // 存入到本地
                            UserPrefs.setWorkedYears(myWorkedYears);
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                            exception.printStackTrace();
                        }
                    });
        }
    }

    /**
     * ifNeedRefresh is always replaced by the bundle value, false when missing, while mGroupId is
     * replaced only when the key is present; a category string that is not an enum constant name
     * makes valueOf throw IllegalArgumentException.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ifNeedRefresh = bundle.getBoolean(TIMELINE_IFNEEDREFRESH, false);
            if (bundle.getString(TIMELINE_GROUP_ID) != null) {
                mGroupId = bundle.getString(TIMELINE_GROUP_ID);
            }
            if (bundle.getString(TIMELINE_CATEGORY) != null) {
                mCategory = StatusCategory.valueOf(bundle.getString(TIMELINE_CATEGORY));
                if (StatusCategory.hotsTimeline.equals(mCategory) || StatusCategory.bulletinTimeline.equals(mCategory)) {
                    PAGESIZE = 20;
                }
            }
        }
    }

    /**
     * @Title: initMyselfHeader
     * @Description: 初始化myself的header
     */
    private void initMyselfHeader() {
        // 没有个人头部时不需要初始化
        if (ivHomeTimeLineHeader == null) {
            return;
        }
        ImageView ivMyPhoto = (ImageView) ivHomeTimeLineHeader.findViewById(R.id.iv_header_home_timeline_my_photo);
        TextView tvMyName = (TextView) ivHomeTimeLineHeader.findViewById(R.id.tv_header_home_timeline_my_name);
        TextView tvMyDepartment = (TextView) ivHomeTimeLineHeader.findViewById(R.id.tv_header_home_timeline_my_department);
        TextView tvMyLevel = (TextView) ivHomeTimeLineHeader.findViewById(R.id.tv_header_home_timeline_my_level);

        // Fields are reset first, so with no stored user the header shows the default portrait,
        // empty name and department, and level 0.
        ivMyPhoto.setImageResource(R.drawable.portrait);
        tvMyName.setText("");
        tvMyDepartment.setText("");
        tvMyLevel.setText("0");
        if (ivHomeTimeLineHeader != null && UserPrefs.getUser() != null && VerifyTools.isEmpty(mGroupId)) {
            // 设置我的头像
            if (UserPrefs.getUser().profileImageUrl != null && UserPrefs.getUser().profileImageUrl.endsWith("id=")) {
                // 防止出现 拼接出来的图片连接为空白地址的情况。
                ivMyPhoto.setImageResource(R.drawable.portrait);
            } else {
                ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(UserPrefs.getUser().profileImageUrl, 180), ivMyPhoto,
                        R.drawable.portrait, false, 100);
            }

            // 设置我的名字
            String name = VerifyTools.isEmpty(UserPrefs.getUser().getScreenName()) ? "" : UserPrefs.getUser().getScreenName();
            // 设置我所在的部门
            String department = VerifyTools.isEmpty(UserPrefs.getUser().getDepartment()) ? "" : UserPrefs.getUser().getDepartment();

            tvMyName.setText(name);
            tvMyDepartment.setText(department);
            // Shows the worked years that getMyselfUser saved, 0 before any fetch has succeeded.
            tvMyLevel.setText(String.valueOf(UserPrefs.getWorkedYears()));
        }
    }

    /**
     * Shows the empty-list hint; the hide method below reverses it and is called as soon as the
     * cursor has rows.
     */
    private void showNoDataHintLayout() {
        nodataView.setVisibility(View.VISIBLE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.VISIBLE);

        //隐藏个人详情
        if (myselfHeaderView != null) {
            myselfHeaderView.findViewById(R.id.ll_timeline_myself_header).setVisibility(View.GONE);
        }
    }

    private void hideNoDataHintLayout() {
        nodataView.setVisibility(View.GONE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.GONE);

        //显示个人详情
        if (VerifyTools.isEmpty(mGroupId) && myselfHeaderView != null) {
            myselfHeaderView.findViewById(R.id.ll_timeline_myself_header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader id is not checked; the cursor always comes from the current mDataHelper.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DebugTool.info(tag, "onLoadFinished");
        // A null cursor is ignored and leaves the adapter as it was.
        if (data != null) {
            mTimelineAdapter.changeCursor(data);
            if (data.getCount() > 0) {
                hideNoDataHintLayout();
                // The first and last rows give the keys for since and max-id paging; in group mode
                // the updatetime column is read instead of id.
                if (data.moveToFirst()) {
                    if (!StringUtils.hasText(mGroupId)) {
                        mTopStatusId = data.getString(data.getColumnIndex("id"));
                    } else {
                        mTopStatusId = data.getString(data.getColumnIndex("updatetime"));
                    }
                    DebugTool.info(tag, "mTopStatusId:" + mTopStatusId);
                }
                if (data.moveToLast()) {
                    if (!StringUtils.hasText(mGroupId)) {
                        mEndStatusId = data.getString(data.getColumnIndex("id"));
                    } else {
                        mEndStatusId = data.getString(data.getColumnIndex("updatetime"));
                    }
                    DebugTool.info(tag, "mEndStatusId:" + mEndStatusId);
                }
                // For the hot timeline, cached rows mean page 1 is already on screen, so the page
                // moves from 1 to 2 and the next scroll load asks for page 2.
                if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory) && mCurrentPage == 1)
                    mCurrentPage++;
            }

            // On the first result with a forced refresh wanted, the flag flips and a top refresh
            // starts; the else branch, with its auto-load and first count read, is skipped for
            // this result.
            if (!ifHasRefresh && ifNeedRefresh) {
                DebugTool.info(tag, "onShowRepeat");
                ifHasRefresh = !ifHasRefresh;
                onShowRepeat(getActivity());
            } else {
                // An empty cursor always triggers a background load and shows the hint; a
                // non-empty one loads only when the user preference for auto-loading new statuses
                // is on.
                if (data.getCount() == 0 || UserPrefs.isDefaultAutoLoadNew()) {
                    DebugTool.info(tag, "UserPrefs.isDefaultAutoLoadNew()");
                    if (data.getCount() == 0) {
                        showNoDataHintLayout();
                    }
                    // 自动加载
                    loadFirstPage(false);
                }
                DebugTool.info(tag, "onLoadFinished.getCount == " + data.getCount());

                //查询当前已经出来所有的count，防止与没加载完成的count一同出现
                if (isFirstLoadDB && data.getCount() > 0) {
                    isFirstLoadDB = false;
                    prepareToGetCounts(false);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer refers to it once the loader is reset.
        mTimelineAdapter.changeCursor(null);
    }

    private void loadData(final Paging paging, final boolean isRefreshFromTop) {
        // The helper is captured now, so the background task writes to this instance even if
        // onResume swaps mDataHelper before the reply arrives.
        final AbstractDataHelper<Status> dataHelper = mDataHelper;
        HttpClientKDJsonGetPacket p = null;
        if (!StringUtils.hasText(mGroupId)) {
            // The packet depends on the category (public and company share one endpoint with a
            // different flag); in group mode the group endpoint is used whatever the category.
            if (mCategory.equals(StatusCategory.publicTimeline))
                p = StatusBusinessPacket.publicTimeline(paging, true);
            else if (mCategory.equals(StatusCategory.companyTimeline))
                p = StatusBusinessPacket.publicTimeline(paging, false);
            else if (mCategory.equals(StatusCategory.bulletinTimeline))
                p = StatusBusinessPacket.noticeTimeline(paging);
            else if (mCategory.equals(StatusCategory.friendsTimeline))
                p = StatusBusinessPacket.friendsTimeline(paging);
            else if (mCategory.equals(StatusCategory.hotsTimeline))
                p = StatusBusinessPacket.HotTimeline(paging);
        } else {
            p = StatusBusinessPacket.groupFriendsTimeline(mGroupId, paging);
        }

        httpManager.getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(final int id, final HttpClientKDJsonGetPacket packet) {
                        final JSONArray ja = packet.mJsonArray;
                        DebugTool.info(tag, ja != null ? ja.toString() : "ja==null");

                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {

                            @Override
                            protected Integer doInBackground(Object... params) {
                                // Parsing and database writes run on a background AsyncTask, so
                                // onPostExecute only handles UI state.
                                final List<com.norlavex.client.domain.Status> statuses = com.norlavex.client.domain.Status.listFromJson(ja, packet.getResponseCode());
                                // A top refresh trims the cached rows before inserting: a full
                                // page (size at least PAGESIZE) clears everything, otherwise
                                // deleteMore gets the shortfall, e.g. PAGESIZE 50 and 12 new
                                // statuses pass 38.
                                if (isRefreshFromTop) {
                                    //如果是最热的话， 刚进入是先删除所有数据，否则刚进的时候数据会重复
                                    if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
                                        dataHelper.deleteAll();
                                    }
                                    if (PAGESIZE <= statuses.size()) {
                                        dataHelper.deleteAll();
                                    } else {
                                        dataHelper.deleteMore(PAGESIZE - statuses.size());
                                    }
                                    // Group rows are written with bulkUpdate and category rows
                                    // with bulkInsert; the new-status unread count is then reset
                                    // to 0.
                                    if (!StringUtils.hasText(mGroupId)) {
                                        dataHelper.bulkInsert(statuses);
                                    } else {
                                        ((GroupStatusDataHelper) dataHelper).bulkUpdate(statuses);
                                    }
                                    RuntimeConfig.getCount().setNew_status(0);

                                } else if (statuses.size() > 0) {
                                    // A scroll load appends rows, and in category mode moves the
                                    // max-id key to the last fetched status.
                                    dataHelper.bulkInsert(statuses);
                                    if (!StringUtils.hasText(mGroupId)) {
                                        mEndStatusId = statuses.get(statuses.size() - 1).getId();
                                    }
                                }
                                return statuses.size();
                            }

                            @Override
                            protected void onPostExecute(final Integer result) {
                                super.onPostExecute(result);
                                DebugTool.info(tag, "loadData onPostExecute == " + result);
                                // A non-empty hot result moves the page on so the next scroll load
                                // asks for the following page.
                                if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory)) {
                                    if (result > 0) {
                                        mCurrentPage++;
                                    }
                                    DebugTool.info(tag, "currentBackCount == " + result);
                                }
                                /**
                                 * 刷新完回来的数据
                                 */
                                if (isRefreshFromTop) {
                                    // After a top refresh the friends unread count is zeroed; in
                                    // group mode the group's unread entry is removed,
                                    // unreadGroup_count is zeroed on that group's statuses in the
                                    // public timeline table, and that table is told it changed.
                                    if (mCategory != null || StringUtils.hasText(mGroupId)) {
                                        if (mCategory != null && mCategory.equals(StatusCategory.friendsTimeline)) {
                                            RuntimeConfig.getCount().setFriends_statuses(0);
                                        } else if (!StatusCategory.publicTimeline.equals(mCategory) && StringUtils.hasText(mGroupId)) {
                                            RuntimeConfig.getCount().getGroup_statuses().remove(mGroupId);
                                            StatusDataHelper sDataHelper = new StatusDataHelper(MelvenixApplication.getContext(), StatusCategory.publicTimeline);
                                            List<com.norlavex.client.domain.Status> statusFin = sDataHelper.queryStatusesByGroupId(mGroupId);
                                            for (int i = 0; i < statusFin.size(); i++) {
                                              com.norlavex.client.domain.Status status = statusFin.get(i);
                                                status.unreadGroup_count = 0 ;
                                            }
                                            sDataHelper.updateAll(statusFin);
                                            sDataHelper.notifyChange();
                                        }
                                        EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
                                    }
                                    // Ends the pull animation, puts the footer back to Idle and,
                                    // when anything arrived, shows a crouton with the count of new
                                    // statuses.
                                    pullToRefreshListView.refreshComplete();
                                    hideLoadingFooter();
                                    if (result > 0)
                                        showCrouton(AndroidUtils.s(R.string.timeline_get_new_status, result));
                                } else {
                                    if (result > 0) {
                                        hideLoadingFooter();
                                    } else {
                                        // An empty scroll load marks the footer TheEnd, which
                                        // stops further scroll loads until loadFirstPage resets
                                        // the footer to Idle.
                                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                        hidePullToRefresh();
                                    }
                                }
                                // The hint is shown only when nothing came back and the adapter is
                                // also empty.
                                if (result == 0 && mTimelineAdapter.getCount() == 0) {
                                    showNoDataHintLayout();
                                }
                                // Counts are fetched only for loads started by loadFirstPage,
                                // because loadNextPage clears this flag.
                                if (isFromRefresh) {
                                    isFromRefresh = false;
                                    prepareToGetCounts(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        // The toast appears only when no page list has been read yet; the pull
                        // animation stops only for a top refresh, while the footer is reset in
                        // every case.
                        if (pageStatusList == null || pageStatusList.size() == 0) {
                            ToastUtils.showMessage(MelvenixApplication.getContext(), R.string.refresh_list_failed);
                        }
                        if (isRefreshFromTop) {
                            pullToRefreshListView.refreshComplete();
                        }
                        hideLoadingFooter();
                        if (mTimelineAdapter.getCount() == 0) {
                            showNoDataHintLayout();
                        }
                    }
                });
    }

    private void prepareToGetCounts(final boolean ifNeedHttp) {
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + this.toString());
        DebugTool.info(tag, "prepareToGetCounts =ifNeedHttp= " + ifNeedHttp);
        // run reads the list on the task manager; success then requests counts only when
        // ifNeedHttp is set and the list is not empty.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(final Object data) {
                if (ifNeedHttp && pageStatusList != null && pageStatusList.size() > 0) {
                    loadCounts();
                }
            }

            @Override
            public void run(final Object data) throws AbsException {
                long t1 = System.currentTimeMillis();
                // The helper is cast by mode, matching the choice made in onCreateView and
                // onResume.
                if (StringUtils.hasText(mGroupId))
                    pageStatusList = ((GroupStatusDataHelper) mDataHelper).getListStatus(PAGESIZE);
                else
                    pageStatusList = ((StatusDataHelper) mDataHelper).getListStatus(PAGESIZE);

                long t2 = System.currentTimeMillis();

                DebugTool.info(tag, "getListStatus耗时(ms) == " + (t2 - t1));
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    private void hideLoadingFooter() {
        // Puts the footer back to Idle with a 3000 argument and stops any pull animation that is
        // still showing.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
        hidePullToRefresh();
    }

    /**
     * @Title: hidePullToRefresh
     * @Description: 隐藏下拉刷新的视图
     */
    private void hidePullToRefresh() {
        if (pullToRefreshListView.isRefreshing())
            pullToRefreshListView.setRefreshing(false);
    }

    /**
     * load最初的page，*注意:由于isRefreshFromTop既代表是从顶部刷新，也对应着load到的数据是否 需要异步删除数据库中的消息。*
     *
     * @param isRefreshFromTop
     */
    private void loadFirstPage(boolean isRefreshFromTop) {
        // Marks the load as a refresh so counts are fetched afterwards, shows the spinner, and
        // resets the footer to Idle, which also clears a TheEnd state.
        isFromRefresh = true;
        if (!pullToRefreshListView.isRefreshing())
            pullToRefreshListView.setRefreshing(true);

        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // With a known top key, the hot timeline reloads page 1 and other timelines ask for
        // statuses newer than that key; with no key, page 1 is fetched and the new-status unread
        // count is cleared and broadcast at once.
        if (StringUtils.hasText(mTopStatusId)) {
            if (StatusCategory.hotsTimeline.equals(mCategory)) {
                loadHotfirstPage(isRefreshFromTop);
            } else
                loadSince(mTopStatusId, isRefreshFromTop);
        } else {
            Paging paging = new Paging(1, PAGESIZE);
            loadData(paging, isRefreshFromTop);
            RuntimeConfig.getCount().setNew_status(0);
            EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
        }
    }

    private void loadSince(String since, boolean isRefreshFromTop) {
        // Page 1 of PAGESIZE statuses newer than the given key.
        Paging paging = new Paging(1, PAGESIZE, since);
        loadData(paging, isRefreshFromTop);
    }

    // load the rest page
    private void loadNextPage(String maxId) {
        // Clearing isFromRefresh keeps a scroll load from triggering a count fetch; the hot
        // timeline pages by number, the others by max id with an empty since key.
        isFromRefresh = false;
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        if (!StringUtils.hasText(mGroupId) && StatusCategory.hotsTimeline.equals(mCategory))
            loadHotNextPage(false);
        else {
            Paging paging = new Paging(1, PAGESIZE, "", maxId);
            loadData(paging, false);
        }
    }

    private void loadHotfirstPage(final boolean isRefreshFromTop) {
        // Starting again from page 1 lets the load's success move it on to 2 for the next scroll
        // load.
        mCurrentPage = 1;
        Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    private void loadHotNextPage(final boolean isRefreshFromTop) {
        // Uses the stored page without changing it; loadData moves it on after a non-empty result.
        Paging paging = new Paging(mCurrentPage, PAGESIZE);
        loadData(paging, isRefreshFromTop);
    }

    @Override
    public void onClick(View v) {

        // This fragment is the crouton's click listener, so tapping the new-status notice opens
        // StatusNewActivity.
        Intent intent = new Intent(getActivity(), StatusNewActivity.class);
        startActivity(intent);
    }

    /**
     * 显示顶部消息
     *
     * @param croutonText
     */
    private void showCrouton(final String croutonText) {
        int croutonDuration = 700;
        int bgColor = 0xC0000000;
        // build crouton style
        Style croutonStyle = new Style.Builder().setBackgroundColorValue(bgColor).setTextShadowDx(0)
                .setTextShadowDy(0).setTextShadowRadius(0).build();
        Configuration croutonConfiguration = new Configuration.Builder().setDuration(croutonDuration)
                .build();
        // Nothing is shown when the fragment is detached and getActivity returns null.
        Activity act = getActivity();
        if (act != null) {
            Crouton crouton = Crouton.makeText(act, croutonText, croutonStyle);
            crouton.setOnClickListener(this).setConfiguration(croutonConfiguration).show();
        }
    }

    /**
     * 拼接列表中所有微博的id，以逗号分隔；列表为空时返回null
     */
    private String getCountIds(List<Status> list) {
        // Each id is followed by a comma and the last comma is cut off, e.g. ids 11 and 12 give
        // "11,12,", returned as "11,12".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).id);
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null;
    }

    /**
     * 加载count信息
     */
    private void loadCounts() {
        // Works on a snapshot of pageStatusList: the counts are fetched for its ids, applied in
        // memory, the adapter is refreshed, and the list is then written back to the database in a
        // second task.
        final List<Status> countList = pageStatusList;
        if (countList != null) {
            String ids = getCountIds(countList);
            DebugTool.info(tag, "loadCounts == " + ids);
            final HttpClientKDJsonGetPacket p = StatusBusinessPacket.getCounts(ids);
            HttpManager.getInstance().getConcurrentEngineManager()
                    .putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                            final JSONArray ja = packet.mJsonArray;
                            DebugTool.info(tag, "loadCounts onSuccess == " + ja.toString());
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
                                            long t1 = System.currentTimeMillis();
                                            if (StringUtils.hasText(mGroupId))
                                                ((GroupStatusDataHelper) mDataHelper).updateAll(countList);
                                            else
                                                ((StatusDataHelper) mDataHelper).updateAll(countList);

                                            long t2 = System.currentTimeMillis();
                                            DebugTool.info(tag, "updateAll耗时(ms) == " + (t2 - t1));
                                        }

                                        @Override
                                        public void fail(JSONArray data, AbsException exception) {

                                        }

                                    });
                                }

                                @Override
                                public void run(JSONArray data) throws AbsException {
                                    List<StatusCount> listStatusCounts = StatusCount.listStatusCounts(data);
                                    if (listStatusCounts != null && listStatusCounts.size() > 0) {
                                        // Counts are matched to statuses by position, and the loop
                                        // stops at the shorter list, e.g. 50 statuses and 48
                                        // counts update the first 48.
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

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                            DebugTool.info(tag, "loadCounts onFail == ");
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage(true);
    }
}
