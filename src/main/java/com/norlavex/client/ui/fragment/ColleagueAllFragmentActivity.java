/*
 * Lists the whole contact directory page by page in a ListView, with a static search header and a
 * two-view footer. Pull-to-refresh and scrolling to the bottom both go through queryFromServer. A
 * refresh (SEARCH_STATE) restarts at 0 and replaces the list, while a load-more (GETMORE_STATE)
 * appends from pageStart, the start value the server returned last. Only the newest request's
 * callback is applied, and the LoadingFooter state decides whether scrolling may fetch again, with
 * TheEnd stopping further paging. Tapping a contact opens the person page, and tapping the header
 * opens search.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.domain.AddressBook_Message;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.address.AddressbookBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.ColleagueAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColleagueAllFragmentActivity extends SwipeBackFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ColleagueAllFragmentActivity";
    /**
     * Mode flags for queryFromServer: SEARCH_STATE shows the pull header and clears the list on
     * success, while GETMORE_STATE shows the loading footer and appends.
     */
    private final int SEARCH_STATE = 0;
    private final int GETMORE_STATE = 1;
    /** 每页请求的联系人数量 */
    private final int onePagePeople = 20;
    /** 分页开始位置 */
    int pageStart = 0;
    private Context mContext;
    /** 所有联系人 */
    private List<AddressBook> allColleagueAddressBooks;
    /** listView的adapter */
    private ColleagueAdapter colleagueAdapter;
    /** gethttpPacket */
    private HttpClientKDJsonGetPacket recentPacket;
    /** 访问网络管理类的实例 */
    private HttpManager mHttpManager;
    /** 全部联系人 ListView */
    private ListView colleague_all_listView;
    /** 搜索框 */
    private View colleageSearchHeaderView;
    /** ListView加载更多的视图 */
    private LoadingFooter mLoadingFooter;
    /** 最后一个需要添加到底部的分割线 */
    private View line_view;
    /** 下拉刷新的Layout */
    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.colleague_all_fragment;
    }

    /** 初始化标题栏 */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle("全部");
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    /** 创建 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mHttpManager = HttpManager.getInstance();

        initLayout();
        initViewEvents();
        initViewsValue();
    }

    /** 初始化布局xml */
    @Override
    protected void initLayout() {
        // 最后一行的分割线和"加载更多"
        mLoadingFooter = new LoadingFooter(this.mContext);
        // A thin divider sized by common_bg_frame_line is added as a footer ahead of the loading
        // footer, so the last contact row gets a bottom line.
        line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));

        android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);

        // 初始化搜索框
        colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.colleague_search_static_header, null);

        // 初始化ListView
        colleague_all_listView = (ListView) findViewById(R.id.colleague_all_list);
        // The header and footers are added here, before initViewsValue sets the adapter. The
        // header count is later subtracted from click positions and used in the scroll test.
        colleague_all_listView.addHeaderView(colleageSearchHeaderView);
        colleague_all_listView.addFooterView(line_view);
        colleague_all_listView.addFooterView(mLoadingFooter.getView());

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.colleague_all_refresh_layout);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, mPullToRefreshLayout, false);
    }

    /** 初始化控件事件 */
    public void initViewEvents() {
        colleageSearchHeaderView.setLongClickable(false);

        colleague_all_listView.setOnItemClickListener(this);

        colleague_all_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Passes the first visible position to the pull-to-refresh helper on every scroll,
                // before the load-more test.
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
                        ColleagueAllFragmentActivity.this, view, firstVisibleItem, mPullToRefreshLayout);

                // 判断是否滚动到底部 并且 当前是idle状态
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing() && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != colleague_all_listView.getHeaderViewsCount()
                        + colleague_all_listView.getFooterViewsCount()
                        && colleagueAdapter.getCount() > 0) {
                    // Fires only when the device is online, the footer is neither Loading nor
                    // TheEnd, no refresh is running, the last row is visible and the list holds
                    // contact rows. Example: 1 header, 20 contacts and 2 footers give
                    // totalItemCount 23. With first 15 and 8 visible, 15 + 8 >= 23 and 23 != 3, so
                    // the next page is fetched from pageStart. Setting the footer to Loading in
                    // queryFromServer keeps further scroll events from sending duplicates.
                    queryFromServer(pageStart, GETMORE_STATE);
                }
            }

        });
    }

    /** 初始化UI值 */
    public void initViewsValue() {
        // The same list object is handed to the adapter and is later cleared and appended in place
        // before notifyDataSetChanged.
        allColleagueAddressBooks = new ArrayList<AddressBook>();
        colleagueAdapter = new ColleagueAdapter(mContext, allColleagueAddressBooks, false);
        colleague_all_listView.setAdapter(colleagueAdapter);

        initAddressBooks();
    }

    /** 从服务器查询联系人 */
    private void initAddressBooks() {
        // The first load uses SEARCH_STATE with pageStart still 0, so it shows the pull header
        // rather than the footer.
        queryFromServer(pageStart, SEARCH_STATE);
    }

    /**
     * 从网络server端查询个人所有联系人
     *
     * @param start 查询开始位置
     * @param state 查询状态：搜索和加载更多
     */
    private void queryFromServer(int start, final int state) {

        // Offline, both indicators are reset and the footer is set to TheEnd, which also blocks
        // scroll paging until a later successful query changes it. The no-connection prompt
        // appears only while the list is still empty.
        if (!NetworkUtils.isNetConnect(this)) {
            // 无网络的情况，复位Header和Footer状态
            mPullToRefreshLayout.setRefreshComplete();
            endLoadingFooter();
            if (null == allColleagueAddressBooks || allColleagueAddressBooks.size() == 0) {
                ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
            }
        } else {
            if (state == SEARCH_STATE) {
                mPullToRefreshLayout.setRefresh(true);// 显示Header
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Loading);// 显示Footer
            }

            // Requests onePagePeople (20) contacts from start, with an empty third argument. The
            // new packet replaces recentPacket before it is sent, so any older request still in
            // flight becomes stale.
            recentPacket = AddressbookBusinessPacket.getAddressbookMember_list(start, onePagePeople, "");
            final HttpClientKDJsonGetPacket requestPacket = recentPacket;

            mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,
                    MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonGetPacket data) {
                            // A response for a packet that is no longer recentPacket is dropped,
                            // for example a load-more answer arriving after a pull-to-refresh has
                            // started. The newer request then handles the indicators.
                            if (requestPacket != recentPacket) {
                                return;
                            }
                            JSONObject jsonObject = data.mJsonObject;
                            List<AddressBook> new_colleagueAddressBooks = null;
                            if (state == SEARCH_STATE) {
                                // A refresh clears the list before parsing, so if parsing throws
                                // WeiboException the list is left empty and the adapter shows
                                // nothing.
                                allColleagueAddressBooks.clear();
                            }
                            try {
                                AddressBook_Message addressBook_Message = new AddressBook_Message(
                                        jsonObject);
                                new_colleagueAddressBooks = addressBook_Message
                                        .addressBook_list;
                                if (null != new_colleagueAddressBooks
                                        && new_colleagueAddressBooks.size() > 0) {
                                    allColleagueAddressBooks.addAll(new_colleagueAddressBooks);
                                }
                                // optInt returns 0 when the response has no start field, so the
                                // next load-more would begin again at 0.
                                pageStart = jsonObject.optInt("start");
                                colleagueAdapter.notifyDataSetChanged();
                            } catch (WeiboException e) {
                                colleagueAdapter.notifyDataSetChanged();
                                ToastUtils.showMessage(mContext, "暂无相关联系人！");
                            }
                            // Runs after both success and parse failure: a null or empty page sets
                            // the footer to TheEnd, and any other page returns it to Idle.
                            setGetMoreFooterViewState(new_colleagueAddressBooks);
                            if (state == SEARCH_STATE) {
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket data,
                                           AbsException error) {
                            if (requestPacket != recentPacket) {
                                return;
                            }
                            ToastUtils.show_net_prompt(ColleagueAllFragmentActivity.this,
                                    getString(R.string.conn_timeout));
                            if (state == SEARCH_STATE) {
                                mPullToRefreshLayout.setRefreshComplete();
                            }
                            // A failed request returns the footer to Idle after 300 ms so that
                            // scrolling can retry, and the list keeps its rows.
                            hideLoadingFooter();
                        }

                    });
        }
    }

    /**
     * 更新加载中的Footer View
     */
    private void setGetMoreFooterViewState(List<AddressBook> new_colleagueAddressBooks) {
        if (null == new_colleagueAddressBooks || new_colleagueAddressBooks.size() == 0) {
            endLoadingFooter();
        } else {
            hideLoadingFooter();
        }
    }

    /**
     * 结束显示加载更多的Footer view
     */
    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    /**
     * 隐藏加载更多的Footer view
     */
    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 300L);
    }

    /** 跳转至个人信息页面 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The divider footer and the search header are recognized by identity before any position
        // arithmetic.
        if (view == line_view) {

        } else if (view == colleageSearchHeaderView) {
            // 点击搜索框，跳转至全局搜索
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
                    ColleagueSearchFragmentActivity.class, new Bundle());
            // Passing 0 and 0 turns off the transition animation, so the search screen appears in
            // place.
            overridePendingTransition(0, 0);
        } else {
            // 跳转至个人信息页面
            int header = colleague_all_listView.getHeaderViewsCount();
            // 点击"加载更多"等非联系人条目时不跳转
            if (position - header < 0 || position - header >= allColleagueAddressBooks.size()) {
                // Example: with one header, position 1 maps to contact 0. Position 0, or any
                // position past the last contact such as the loading footer, returns here.
                return;
            }
            Intent intent = new Intent(this, PersonInfoFragmentActivity.class);
            // The whole AddressBook is passed, along with its id, name and image URL as separate
            // extras.
            intent.putExtra(Properties.userStatus, allColleagueAddressBooks.get(position - header));
            intent.putExtra(Properties.userID, allColleagueAddressBooks.get(position - header).userid);
            intent.putExtra("userName", allColleagueAddressBooks.get(position - header).name);
            intent.putExtra("profileImageURL", allColleagueAddressBooks.get(position - header).ProfileImageURL);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting pageStart before the SEARCH_STATE query makes a refresh start from the first
        // page.
        pageStart = 0;
        queryFromServer(pageStart, SEARCH_STATE);
    }
}
