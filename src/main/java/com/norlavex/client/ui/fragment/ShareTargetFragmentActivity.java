/*
 * Lets the user pick a group as the target of a share, and either returns that choice to the
 * caller or, when launched with a share URI that carries a token, posts the shared content
 * straight away. The list is filled first from locally stored sticky groups and then from server
 * pages of 20 groups, and each rebuild starts with a company-wide entry. Pull-to-refresh reloads
 * page one, and scrolling to the bottom appends the next page. The LoadingFooter state controls
 * paging, because its Loading and TheEnd states both block another load-more request. A successful
 * first-page fetch is written back to the local group store on a background thread, which then
 * broadcasts a group-change intent.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.BaseShareDialog;
import com.norlavex.client.dailog.KddoShareDialog;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.ShareContentEntity;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.ShareTargetAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * onRefresh, from pull-to-refresh, reloads page one through refreshContentMessage(true).
 */
public class ShareTargetFragmentActivity extends SwipeBackFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private ShareTargetAdapter mAdapter;
    /**
     * Null means no group is chosen. An external share starts with null, an in-app launch starts
     * with a group built from the intent extras, and tapping the chosen row again sets it back to
     * null.
     */
    private Group mChoosedGroup = null;// 当前选中的组
    private List<Group> myGroups;
    private ShareContentEntity mShareEntity;
    /**
     * Set once a result has been scheduled, so onItemClick ignores later taps and a second result
     * cannot be queued during the delay.
     */
    private boolean isReturning = false;// 保存分享数据，点击之后
    /**
     * True when the share entity parsed from the data URI has a non-empty token; a tap then opens
     * the share dialog instead of returning a result.
     */
    private boolean ifFromOutsideShare = false;// 是否是外部调起

    private LoadingFooter mLoadingFooter;
    private PullToRefreshLayout mPullToRefreshLayout;
    GroupsDataHelper groupsDataHelper;
    public static final String INTENT_CHOOSED_GROUP_ID = "intent_choosed_group_id";// 传递中如果为空字符串表示公司微博
    public static final String INTENT_CHOOSED_GROUP_NAME = "intent_choosed_group_name";// 传递中如果为空字符串表示公司


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are found first because initViewsValue sets the adapter and starts loading; the
        // listeners are attached last.
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_target;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.choose_status_new_share_target);
        // The right button is hidden here, and its listener only finishes the activity without
        // setting a result.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setRightBtnText(R.string.choose_status_new_share_target_ok);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTrace.onClickEvent(arg0);
                finish();
            }

        });
    }

    private void initFindViews() {
        mListView = (ListView) findViewById(R.id.lv_shareTarget);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before initViewsValue calls setAdapter. It is also counted in
        // totalItemCount, which is why the load-more check in onScroll compares against the header
        // and footer counts.
        mListView.addFooterView(mLoadingFooter.getView());
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.layout_share_target_refresh);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, mPullToRefreshLayout, false);
    }

    private void initViewsValue() {
        // 获取传递过来的Intent数据
        Uri toUri = getIntent().getData();
        if (toUri != null) {
            mShareEntity = ShareContentEntity.parseSchema2Entity(toUri);
            // Only a non-empty token marks an external launch; a URI without one still fills
            // mShareEntity but keeps the in-app flow.
            ifFromOutsideShare = !VerifyTools.isEmpty(mShareEntity.getToken());
        }

        groupsDataHelper = new GroupsDataHelper(this);
        myGroups = new ArrayList<Group>();// 企业公共微博也放在列表当中
        // For example, an in-app launch with no extras yields a chosen group whose id and name are
        // both empty strings.
        if (!ifFromOutsideShare) {
            // 非外部调起时，读取传入的已选分组
            String choosingGroupId = getIntent().getStringExtra(INTENT_CHOOSED_GROUP_ID);
            String choosingGroupName = getIntent().getStringExtra(INTENT_CHOOSED_GROUP_NAME);
            if (choosingGroupId == null) {
                choosingGroupId = "";
            }
            if (choosingGroupName == null) {
                choosingGroupName = "";
            }
            mChoosedGroup = new Group();
            mChoosedGroup.setId(choosingGroupId);
            mChoosedGroup.setName(choosingGroupName);
        }

        // The adapter is given the same myGroups list object, so later clear and add calls need
        // only notifyDataSetChanged.
        mAdapter = new ShareTargetAdapter(this, myGroups, mChoosedGroup);
        mListView.setAdapter(mAdapter);

        // 刷新组的数据
        getMyGroups();
    }

    /**
     * Reached only from a tap in external-share mode after a group is chosen, so mChoosedGroup is
     * non-null when initContentBySchema reads its name.
     */
    private void showShareDialog() {
        final KddoShareDialog kddoShareDialog = new KddoShareDialog(ShareTargetFragmentActivity.this);
        kddoShareDialog.setShareDialogListener(new BaseShareDialog.ShareDialogListener() {

            @Override
            public void onConfirmClick() {
                kddoShareDialog.dismiss();
                // The text edited in the dialog replaces the entity's content before it is sent.
                mShareEntity.setContent(kddoShareDialog.getEditTextString());

                // With no chosen group the status is sent with an empty group id.
                String gid = "";
                if (mChoosedGroup != null) {
                    gid = mChoosedGroup.getId();
                }

                StatusUtil.sendShareContentStatus(ShareTargetFragmentActivity.this, mShareEntity, gid, new StatusUtil.ShareStateListener() {

                    @Override
                    public void onSuccess() {
                        // 跳转回去
                        if (ShareTargetFragmentActivity.this != null && !ShareTargetFragmentActivity.this.isFinishing()) {
                            String tipMessage = "微博分享成功";
                            // The entity's token is handed to the leave-app dialog shown after a
                            // successful send.
                            ThirdTokenUtil.showLeaveAppDialog(ShareTargetFragmentActivity.this, tipMessage, mShareEntity.getToken());
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showMessage(ShareTargetFragmentActivity.this, "哦，微博发送失败了");
                    }
                });
            }

            @Override
            public void onCancelClick() {
                kddoShareDialog.dismiss();
            }

            @Override
            public void onBackCancel() {
                kddoShareDialog.dismiss();
            }
        });
        kddoShareDialog.initContentBySchema(mShareEntity, mChoosedGroup.getName());
        kddoShareDialog.show();
    }

     private void initViewsEvent() {
     // 点击选中的点击事件
         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
     
             @Override
             public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                 if (!isReturning) {
                     // Positions index myGroups directly because no header views are added to this
                     // list.
                     Group group = myGroups.get(position);
                     // Tapping the row whose id matches the current choice clears the choice, and
                     // any other row replaces it; the adapter is redrawn either way.
                     if (mChoosedGroup != null && mChoosedGroup.getId().equals(group.getId())) {
                         mChoosedGroup = null;
                     } else {
                         mChoosedGroup = group;
                     }
     
                     mAdapter.setChoosedGroup(mChoosedGroup);
                     mAdapter.notifyDataSetChanged();
     
                     // Clearing a choice only updates the checkmarks, while making a choice either
                     // opens the share dialog or schedules the result.
                     if ((mChoosedGroup!=null)) {
                         if (ifFromOutsideShare) {
                             showShareDialog();
                         } else {
                             isReturning = true;
                             Handler handler = new Handler();
                             // The result is sent after a 400 ms delay, so the updated selection
                             // stays on screen before finish, and isReturning blocks taps
                             // meanwhile.
                             handler.postDelayed(new Runnable() {
     
                                 @Override
                                 public void run() {
                                     Intent intent = new Intent();
                                     // The extras are read when the runnable fires. Because
                                     // isReturning blocks further taps, this is still the group
                                     // chosen when the delay was scheduled.
                                     if(mChoosedGroup!=null){
                                         intent.putExtra("groupid", mChoosedGroup.getId());
                                         intent.putExtra("groupname", mChoosedGroup.getName());
                                         intent.putExtra("groupIcon", mChoosedGroup.getProfile_image_url());
                                     }
     
                                     ShareTargetFragmentActivity.this.setResult(Activity.RESULT_OK, intent);
                                     ShareTargetFragmentActivity.this.finish();
                                 }
                             }, 400);
                         }
                     }
                 }
             }
         });
         // The scroll listener toggles pull-to-refresh for the current position and starts a
         // load-more when the last row comes into view.
         mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
     
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState){
                }

                /**
                 * @param view
                 *           视图
                 * @param firstVisibleItem
                 *            视图开头的位置
                 * @param visibleItemCount
                 *            视图里有多少条目
                 * @param totalItemCount
                 *            所有多少条目
                 */
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // 设置下拉刷新和不可刷新状态
                    ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(ShareTargetFragmentActivity.this, view, firstVisibleItem, mPullToRefreshLayout);

                    // 负责LoadingFooter 不能有正在加载，不能是已经到底
                    if (RuntimeConfig.isNetworkAvailable()
                            && mLoadingFooter.getState() != LoadingFooter.State.Loading
                            && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                            && !mPullToRefreshLayout.isRefreshing() && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                            && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
                        // Load-more starts only when the network is up, the footer is neither
                        // Loading nor TheEnd, no refresh is running, the last item is visible and
                        // at least one data row exists. For example, with one footer and no
                        // headers, a totalItemCount of 1 means only the footer is present, so
                        // nothing loads.
                        showLoadingFooter();
                        refreshContentMessage(false);
                    }
                }
            });
     }

    /**
     * 获取本地组数据
     */
    private void getMyGroups() {
        // The stored sticky groups are read off the main thread, and success rebuilds myGroups on
        // the callback. Both this callback and the network refresh clear and rebuild the list, so
        // the list shown comes from whichever completes last.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            private List<Group> groups;

            @Override
            public void run(Object data) throws AbsException {
                groups = groupsDataHelper.queryStickyGroups();
            }

            @Override
            public void success(Object data) {

                myGroups.clear();
                // The company entry always goes first, ahead of the stored groups.
                Group company = new Group();
                company.setName(getResources().getString(R.string.share_target_company));
                myGroups.add(company);

                if (groups != null && groups.size() > 0) {
                    myGroups.addAll(groups);
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(Object data, AbsException e) {

            }
        });
        // The network refresh starts at once and does not wait for the local query to finish.
        refreshContentMessage(true);
    }
    /**
     * 刷新分组内容
     */
    public void refreshContentMessage(final boolean isRefresh) {
        // A refresh shows the pull-to-refresh spinner, while a load-more shows the footer spinner.
        if (isRefresh) {
            mPullToRefreshLayout.setRefresh(true);
        } else {
            showLoadingFooter();
        }
        // Page one is requested for a refresh, and the page derived from the current list size for
        // a load-more.
        Paging paging = isRefresh ? getFirstPage() : getNextPage();
        HttpClientKDJsonGetPacket getPacket = StatusBusinessPacket.getGroupList(paging);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(getPacket, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                List<Group> groups = null;
                try {
                    // A missing grouplist key makes getJSONArray throw a JSONException, which is
                    // caught below and leaves groups null.
                    if (packet.mJsonObject != null && packet.mJsonObject.getJSONArray("grouplist") != null) {
                        groups = Group.constructGroups(packet.mJsonObject.getJSONArray("grouplist"), packet.getResponseCode());
                    } else {
                        groups = new ArrayList<Group>();
                    }
                        // A refresh replaces the whole list, starting with the company entry whose
                        // id is empty.
                        if (isRefresh) {
                            myGroups.clear();
                            Group company = new Group();
                        company.setId("");
                        company.setName(getResources().getString(R.string.share_target_company));
                            myGroups.add(company);
                        }

                    // fetch group newest status.
                    Count groupCount = RuntimeConfig.getCount();
                    // Unread counts come from the runtime count map keyed by group id, and a group
                    // without an entry gets 0.
                    HashMap<String, Long> groupMsgMap = groupCount.getGroup_statuses();
                        for (int i = 0; i < groups.size(); i++) {
                            Group group = groups.get(i);
                            Long count = groupMsgMap.get(group.getId());
                            if (count != null) {
                                group.setUnread(count);
                            } else {
                                group.setUnread(0L);
                            }
                            if (isRefresh) {
                                myGroups.add(group);
                            } else {
                                // A load-more skips groups the list already contains, while a
                                // refresh adds every returned group.
                                if (!myGroups.contains(group)) {
                                    myGroups.add(group);
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    // Only first-page results are persisted, and a load-more page never touches
                    // the local store.
                    if (isRefresh) {
                        // 保存组数据
                        saveGroups(groups);
                    }

                } catch (WeiboException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A short page ends paging, and this also applies when parsing failed and groups
                // is null. For example, a load-more returning 12 groups sets TheEnd, while 20
                // groups sets Idle. After a refresh only a full page resets the footer to Idle.
                if (!isRefresh) {
                    if (groups == null || groups.size() < 20) {
                        endLoadingFooter();
                    } else {
                        changeLoadingFooter(groups.size());
                    }
                } else if (groups != null && groups.size() >= 20) {
                    hideLoadingFooter();
                }
                mPullToRefreshLayout.setRefreshComplete();
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException e) {
                // A failed load-more returns the footer to Idle so a later scroll can retry, while
                // a failed refresh sets TheEnd, which blocks load-more.
                ToastUtils.showMessage(R.string.no_connection, Toast.LENGTH_SHORT);
                if (!isRefresh) {
                    hideLoadingFooter();
                } else {
                    endLoadingFooter();
                }
                mPullToRefreshLayout.setRefreshComplete();
            }
        });
    }
    /**
     * Runs on an AsyncTask to bring the stored groups in line with the fetched first page, then
     * broadcasts a group-change intent.
     */
    private void saveGroups(final List<Group> groups) {
        // 保存组的数据
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                final List<Group> replace = new ArrayList<Group>();
                Group g;
                g = new Group();
                g.setId("");
                // The public entry with an empty id heads the list of groups to write.
                g.setName("公共号");
                replace.add(g);

                ArrayList<Group> stickygroups = groupsDataHelper.queryStickyGroups();
                // When the store holds no more sticky groups than were fetched, every fetched
                // group is written after the public entry. Otherwise fetched groups that match a
                // stored id are taken in stored order with sort set to 1.
                if (stickygroups.size() <= groups.size()) {
                    replace.addAll(groups);

                } else {
                    int count = 0;
                    for (Group stick : stickygroups) {
                        for (Group group : groups) {
                            if (group.getId().equals(stick.getId())) {
                                g = new Group();
                                g.setName(group.getName());
                                g.setId(group.getId());
                                g.setUnread(group.getUnread());
                                g.setProfile_image_url(group.getProfile_image_url());
                                g.sort = 1;
                                replace.add(g);
                                count++;
                            }
                        }
                    }

                    // 小于总数
                    if (count < groups.size()) {
                        // Fetched groups that the store reports as absent are added next. For
                        // example, with 5 stored, 3 fetched and 2 matching, the list holds the
                        // public entry, the 2 matches, and the third group if it is not stored.
                        for (Group group : groups) {
                            if (!groupsDataHelper.isExist(group.getId())) {
                                g = new Group();
                                g.setName(group.getName());
                                g.setId(group.getId());
                                g.setUnread(group.getUnread());
                                g.setProfile_image_url(group.getProfile_image_url());
                                replace.add(g);
                            }
                        }
                    }
                }

                // 先将分组的数据置空
                for (Group group : stickygroups) {
                    // Stored groups that the replace list does not contain are rewritten with sort
                    // 0.
                    if (!replace.contains(group)) {
                        g = new Group();
                        g.setName(group.getName());
                        g.setId(group.getId());
                        g.setUnread(group.getUnread());
                        g.setSort(0);
                        g.setProfile_image_url(group.getProfile_image_url());
                        groupsDataHelper.update(g);
                    }
                }

                // 再从网络上获取的替换进来
                for (Group group : replace) {
                    // Each entry in the replace list is written with sort 1. It is saved when
                    // isExist reports it absent, and updated otherwise.
                    g = new Group();
                    g.setName(group.getName());
                    g.setId(group.getId());
                    g.setUnread(group.getUnread());
                    g.setProfile_image_url(group.getProfile_image_url());
                    g.setSort(1);

                    if (!groupsDataHelper.isExist(g)) {
                        // 新增分组
                        groupsDataHelper.save(g, "1");
                    } else {
                        // 本地存在,进行更新
                        groupsDataHelper.update(g);
                    }
                }
                // 发广播到主界面
                sendBroadcast(new Intent("com.melvenix.android.broadcast.change.groups"));

                return null;
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshContentMessage(true);
    }

    // /////////////////////////////上拉加载更多////////////////////////////////////////////
    private Paging getFirstPage() {
        return new Paging(1, 20);
    }

    private Paging getNextPage() {
        // Integer division gives the next page number from the current list size. For example, the
        // company entry plus 20 groups makes 21 items, 21 / 20 = 1, so page 2 is requested; with
        // 41 items page 3 is requested.
        int nextPage = (myGroups.size() / 20) + 1;
        return new Paging(nextPage, 20);
    }

    public void hideLoadingFooter() {
        // Idle lets the next scroll to the bottom trigger another load-more.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 300);
    }

    public void endLoadingFooter() {
        // TheEnd stops onScroll from requesting more pages until the footer state changes again.
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    public void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    /**
     * In this class it is called only after a page of 20 or more groups, so it always takes the
     * Idle branch here.
     */
    public void changeLoadingFooter(int loadedItemCount) {
        if (loadedItemCount > 0) {
            hideLoadingFooter();
        } else {
            endLoadingFooter();
        }
    }
}
