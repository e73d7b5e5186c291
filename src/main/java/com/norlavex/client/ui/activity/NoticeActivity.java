/*
 * Shows a paged list of notices, first from the local database and then from the server.
 * getDataFromDatabase reads cached rows on a serial task and, whether that read succeeds or fails,
 * starts a refresh of page 1. Pull-to-refresh resets currentPage and refetches, and scrolling to
 * the footer appends the next page. The shared notices list backs the adapter: a refresh replaces
 * its contents and the database cache, while paging appends to it. Each successful server response
 * zeroes the unread notice count and posts it on the event bus.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NoticeDaoHelper;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Notice;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.localTask.GJBaseTaskPacket;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.NoticeAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class NoticeActivity extends SwipeBackFragmentActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@InjectView(R.id.ptr_layout_notice)
	protected PullToRefreshLayout pullToRefreshLayout;
	@InjectView(R.id.lv_notices)
	protected ListView lvNotices;

	@InjectView(R.id.fag_nodata_view)
	protected View vNoData; // 没有内容时提示View

	/**
	 * Its state gates scroll paging: Loading blocks duplicate requests while one is in flight, and
	 * TheEnd blocks requests once the last page has arrived.
	 */
	private LoadingFooter loadingFooter; // 每页尾部的加载指示器

	private NoticeAdapter adapter;

	private List<Notice> notices = new ArrayList<Notice>();

	private NoticeDaoHelper noticeDaoHelper;

	/**
	 * One-based page sent to the server. It is reset to 1 on refresh and advanced only when a full
	 * page of 20 arrives.
	 */
	private int currentPage = 1;// 当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView and initValue, which dereference the bound lvNotices,
		// pullToRefreshLayout and vNoData fields.
		ButterKnife.inject(this);
		initView();
		// Creates the adapter and noticeDaoHelper that the scroll listener and getDataFromDatabase
		// rely on, so it must come before the database read.
		initValue();
		getDataFromDatabase();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notice;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		TitleBar titleBar = getTitleBar();
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopTitle("通知");
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getDataFromServer(true);
	}

	private void initView() {
		// 初始化并添加"上拉更多" ListView FooterView
		loadingFooter = new LoadingFooter(this);
		lvNotices.addFooterView(loadingFooter.getView());
		// 添加顶部空白占位Header
		View headNullView = LayoutInflater.from(this).inflate(
				R.layout.fag_timeline_item_null_header, null);
		// The header is added as non-selectable, and every click position is offset by it.
		lvNotices.addHeaderView(headNullView, null, false);
		// 点击通知跳转到对应微博详情页
		lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header rows, so the header count is subtracted to reach the
				// adapter index. With one header, tapping the first notice gives position 1, which
				// maps to item 0.
				Notice notice = (Notice) adapter.getItem(position
						- lvNotices.getHeaderViewsCount());
				// Only notices with a status id open the detail page. When the notice has a
				// sub_domain_name, the overload that takes it is used; otherwise the one taking
				// false is used.
				if (notice != null && !VerifyTools.isEmpty(notice.statusId)) {
					if(TextUtils.isEmpty(notice.sub_domain_name)){
						ActivityIntentTools.gotoTimelineBodyFromLike(
								NoticeActivity.this, notice.statusId,
								notice.noticeId, false);
					} else{
						ActivityIntentTools.gotoTimelineBodyFromLike(
								NoticeActivity.this, notice.statusId,
								notice.noticeId, notice.sub_domain_name);
					}
				}
			}
		});
		lvNotices.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 设置PTR状态
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
						NoticeActivity.this, view, firstVisibleItem,
						pullToRefreshLayout);

				/**
				 * 滚到当前页最后一行“加载更多”Footer显示，加载下一页
				 */
				if (RuntimeConfig.isNetworkAvailable()
						// 非“加载更多”状态
						&& loadingFooter.getState() != LoadingFooter.State.Loading
						// 非“加载到底”状态
						&& loadingFooter.getState() != LoadingFooter.State.TheEnd
						// 非正在Refresh状态
						&& !pullToRefreshLayout.isRefreshing()
						// 滚到了最后一行
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)
						// 有“加载更多”footer
						&& totalItemCount != 0
						&& totalItemCount != lvNotices.getHeaderViewsCount()
								+ lvNotices.getFooterViewsCount()
						// 列表中已有数据
						&& adapter.getCount() > 0) {
					// false means append: the footer shows Loading and the request carries the
					// last notice id.
					getDataFromServer(false);
				}
			}
		});
	}

	private void initValue() {
		noticeDaoHelper = new NoticeDaoHelper(this, RuntimeConfig.getNetwork());
		adapter = new NoticeAdapter(this, notices);
		lvNotices.setAdapter(adapter);
		// Registers this activity as the refresh listener, so a pull calls onRefresh.
		ActionBarPullToRefreshUtil.setupPullToRefreshLayout(this, this,
				pullToRefreshLayout, false);

		adapter.setComeFromListener(new NoticeAdapter.ComeFromListener() {

			@Override
			public void onClick(Notice notice) {
				switch (notice.from_area) {
				case "COMPANY":
					// COMPANY opens the home screen with jump 0 and finishes this activity. The
					// other branches keep it on the back stack, and any other from_area value does
					// nothing.
					Intent intent = new Intent(NoticeActivity.this,
							HomeFragmentActivity.class);
					intent.putExtra("jump", 0);
					NoticeActivity.this.startActivity(intent);
					finish();
					break;
				case "GROUP":
					ActivityIntentTools.gotoGroupHomeActivity(
							NoticeActivity.this, notice.group_id,
							notice.group_Name);
					break;
				case "WECHAT":
					// The network fields of the notice are copied into a NetworkCircle for the
					// tribe screen.
					NetworkCircle networkCircle = new NetworkCircle();
					networkCircle.setSub_domain_name(notice.sub_domain_name);
					networkCircle.setName(notice.network_name);
					networkCircle.setId(notice.network_id);
					WeixinTribeActivity.gotoWeixinTribeActivity(
							NoticeActivity.this, networkCircle);
					break;
				default:
					break;
				}
			}
		});

	}

	private void getDataFromDatabase() {
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {

			@Override
			public void onSuccess(int Id, Object data) {
				// doTask reassigned notices to the database rows, so the adapter is handed the new
				// list; otherwise it would still hold the old, empty one.
				adapter.setDataSet(notices);
				notifyDataSetChanged();
				hideLoadingFooter();
				// The server refresh is chained here, so it starts only after the cached read
				// finishes.
				getDataFromServer(true);
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
				// A failed cache read still falls through to the server refresh.
				getDataFromServer(true);
			}

			@Override
			public void doTask(Object data, Context context)
					throws AbsException {
				// Runs on the serial engine and replaces the field wholesale instead of filling
				// the existing list.
				notices = noticeDaoHelper.queryAll();
			}
		};
		TaskManager.getInstance().getSerialEngineManager()
				.putHttpEngine(task, this);
	}

	/**
	 * 加载通知数据
	 * 
	 * @param isRefresh
	 *            是否清空所有本地缓存数据并刷新
	 */
	private void getDataFromServer(final boolean isRefresh) {
		// Paging shows the footer spinner, while a refresh shows the pull-to-refresh indicator.
		if (!isRefresh) {
			showLoadingFooter();
		} else {
			pullToRefreshLayout.setRefresh(true);
		}

		// A page size of 20 matches the end-of-list check on the response.
		Paging paging = new Paging(currentPage, 20);
		HttpClientKDJsonGetPacket packet = null;
		if (isRefresh) {
			packet = StatusBusinessPacket.getNoticeList(paging, null);
		} else {
			// The id comes from getLastNoticeId, which is the minimum of notices under Notice's
			// natural ordering.
			packet = StatusBusinessPacket.getNoticeList(paging,
					getLastNoticeId());
		}

		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						packet,
						NoticeActivity.this,
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDJsonGetPacket response) {
								JSONArray array = response.mJsonArray;
								try {
									List<Notice> temp = Notice
											.constructJsonArray(array);

									if (isRefresh) {
										// Clearing and refilling keeps the same list object that
										// the adapter already references.
										notices.clear();
										notices.addAll(0, temp);
										// 清空本地旧缓存，插入新数据
										noticeDaoHelper.deleteAll();
										noticeDaoHelper.bulkInsert(temp);
										adapter.setDataSet(notices);
									} else {
										notices.addAll(temp);
										adapter.setDataSet(notices);
									}

									// A short page marks the end. For example, 20 rows move
									// currentPage from 1 to 2 and set the footer to Idle, while 7
									// rows set it to TheEnd, which stops scroll paging.
									if (temp.size() < 20) {
										endLoadingFooter();// 隐藏footer表示结束
									} else {
										// 继续更多footer正常显示
										currentPage++;
										hideLoadingFooter();
									}
									notifyDataSetChanged();

								} catch (WeiboException e) {
									// On a parse failure, paging returns the footer to Idle; a
									// refresh still has its indicator ended just below.
									e.printStackTrace();
									if (!isRefresh) {
										hideLoadingFooter();
									}
								}
								// Runs after both a successful parse and a parse failure.
								pullToRefreshLayout.setRefreshComplete();
								
								//清空未读通知个数
								Count count = RuntimeConfig.getCount();
								count.setUnNoticeCount(0);//清除未读通知
								EventBusHelper.post(new UnreadChangedEvent(count));
								
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonGetPacket response,
									AbsException exception) {
								// The toast is shown only while the list view is still bound.
								if (lvNotices != null) {
									ToastUtils.showMessage(
											R.string.refresh_list_failed,
											Toast.LENGTH_SHORT);
								}
								if (isRefresh) {
									pullToRefreshLayout.setRefreshComplete();
								} else {
									hideLoadingFooter();
								}
							}
						});

	}

	private void notifyDataSetChanged() {
		// Only hides the empty view once notices exist; this class never makes it visible again.
		if (notices != null && notices.size() > 0) {
			vNoData.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private String getLastNoticeId() {
		String lastNoticeId;
		// Returns null for an empty list, the same argument a refresh request sends.
		if (notices == null || notices.size() == 0) {
			lastNoticeId = null;
		} else {
			Notice notice = Collections.min(notices);
			lastNoticeId = notice.noticeId;
		}
		return lastNoticeId;
	}

	private void hideLoadingFooter() {
		// Idle re-enables scroll paging. The 300 is passed through to LoadingFooter.
		loadingFooter.setState(LoadingFooter.State.Idle, 300);
	}

	private void endLoadingFooter() {
		// TheEnd stays set until a later full page calls hideLoadingFooter, so a refresh that
		// returns fewer than 20 rows keeps paging off.
		loadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	private void showLoadingFooter() {
		loadingFooter.setState(LoadingFooter.State.Loading);
	}
}
