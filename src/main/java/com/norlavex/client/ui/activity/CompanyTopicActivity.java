/*
 * Shows a searchable list of topics. At start it shows the topics saved in the local database and
 * then replaces them with a fresh server list, which is group topics when a groupid extra is given
 * and default trends otherwise; that list is written back to the database. Typing filters the
 * topics already loaded into filteredDatas. Pressing the search button or the keyboard's search
 * action clears the list and pages through server search results, and scrolling to the bottom
 * fetches the next page. Tapping a topic opens its timeline, and a TopicAttentedEvent arriving
 * later through EventBus updates that topic's attention flag through currentPosition.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.TopicDaoHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.eventbus.EventBusHelper;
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
import com.norlavex.client.ui.fragment.TopicTimelineFragmentActivity;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 圈子话题
 */
public class CompanyTopicActivity extends SwipeBackFragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,TextView.OnEditorActionListener {

    private ListView mListView;
    /**
     * Footer whose state gates paging: the scroll listener does nothing while it is Loading or
     * TheEnd, so only Idle lets another search page load.
     */
    private LoadingFooter mLoadingFooter;

    private RelativeLayout rlNoData;
    private String content;
    private TextView tvNoDataTips;
    /**
     * List the adapter shows when no filter is active; it is replaced wholesale by database or
     * refresh results, or cleared and appended to by server search pages.
     */
    private List<Topic> mDatas;
    /**
     * Built anew by searchLocalData on each text change; taps and attention events index it while
     * isSearch is true.
     */
    private List<Topic> filteredDatas;
    /**
     * Last batch read from the database or server; saveTopics copies it for writing.
     */
    private List<Topic> newDatas;
    /**
     * Tapped row index with the header excluded; -1 means no attention update is pending.
     */
    private int currentPosition;
    private TopicDaoHelper mTrendDaoHelper;
    private View headerView;
    EditText txtSearch;
    LayoutInflater inflate;

    Button searchBtn;
    TopicTimelineAdapter adapter;
    public static final String GETTOPICS_RESULT_KEY = "topic";
    /**
     * Server search page size; a page shorter than this marks the end of the results.
     */
    private int pageCount = 30;
    /**
     * Next search page to request; starts at 1, is reset to 1 by searchTopic and grows by one
     * after each successful search response.
     */
    private int page = 1;


    /**
     * Taken from the intent; refresh uses it to choose group topics over default trends.
     */
    private String groupid = "";

    private boolean isCreate = false;

    /**
     * True while the adapter shows filteredDatas built from the typed text rather than mDatas.
     */
    private boolean isSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that onEvent can receive attention changes posted by the topic
        // timeline screen.
        EventBusHelper.register(this);// 注册EventBus
        groupid = getIntent().getStringExtra("groupid");
        // Views must exist before initViewsValue starts loading, because that load sets the footer
        // state and later notifies the adapter.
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
        mTitleBar.setTopTitle("话题");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }



    public void initFindViews() {
        mListView = (ListView) findViewById(R.id.listView);
        headerView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.colleage_search_header, null);
        txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
        searchBtn = (Button) headerView.findViewById(R.id.searchBtn);
        rlNoData = (RelativeLayout) findViewById(R.id.fag_nodata_view);
        tvNoDataTips = (TextView) findViewById(R.id.tv_nodata_tips);
        tvNoDataTips.setText("暂无话题");
        rlNoData.setVisibility(View.GONE);
        // The header is added as non-selectable, but it still takes list position 0. This is why
        // onItemClick subtracts getHeaderViewsCount.
        mListView.addHeaderView(headerView, null, false);
        mLoadingFooter = new LoadingFooter(this);
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        // The adapter is still null here, so this creates it through loadDatas. It is attached
        // after the header and footer have been added.
        this.notifyDataSetChanged();
    }

    public void initViewsValue() {
        mTrendDaoHelper = new TopicDaoHelper("");
        // -1 means no tapped row yet, which onEvent checks.
        currentPosition = -1;
        initDatas();
    }

    public void initViewsEvent() {
        mListView.setOnItemClickListener(this);
        txtSearch.addTextChangedListener(mTextWatcher);
        txtSearch.setOnEditorActionListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips paging while a request is in flight, which prevents duplicate requests for
                // the same page, and after the last page.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Fires when the last row is visible. The list must also hold real topics and not
                // only the header and footer: with 1 header, 1 footer and 30 topics,
                // totalItemCount is 32, and paging starts once firstVisibleItem + visibleItemCount
                // reaches 32.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && adapter != null
                        && adapter.getCount() > 0) {
                    getQueryFromServer(content);
                }

            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                ActivityUtils.hideInputManager(CompanyTopicActivity.this);
                // Blank text is ignored, so the list is left as it is.
                content = txtSearch.getText().toString();
                if (StringUtils.hasText(content)) {
                    searchTopic(content);
                }

            }
        });
       

    }

    /**
     * 获取后台服务器查询数据
     * @param key
     */
    private void getQueryFromServer(String key){
        // Sets Loading before sending so the scroll listener cannot request the same page again.
        // If page is 1 and 30 topics come back, page becomes 2, the footer returns to Idle after
        // 300 ms and mDatas is replaced. If the next response brings 12 topics, page becomes 3,
        // the footer shows TheEnd and the 12 are appended.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        isCreate = false;
        HttpClientKDJsonGetPacket p = StatusBusinessPacket.searchTrends(key, 0, page, pageCount);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(),
            new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                @Override
                public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                    JSONArray jArray = packet.mJsonArray;
                    try {
                        newDatas = Topic.constructTopicList(jArray);
                      page ++;
                      if(newDatas!=null && newDatas.size() < pageCount){ //当加载数据小于所定义30条时，说明无新数据
                          mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                      }else{
                          mLoadingFooter.setState(LoadingFooter.State.Idle,300L);
                      }
                        if (mDatas == null) {
                            mDatas = new ArrayList<Topic>();
                        }
                        // The first page replaces the shown list; later pages are appended.
                        if (page == 2) {
                            mDatas.clear();
                        }
                        mDatas.addAll(newDatas);
                        CompanyTopicActivity.this.notifyDataSetChanged();
                    } catch (WeiboException e) {
                        // A parse error stops further paging, just as a failed request does.
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        ToastUtils.showMessage(CompanyTopicActivity.this, "网络异常",
                                Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFail(int Id, HttpClientKDJsonGetPacket t, AbsException e) {
                    // TheEnd stops scroll paging; the next getQueryFromServer call sets Loading
                    // again.
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    ToastUtils.showMessage(CompanyTopicActivity.this, "获取请求失败",
                            Toast.LENGTH_LONG);
                }

            });

    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored so that onEvent can later update the same topic's attention flag when the
		// timeline screen reports a change.
		currentPosition = position - mListView.getHeaderViewsCount();
		Topic topic = null;
		// While filtering, the adapter shows filteredDatas, so the tap must index it and not mDatas.
		if(isSearch){
			topic = filteredDatas.get(position - mListView.getHeaderViewsCount());
		}else{
			topic = mDatas.get(position - mListView.getHeaderViewsCount());
		}
		
        Bundle bundle = new Bundle();
        // These extras are read by TopicTimelineFragmentActivity; the group fields are
        // deliberately null for this screen.
        bundle.putSerializable("ItemTopic", topic);
        bundle.putBoolean("IfMyTopic", topic.isAttented());
        bundle.putString("Topic", topic.getName());
		bundle.putString("GroupId", null);
        bundle.putString("GroupName", null);
        bundle.putInt("Type", 4);

		ActivityIntentTools.gotoActivityForResultWithBundle(this,
                TopicTimelineFragmentActivity.class,bundle, 1);
	}

    // EventBus回调
    public void onEvent(Topic.TopicAttentedEvent event){
        // The index is reset after one update, so later events do not change the same row again.
        if (-1 != currentPosition ) {
            // 搜索时点击位置对应的是过滤后的列表
            (isSearch ? filteredDatas : mDatas).get(currentPosition).setAttented(event.isAttented());
            currentPosition = -1;
        }
    }
    
    @Override
    public void onClick(View v) {
    }

    /**
     * Creates the adapter over mDatas and attaches it; it runs only when notifyDataSetChanged
     * finds no adapter.
     */
    private void loadDatas() {
        adapter = new TopicTimelineAdapter(this);
        adapter.setList(mDatas);
        mListView.setAdapter(adapter);
    }

    /**
     * Notify that the data has been changed.
     */
    public void notifyDataSetChanged() {
        // Each call points the adapter back at mDatas, so any filtered view is replaced by the
        // full list.
        if (adapter == null) {
            this.loadDatas();
        } else {
            adapter.setList(mDatas);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the empty placeholder when mDatas is null or empty. It is called only from refresh's
     * callbacks, so search results never toggle it.
     */
    public void showNoDataView() {
        if (mDatas != null && mDatas.size() != 0 ) {
            // 有数据
            rlNoData.setVisibility(View.GONE);
        } else {
            // 无数据
            rlNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索时软键盘的搜索监听事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	// Every editor action returns true and so is consumed, but only IME_ACTION_SEARCH starts a
    	// search; searchTopic itself ignores blank text.
    	content = txtSearch.getText().toString();
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchTopic(content);
                break;

            default:
                break;
        }
        return true;
		
    }
 // 监听输入框文本变化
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
            boolean isEmptyContent = !StringUtils.hasText(content) ? true : false;
            // TheEnd keeps scroll paging from firing while the list shows local data or a filter.
            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            // Clearing the text reloads the database copy without a server refresh; any other text
            // filters the loaded topics.
            if (isEmptyContent) {
            	isSearch = false;
            	isCreate = true;
            	getLocalsaveTopics(false);
            } else {
            	isSearch = true;
            	searchBtn.setVisibility(View.VISIBLE);
            	searchLocalData(content);
            }
        }

    };


    /**
     * 搜索话题
     * @param content
     */
    private void searchTopic(String content) {
        // Clears the shown list and resets page to 1. The first response then raises page to 2,
        // which makes getQueryFromServer clear and replace rather than append. isSearch is set to
        // false so that taps index mDatas, which now holds the server results.
        if (StringUtils.hasText(content)) {
        	mDatas.clear();
        	isSearch = false;
        	notifyDataSetChanged();
        	page = 1;
            getQueryFromServer(content);

        }
    }
    
    /**
     * 保存话题到数据库保存
     */
    private void saveTopics() {
        // A copy is taken so that a later reassignment of newDatas by another callback cannot
        // change what the task writes.
        final List<Topic> saveDatas = newDatas == null ? null : new ArrayList<Topic>(newDatas);
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {

            }

            @Override
            public void onFail(int Id, Object data, AbsException e) {

            }

            @Override
            public void doTask(Object data, Context mContext) throws AbsException {
                // The stored rows are replaced only when there is something to write, so an empty
                // result keeps the previous cache.
                if (saveDatas != null && saveDatas.size() > 0) {
                    mTrendDaoHelper.deleteAllByGroupId("");
                    mTrendDaoHelper.bulkInsert(saveDatas);
                }

            }
        };

        KdTaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(task, getApplicationContext());

    }
    /**
     * 获取已存在的话题，主页进入时，先显示数据库的数据，再更新获取服务器的最新数据
     */
    private void getLocalsaveTopics(final boolean isNeedRefresh) {
        // doTask reads the stored topics straight into mDatas, and onSuccess then redraws. At
        // startup isNeedRefresh is true and a server refresh follows; after the search text is
        // cleared it is false and the footer just ends.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

            @Override
            public void onSuccess(int Id, Object data) {
                CompanyTopicActivity.this.notifyDataSetChanged(); // 获取本地保存的话题后刷新

                if (isNeedRefresh) {
                    refresh();
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
            }

            @Override
            public void onFail(int Id, Object data, AbsException e) {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }

            @Override
            public void doTask(Object data, Context mContext) throws AbsException {
                newDatas = mTrendDaoHelper.queryAllByGroupId("");
                mDatas = newDatas;
            }
        };

        KdTaskManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(task, getApplicationContext());
    }
    
    private void initDatas(){
        getLocalsaveTopics(true);
    }

    private void refresh() {
        HttpClientKDJsonGetPacket packet;
        // The group request asks for page 1 with 20 items; default trends take no paging.
        Paging paging = new Paging(1, 20);
        if (!VerifyTools.isEmpty(groupid)) {
            packet = StatusBusinessPacket.getGroupTopics(groupid, paging);
        } else {
            packet = StatusBusinessPacket.getDefaultTrends();
        }
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(packet, MelvenixApplication.getContext(),
                        new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                            @Override
                            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                                JSONArray jArray = packet.mJsonArray;
                                // Refresh results never page further; only server search sets the
                                // footer back to Idle.
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                // A null array leaves the current list and empty view untouched.
                                if (jArray != null) {
                                    try {
                                        newDatas = Topic.constructTopicList(jArray);
                                        mDatas = newDatas;
                                        CompanyTopicActivity.this.notifyDataSetChanged();
                                        // Called after the adapter update so that the newly
                                        // fetched list becomes the cached copy shown on the next
                                        // start.
                                        saveTopics();
                                        showNoDataView();

                                    } catch (WeiboException e) {
                                        ToastUtils.showMessage(CompanyTopicActivity.this, "网络异常",
                                                Toast.LENGTH_LONG);
                                        e.printStackTrace();
                                    }

                                }

                            }

                            @Override
                            public void onFail(int Id, HttpClientKDJsonGetPacket t, AbsException e) {
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                ToastUtils.showMessage(CompanyTopicActivity.this, "获取请求失败",
                                        Toast.LENGTH_LONG);
                                showNoDataView();
                            }

                        });
    }

    /**
     * 输入框输入搜索时，在已加载的话题中过滤
     * 
     * @param key 搜索关键字
     */
    private void searchLocalData(String key) {
        // Case-sensitive substring match over the topics already in mDatas; mDatas itself is not
        // changed, only the adapter shows filteredDatas.
        filteredDatas = new ArrayList<Topic>();
        if (mDatas != null) {
            for (Topic t : mDatas) {
                // For example, key "ab" matches a topic named "xaby". An empty key never reaches
                // here, because afterTextChanged sends blank text down the other branch.
                if (t.getName().indexOf(key) >= 0) {
                    filteredDatas.add(t);
                }
            }
        }
        isCreate = true;
        // The adapter is normally present, because initFindViews creates it; without it the filter
        // is computed but not shown.
        if (adapter != null) {
            adapter.setList(filteredDatas);
            adapter.notifyDataSetChanged();
        }
    }


}
