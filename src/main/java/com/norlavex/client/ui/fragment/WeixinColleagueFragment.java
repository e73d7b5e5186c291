/*
 * Shows the colleague list of one WeChat network inside a WeixinTribeActivity host, with a search
 * box, an invite row and paged loading. When the activity is created, the list is first filled
 * from the local database on a background task. Once, when the page is reported visible while
 * already shown, and again on each pull-to-refresh, page one is fetched from the server; that
 * result replaces the in-memory list and rewrites the local table. Scrolling to the bottom
 * requests the next 20 rows using the cursor from the last response. Searching points the adapter
 * at rows queried locally by name or pinyin, and clearing the search text points it back at
 * allColleagueAddressBooks.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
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

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.WeixinManagerDaoHelper;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.AddressBook_Message;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.UpdateCircleListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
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
import com.norlavex.client.ui.activity.TribeOperatorActivity;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.adapter.CommonMemberHolder;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：微信同事界面
 */
public class WeixinColleagueFragment extends KDBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = "WeixinColleagueFragment";
    private PullToRefreshLayout mPullToRefreshLayout;

    private ListView mListView;

    private LoadingFooter mLoadingFooter;

    /**
     * Height of the host's top indicator, used for the blank spacer header and the scroll
     * detector; stays 0 when the host is not a KDIndicatorFragmentActivity.
     */
    private int indicatorViewHeight;

    /**
     * Cursor sent with each server request; onRefresh resets it to 0 and every current response
     * overwrites it with its "cursor" value.
     */
    private int pageCursor = 0;
    /**
     * Latest request issued; a success callback whose packet is not this one is treated as stale.
     */
    private HttpClientKDJsonGetPacket recentPacket;
    /**
     * Colleagues loaded so far, either local rows or accumulated server pages; the adapter shows
     * this list whenever no search is active.
     */
    private List<AddressBook> allColleagueAddressBooks;

    /**
     * Replaced by a new list from the DAO on each search, so it is not the same object the field
     * held before.
     */
    private List<AddressBook> searchAddressBooks;

    private WeixinManagerDaoHelper helper;

    private SearchHeader headerView;

    private View inviteHeader;

    /**
     * True while search results are shown; server and local loads then still update
     * allColleagueAddressBooks but leave the adapter's data set alone.
     */
    private boolean isSearched;

    private ColleagueAdapter colleagueAdapter;
    private NetworkCircle weChatNetwork;
    private View line_view;
    /**
     * 是否已从服务器加载过一次
     */
    private boolean hasLoadOnce = false;

    /**
     * The first server load happens only when both flags are true; otherwise nothing is fetched
     * until a later visible call or a pull-to-refresh. hasLoadOnce keeps later visibility changes
     * from reloading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible()) {
            if (!hasLoadOnce) {
                initAddressBooks();
                hasLoadOnce = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weixin_colleague, null);
        // The DAO is scoped by the network's sub domain name, and the cast requires the host
        // activity to be a WeixinTribeActivity.
        helper = new WeixinManagerDaoHelper("",
                ((WeixinTribeActivity) mActivity).getWeChatNetwork()
                        .getSub_domain_name());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.colleague_all_refresh_layout);

        mListView = (ListView) view.findViewById(R.id.colleague_all_list);
        headerView = new SearchHeader(mActivity);
        headerView.setHint(R.string.common_search_colleague_hint);
        // 添加Indicator blank header
        if (mActivity instanceof KDIndicatorFragmentActivity) {
            indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity)
                    .getIndicatorViewHeight();
            View indicatorEmptyHeader = LayoutInflater.from(mActivity).inflate(
                    R.layout.view_indicator_blank_header, null);
            ((TextView) indicatorEmptyHeader
                    .findViewById(R.id.tv_indicator_empty)).setHeight(indicatorViewHeight);
            // Added unselectable so taps on the spacer never reach onItemClick, but it still
            // counts in getHeaderViewsCount, which onItemClick subtracts.
            mListView.addHeaderView(indicatorEmptyHeader, null, false);
        }
        inviteHeader = LayoutInflater.from(mActivity).inflate(
                R.layout.common_member_item, null);
        ((ImageView) inviteHeader
                .findViewById(R.id.common_member_item_iv_avatar))
                .setImageResource(R.drawable.app_tribe_add_normal);
        ((TextView) inviteHeader.findViewById(R.id.tv_contact_name)).setText("添加成员");
        inviteHeader.findViewById(R.id.tv_contact_department).setVisibility(
                View.GONE);
       // Hidden by default; initViewsValue makes it visible again only when the network grants
       // invite permission, though it stays a list header either way.
       CommonMemberHolder.setCommonViewVisibility(inviteHeader, View.GONE);
        line_view = new View(mActivity);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);
        mLoadingFooter = new LoadingFooter(mActivity);
        // Header order is indicator spacer (if any), search box, then the invite row; the invite
        // row is added selectable so its click reaches onItemClick.
        mListView.addHeaderView(headerView, null, false);
        mListView.addHeaderView(inviteHeader);
        // Neither footer is selectable.
        mListView.addFooterView(line_view, null, false);
        mListView.addFooterView(mLoadingFooter.getView(), null, false);

        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(mActivity, this,
                mPullToRefreshLayout, false);
        ActionBarPullToRefreshUtil.setIndicatorLocation(mPullToRefreshLayout);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the list view and headers exist before the adapter and
        // listeners are attached.
        initViewsValue();
        initViewEvents();
    }

    private void initViewsValue() {
        allColleagueAddressBooks = new ArrayList<AddressBook>();
        searchAddressBooks = new ArrayList<AddressBook>();
        weChatNetwork = ((WeixinTribeActivity) mActivity).getWeChatNetwork();
        // The adapter keeps a list of its own: setDataSet copies into it, so it must not be
        // allColleagueAddressBooks or searchAddressBooks.
        colleagueAdapter = new ColleagueAdapter(mActivity,
                new ArrayList<AddressBook>(), weChatNetwork.getName(),
                weChatNetwork.getLogo_url());
        mListView.setAdapter(colleagueAdapter);
        // Starting in TheEnd keeps the scroll listener from requesting more pages until a server
        // response sets the footer back to Idle.
        endLoadingFooter();
        // The local read is asynchronous, so the list may still be empty when the first server
        // request is sent.
        getLocalColleagues();

        if (weChatNetwork.getInvitePermisson())
            CommonMemberHolder.setCommonViewVisibility(inviteHeader, View.VISIBLE);

    }

    @Override
    public void onShowInParentActivity(Activity activity) {
        super.onShowInParentActivity(activity);
    }


    /**
     * Loads as a refresh, so the result replaces both the list and the local table.
     */
    private void initAddressBooks() {
        queryFromServer(true);
    }

    /**
     * Reads all stored colleagues off the main path; success then shows them unless a search is
     * active.
     */
    private void getLocalColleagues() {
        KdTaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {

                    private List<AddressBook> localBooks;

                    @Override
                    public void success(Object data) {
                        if (localBooks != null && allColleagueAddressBooks.isEmpty()) {
                            allColleagueAddressBooks.addAll(localBooks);
                        }
                        if (!isSearched) {
                            colleagueAdapter.setDataSet(allColleagueAddressBooks);
                        }
                        colleagueAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        // The background thread only reads the local rows. success fills the
                        // list with them if no server rows have arrived yet.
                        localBooks = helper.queryAll();
                    }

                    // A failed local read leaves the list unchanged.
                    @Override
                    public void fail(Object data, AbsException exception) {

                    }
                });
    }

    private void initViewEvents() {
        headerView.setOnBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Shows an empty result list immediately, then fills it from the local search.
                isSearched = true;
                searchAddressBooks.clear();
                colleagueAdapter.setDataSet(searchAddressBooks);
                colleagueAdapter.notifyDataSetChanged();
                searchLocalMembers();
            }
        });
        headerView.setOnEditorActionListener(this);
        headerView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any change runs only this check; typing alone never searches. When the text
                // becomes blank during a search, the full list is restored and search mode ends.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    headerView.setBtnStatus(View.GONE);
                    if (isSearched) {
                        colleagueAdapter
                                .setDataSet(allColleagueAddressBooks);
                        colleagueAdapter.notifyDataSetChanged();
                        isSearched = false;
                    }

                } else {
                    headerView.setBtnStatus(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView.setOnItemClickListener(this);
        // The detector hides the host's top indicator when scrolling up and shows it when
        // scrolling down; hosts that are not indicator activities are left alone.
        mListView.setOnScrollListener(new ViewScrollDetector(mListView,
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
            public void onScrollStateChanged(AbsListView view, int arg1) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
                        mActivity, view, firstVisibleItem, mPullToRefreshLayout);

                // 滚动到底部时加载下一页
                if (RuntimeConfig.isNetworkAvailable()
                        && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount()
                        && colleagueAdapter.getCount() > 0) {
                    // Loads the next page only when the footer is neither loading nor at the end,
                    // no refresh is running, and the last item is visible. The list must also hold
                    // real rows: with three headers and two footers, a totalItemCount of 5 means
                    // no data rows, so no load is made.
                    queryFromServer(false);
                }

            }

        });

    }

    /**
     * Queries the local table on the calling thread. Text containing Han characters is matched by
     * name. Other text is converted to full pinyin and matched by pinyin, falling back to name
     * when the conversion is empty.
     */
    private void searchLocalMembers() {
        String searchKey = headerView.getText().toString();
        if (!VerifyTools.isEmpty(searchKey)) {
            if (PinyinUtils.isHasHanzi(searchKey)) {
                searchAddressBooks = helper.queryByName(searchKey);
            } else {
                String pinYins = PinyinUtils.getFullPinyin(searchKey);
                if (VerifyTools.isEmpty(pinYins)) {
                    searchAddressBooks = helper.queryByName(searchKey);
                } else {
                    searchAddressBooks = helper.queryByPinYin(pinYins);
                }
            }
            // A null DAO result leaves the adapter on its current data set.
            if (searchAddressBooks != null) {
                colleagueAdapter.setDataSet(searchAddressBooks);
                colleagueAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A refresh shows the pull-to-refresh spinner and a load-more shows the footer; both then send
     * one request and handle the response on the same callback.
     */
    private void queryFromServer(final boolean isRefresh) {
        if (isRefresh) {
            mPullToRefreshLayout.setRefresh(true);
        } else {
            showLoadingFooter();
        }

        // Asks for 20 rows of the host's WeChat network starting at pageCursor.
        recentPacket = StatusBusinessPacket
                .getWeixinColleaguers(
                        ((WeixinTribeActivity) mActivity)
                                .getWeChatNetwork().getId(), 20,
                        pageCursor, false);
        // Captured so each callback can compare its own request with the newest one.
        final HttpClientKDJsonGetPacket requestPacket = recentPacket;
        HttpManager
                .getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(
                        recentPacket,
                        MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                            @Override
                            public void onSuccess(int Id,
                                                  HttpClientKDJsonGetPacket packet) {
                                // A page asked for before a later refresh is dropped; its footer
                                // goes back to idle.
                                if (requestPacket != recentPacket) {
                                    if (!isRefresh) {
                                        hideLoadingFooter();
                                    }
                                    return;
                                }
                                JSONObject jsonObject = packet.mJsonObject;
                                // Read before parsing, so the cursor advances even when parsing
                                // then throws; optInt gives 0 when the key is absent.
                                pageCursor = jsonObject.optInt("cursor");
                                List<AddressBook> loadedAddressbooks = null;
                                try {
                                    AddressBook_Message addressBook_Message = new AddressBook_Message(
                                            jsonObject);
                                    loadedAddressbooks = addressBook_Message.addressBook_list;
                                    // A null list from the message becomes empty, so addAll below
                                    // is safe and the footer moves to TheEnd.
                                    if (loadedAddressbooks == null) {
                                        loadedAddressbooks = new ArrayList<>();
                                    }
                                    // On a refresh the list is cleared first, so the page replaces
                                    // the old rows instead of adding to them.
                                    if (isRefresh) {
                                        allColleagueAddressBooks.clear();
                                        // The local table is rewritten in the background with this
                                        // first page only.
                                        insertDataTodDb(loadedAddressbooks);

                                    }

                                    allColleagueAddressBooks
                                            .addAll(loadedAddressbooks);
                                    if (!isSearched) {
                                        colleagueAdapter
                                                .setDataSet(allColleagueAddressBooks);
                                    }
                                    colleagueAdapter.notifyDataSetChanged();
                                } catch (WeiboException e) {

                                }
                                // A load-more result, or a parsed refresh result, moves the footer.
                                // An empty or null page sets TheEnd; a page with data sets Idle so
                                // the next scroll to the bottom can fetch again.
                                if (!isRefresh || loadedAddressbooks != null) {
                                    setGetMoreFooterViewState(loadedAddressbooks);
                                }

                                // Called for load-more results too, which ends any refresh
                                // indicator left showing.
                                mPullToRefreshLayout.setRefreshComplete();

                            }

                            @Override
                            public void onFail(int Id,
                                               HttpClientKDJsonGetPacket packet, AbsException exception) {
                                // Unlike onSuccess, onFail makes no staleness check. A failed
                                // load-more returns the footer to Idle, so a later bottom scroll
                                // retries.
                                if (!isRefresh) {
                                    hideLoadingFooter();
                                }
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        });
    }

    /**
     * On a background task, deletes every stored row and then inserts the given list; on success
     * it posts UpdateCircleListEvent, and a failure is ignored.
     */
    public void insertDataTodDb(final List<AddressBook> addressBooks) {
        KdTaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void success(Object data) {
                        EventBusHelper.post(new UpdateCircleListEvent());
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        helper.deleteAll();
                        helper.bulkInsert(addressBooks);
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {

                    }
                });
    }

    /**
     * A null or empty page means no more data (TheEnd); any rows mean more may follow (Idle).
     */
    private void setGetMoreFooterViewState(List<AddressBook> newData) {
        if (newData == null || newData.size() == 0) {
            endLoadingFooter();
        } else {
            hideLoadingFooter();
        }
    }

    private void hideLoadingFooter() {
        // Idle lets the next scroll to the bottom fetch again; the 300 is passed along with the
        // state.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
    }

    private void endLoadingFooter() {
        // TheEnd blocks further load-more requests until a later response sets Idle.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Points HttpManager at the current runtime network before opening the invite screen,
        // passing both the current network id and the WeChat network id.
        if (view == inviteHeader) {
            HttpManager.getInstance().setNetWork(RuntimeConfig.getNetwork());
            TribeOperatorActivity.start4WeiXinInvite(this,
                    RuntimeConfig.getCurrentNetworkId(), weChatNetwork.getId());
        } else if (view == line_view) {
            return;
        } else {
            // 跳个人主页
            int headerCount = mListView.getHeaderViewsCount();
            // Header views are subtracted to get a list index: with the indicator spacer, search
            // box and invite row there are three headers, so position 3 is index 0.
            AddressBook book = null;
            // The list indexed must match the one the adapter is showing, so isSearched chooses
            // between search results and the full list.
            if (isSearched) {
                book = searchAddressBooks.get(position - headerCount);
            } else {
                book = allColleagueAddressBooks.get(position - headerCount);
            }
            Intent intent = new Intent(mActivity,
                    PersonInfoFragmentActivity.class);
            intent.putExtra(Properties.userStatus, book);
            intent.putExtra(Properties.userID, book.userid);
            intent.putExtra("userName", book.name);
            intent.putExtra("profileImageURL", book.ProfileImageURL);
            intent.putExtra("weChatDomainName", weChatNetwork.getSub_domain_name());
            intent.putExtra("weChatNetworkId", weChatNetwork.getId());
            intent.putExtra("weChatName", weChatNetwork.getName());
            startActivity(intent);
        }


    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging from cursor 0.
        pageCursor = 0;
        queryFromServer(true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action runs a search, with the same steps as the search button.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                isSearched = true;
                searchAddressBooks.clear();
                colleagueAdapter.setDataSet(searchAddressBooks);
                colleagueAdapter.notifyDataSetChanged();
                searchLocalMembers();
                break;

            default:
                break;
        }
        // Returns true for every action id, so each editor action is consumed here.
        return true;
    }
}
