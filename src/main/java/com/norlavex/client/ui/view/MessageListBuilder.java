/*
 * Drives a message ListView made of fixed header rows built from a CommonMessage list,
 * cursor-backed content rows fed by a loader through MessageAdapter, a separator footer, and a
 * loading footer used for paging. Every click, long click, photo click, refresh and page request
 * is forwarded to the MessageListBuilderListener. The listener and the data helper with its
 * LoaderManager must be set before buildViewAndData, because that method hands the listener to the
 * adapter and starts the loader. The activity passed in must already contain the list,
 * pull-to-refresh and empty-view ids, for example from the layout inflated by getContentView.
 */
package com.norlavex.client.ui.view;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.CommonMessage;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.adapter.MessageAdapter;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.DebugTool;

import java.util.ArrayList;

/**
 * 微群消息列表的帮助类
 */
public class MessageListBuilder<T> implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, View.OnClickListener,AdapterView.OnItemLongClickListener {
	/** Listview **/
	public ListView lvMessage;


	/**
	 * The constructor keeps the caller's list itself; its size must not change after
	 * buildViewAndData, because notifyHeaderDataChange pairs entry i with mHeaderViews entry i.
	 */
	public ArrayList<CommonMessage> mHeaderMessageSessions;

	public ArrayList<View> mHeaderViews;
	/** Adapter **/
	public MessageAdapter mMessageAdapterAdapter;

	public MessageListBuilderListener mBuilderListener;

	public Activity mParentActivity;

	public PullToRefreshLayout mPullToRefreshLayout = null;

	public LoadingFooter mLoadingFooter;

	/**
	 * Lets initListData run only for the first cursor this builder receives.
	 */
	private boolean isFirstLoadDB = true;
	
	public View line_view;

	public AbstractDataHelper<T> mKdHelper;

	private LoaderManager mLoaderManager;

	public MessageListBuilder(ArrayList<CommonMessage> headerMessages) {
		mHeaderMessageSessions = headerMessages;
	}

	public MessageListBuilder() {
		this(new ArrayList<CommonMessage>());
	}
	
	

	public void setMessageListBuilderListener(MessageListBuilderListener listener) {
		mBuilderListener = listener;
	}

	public void setMessageHelper(AbstractDataHelper<T> dbHelper, LoaderManager manager) {
		mKdHelper = dbHelper;
		mLoaderManager = manager;
	}

	public View getContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.fag_message, parent, false);
	}
	
	/**
	 * Needs buildViewAndData to have set mParentActivity; true shows both the empty view and its
	 * no-data hint, false hides both.
	 */
	public void setEmptyView(boolean hasHeader) {
		
		mParentActivity.findViewById(R.id.message_emptyview).setVisibility(hasHeader?View.VISIBLE:View.GONE);
		mParentActivity.findViewById(R.id.message_emptyview).findViewById(R.id.layout_nodata_hint).setVisibility(hasHeader?View.VISIBLE:View.GONE);
	}

	public void buildViewAndData(Activity activity) {
		mParentActivity = activity;
		mMessageAdapterAdapter = new MessageAdapter(mParentActivity,mBuilderListener);
		
		
		mHeaderViews = new ArrayList<View>(mHeaderMessageSessions.size());
		
		lvMessage = (ListView) mParentActivity.findViewById(R.id.message_listview);
		mPullToRefreshLayout = (PullToRefreshLayout) mParentActivity.findViewById(R.id.message_pullToRefreshlayout);
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(mParentActivity, this, mPullToRefreshLayout, false);
		
		lvMessage.setOnItemClickListener(this);
		lvMessage.setOnItemLongClickListener(this);
		
		for (int i = 0; i < mHeaderMessageSessions.size(); i++) {
			// Passes null for a fresh row, where notifyHeaderDataChange passes the stored view to
			// refill it.
			View view = mMessageAdapterAdapter.makeView(null, mHeaderMessageSessions.get(i),mHeaderPhotoClickListener,mHeaderItemLongClickListener);
			mHeaderViews.add(view);
			lvMessage.addHeaderView(view);
			// The tag carries the message so the header click and long-click listeners can read it
			// back with getTag.
			view.setTag(mHeaderMessageSessions.get(i));
			view.setOnClickListener(mHeaderItemClickListener);
			view.setBackgroundResource(R.drawable.selector_listview_item);

		}
		mMessageAdapterAdapter.setOnPhotoClickListener(this);
		//下面的线
		line_view = LayoutInflater.from(activity).inflate(R.layout.fag_message_line_item, null);
		// Separator footer; onItemClick and onItemLongClick compare against line_view so it is
		// never forwarded.
		lvMessage.addFooterView(line_view);
		
		
		mLoadingFooter = new LoadingFooter(mParentActivity);
		// Added as not selectable, so the list does not treat the loading footer as a clickable
		// item.
		lvMessage.addFooterView(mLoadingFooter.getView(), null, false);

		lvMessage.setAdapter(mMessageAdapterAdapter);
		// Loader id 0; this builder creates the loader in onCreateLoader and receives its cursor
		// in onLoadFinished.
		mLoaderManager.initLoader(0, null, this);

		lvMessage.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(mParentActivity, view, firstVisibleItem, mPullToRefreshLayout);
				
				// 加载下一頁
				
				if (RuntimeConfig.isNetworkAvailable()) {

					// The next page is requested only when no load is running, the end has not
					// been reached, no refresh is active, the last row is visible, the list holds
					// more than its headers and footers, and the adapter has over 10 rows. E.g. 2
					// headers, 12 rows and 2 footers give a total of 16; first visible 8 plus 8
					// visible reaches 16 and 12 > 10, so a page is requested.
					if (mLoadingFooter.getState() != LoadingFooter.State.Loading) {

						// 滚动到列表底部且列表中有超过10条数据时加载下一页
						if (mLoadingFooter.getState() != LoadingFooter.State.TheEnd
								&& !mPullToRefreshLayout.isRefreshing()
								&& (firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount != 0
								&& totalItemCount != (lvMessage.getHeaderViewsCount() + lvMessage.getFooterViewsCount())
								&& mMessageAdapterAdapter.getCount() > 10) {
							// Switching to Loading first stops later scroll events from requesting
							// the same page again until changeLoadingFooter resets the state; a
							// listener must be set by then.
							showLoadingFooter();

							mBuilderListener.loadNextPage();// 加载下一页的数据

						}
					}
				}
			}
		});

	}

	/**
	 * Refills each stored header view from the entry at the same index, after the caller has
	 * changed header messages in place.
	 */
	public void notifyHeaderDataChange() {
		for (int i = 0; i < mHeaderMessageSessions.size(); i++) {
			mMessageAdapterAdapter.makeView(mHeaderViews.get(i), mHeaderMessageSessions.get(i),mHeaderPhotoClickListener,mHeaderItemLongClickListener);
		}
	}


	@Override
	public final Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		return mKdHelper.getCursorLoader();
	}

	@Override
	public final void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// Every new cursor is swapped into the adapter, so content rows refresh on each database
		// change the loader reports.
		mMessageAdapterAdapter.changeCursor(arg1);
		DebugTool.info("BuilderListener", "mBuilderListener onLoadFinished");
		if (isFirstLoadDB) {
			isFirstLoadDB = false;
			if (mBuilderListener != null) {
				mBuilderListener.initListData();
			}
		}
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> arg0) {
		mMessageAdapterAdapter.changeCursor(null);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Casts the row's tag to CommonMessage, so content rows must carry one as their tag.
		if (mBuilderListener != null&&view!= line_view) {
			mBuilderListener.onContentItemClick(view, (CommonMessage) view.getTag());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mBuilderListener != null && view!= line_view) {
			// The listener's result decides whether the long press counts as consumed.
			return mBuilderListener.onContentItemLongClick(view, (CommonMessage) view.getTag());
		}
		return false;
	}

	@Override
	public void onRefresh() {
		if (mBuilderListener != null) {
			mBuilderListener.onRefresh();
		}
	}
	
	/**
	 * Registered as the adapter's photo-click listener; forwards the clicked view and its
	 * CommonMessage tag to onContentPhotoClick.
	 */
	@Override
	public void onClick(View v) {
		if (mBuilderListener != null) {
			mBuilderListener.onContentPhotoClick(v, (CommonMessage)v.getTag());
		}
	}
	private View.OnClickListener mHeaderItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mBuilderListener != null) {
				mBuilderListener.onHeaderItemClick(v, (CommonMessage)v.getTag());
			}
		}
	};
	
	private View.OnLongClickListener mHeaderItemLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mBuilderListener != null) {
				return mBuilderListener.onHeaderItemLongClick(v, (CommonMessage)v.getTag());
			}
			return false;
		}


	};

	private View.OnClickListener mHeaderPhotoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mBuilderListener != null) {
				mBuilderListener.onHeaderPhotoClick(v, (CommonMessage)v.getTag());
			}
		}
	};
	

	public void hideLoadingFooter(){
		mLoadingFooter.setState(LoadingFooter.State.Idle, 300L);
	}
	
	//通过loadmore 加载没有数据  说明已经到尽头
	public void endLoadingFooter(){
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}
	
	public void showLoadingFooter(){
		mLoadingFooter.setState(LoadingFooter.State.Loading);
	}
	
	/**
	 * Takes the size of the page just fetched: 0 or less marks the end so scrolling stops
	 * requesting pages, while a positive count returns the footer to Idle, passing 300L to
	 * setState.
	 */
	public void changeLoadingFooter(int count){
		if (count > 0) {
			hideLoadingFooter();
		} else {
			endLoadingFooter();
		}
	}
	
	public void setGroup(boolean b){
		
		mMessageAdapterAdapter.setGroup(b);
		
	}
	

	// 界面listener
	public interface MessageListBuilderListener extends SwipeRefreshLayout.OnRefreshListener {

		public CommonMessage fromCursor(Cursor cursor);
		
		public int getShowCount(Cursor cursor);
		
		public void loadNextPage();

		public void onHeaderItemClick(View view, CommonMessage cateData);
		
		public boolean onHeaderItemLongClick(View view,CommonMessage cateData);
		
		public void onContentItemClick(View view, CommonMessage cateData);
		
		public boolean onContentItemLongClick(View view, CommonMessage cateData);

		public void onRefresh();
		
		public void onContentPhotoClick(View v,CommonMessage commonMessage);
		
		public void onHeaderPhotoClick(View v,CommonMessage commonMessage);

		public void initListData();
	}

}
