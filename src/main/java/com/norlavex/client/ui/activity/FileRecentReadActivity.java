/*
 * Shows the users who recently viewed one document in a grid, loading readers from the server in
 * pages of 20. go2ViewersPage starts it with the document id as an extra; onCreate reads that id,
 * builds the grid, shows the refresh spinner and asks for page 1. request sends the query, and its
 * success callback either replaces the list (refresh) or appends to it, then tells the adapter to
 * redraw. The loading flag, shared by the scroll listener and both callbacks, keeps only one
 * request in flight. Tapping a reader opens that user's profile.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.UpdateFileReaderEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.file.FileBussinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.FileReadUserAdapter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近查看谁
 */
public class FileRecentReadActivity extends SwipeBackFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The extra key "doc_id" must match the one initArgs reads, or the started activity throws
     * during creation.
     */
    public static void go2ViewersPage(Context context, String docId) {
        Intent intent = new Intent(context, FileRecentReadActivity.class);
        intent.putExtra("doc_id", docId);
        context.startActivity(intent);
    }

    @InjectView(R.id.ptr_refresh)
    PullToRefreshLayout ptrRefresh;
    @InjectView(R.id.gv_viewers)
    GridView gvViewers;

    private String docId;
    FileReadUserAdapter viewerAdapter = null;
    /**
     * Last page requested. onRefresh resets it to 1, and each scroll that reaches the bottom
     * while no request is pending advances it by one. After a page with no readers, paging waits
     * for the next refresh.
     */
    private int page = 1;
    /**
     * True while a request is pending, and also left true after an empty page so the scroll
     * listener stops paging.
     */
    private boolean loading = false;
    /**
     * Changed only in request's success callback, and a refresh clears it first.
     */
    List<User> viewers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_recent_read;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initArgs();
        initViews();
        // Shows the spinner before the first load; both callbacks hide it with setRefreshComplete.
        ptrRefresh.setRefresh(true);
        request(1, true);
        // Posts UpdateFileReaderEvent each time the activity is created, before any data arrives.
        EventBusHelper.post(new UpdateFileReaderEvent());
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.people_has_read);
    }

    @OnItemClick(R.id.gv_viewers)
    void viewersItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the grid, which shows viewers in the same order, so it
        // indexes the list directly.
        ActivityIntentTools.gotoUserInfoActivity(this, viewers.get(position));
    }

    @Override
    public void onRefresh() {
        // Resetting page here lets scroll paging restart from 2 after a pull, because request(1,
        // true) does not touch the field.
        page = 1;
        ptrRefresh.setRefresh(true);
        request(1, true);
    }

    private void initArgs() {
        docId = getIntent().getStringExtra("doc_id");
        // A missing or empty id fails creation at once instead of sending a query with no
        // document.
        if(TextUtils.isEmpty(docId))
            throw new RuntimeException("Has no doc Id");
    }

    private void initViews() {
        // Fixed 34dp columns with 12dp gaps and NO_STRETCH keep each cell the same size on any
        // screen width.
        gvViewers.setColumnWidth(AndroidUtils.Screen.dp2pix(34));
        gvViewers.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(12));
        gvViewers.setVerticalSpacing(AndroidUtils.Screen.dp2pix(12));
        gvViewers.setStretchMode(GridView.NO_STRETCH);


        viewerAdapter = new FileReadUserAdapter(this, viewers);
        gvViewers.setAdapter(viewerAdapter);
        gvViewers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pass the current scroll state of the list view to the pull-to-refresh layout
                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(FileRecentReadActivity.this, view, firstVisibleItem, ptrRefresh);
                //当加载到列表的底部的时候开始加载下一页
                if (RuntimeConfig.isNetworkAvailable() && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && viewerAdapter.getCount() > 0 && !loading) {
                    // The condition holds whenever the last item is visible, the list has
                    // items and no request is pending. Such a scroll callback moves on to the next page.
                    page++;
                    // Example: after page 1 loads and the user scrolls to the end, page becomes 2
                    // and request(2, false) appends. Because request sets loading, later scroll
                    // callbacks are blocked until the reply arrives.
                    request(page, false);
                }
            }
        });

        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this, ptrRefresh, false);
    }

    private void request(int page, final boolean refresh) {
        loading = true;
        // The parameter shadows the field, so this sends the page passed in, with 20 readers per
        // page.
        HttpClientKDJsonGetPacket accessPacket = FileBussinessPacket.getFileRecentAccess(docId, page, 20);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(accessPacket, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
                loading = false;
                //设置刷新完成
                ptrRefresh.setRefreshComplete();
                if (packet.mJsonObject != null) {
                    try {
                        List<User> temps = User.constructUser(packet.mJsonObject.optJSONArray("reader"));
                        // The clear runs only once the reply arrives, so the old list stays on
                        // screen during a pull-to-refresh.
                        if (refresh)
                            viewers.clear();
                        if (temps != null && temps.size() > 0) {
                            viewers.addAll(temps);
                        } else {
                            // An empty page marks the end. loading is set back to true, so
                            // onScroll stops asking for more until a refresh reply resets it.
                            loading = true;
                        }
                    } catch (WeiboException e) {
                    }
                    viewerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                loading = false;
                //设置刷新完成
                ptrRefresh.setRefreshComplete();
                // The dialog appears only when the failure coincides with no network. Other
                // failures just end the spinner.
                if (!RuntimeConfig.isNetworkAvailable()) {
                    FlatDialog flatDialog = FlatDialog.newInstance();
                    flatDialog.content(R.string.no_connection).confirm(R.string.btn_dialog_ok, (dialog) -> dialog.dismiss());
                    flatDialog.show(FileRecentReadActivity.this);
                }
            }
        });
    }

}
