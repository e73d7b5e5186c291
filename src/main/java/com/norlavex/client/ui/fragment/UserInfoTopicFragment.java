/*
 * Shows one user's topics in a pull-to-refresh ListView, fetched from the server a page at a time.
 * onActivityCreated picks the user id, wires the listeners, then asks for the first page.
 * onRefresh resets the page counter, and scrolling to the bottom asks for the next page. Each
 * parsed response lands in newTopics, which notifyDataSetChanged either swaps in as mTopics on
 * refresh or appends on get-more before updating the adapter and the no-data view. The
 * LoadingFooter state also guards against overlapping loads: while it is Loading or TheEnd,
 * scrolling starts no new request.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.TopicTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.ToastUtils;

import java.util.List;

/**
 * Acts as its own refresh listener for the pull-to-refresh layout and as the item-click listener
 * for the list.
 */
public class UserInfoTopicFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener  ,AdapterView.OnItemClickListener{


    private static final String TAG = "UserInfoTopicFragment";
    /**
     * Backing list for the adapter: null until the first successful load, replaced on refresh and
     * appended to on get-more.
     */
    private List<Topic> mTopics;

    private View nodataView = null;

    private PullToRefreshLayout mPullToRefreshLayout;

    private ListView topicListView;

    private TopicTimelineAdapter topicAdapter;

    private Context mContext;

    /**
     * One-based page number sent with the next request; it only advances after a response parses,
     * and onRefresh sets it back to 1.
     */
    private int currentPage = 1;

    /**
     * Page size asked of the server; a response shorter than this is treated as the last page.
     */
    private int serverCount = 20;

    private static final int OPERATION_REFRESH = 0;

    /**
     * 获取更多
     */
    private static final int OPERATION_GET_MORE = 1;

    private LoadingFooter mLoadingFooter;

    /**
     * Latest parsed response, read by notifyDataSetChanged; set to null on an offline refresh so
     * the current mTopics is kept.
     */
    private List<Topic> newTopics;

    private HttpClientKDJsonGetPacket recentPacket;

    private HttpManager mHttpManager;

    private String mUserid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHttpManager = HttpManager.getInstance();
        mContext = getActivity();
        return inflater.inflate(R.layout.userinfo_topic_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.topic_refresh_layout);

        // Thin divider row added as the first footer, so it sits between the last topic and the
        // loading footer.
        View line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(params);

        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);
        mLoadingFooter = new LoadingFooter(mContext);
        topicListView = (ListView) view.findViewById(R.id.topicListView);
        // These two footer rows follow the topics, which is why onItemClick ignores positions at
        // or past mTopics.size().
        topicListView.addFooterView(line_view);
        topicListView.addFooterView(mLoadingFooter.getView());
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewsValue();
        initViewsEvent();
        // With newTopics still null this only creates the adapter over a null mTopics and shows
        // the no-data view while the first request is in flight.
        notifyDataSetChanged(OPERATION_REFRESH);
        loadLatestDatas(OPERATION_REFRESH);
    }

    private void initViewsEvent() {
        topicListView.setOnItemClickListener(this);
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /**
             * @param view
             * @param firstVisibleItem
             *            第一个显示的item索引
             * @param visibleItemCount
             *            显示了多少个item
             * @param totalItemCount
             *            item总数量
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mActivity, view, firstVisibleItem, mPullToRefreshLayout);
                // Paging is only attempted while the network is up; the footer state and a running
                // pull-refresh both block a second request.
                if (RuntimeConfig.isNetworkAvailable()) {
                    // 是否停留在当前页
                    if ((mLoadingFooter.getState() == LoadingFooter.State.Loading)
                            || mLoadingFooter.getState() == LoadingFooter.State.TheEnd || mPullToRefreshLayout.isRefreshing()) {
                        return;
                    }
                    // 判断滑动到底部事件
                    if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != 0
                            && totalItemCount != topicListView.getHeaderViewsCount() + topicListView.getFooterViewsCount()
                            && (topicAdapter.getCount() > 0)) {
                        loadLatestDatas(OPERATION_GET_MORE);
                    }
                }
            }
        });

    }
    private void initViewsValue() {
        // Without arguments the list belongs to the signed-in user.
        if (getArguments() == null) {
            mUserid = RuntimeConfig.getUser().id;
        }else {
            mUserid = getArguments().getString(Properties.userID);
        }
    }

    private void loadLatestDatas(final int operation) {
        // Offline, a refresh stops its spinner and keeps the old list; a get-more only shows the
        // toast and leaves the footer state as it was.
        if (!NetworkUtils.isNetConnect(getActivity())) {
            if (operation == OPERATION_REFRESH) {
                mPullToRefreshLayout.setRefreshComplete();
                newTopics = null;
                notifyDataSetChanged(operation);
            }
            ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
            return;
        }
        // Set before the request so onScroll sees Loading and skips further loads until
        // the response changes it.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        final Paging page = new Paging();
        page.setCount(serverCount);
        page.setPage(currentPage);
        recentPacket = StatusBusinessPacket.getTrends(mUserid, page);
        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                try {
                    // A parse failure skips currentPage++, so the same page is asked for again on
                    // the next scroll to the bottom.
                    newTopics = Topic.constructTopicList(packet.mJsonArray);
                    setGetMoreFooterState();
                    notifyDataSetChanged(operation);
                    // Advanced after the merge so the next get-more asks for the following page; a
                    // refresh has already reset it to 1.
                    currentPage++;
                } catch (WeiboException e) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
                }
                // Runs after both the success and the parse-failure paths, so the refresh spinner
                // always stops.
                if (operation == OPERATION_REFRESH) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                // Back to Idle so that scrolling to the bottom can retry the same page.
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_LONG);
                if (operation == OPERATION_REFRESH) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
            }
        });
    }

    private void notifyDataSetChanged(final int operation) {
        // Only a non-null result changes mTopics; refresh replaces the list object, get-more
        // appends into the existing one.
        if ((newTopics != null) && (newTopics.size() >= 0)) {
            switch (operation) {
                case OPERATION_REFRESH:
                    mTopics = newTopics;
                    break;
                case OPERATION_GET_MORE:
                    mTopics.addAll(newTopics);
                    break;
                default:
                    break;
            }
        }
        // The no-data view shows whenever mTopics is null or empty, including after a refresh that
        // returned nothing.
        if ((mTopics != null) && (mTopics.size() != 0)) {
            nodataView.setVisibility(View.GONE);
        } else {
            nodataView.setVisibility(View.VISIBLE);
        }

        // The adapter is built once; later calls hand it the current list and notify it.
        if (topicAdapter == null) {
            topicAdapter = new TopicTimelineAdapter(getActivity());
            topicAdapter.setList(mTopics);
            topicListView.setAdapter(topicAdapter);
        } else {
            topicAdapter.setList(mTopics);
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Restart at page 1; the refresh result then replaces mTopics instead of being appended.
        currentPage = 1;
        loadLatestDatas(OPERATION_REFRESH);
    }

    private void setGetMoreFooterState() {
        // A full page, e.g. 20 of 20, leaves the footer Idle so more can load; a short page, e.g.
        // 7, sets TheEnd and stops scroll paging until a refresh.
        if ((newTopics != null) && newTopics.size() >= serverCount) {
            hideLoadingFooter();
        } else {
            endLoadingFooter();
        }
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 300L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // footer rows (divider, loading footer) have no topic behind them
        if (mTopics == null || position >= mTopics.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The tapped topic and its name go to TopicTimelineFragmentActivity, with IfMyTopic fixed
        // to true and no group id or name.
        bundle.putSerializable("ItemTopic", mTopics.get(position));
        bundle.putBoolean("IfMyTopic", true);
        bundle.putString("Topic", mTopics.get(position).getName());
        bundle.putString("GroupId", null);
        bundle.putString("GroupName", null);

        ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, TopicTimelineFragmentActivity.class,
                bundle);
    }
}
