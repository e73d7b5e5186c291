/*
 * Lets the user pick a topic and returns it with RESULT_OK, wrapped in # marks. On start it shows
 * topics cached in the local database for the group id. It then replaces them with the server's
 * group topics or default trends and rewrites the cache. Typing filters the shown topics by full
 * pinyin and offers the typed text as a new "#text#" topic in the second header. The search button
 * or keyboard search action queries the server instead, and more pages load when the list is
 * scrolled to its end. UI and network callbacks share mDatas, filteredDatas, newDatas, content,
 * page and isCreate, and the loading footer's state decides whether scroll paging may run.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.TopicDaoHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.TopicTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 获取话题列表
 */
public class GetTopicsTimelineActivity extends SwipeBackFragmentActivity implements
        OnItemClickListener, OnClickListener, OnEditorActionListener {
    /**
     * Extra key for the chosen topic, which includes its surrounding # marks.
     */
    public static final String GETTOPICS_RESULT_KEY = "topic";
    /**
     * A server search page with fewer items than this sets the footer to TheEnd and stops paging.
     */
    private int pageCount = 30;// 每页条数
    /**
     * One-based server search page; searchTopic resets it to 1, and each successful page
     * increments it so the scroll listener asks for the next one.
     */
    private int page = 1;
    /**
     * Empty means default trends and full server search; a non-empty id loads that group's topics,
     * scopes the cache and disables server search from both the button and the keyboard.
     */
    private String groupid = "";// 小组id

    private TopicDaoHelper mTrendDaoHelper;
    private RelativeLayout rlNoData;
    private TextView tvNewTips, tvNoDataTips;
    /**
     * List shown when no local filter is active: cached or refreshed topics, or the accumulated
     * server search pages.
     */
    private List<Topic> mDatas;
    /**
     * True while the list shows local filter results from filteredDatas.
     */
    private boolean isCreate = false;

    TopicTimelineAdapter adapter;
    private LoadingFooter mLoadingFooter;

    private SearchHeader headerView;
    private View headerSecondView;
    private View searchLayout;
    TextView tv_first;
    LayoutInflater inflate;
    private ListView mListView;
    /**
     * Last batch read from the database or parsed from the server; refresh and getLocalsaveTopics
     * also make it mDatas itself.
     */
    private List<Topic> newDatas;
    /**
     * Result of the local pinyin filter; it never replaces mDatas, and null means no filter is
     * active.
     */
    private List<Topic> filteredDatas;
    /**
     * Current query text, set by the watcher and the search actions, and reused by the scroll
     * listener for later pages.
     */
    private String content;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupid = getIntent().getStringExtra("groupid");
        // A missing extra leaves null here; it is turned into "" so every later isEmpty check and
        // DAO call by group id sees the same empty value.
        if (VerifyTools.isEmpty(groupid)) {
        	groupid = "";
        }
        // The views must exist before initViewsValue starts loading, because its callbacks touch
        // the footer and adapter; listeners are attached last.
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trend_timelines;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("话题输入");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    public void initFindViews() {
        mListView = (ListView) findViewById(R.id.lv_task);
        LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = new SearchHeader(this);
        headerSecondView = inflate.inflate(R.layout.topic_view_header, null);
        headerView.setHint("搜索话题");
        tv_first=(TextView) headerSecondView.findViewById(R.id.tv_name);
        rlNoData = (RelativeLayout) findViewById(R.id.fag_nodata_view);
        tvNoDataTips = (TextView) findViewById(R.id.tv_nodata_tips);
        tvNoDataTips.setText("暂无话题");
        rlNoData.setVisibility(View.GONE);
        searchLayout = headerSecondView.findViewById(R.id.layout);
        // Stays hidden until a query is typed that does not exactly match a shown topic.
        searchLayout.setVisibility(View.GONE);
        tvNewTips = (TextView) headerSecondView.findViewById(R.id.tv_new);
        // Headers and footer are added before setAdapter in notifyDataSetChanged, which older
        // Android versions require; false keeps the headers and footer out of onItemClick.
        mListView.addHeaderView(headerView, null, false);
        mListView.addHeaderView(headerSecondView, null, false);
        mLoadingFooter = new LoadingFooter(this);
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        // The adapter is still null here, so this creates it over a null mDatas and attaches it;
        // later calls only swap its list.
        notifyDataSetChanged();
    }

    public void initViewsValue() {
        mTrendDaoHelper = new TopicDaoHelper("",
        		HttpManager.getInstance().getNetwork());
        // Loads the cache first; the server refresh follows from that load's success callback.
        initDatas();
    }


    public void initViewsEvent() {
        mListView.setOnItemClickListener(this);
        headerView.addTextChangedListener(mTextWatcher);
        headerView.setOnEditorActionListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loading blocks a duplicate request for the same page. Idle is set only after a
                // full server search page, so refresh, failures, short pages and text edits all
                // leave paging off.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Example: with two headers and one footer, the total is 3 when there are no topic
                // rows, so nothing loads; with 30 rows the total is 33, and the call fires once
                // position 33 becomes visible.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount() && null != adapter && 0 < (adapter.getCount())) {// 只有等于最后一条的时候，才加载新数据
                    // The page was already advanced by the previous success, so this fetches the
                    // following page for the same query.
                    getQueryFromServer(content);
                }
            }
        });
        headerView.setOnBtnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                DeviceTool.hideInputManager(GetTopicsTimelineActivity.this);
                // The text is read again here instead of relying on the watcher, and blank text
                // sends no request.
                content = headerView.getText().toString();
                if (StringUtils.hasText(content)) {
                    searchTopic(content);
                }
            }
        });
        headerSecondView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent i = new Intent();
                // The watcher has already put "#text#" in tv_first, so no marks are added here,
                // unlike in onItemClick.
                content = tv_first.getText().toString();
                i.putExtra(GETTOPICS_RESULT_KEY, content);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        // In group mode only local filtering is available; onEditorAction also skips the server
        // search.
        if (!VerifyTools.isEmpty(groupid)) {
        	headerView.setBtnClickable(false);
        }
    }
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            content = s.toString();
            boolean isEmptyContent = !StringUtils.hasText(content);
            // Any edit turns scroll paging off; only a new server search can turn it back on.
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            if (isEmptyContent) {
                // Clearing the text drops the filter and reloads the cached topics without a
                // server refresh. The no-data view shown below is recalculated when that load
                // finishes.
                isCreate = true;
                filteredDatas = null;
                getLocalsaveTopics(false);
                searchLayout.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                headerView.setBtnStatus(View.VISIBLE);
                // Filters mDatas, and the result goes only to the adapter.
                searchLocalData(content);//搜索本地
                // The second header proposes the typed text as a new topic.
                tv_first.setText("#"+content+"#");
                rlNoData.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 通过内容搜索
     * @param content
     */
    private void getQueryFromServer(final String content) {
        // Loading keeps the scroll listener from sending another request while this one is
        // pending.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // Server results go into mDatas, so item clicks must index mDatas again.
        isCreate = false;
        HttpClientKDJsonGetPacket p = StatusBusinessPacket.searchTrends(content, 0, page, pageCount);

    	HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p,
    			MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
    		public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
    			JSONArray jArray = packet.mJsonArray;
                try {
                    newDatas = Topic.constructTopicList(jArray);
                    // Incremented before the size check, so the next scroll asks for the following
                    // page.
                    page++;
                    // Example: with pageCount 30, a reply of 12 topics sets TheEnd, while 30
                    // topics sets Idle after 300 ms, and the next scroll to the end fetches page
                    // 2.
                    if (null != newDatas && newDatas.size() < pageCount) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, 300L);
                    }
                    if (null == mDatas) {
                        mDatas = new ArrayList<Topic>();
                    }
                    // Pages accumulate: searchTopic clears mDatas before page 1, and each later
                    // page is appended.
                    mDatas.addAll(newDatas);
                    notifyDataSetChanged();
                    // Shows the proposed "#text#" row unless a result's name equals the query
                    // exactly.
                    setSearchTextColor(content);
                } catch (WeiboException e) {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
                    e.printStackTrace();
                }


    		}

    		public void onFail(int Id, HttpClientKDJsonGetPacket packet,
    				AbsException exception) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
    		}

    	} );
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Intent i = new Intent();
    	String content;
    	if (isCreate&&filteredDatas!=null&&filteredDatas.size()>0) {
    		// Both headers count as list positions, so the header count is subtracted; a local
    		// filter shows filteredDatas while mDatas is unchanged, so the index must be taken from the
    		// list on screen.
    		content = filteredDatas.get(position - mListView.getHeaderViewsCount()).getName();
    	}else{
    		content = mDatas.get(position - mListView.getHeaderViewsCount()).getName();
    	}
          i.putExtra(GETTOPICS_RESULT_KEY, "#"+content+"#");
          setResult(RESULT_OK, i);
          finish();
    }
    private void loadDatas() {
        adapter = new TopicTimelineAdapter(this);
        adapter.setList(mDatas);
        mListView.setAdapter(adapter);
    }

    /**
     * Creates the adapter once, then only swaps in mDatas and redraws. Because it always passes
     * mDatas, it also ends any filtered view; the no-data check runs only on this second branch.
     */
    public void notifyDataSetChanged() {
        if (adapter == null) {
            loadDatas();
        } else {
            adapter.setList(mDatas);
            showNoDataView();
            adapter.notifyDataSetChanged();
        }
    }

    public void showNoDataView() {
        // Visibility follows mDatas, not filteredDatas, so an empty filter result shows an empty
        // list without the tip.
        if (mDatas == null || mDatas.size() == 0) {
            rlNoData.setVisibility(View.VISIBLE);
        } else {
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action is consumed by returning true. Only IME_ACTION_SEARCH outside group
        // mode starts a search; it does not hide the keyboard, and blank text is rejected in
        // searchTopic.
        content = headerView.getText().toString();
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                if (!VerifyTools.isEmpty(groupid)) {

                } else {
                	searchTopic(content);
                }
        }
        return true;
    }

    private void searchTopic(String content) {
        if(StringUtils.hasText(content)){
            // Clearing and redrawing first removes the previous query's rows before page 1 of the
            // new one arrives.
            if (mDatas != null) {
                mDatas.clear();
            }
            notifyDataSetChanged();
            page = 1;
            getQueryFromServer(content);
        }
    }

    /**
     * 插入话题列表到数据库
     */
    private void saveTopics() {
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
            	// Replaces this group's cached rows with the snapshot; the empty callbacks mean a
            	// failed write goes unnoticed.
            	mTrendDaoHelper.deleteAllByGroupId(groupid);
                mTrendDaoHelper.bulkInsert(toSave);
            }
        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task,GetTopicsTimelineActivity.this.getApplicationContext());
    }

    private void getLocalsaveTopics(final boolean isNeedRefresh) {
        // Loading keeps the scroll listener from paging while the database is read.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
            @Override
            public void onSuccess(int Id, Object data) {
            	// doTask has replaced mDatas with the cached topics, so this redraws them. The
            	// first load then refreshes from the server, while the empty-text path stops at
            	// TheEnd.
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
                newDatas = mTrendDaoHelper.queryAllByGroupId(groupid);
                mDatas = newDatas;
            }
        };
        KdTaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task,GetTopicsTimelineActivity.this.getApplicationContext());
    }
    /**
     * Shows the cache first, then the server data.
     */
    private void initDatas() {
        getLocalsaveTopics(true);
    }

    /**
     * 从服务端刷新话题数据（小组话题或默认话题）
     */
    private void refresh() {
        Paging paging = new Paging(1, Integer.MAX_VALUE);
        HttpClientKDJsonGetPacket packet;
        
        // A group id selects that group's topics; otherwise the default trends are fetched.
        if (!VerifyTools.isEmpty(groupid)) {
			packet = StatusBusinessPacket.getGroupTopics(groupid, paging);
		}else {
			packet = StatusBusinessPacket.getDefaultTrends();
		}
    	HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,
    			MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
    		public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
    			JSONArray jArray = packet.mJsonArray;
    			// A refreshed list is complete, so scroll paging stays off.
    			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    			// A null array leaves the cached list on screen and the cache untouched.
    			if (null != jArray){
                    try {
                        newDatas = Topic.constructTopicList(jArray,groupid);
                        mDatas = newDatas;
                        // Refreshed data replaces any filter state, so item clicks index mDatas.
                        isCreate = false;
                        notifyDataSetChanged();
                        // saveTopics copies the newDatas field when it is queued, so later changes
                        // to the shown list do not reach the cache.
                        saveTopics();
                        showNoDataView();
                    } catch (WeiboException e) {
                        ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }

                }

    		}

    		public void onFail(int Id, HttpClientKDJsonGetPacket packet,
    				AbsException exception) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                ToastUtils.showMessage("获取请求失败", Toast.LENGTH_LONG);
    			// On failure the cached list stays, and the tip shows only if the cache was empty.
    			showNoDataView();
    		}

    	} );

    }

    /**
     * 通过拼音、汉字搜索本地数据
     *
     * @param name
     */
    private void searchLocalData(String name) {
        // A topic matches when the full-pinyin form of the query occurs anywhere in the
        // full-pinyin form of its name. A null mDatas skips filtering and keeps the previous
        // display.
        filteredDatas = new ArrayList<Topic>();
        if (null != mDatas) {
            for (Topic t : mDatas) {
                if (PinyinUtils.getFullPinyin(t.getName()).indexOf(PinyinUtils.getFullPinyin(name)) >= 0) {
                    filteredDatas.add(t);
                }
            }
            isCreate = true;
            if (adapter != null) {
                adapter.setList(filteredDatas);
                adapter.notifyDataSetChanged();
            }
            setSearchTextColor(name);
        }
    }
    /**
     * 设置第一行搜索的内容颜色
     * @param name
     */
    private void setSearchTextColor(String name) {
        // Highlights the proposed row, then hides it when the adapter's current list already has a
        // topic whose name equals the query exactly, so an existing topic is not offered twice.
        tv_first.setTextColor(getResources().getColor(R.color.common_text_color_zs6_highlight));
        searchLayout.setVisibility(View.VISIBLE);
        for (Topic topic : adapter.getList()) {
            if (topic.getName().equals(name)) {
                searchLayout.setVisibility(View.GONE);
                break;
            }
        }
    }
}
