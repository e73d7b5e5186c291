/*
 * Shows one category of inbox messages in a pull-to-refresh list and pages through them from the
 * server. Server responses are never handed to the adapter: they are parsed and batch-saved
 * through InboxDataHelper on a background thread, and rows reach the list only through a cursor
 * loader over that same helper. When the loader delivers rows, the update time of the cursor's
 * last row is kept in max_time, and both refresh and load-more requests send it. A pull or first
 * load uses refresh mode, reaching the bottom of the list uses load-more mode, and each mode shows
 * and clears its own progress indicator.
 */
package com.norlavex.client.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.InboxDataHelper;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.domain.Inbox;
import com.norlavex.client.domain.InboxMessage;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.adapter.InBoxAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ToastUtils;

import org.json.JSONObject;

import java.util.List;

@SuppressLint("ValidFragment")
public class InboxFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "InboxFragment";
    /**
     * Argument key whose value is an InboxCategory enum name, written by newInstance and read back
     * by parseArgument.
     */
    public static final String INBOX_CATEGORY = "INBOX_CATEGORY";

    private Context mContext;

    private HttpManager mHttpManager;

    /**
     * The two request modes loadData accepts: refresh drives the pull-to-refresh spinner, more
     * drives the loading footer.
     */
    private final int GET_REFRRSH_STATE = 0;
    private final int GET_MORE_STATE = 1;
    private View nodataView;

    ListView inboxListView;
    private LoadingFooter mLoadingFooter;
    PullToRefreshLayout mPullToRefreshLayout;
    private InBoxAdapter inboxAdapter;
    private HttpClientKDJsonGetPacket recentPacket;
    /**
     * Latest parsed server response, assigned on the background thread in onSuccess; onStop clears
     * unread state for its items.
     */
    Inbox mInbox;

    InboxDataHelper inboxDataHelper;

    private InboxCategory mCategory;

    /**
     * Stores the enum's name() so that parseArgument can rebuild the category with valueOf.
     */
    public static InboxFragment newInstance(InboxCategory category) {
        InboxFragment fragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INBOX_CATEGORY, category.name());
        fragment.setArguments(bundle);

        return fragment;
    }

    private void parseArgument() {
        Bundle bundle = getArguments();

        // When the key is absent mCategory stays null, and no category branch in loadData matches.
        if(bundle.getString(INBOX_CATEGORY) != null)
            mCategory = InboxCategory.valueOf(bundle.getString(INBOX_CATEGORY));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mHttpManager = HttpManager.getInstance();

        View v = inflater.inflate(R.layout.inbox_fragment, container, false);

        parseArgument();

        // The helper must exist before onViewCreated calls initLoader, because onCreateLoader
        // reads it.
        inboxDataHelper = new InboxDataHelper(mContext, mCategory);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingFooter = new LoadingFooter(mContext);
        inboxListView = (ListView) view.findViewById(R.id.inbox_listView);
        // Both this layout and the loading footer are added below the rows as footer views, so the
        // list holds two non-message rows; the click and scroll checks depend on that.
        View headNullView = LayoutInflater.from(mContext).inflate(R.layout.fag_timeline_item_null_header, null);
        inboxListView.addFooterView(headNullView);
        inboxListView.addFooterView(mLoadingFooter.getView());
        inboxAdapter = new InBoxAdapter(getActivity(), inboxListView, mCategory);
        inboxListView.setAdapter(inboxAdapter);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);

        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.inbox_refresh_layout);
        ActionBarPullToRefreshUtil.setupPullToRefreshLayout(getActivity(), this, mPullToRefreshLayout, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the list, footer and refresh layout exist before the first
        // refresh request is sent.
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsEvent() {
        inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // The click position counts header views, so they are subtracted to index the
                // adapter. The two footer rows below the messages are ignored.
                if (position - inboxListView.getHeaderViewsCount() >= inboxAdapter.getCount()) {
                    return;
                }
                InboxMessage inboxItem = (InboxMessage)inboxAdapter
                        .getItem(position - inboxListView.getHeaderViewsCount());

                if (inboxItem != null) {
                    boolean isPrivate = false;
                    // The group id is compared without regard to case, and the resulting private
                    // flag goes to the detail screen.
                    if("PRIVATE".equalsIgnoreCase(inboxItem.getGroupId())){
                        isPrivate = true;
                    }
                    ActivityIntentTools.gotoTimelineBodyActivity(mContext, inboxItem.getRefId(), inboxItem.getId(),isPrivate);
                    // After opening, an unread message is marked read and persisted; already read
                    // items cause no database write.
                    if(inboxItem.isUnRead()){
                        inboxItem.setUnRead(false);
                        inboxItem.setUnReadCount(0);
                        inboxDataHelper.update(inboxItem);
                    }
                }
            }
        });

        inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mActivity,view, firstVisibleItem,mPullToRefreshLayout);

                // Load-more is blocked while the footer is loading or at its end state, or while a
                // refresh runs, so only one request is in flight from scrolling.
                if (RuntimeConfig.isNetworkAvailable() && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && !mPullToRefreshLayout.isRefreshing()) {
                    // totalItemCount includes the two footer rows. Example: 20 messages give 22
                    // items; first visible 15 plus 7 visible reaches 22, so more is requested. An
                    // empty list has exactly 2 items, equal to header plus footer count, so it
                    // never triggers.
                    if(firstVisibleItem + visibleItemCount >= totalItemCount && (totalItemCount != 0) &&
                            (totalItemCount != inboxListView.getHeaderViewsCount()+inboxListView.getFooterViewsCount())
                            && inboxAdapter.getCount() > 0) {
                        loadData(GET_MORE_STATE, max_time);

                    }
                }
            }
        });
    }

    private void initViewsValue() {
        // max_time is still 1 here unless the loader has already delivered rows.
        loadData(GET_REFRRSH_STATE, max_time);
    }

    final void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle,300L);
    }

    final void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    /**
     * Paging cursor in milliseconds, starting at 1 and replaced in onLoadFinished by the update
     * time of the cursor's last row.
     */
    long max_time = 1L;

    /**
     * Shows the mode's indicator, picks the status filter from the category, builds the request
     * and queues it; the request reads the max_time field, not the maxTime parameter.
     */
    private void loadData(final int state, Long maxTime) {
        if (state == GET_MORE_STATE) {
            showLoadingFooter();
        } else {
            mPullToRefreshLayout.setRefresh(true);
        }

        String status = "";
        if(mCategory == InboxCategory.inbox){
            // The inbox category asks for both kinds, mention and comment each ask for one;
            // strings are sent exactly as written.
            status = "Comment,Metion";
        }else if(mCategory == InboxCategory.mention){
            status = "Metion";
        }else if(mCategory == InboxCategory.comment){
            status = "Comment";
        }

        if (state == GET_REFRRSH_STATE) {
            recentPacket = CommonBusinessPacket.getInboxRefreshList(status, max_time);
        } else if (state == GET_MORE_STATE) {
            recentPacket = CommonBusinessPacket.getInboxMoreList(status, max_time);
        }


        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,mContext,new GJHttpCallBack<HttpClientKDJsonGetPacket>(){

            @Override
            public void onSuccess(int id, HttpClientKDJsonGetPacket result) {
                //获取接口信息成功
                final JSONObject json = result.mJsonObject;

                // Parsing and saving run off the UI thread; onPostExecute then clears the
                // indicator on the UI thread.
                AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        if(inboxDataHelper != null){
                            Inbox inbox = Inbox.parse(json);
                            // A response that parses to null saves nothing and leaves mInbox
                            // unchanged.
                            if(inbox != null){
                                inboxDataHelper.batchSave(inbox.getItems());
                                mInbox = inbox;
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // state is captured from loadData, so each response clears the indicator
                        // of the mode that sent it.
                        if (state == GET_REFRRSH_STATE) {
                            mPullToRefreshLayout.setRefreshComplete();
                        } else {
                            hideLoadingFooter();
                        }
                    }
                });
            }

            @Override
            public void onFail(int id, HttpClientKDJsonGetPacket result, AbsException error) {
                // The failure toast appears only when the list shows at most two child views, such
                // as just the two footers of an empty list.
                if (inboxListView != null && inboxListView.getChildCount() <= 2) {
                    ToastUtils.showMessage(R.string.refresh_list_failed,Toast.LENGTH_SHORT);
                }
                // The indicator is cleared on failure as well, so the scroll check can trigger
                // load-more again.
                if (state == GET_REFRRSH_STATE) {
                    mPullToRefreshLayout.setRefreshComplete();
                } else {
                    hideLoadingFooter();
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(GET_REFRRSH_STATE, max_time);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Loader id 0 from onViewCreated maps to the helper's cursor loader for this category.
        return inboxDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor shows the empty hint and leaves the adapter's current cursor in place.
        if(cursor == null){
            showNoDataHintLayout();
        }else {

            inboxAdapter.changeCursor(cursor);

            if (cursor.getCount() == 0) {
                showNoDataHintLayout();
            } else {
                hideNoDataHintLayout();

                // Example: if the last row's update time is 1,500,000 ms, max_time becomes
                // 1,500,000 and the next refresh or load-more sends it. A missing message or time
                // keeps the previous value.
                if (cursor.moveToLast()) {
                    InboxMessage message = InboxMessage.fromCursor(cursor);
                    if (message != null && message.getUpdateTime() != null) {
                        max_time = message.getUpdateTime().getTime();
                    }
                    Log.d("onLoadFinished", "mEndStatusId:" + max_time);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter holds no reference to data the loader is releasing.
        inboxAdapter.changeCursor(null);
    }

    @Override
    public void onStop() {
        // Only messages from the latest response are marked read and persisted here, not every row
        // in the list; this runs before super.onStop.
        if(mInbox != null && mInbox.getItems() !=null) {
            List<InboxMessage> inboxlist = mInbox.getItems();
            for(int i=0;i<inboxlist.size();i++) {
                if (inboxlist.get(i).isUnRead()) {
                    inboxlist.get(i).setUnReadCount(0);
                    inboxlist.get(i).setUnRead(false);
                    inboxDataHelper.update(inboxlist.get(i));
                }
            }
        }
        super.onStop();
    }

    private void showNoDataHintLayout() {
        // The outer container and the inner hint are both toggled, so the hint shows only when
        // both are visible.
        nodataView.setVisibility(View.VISIBLE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.VISIBLE);
    }

    private void hideNoDataHintLayout() {
        nodataView.setVisibility(View.GONE);
        nodataView.findViewById(R.id.layout_nodata_hint).setVisibility(View.GONE);
    }

}
