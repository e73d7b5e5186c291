/*
 * Searches statuses by keyword and shows the results in a paged list with a load-more footer.
 * onViewCreated binds the views and calls init, which sets up the adapter, the scroll and click
 * listeners, and the empty tip. getQueryFromServer with isSearch true starts a new query at page 1
 * and increments searchSerial. With isSearch false it fetches the next page of the current query
 * when the list is scrolled to the bottom. Each callback compares the serial it captured with
 * searchSerial and drops responses from an earlier search; otherwise it appends the page to
 * currStatuses, advances currPage and refreshes the adapter. A page holds 20 items, and a shorter
 * or null page puts the footer in its end state.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Status;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.UserTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchStatusFragment extends KDBaseFragment {
    @InjectView(R.id.lv_search_module)
    protected ListView lvSearchResult;

    @InjectView(R.id.btn_empty_invite)
    protected Button btnInvite;
    @InjectView(R.id.rl_search_user_empty)
    protected RelativeLayout rlEmpty;
    @InjectView(R.id.user_empty)
    protected TextView tvEmptyTips;

    private UserTimelineAdapter timelineAdapter;// 微博列表

    /**
     * The list handed to the adapter. A new search sets it to null and the first response rebuilds
     * it, so load-more requests are refused in between.
     */
    private List<Status> currStatuses;// 当前列表
    /**
     * The most recently received page, used only while handling that response.
     */
    private List<Status> newStatuses;// 最新获取列表

    private LoadingFooter loadingFooter;// 加载更多
    private AbstractDataHelper<Status> dataHelper;
    /**
     * Keyword of the current search, reused by scroll-triggered load-more requests.
     */
    private String content;// 搜索内容

    private ProgressDialog progressDialog;

    // 页码
    private int currPage = 1;

    // 每次新搜索递增，用于忽略旧请求的返回
    private int searchSerial = 0;

    public static SearchStatusFragment newInstance() {
        return new SearchStatusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes from the XML are not
        // applied.
        View root = inflater.inflate(R.layout.layout_search_module, null);
        // Must run before init, which uses the injected list, button and tip views.
        ButterKnife.inject(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onShowInParentActivity(Activity parentActivity) {
        super.onShowInParentActivity(parentActivity);
    }

    private void init() {
        currStatuses = new ArrayList<Status>();
        newStatuses = new ArrayList<Status>();

        // The footer is added before setAdapter because older Android versions reject footer views
        // added after an adapter is set.
        loadingFooter = new LoadingFooter(mActivity);
        lvSearchResult.addFooterView(loadingFooter.getView());

        dataHelper = new StatusDataHelper(mActivity, StatusCategory.publicTimeline);

        // The adapter starts on the same list object. Later lists, such as the one rebuilt after a
        // new search, reach it through setDataSet.
        timelineAdapter = new UserTimelineAdapter(mActivity, currStatuses, dataHelper, null);
        lvSearchResult.setAdapter(timelineAdapter);
        lvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // 处理加载更多，排除加载中和已到底状态
                if (lvSearchResult.getHeaderViewsCount() <= 0) {
                    // The Loading and TheEnd states prevent duplicate page requests while one is
                    // in flight and stop requests after the last page.
                    if (loadingFooter.getState() != LoadingFooter.State.Loading
                            && loadingFooter.getState() != LoadingFooter.State.TheEnd) {

                        // Fires when the last visible row reaches the total and the total is more
                        // than just header and footer rows. For example, with no header, one
                        // footer and 20 statuses, the total is 21, and the listener fires once
                        // first plus visible reaches 21.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                                && totalItemCount != lvSearchResult.getHeaderViewsCount()
                                + lvSearchResult.getFooterViewsCount()) {
                            if (timelineAdapter.getCount() > 0) {
                                getQueryFromServer(content, false);
                            }
                        }
                    }
                }
            }
        });

        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 点击进入正文
                int index = i - lvSearchResult.getHeaderViewsCount();
                // the loading footer is not a status
                if (currStatuses == null || index < 0 || index >= currStatuses.size()) {
                    return;
                }
                // Headers are subtracted above, so with no header, tapping position 3 opens
                // currStatuses.get(3).
                Status currentStatus = currStatuses.get(index);
                ActivityIntentTools.gotoTimelineBodyActivity(mActivity,
                        currentStatus, TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM, dataHelper, false, null,
                        null);
            }
        });

        // The empty tip is visible until a response returns at least one status.
        showEmpty(true);
    }

    /**
     * 显示空布局提示
     */
    private void showEmpty(boolean isShow) {
        // The invite button is always hidden in this tip; only the text is shown.
        if (isShow) {
            rlEmpty.setVisibility(View.VISIBLE);
            btnInvite.setVisibility(View.GONE);
            tvEmptyTips.setText(getString(R.string.search_user_empty_tips));
        } else {
            rlEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新微博列表
     */
    private void notifyWeiboList() {
        // init always creates the adapter, so the else branch is the usual one. setDataSet is
        // needed because currStatuses may now be a different list object.
        if (timelineAdapter == null) {
            timelineAdapter = new UserTimelineAdapter(mActivity, currStatuses, dataHelper, null);
            lvSearchResult.setAdapter(timelineAdapter);
        } else {
            timelineAdapter.setDataSet(currStatuses);
            timelineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a search request for the given page. isSearch true starts a fresh query with the given
     * key; false loads the next page of the current one and is skipped while a fresh query is
     * still waiting for its first response.
     */
    public void getQueryFromServer(String key, boolean isSearch) {

        if (isSearch) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("正在搜索，请稍候...");
            progressDialog.show();

            currPage = 1;
            searchSerial++;
            // Clearing the list makes load-more return early until the new results arrive, and it
            // drops the old results when the first page builds a fresh list.
            currStatuses = null;
            content = key;
        } else {
            if (currStatuses == null) {
                return;
            }
            loadingFooter.setState(LoadingFooter.State.Loading);
        }
        // Captured by the callbacks so they can tell whether a newer search has started since this
        // request was sent.
        final int serial = searchSerial;

        // The page size of 20 matches the check below that decides whether another page may exist.
        HttpClientKDJsonGetPacket packet = StatusBusinessPacket.searchStatuses(key, 0, currPage,
                20);

        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, mActivity,
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                            @Override
                            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                                // A response for an older search is ignored entirely, including
                                // dismissing the dialog, which now belongs to the newer search.
                                if (serial != searchSerial) {
                                    return;
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // May return null, which both branches below treat as an empty
                                // page.
                                newStatuses = Status.listFromJson(packet.mJsonArray,
                                        packet.getResponseCode());

                                // For example, a page of 20 items leaves the footer Idle so
                                // scrolling can request the next page, while a page of 7 items
                                // marks TheEnd.
                                if(newStatuses==null){
                                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                                }else if(newStatuses.size() >= 20){
                                    loadingFooter.setState(LoadingFooter.State.Idle, 300);
                                }else {
                                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                                }

                                if (newStatuses == null || 0 == newStatuses.size()) {
                                    ToastUtils.showMessage(mActivity, "未找到相关微博");
                                } else {
                                    showEmpty(false);
                                }

                                // 加载更多
                                currPage += 1;

                                // Rebuilds the list after a new search cleared it, so the first
                                // page starts with no stale items.
                                if (currStatuses == null) {
                                    currStatuses = new ArrayList<Status>();
                                }

                                if (newStatuses != null) {
                                    currStatuses.addAll(newStatuses);
                                }
                                notifyWeiboList();

                            }

                            @Override
                            public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                    AbsException exception) {
                                // Failures from an older search are dropped for the same reason as
                                // in onSuccess.
                                if (serial != searchSerial) {
                                    return;
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // currPage is not advanced on failure, so returning the footer to
                                // Idle lets the next scroll to the bottom retry the same page.
                                loadingFooter.setState(LoadingFooter.State.Idle);
                                ToastUtils.showMessage(R.string.no_connection,
                                        Toast.LENGTH_SHORT);
                            }
                        });
    }
}
