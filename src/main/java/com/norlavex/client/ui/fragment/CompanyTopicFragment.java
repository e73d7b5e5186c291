/*
 * Shows a list of topics. The list loads once from a local database and then from the server, is
 * filtered in memory as the user types, and can be searched on the server page by page when a
 * search is submitted. onCreateView binds the views, registers on the event bus, and wires the
 * header, footer and listeners. The first visible hint calls getLocalsaveTopics(true), whose
 * success runs refresh; refresh replaces mDatas, saves it through saveTopics and updates the empty
 * view. Each path that changes mDatas ends in notifyDataSetChanged, which builds the adapter on
 * first use. mLoadingFooter's state gates paging: while it is Loading or TheEnd, the scroll
 * listener asks for no further page.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.TopicDaoHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.event.TopicCollectEvent;
import com.norlavex.client.event.TopicUpdateEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.ViewScrollDetector;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.TopicTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The fragment itself is the list's item click listener and the search field's editor action
 * listener.
 */
public class CompanyTopicFragment extends KDBaseFragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {
    @InjectView(R.id.fag_nodata_view)
    protected RelativeLayout rlNoData;
    @InjectView(R.id.tv_nodata_tips)
    protected TextView tvNoDataTips;
    @InjectView(R.id.lv_task)
    protected ListView mListView;

    /**
     * The adapter is created lazily by loadDatas on the first notifyDataSetChanged, which
     * initViews triggers.
     */
    private TopicTimelineAdapter adapter;
    /**
     * mDatas is the full list behind the adapter outside local filtering. Local loads and refresh
     * replace it, server search pages append to it, and searchTopic clears it.
     */
    private List<Topic> mDatas;

    /**
     * Holds the host's top indicator height, which stays zero when the host isn't a
     * KDIndicatorFragmentActivity; it is also passed to the scroll detector.
     */
    private int indicatorViewHeight;

    /**
     * Local topic store; every call made on it here uses the empty group id.
     */
    private TopicDaoHelper mTrendDaoHelper;
    /**
     * Holds the last batch read from the database or the server; saveTopics snapshots it for
     * writing.
     */
    private List<Topic> newDatas;
    /**
     * Index into mDatas of the topic opened last, or -1; the collect event uses it once and then
     * resets it.
     */
    private int currentPosition;

    private SearchHeader headerView;
    private LoadingFooter mLoadingFooter;

    /**
     * Page size for server search; a returned page shorter than this marks the last page.
     */
    private int pageCount = 30;
    /**
     * Next server search page, counted from 1; searchTopic resets it and each successful page
     * advances it.
     */
    private int page = 1;
    /**
     * Stays empty in this class, so refresh always takes the getDefaultTrends branch.
     */
    private String groupid = "";

    /**
     * Latest search text, set by the text watcher, the search button and the editor action; the
     * scroll listener pages with it.
     */
    private String content;
    /**
     * Result of the last local filter, which the adapter shows while isSearch is true.
     */
    private List<Topic> filteredTopics;
    /**
     * True only while a non-empty local filter is displayed; onItemClick uses it to decide which
     * list the clicked position indexes.
     */
    private boolean isSearch = false;
    /**
     * Limits the initial load to once per fragment instance.
     */
    private boolean hasLoadOnce = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() requires the fragment's view to be added, so a visible hint that arrives
        // before onCreateView does nothing and a later visible hint performs the load.
        if (isVisibleToUser && isVisible() && !hasLoadOnce) {
            initDatas();
            hasLoadOnce = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trend_timelines, null);
        ButterKnife.inject(this, view);
        // The guard prevents a second registration if the view is recreated while the fragment
        // lives; unregistering happens only in onDestroy.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
        // Order matters: initViews adds the headers and builds the adapter, and initViewsEvent
        // then needs headerView and indicatorViewHeight from it.
        initViews(inflater);
        initViewsValue();
        initViewsEvent();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
        ButterKnife.reset(this);
    }

    /**
     * 初始化控件
     */
    public void initViews(LayoutInflater inflater) {
        tvNoDataTips.setText("暂无话题");
        rlNoData.setVisibility(View.GONE);

        // Adds a non-selectable blank header as tall as the host's indicator, placed above the
        // search header.
        if (mActivity instanceof KDIndicatorFragmentActivity) {
            indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity).getIndicatorViewHeight();
            View indicatorEmptyHeader = inflater.inflate(R.layout.view_indicator_blank_header, null);
            final TextView indicatorEmptyView = (TextView) indicatorEmptyHeader
                    .findViewById(R.id.tv_indicator_empty);
            indicatorEmptyView.setHeight(indicatorViewHeight);
            mListView.addHeaderView(indicatorEmptyHeader, null, false);
        }

        headerView = new SearchHeader(mActivity);
        headerView.setHint("搜索话题");
        // Header order fixes positions: the indicator blank comes first if present, then the
        // search header; onItemClick subtracts getHeaderViewsCount to skip both.
        mListView.addHeaderView(headerView, null, false);

        mLoadingFooter = new LoadingFooter(mActivity);
        mListView.addFooterView(mLoadingFooter.getView());

        // Creates the adapter while mDatas is still null, after the headers and footer are already
        // added.
        notifyDataSetChanged();
    }

    /**
     * 初始化控件的值
     */
    public void initViewsValue() {
        // Inside WeixinTribeActivity the DAO is built with the network's sub-domain name;
        // otherwise the single-argument constructor is used.
        if (mActivity instanceof WeixinTribeActivity) {
            mTrendDaoHelper = new TopicDaoHelper("", ((WeixinTribeActivity) mActivity).getWeChatNetwork().getSub_domain_name());
        } else {
            mTrendDaoHelper = new TopicDaoHelper("");
        }

        currentPosition = -1;
    }

    /**
     * 初始化控件响应事件
     */
    public void initViewsEvent() {
        mListView.setOnItemClickListener(this);
        headerView.addTextChangedListener(mTextWatcher);
        headerView.setOnEditorActionListener(this);

        mListView.setOnScrollListener(new ViewScrollDetector(mListView, indicatorViewHeight) {
            @Override
            public void onScrollUp() {
                if (mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) mActivity).hideTopIndicatorView();
                }
            }

            @Override
            public void onScrollDown() {
                if (mActivity instanceof KDIndicatorFragmentActivity) {
                    ((KDIndicatorFragmentActivity) mActivity).showTopIndicatorView();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // No new page is requested while one is in flight, after the last page, or after a
                // failure; text edits also set TheEnd, so typing stops paging.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Asks for the next page when the last row is visible and the list holds more than
                // headers and footer. For example, with 2 headers and 1 footer, a totalItemCount
                // of 3 means there are no topics, so nothing loads.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && adapter != null && adapter.getCount() > 0) {
                    // 加载更多
                    getQueryFromServer(content);
                }
            }
        });

        // The search button hides the keyboard and submits only non-empty text.
        headerView.setOnBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                DeviceTool.hideInputManager(mActivity);
                content = headerView.getText().toString();
                if (StringUtils.hasText(content)) {
                    searchTopic(content);
                }
            }
        });
    }

    /**
     * 请求服务器数据
     */
    private void getQueryFromServer(final String content) {
        // Setting Loading first keeps the scroll listener from requesting the same page again
        // while this one is pending.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        HttpClientKDJsonGetPacket packet = StatusBusinessPacket.searchTrends(content, 0, page, pageCount);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        JSONArray jArray = packet.mJsonArray;
                        try {
                            newDatas = Topic.constructTopicList(jArray);
                            // The page number advances only on success; on failure the footer goes
                            // to TheEnd instead.
                            page++;
                            // With a page size of 30, a full page of 30 keeps paging open, while
                            // 12 results mark the end.
                            if (newDatas != null && newDatas.size() < pageCount) {
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                            } else {
                                mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
                            }
                            if (mDatas == null) {
                                mDatas = new ArrayList<Topic>();
                            }
                            // Appends to the existing list, so search results accumulate across
                            // pages until searchTopic clears them.
                            mDatas.addAll(newDatas);
                            notifyDataSetChanged();
                        } catch (WeiboException e) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                            ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                       AbsException exception) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
                    }
                });

    }


    /**
     * 话题收藏成功事件
     */
    public void onEvent(TopicCollectEvent event) {
        // Applies the collect state to the topic opened from this list, then clears
        // currentPosition so a repeated event changes nothing.
        if (-1 != currentPosition) {
            mDatas.get(currentPosition).setAttented(event.isAttented());
            currentPosition = -1;
        }
    }

    /**
     * 话题更新事件(删除,更新)
     */
    public void onEvent(TopicUpdateEvent event) {
        if (event.mTopic != null) {
            // Looks the topic up with indexOf, which relies on Topic's equals. Style 0 removes it,
            // style 1 replaces it, and other styles or unknown topics are ignored.
            int index = mDatas.indexOf(event.mTopic);
            if (index != -1) {
                if (event.style == 0) {
                    mDatas.remove(index);
                    notifyDataSetChanged();
                } else if (event.style == 1) {
                    mDatas.set(index, event.mTopic);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs only after initViews has added the headers and footer, which older ListView versions
     * require before setAdapter.
     */
    private void loadDatas() {
        adapter = new TopicTimelineAdapter(mActivity);
        adapter.setList(mDatas);
        mListView.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        if (adapter == null) {
            loadDatas();
        } else {
            // Hands the list over again each time, because several paths replace mDatas with a new
            // object rather than changing it in place.
            adapter.setList(mDatas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示没有数据View
     */
    public void showNoDataView() {
        // Shows the empty view when mDatas is null or empty; the check is skipped once reset has
        // cleared the views.
        if (rlNoData != null) {
            if (mDatas == null || mDatas.size() == 0) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit sets the footer to TheEnd, which halts server paging. Clearing the text
            // reloads the whole list from the database, while any text filters the in-memory
            // mDatas.
            content = s.toString();
            boolean isEmptyContent = !StringUtils.hasText(content);
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            if (isEmptyContent) {
                isSearch = false;
                // 搜索内容清空后重新加载本地数据
                getLocalsaveTopics(false);
            } else {
                isSearch = true;
                headerView.setBtnStatus(View.VISIBLE);
                searchLocalData(content);
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        content = headerView.getText().toString();
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchTopic(content);
                break;

            default:
                break;
        }
        return true;
    }

    private void searchTopic(String content) {
        // Restarts server search: it empties mDatas, leaves local-filter mode so the adapter shows
        // mDatas again, and fetches page 1.
        if (StringUtils.hasText(content)) {
            if (mDatas != null) {
                mDatas.clear();
            }
            isSearch = false;
            notifyDataSetChanged();
            page = 1;
            getQueryFromServer(content);
        }
    }

    /**
     * 保存话题到本地数据库
     */
    private void saveTopics() {
        // Copies newDatas on the calling thread, so the background task writes a fixed snapshot
        // even if newDatas is replaced meanwhile.
        final List<Topic> toSave = newDatas == null ? null : new ArrayList<Topic>(newDatas);
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {

            }

            @Override
            public void onFail(int Id, Object data, AbsException exception) {
            }

            @Override
            public void doTask(Object data, Context context) throws AbsException {
                // Replaces the stored set by deleting all rows for the empty group id, then
                // inserting the snapshot.
                mTrendDaoHelper.deleteAllByGroupId("");
                mTrendDaoHelper.bulkInsert(toSave);
            }
        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, mActivity.getApplicationContext());
    }

    /**
     * Reads the stored topics in a background task. On success it rebinds the list; with
     * isNeedRefresh true it goes on to refresh from the server, and with false it only closes
     * paging.
     */
    private void getLocalsaveTopics(final boolean isNeedRefresh) {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {
                notifyDataSetChanged();
                if (isNeedRefresh) {
                    refresh();
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
            }

            @Override
            public void onFail(int Id, Object data, AbsException exception) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }

            @Override
            public void doTask(Object data, Context context) throws AbsException {
                // Replaces mDatas with the stored list, which the success callback then displays.
                newDatas = mTrendDaoHelper.queryAllByGroupId("");
                mDatas = newDatas;
            }
        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, mActivity.getApplicationContext());
    }

    private void initDatas() {
        getLocalsaveTopics(true);
    }

    /**
     * 从服务器刷新话题列表
     */
    private void refresh() {
        // The paging is used only by the group request; the default trends request takes none.
        Paging paging = new Paging(1, 20);
        HttpClientKDJsonGetPacket packet;
        if (!VerifyTools.isEmpty(groupid)) {
            packet = StatusBusinessPacket.getGroupTopics(groupid, paging);
        } else {
            packet = StatusBusinessPacket.getDefaultTrends();
        }
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        JSONArray jArray = packet.mJsonArray;
                        // The footer goes to TheEnd on any success because this list has no
                        // further pages; a null array leaves the current list untouched.
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        if (jArray != null) {
                            try {
                                newDatas = Topic.constructTopicList(jArray);
                                mDatas = newDatas;
                                notifyDataSetChanged();

                                // Persists the fresh list so that the next initial load shows it
                                // before the server answers.
                                saveTopics();

                                showNoDataView();
                            } catch (WeiboException e) {
                                ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
                            }

                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                       AbsException exception) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
                        showNoDataView();
                    }
                });

    }

    /**
     * Uses a case-sensitive substring match on each name over mDatas. For example, the text "ab"
     * keeps "xaby" but not "AB". Only the adapter receives the result, and mDatas stays whole.
     */
    private void searchLocalData(String content) {
        filteredTopics = new ArrayList<Topic>();
        if (mDatas != null) {
            for (Topic t : mDatas) {
                if (t.getName().indexOf(content) >= 0) {
                    filteredTopics.add(t);
                }
            }
        }
        // Without an adapter, the filtered list is kept but not shown.
        if (adapter != null) {
            adapter.setList(filteredTopics);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获取当前点击话题
        if (position >= mListView.getCount() - mListView.getFooterViewsCount()) {
            return;
        }
        currentPosition = position - mListView.getHeaderViewsCount();
        Topic topic;

        // While a local filter is active the adapter shows filteredTopics, not mDatas, so the position must
        // index the same list.
        if (isSearch) {
            topic = filteredTopics.get(position - mListView.getHeaderViewsCount());
            // The collect event indexes mDatas, so currentPosition is recomputed from the filtered
            // topic's place in mDatas.
            currentPosition = mDatas.indexOf(topic);
        } else {
            topic = mDatas.get(position - mListView.getHeaderViewsCount());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemTopic", topic);
        bundle.putBoolean("IfMyTopic", topic.isAttented());
        bundle.putString("Topic", topic.getName());
        bundle.putString("GroupId", null);
        bundle.putString("GroupName", null);
        if (mActivity instanceof WeixinTribeActivity) {
            bundle.putString("ShareTarget", ((WeixinTribeActivity) mActivity).getWeChatNetwork().getName());
            bundle.putBoolean("WeChat", true);
            bundle.putString("WeChatId", ((WeixinTribeActivity) mActivity).getWeChatNetwork().getId());
            bundle.putString("WeChatDomainName", ((WeixinTribeActivity) mActivity).getWeChatNetwork().getSub_domain_name());
        } else {
            // Outside the tribe activity, the admin flag is read from the home activity's static
            // instance.
            bundle.putBoolean("intent_is_admin", HomeFragmentActivity.mHomeFragmentActivity.isNetworkAdmin());
        }
        // Starts the topic timeline with request code 1, so a result can come back.
        ActivityIntentTools.gotoActivityForResultWithBundle(mActivity, TopicTimelineFragmentActivity.class, bundle, 1);
    }
}
