/*
 * Shows one status in full with its comment, relay and like lists below it, all in one ListView
 * whose first two headers are the status view and a tab header, plus a pinned copy of that tab
 * header shown once the list scrolls. onCreate reads the intent, builds the views and always
 * fetches the status from the server; the success path draws it and loads page 1 of comments, or
 * the like list. Tab taps swap which list the adapter shows, the scroll listener pages in more
 * rows, and each page load also refetches the counts. Posted replies and relays arrive as
 * SendCommentStatusEvent and are inserted at the top.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.PrivateStatusHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.StatusCount;
import com.norlavex.client.domain.User;
import com.norlavex.client.event.SendCommentStatusEvent;
import com.norlavex.client.event.UpdateInboxEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.thirdlogin.ShareMessage;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.adapter.TimelineBodyBottomAdapter;
import com.norlavex.client.ui.adapter.TimelineBodyBottomLikeAdapter;
import com.norlavex.client.ui.baseview.impl.TimelineBodyHeaderView;
import com.norlavex.client.ui.baseview.impl.TimelineItemDetailsView;
import com.norlavex.client.ui.baseview.impl.TimelineItemFooterView;
import com.norlavex.client.ui.baseview.impl.TimelineItemView;
import com.norlavex.client.ui.model.StatusNewModel;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActionBarPullToRefreshUtil;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：微博浏览与操作页面的Fragment, Activity伪装
 */
@SuppressWarnings("all")
public class TimeLineBodyFragmentActivity extends SwipeBackFragmentActivity
		implements SwipeRefreshLayout.OnRefreshListener {

	// 所有要交给子页面作的，放到这个里来
	public static final int FROM_TYPE_TIMELINE_ITEM = 0;
	/**
	 * Values of the TimelineFromType extra, read in initStatus with 0 as the default; a data URI
	 * without a status id forces 4. They choose which list opens first: 1 and 2 through
	 * gotoShowList on first focus, 5 through returnLoadStatusOK. For 3, 4 and 5 the list stays
	 * hidden until the status has loaded.
	 */
	public static final int FROM_TYPE_TIMELINE_RELAY = 1;
	public static final int FROM_TYPE_TIMELINE_COMMENT = 2;
	public static final int FROM_TYPE_TIMELINE_INBOX = 3;

	// 分享添加
	public static final int FROM_TYPE_TIMELINE_SHARE = 4;

	public static final int FROM_TYPE_TIMELINE_LIKE = 5;

	private final String tag = "TimeLineBody";

	/**
	 * This activity is the refresh listener of this container, and its isRefreshing state blocks
	 * both scroll paging and a second refresh from the menu.
	 */
	PullToRefreshLayout mPullToRefreshLayout;

	// 临时header
	private View headerNullView1, headerNullView2;

	// 内的header
	TimelineBodyHeaderView timelineBodyHeaderView1, timelineBodyHeaderView2;
	/**
	 * Inflated status layout, added as list header 0; mTimelineItemView fills it with the status.
	 */
	private View statusView;
	// 头header
	/** 固定的header view **/
	private View headerView;
	/**
	 * Pinned copy of the tab header, kept outside the list; it is shown, and the in-list
	 * headerView hidden, whenever the first visible row is past the status header.
	 */
	private RelativeLayout rlTimelineHeader;
	/** 底部评论内容列表 **/
	private ListView lvBottomList;

	/**
	 * List footer holding the tips row, the loading indicator and the bottom spacer; it is shown
	 * while loading or while the current list is empty.
	 */
	private View footerView;
	private LinearLayout llLvFooterTips;
	private ImageView ivLvFooterHint;
	private LinearLayout llLvFooterLoading;
	private LinearLayout llLvFooterBottom;
	private TextView tvLvFooterTips;
	private TextView tvLvFooterBottom;
	/**
	 * Page size for every list request. A page that returns exactly this many entries leaves the
	 * footer Idle so scrolling can fetch the next one; fewer marks TheEnd.
	 */
	private final int MAX_LOAD_COUNT = 20;
	/**
	 * Size of the last page loaded for the tab shown; the scroll listener asks for more only while
	 * it is at least MAX_LOAD_COUNT. The two fields below keep that value for the comment and
	 * relay tabs, so a tab switch can restore it.
	 */
	int currentBackCount = 20;
	int currentTmpCommentBackCount = 20;
	int currentTmpRelayBackCount = 20;

	/** footer底部view **/
	private LinearLayout llTimelineFooter;

	/** header的三个按钮 **/
	private RelativeLayout rlRelayBtn, rlLikeBtn, rlCommentBtn;

	private TextView tvRelayCount, tvLikeCount, tvCommentCount;

	/** body下方的评论,微博列表适配器 **/
	private TimelineBodyBottomAdapter mAdapter;
	private TimelineBodyBottomLikeAdapter mUserLikeAdapter;
	/** 评论、转发、点赞列表的数据 **/
	private List<Status> mDatasComment, mDatasRelay;
	private List<User> mDatasLike;
	/** 显示评论详细信息的view **/
	private TimelineItemView mTimelineItemView;
	private TimelineItemFooterView mTimelineItemFooterView;

	/** 显示评论详细信息的Header监听 **/
	private TimelineBodyHeaderView.HeaderListener mHeaderListener;

	/**
	 * 底部的loading view
	 */
	private View mLoadingFooterView;
	private LoadingFooter mLoadingFooter;
	private ProgressBar mLoadingBar;

	/**
	 * The three values name the tabs, and currentLoadType below holds the one shown. Every async
	 * result checks it, so a page that returns after the user changed tab is not added to the list
	 * now shown.
	 */
	private final int LOADINT_TYPE_LIKE = 2;
	private final int LOADINT_TYPE_RELAY = 1;
	private final int LOADINT_TYPE_COMMENT = 0;
	int currentLoadType = LOADINT_TYPE_COMMENT;

	/** 最后评论列表的position **/
	private int mPosition,mPositionTop;

	/**
	 * Filled by setScreenWidthandHeight in onCreate; only the height is used, by getWasteHeight.
	 */
	private int screenWidth = 0, screenHeight = 0;

	Status mStatus = null; // 设置的一个微博，用来显示，操作相关
	StatusCount bodyHeaderCount;
	private String mStatusId = null;
	/**
	 * Ids from the intent; loadServerStatus turns null into empty and uses a non-empty noticeId to
	 * fetch through the private-status call instead of the inbox call.
	 */
	private String inboxId = "";
	private String noticeId = "";
	private String weChatNetworkId = "";
	private String weChatNetworkName = "";
	private boolean isWeChat = false;
	private boolean isPrivate = false;
	/**
	 * Token from a data URI. While it is non-empty, back and the title's left button show the
	 * leave-app dialog instead of closing the page.
	 */
	private String kdDoToken = null;
	private int fromType = -1;
	/**
	 * Id of the list item last opened for reply or relay; onEvent accepts an event for it as well
	 * as for the footer's status.
	 */
	private String operatedStatusId;

	private DialogBottom mDialogMoreMenu = null;
	private DialogBottom mDialogListItem = null;
	/**
	 * Set the first time the list scrolls past the status header, so the bottom spacer is
	 * recomputed once there and not on every scroll.
	 */
	private boolean isScrollResetHeight = false;

	/**
	 * Local cache of the shown status: a StatusDataHelper for a category, a GroupStatusDataHelper
	 * for a passed group status, or null, in which case count and favorite changes are not saved
	 * locally. Private statuses use privateStatusHelper instead.
	 */
	AbstractDataHelper<Status> mDataHelper = null;
	private PrivateStatusHelper privateStatusHelper = null;

	private String mCategory = null;
	/**
	 * Network name from the circle extra; oldCircle holds the HttpManager network it replaced, so
	 * onDestroy can switch back.
	 */
	private String newCircle;

	/**
	 * Id of the in-flight relay request, or 0; each tab switch cancels a non-zero id before
	 * starting its own load.
	 */
	int http_id = 0;
	private String oldCircle = null;

	/**
	 * Row count at which the rows were found to fill the content area; once the adapter holds that
	 * many, getLVItemsHeight skips measuring.
	 */
	private int maxItemCount = MAX_LOAD_COUNT;
	/**
	 * Cached result of getWasteHeight; -1 means not yet computed.
	 */
	private int mContentHeight = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request so SendCommentStatusEvent posts from the compose screen
		// reach onEvent; onDestroy unregisters.
		EventBusHelper.register(this);

		TrackUtil.traceEvent(this, TrackUtil.COMPANYMODULE_DYNAMIC,
				TrackUtil.KD_EVENT_LABEL_STATUS_DETAIL);
		// This activity is passed as the refresh listener, so a pull calls onRefresh and then
		// refreshDatas.
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		ActionBarPullToRefreshUtil
				.setupPullToRefreshLayout(this, this, mPullToRefreshLayout,false);

		// initStatus must run first: initLayout reads fromType, and initDefaultViews reads
		// isWeChat, mStatus and mDataHelper. The screen height must be known before any
		// fixedHeight call.
		initStatus(getIntent());
		initLayout();
		setScreenWidthandHeight();
		// The status is always fetched from the server. With only an id the page waits for it; a
		// passed status is drawn at once and then replaced, and no inbox id is sent for it. The
		// footer's operated id is set either way, since onEvent matches against it.
		if (mStatus == null) {
			// 去取Status吧
			loadServerStatus(mStatusId, inboxId, false);
			mTimelineItemFooterView.setOperatedStatusId(mStatusId);
		} else {
			initStatusView(mStatus);
			mTimelineItemFooterView.setOperatedStatusId(mStatus.id);
			loadServerStatus(mStatus.id, null, false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fag_timeline_body;
	}

	private void initStatus(Intent intent) {
		if (intent != null) {

			// Cleared on each read of the intent, so no earlier reply target is matched by
			// onEvent.
			operatedStatusId = null;
			mStatus = (Status) intent
					.getSerializableExtra("TimelineStatus");
			mStatusId = intent
					.getStringExtra("TimelineStatusId");
			isPrivate = intent.getBooleanExtra("Private",
					false);
			isWeChat = intent
					.getBooleanExtra("IsWeChat", false);
			weChatNetworkId = intent
					.getStringExtra("weChatNetworkId");
			weChatNetworkName = intent
					.getStringExtra("wechat_network_name");
			mCategory = intent.getStringExtra("TimelineCategory");
			// A private status uses the private helper. With no category, a group helper is made
			// only when the passed status has a group id, so an id-only launch leaves mDataHelper
			// null. A category name goes through StatusCategory.valueOf, which throws for a name
			// that is no constant.
			if (isPrivate) {
				privateStatusHelper = new PrivateStatusHelper(this, "");
			} else if (VerifyTools.isEmpty(mCategory)) {
				if (mStatus != null && !VerifyTools.isEmpty(mStatus.groupId))
					mDataHelper = new GroupStatusDataHelper(this,
							mStatus.groupId);
			} else {
				mDataHelper = new StatusDataHelper(this,
						StatusCategory.valueOf(mCategory));
			}
			inboxId = intent.getStringExtra("InboxId");
			noticeId = intent.getStringExtra("NoticeId");
			fromType = intent.getIntExtra("TimelineFromType",
					FROM_TYPE_TIMELINE_ITEM);

			newCircle = intent.getStringExtra("circle");

			// A circle extra switches the shared HttpManager network for this page's requests; the
			// old value is kept for onDestroy to restore.
			if (!TextUtils.isEmpty(newCircle)) {
				oldCircle = HttpManager.getInstance().getNetwork();
				HttpManager.getInstance().setNetWork(newCircle);
			}

			Uri uri = intent.getData();
			// A data URI is used only when no status id came as an extra. It marks the page as a
			// share, keeps the token and takes the status id from the query; an empty id is only
			// tracked, by host, and the load in onCreate still runs with it.
			if (uri != null && (mStatusId == null)) {
				String host = uri.getHost();

				kdDoToken = uri
						.getQueryParameter("token");
				fromType = FROM_TYPE_TIMELINE_SHARE;
				mStatusId = uri
						.getQueryParameter("statusId");

				String type = uri
						.getQueryParameter("type");

				if (VerifyTools.isEmpty(mStatusId)) {
					if ("inbox".equals(host)) {
						TrackUtil.traceEvent(this, TrackUtil.SSO_ERROR,
								TrackUtil.KD_EVENT_SSO_ERROR_LABEL_STATUS_ID_EMPTY_INBOX);
					} else if ("status".equals(host)) {
						TrackUtil
								.traceEvent(
										this,
										TrackUtil.SSO_ERROR,
										TrackUtil.KD_EVENT_SSO_ERROR_LABEL_STATUS_ID_EMPTY_STATUS);
					}
				}
			}

		}
	}

	@Override
	protected void initLayout() {
		// The loading footer starts Idle, the state that the tab-switch guards and the scroll
		// loader treat as free to load.
		mLoadingFooter = new LoadingFooter(this);
		mLoadingFooter.setState(LoadingFooter.State.Idle);
		mLoadingFooterView = mLoadingFooter.getView();
		mLoadingBar = (ProgressBar) mLoadingFooterView
				.findViewById(R.id.progressBar);
		rlTimelineHeader = (RelativeLayout) findViewById(R.id.timeline_body_header);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.fag_timeline_body_lv_footer_all, null);
		llLvFooterTips = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_footer);
		tvLvFooterTips = (TextView) footerView
				.findViewById(R.id.timeline_body_lv_tv_tips);
		ivLvFooterHint = (ImageView) footerView
				.findViewById(R.id.timeline_body_lv_iv);
		llLvFooterLoading = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_load);
		llLvFooterBottom = (LinearLayout) footerView
				.findViewById(R.id.timeline_body_lv_bottom);
		tvLvFooterBottom = (TextView) footerView
				.findViewById(R.id.timeline_body_lv_bottom_tv);

		lvBottomList = (ListView) findViewById(R.id.timeline_body_lv_comments);

		// Opened from a share, the inbox or likes, the list stays hidden until returnLoadStatusOK
		// makes it visible.
		if (fromType == FROM_TYPE_TIMELINE_SHARE
				|| fromType == FROM_TYPE_TIMELINE_INBOX
				|| fromType == FROM_TYPE_TIMELINE_LIKE) {
			lvBottomList.setVisibility(View.GONE);
		}

		llTimelineFooter = (LinearLayout) findViewById(R.id.timeline_home_item_footer);
		initDefaultViews();
	}

	@Override
	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/*
	 * 初始化Title
	 * 
	 * @see com.norlavex.client.ui.BaseFragmentActivity#initTitleBar()
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title reads the same Private extra as initStatus.
		if (getIntent().getBooleanExtra("Private", false)) {
			mTitleBar.setTopTitle(getString(R.string.timeline_body_title_private));
		} else {
			mTitleBar.setTopTitle(getString(R.string.timeline_body_title));
		}

		// The left button behaves like onBackPressed: with a URI token it shows the leave-app
		// dialog, otherwise it closes the page.
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!VerifyTools.isEmpty(kdDoToken)) {
					// 判断来源,默认去跳转Dialog
					ThirdTokenUtil.showLeaveAppDialog(
							TimeLineBodyFragmentActivity.this, null, kdDoToken);
				} else {
					finish();
				}

			}
		});

		mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_more);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenuDialog();
			}
		});

	}

	/****************************************************************************************
	 * 其它页面的交互，放这里: 回复
	 *****************************************************************************************/
	/**
	 * 事件总线获得的回复信息，要加到列表中来，放在列表中首位即可 同时也要改变按钮上的计数
	 * 
	 * @param event
	 */
	public void onEvent(SendCommentStatusEvent event) {// the subscriber's
														// onEvent method is
														// called in response
														// to the message.
		// footer的 id就是大评论id

		boolean isFooterDirectOperation = (event.appointedStatusId)
				.equals(mTimelineItemFooterView.getOperatedStatusId());

		// The event's status id is compared with the footer's id, which is the page's status, and
		// with operatedStatusId, the list item last opened for reply or relay. Only a footer match
		// counts as a direct operation; events for other statuses change nothing.
		if ((event.appointedStatusId).equals(operatedStatusId)
				|| isFooterDirectOperation) {
			updateBottomList(event.status, event.statusType,
					isFooterDirectOperation);

		} else {
			// 不是显示者的消息
		}

	}

	/**
	 * 更新本页的列表内容，是列表中的第一个
	 * 
	 * @param status
	 * @param eventStatusType
	 *            从事件中来，表示信息类型：评论 0；转发 1；评论和转发 2；
	 *            发评论同时设置的转发Status至转发列表 3
	 * 
	 * @param isFooterDirectOperation
	 */
	private void updateBottomList(Status status, int eventStatusType,
			boolean isFooterDirectOperation) {
		// 更新list，更新头部数

		switch (eventStatusType) {
		// Type 0, comment. While the relay or like tab is shown, a reply to a list item changes
		// nothing here. Otherwise it goes to the top of the comment list, the adapter is refreshed
		// only on the comment tab, and the comment count rises by one.
		case SendCommentStatusEvent.SEND_TYPE_COMMENT:// 0 评论

			// 1.更新列表
			if (currentLoadType != LOADINT_TYPE_COMMENT
					&& !isFooterDirectOperation) {
				// 啥都不干，
			} else {
				mDatasComment.add(0, status);// 评论列表
				if (currentLoadType == LOADINT_TYPE_COMMENT) {
					mAdapter.setDatas(mDatasComment, true);
					mAdapter.notifyDataSetChanged();
				}
				updateCountHeader(true, true, false);// 更新头部只有评论数
			}

			break;
		// Type 1, relay. It goes to the top of the relay list once that list exists, but the
		// adapter is refreshed only if that list is shown. The relay count rises.
		case SendCommentStatusEvent.SEND_TYPE_RELAY:// 1转发
			// 1.更新列表
			if (mDatasRelay != null) {
				mDatasRelay.add(0, status);// 转发列表
			}
			if (currentLoadType == LOADINT_TYPE_RELAY) {
				mAdapter.setDatas(mDatasRelay, false);
				mAdapter.notifyDataSetChanged();
			}

			updateCountHeader(true, false, true);
			break;
		// Type 2, both. The item is added to the comment list and, once it exists, the relay list.
		// From the relay tab, the comment count rises only for a footer reply.
		case SendCommentStatusEvent.SEND_TYPE_COMMENT_RELAY://2 评论和转发
			// 1.更新列表
			mDatasComment.add(0, status);// 评论列表
			if (mDatasRelay != null) {
				mDatasRelay.add(0, status);
			}
			if (currentLoadType == LOADINT_TYPE_COMMENT) {
				mAdapter.setDatas(mDatasComment, true);
				mAdapter.notifyDataSetChanged();
				updateCountHeader(true, true, true);
			} else if (currentLoadType == LOADINT_TYPE_RELAY) {
				mAdapter.setDatas(mDatasRelay, false);
				mAdapter.notifyDataSetChanged();
				updateCountHeader(true, isFooterDirectOperation, true);
			} else {
				updateCountHeader(true, true, true);
			}

			break;
		// Type 3. The relay list gets the item once that list exists. The comment list, and the
		// comment count, get it only for a footer reply.
		case SendCommentStatusEvent.SEND_TYPE_RELAY_COMMENT://3 发评论同时设置的转发Status至转发列表
			if (isFooterDirectOperation) {
				mDatasComment.add(0, status);// 评论列表
			}
			{
				if (mDatasRelay != null) {
					mDatasRelay.add(0, status);// 转发列表
				}
				// Only the adapter is notified here, so it keeps the list it already holds; on the
				// relay tab that is mDatasRelay itself, which just gained the item.
				if (currentLoadType == LOADINT_TYPE_RELAY) {
					mAdapter.notifyDataSetChanged();
				} else {
					if (currentLoadType == LOADINT_TYPE_COMMENT
							&& isFooterDirectOperation) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			updateCountHeader(true, isFooterDirectOperation, true);
			break;
		}

	}

	/**
	 * 更新头部的数值,更新列表之后触发
	 * 
	 * @param increase
	 *            true是加，false是减 默认+1
	 * @param isCommentChanged
	 * @param isRelayChanged
	 */
	private void updateCountHeader(boolean increase, boolean isCommentChanged,
			boolean isRelayChanged) {
		// Counts are stored as strings: each chosen count is parsed, moved by one and floored at
		// zero, e.g. a comment count of "0" decreased gives -1, then 0. Both header copies are
		// redrawn, the counts copied onto mStatus and, when a cache helper exists, saved.
		int count;
		if (isCommentChanged) {
			count = Integer.valueOf(bodyHeaderCount.getCommentCount());
			if (increase) {
				count += 1;
			} else {
				count -= 1;
			}
			if (count < 0)
				count = 0;
			bodyHeaderCount.setCommentCount(String.valueOf(count));

		}
		if (isRelayChanged) {

			count = Integer.valueOf(bodyHeaderCount.getRelayCount());
			if (increase) {
				count += 1;
			} else {
				count -= 1;
			}
			if (count < 0)
				count = 0;
			bodyHeaderCount.setRelayCount(String.valueOf(count));
		}

		timelineBodyHeaderView1.getDataView(bodyHeaderCount);
		timelineBodyHeaderView2.getDataView(bodyHeaderCount);
		mStatus.updateCounts(bodyHeaderCount);
		if (mDataHelper != null) {
			mDataHelper.update(mStatus);
		}
	}

	@Override
	public void onBackPressed() {
		if (!VerifyTools.isEmpty(kdDoToken)) {
			// 判断来源,默认去跳转Dialog
			ThirdTokenUtil.showLeaveAppDialog(this, null, kdDoToken);
		} else {
			super.onBackPressed();
		}
	}

	// end of 回复

	/**
	 * 描述：显示右上角的流水账菜单
	 */
	private void showMoreMenuDialog() {
		// The dialog is built once, with its cancel footer, and reused; only the items are rebuilt
		// on each call, so the favorite label and the delete entry follow the current status.
		// Nothing opens until mStatus has loaded.
		if (mStatus != null) {
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(R.string.timeline_menu_cancel));
			if (mDialogMoreMenu == null) {
				mDialogMoreMenu = new DialogBottom(this, footers);
			}

			List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			List<Integer> itemIDs = new ArrayList<Integer>();
			if (isWeChat) {
				items.add(new DialogBottomItem(
						R.string.timeline_menu_share_to_wechat_timline));
				items.add(new DialogBottomItem(
						R.string.timeline_menu_share_to_wechat_session));
			}
			items.add(new DialogBottomItem(R.string.timeline_menu_copy_content));
			if (!isPrivate) {
				if (mStatus.isFavorited) {
					items.add(new DialogBottomItem(
							R.string.timeline_menu_favorite_cancel));
				} else {
					items.add(new DialogBottomItem(
							R.string.timeline_menu_favorite));
				}
			}
			// Share to session is offered only for statuses outside a group.
			if (VerifyTools.isEmpty(mStatus.getGroupId())) {
				items.add(new DialogBottomItem(
						R.string.timeline_menu_share_to_session));
			}
			items.add(new DialogBottomItem(R.string.timeline_menu_refresh));
			items.add(new DialogBottomItem(R.string.timeline_menu_report));
			// Delete is shown to an admin or to the status's own author.
			if (mStatus.isAdmin()
					|| mStatus.user.id.equals(UserPrefs.getUser().id)) {
				items.add(new DialogBottomItem(R.color.common_text_color_zs4_alarm,
								R.string.timeline_menu_delete));
			}
			mDialogMoreMenu.setDialogItemsAndListener(items,
					new DialogBottom.DialogBottomItemListener() {
						@Override
						public void onItemClick(DialogBottomItem item) {
							// 响应内容啊啊啊
							switch (item.stringId) {
							case R.string.timeline_menu_copy_content:
								ActivityUtils.copyText(
										TimeLineBodyFragmentActivity.this,
										mStatus.getText());
								break;
							case R.string.timeline_menu_copy_relay_content:
								ActivityUtils
										.copyText(
												TimeLineBodyFragmentActivity.this,
												mStatus.getRetweeted_status().getText());
								break;
							case R.string.timeline_menu_goto_task:
								ActivityIntentTools
										.gotoTaskActivity(
												TimeLineBodyFragmentActivity.this,
												mStatus);
								break;
							case R.string.timeline_menu_favorite:
							case R.string.timeline_menu_favorite_cancel:
								StatusUtil.commitFavoriteOrNot(
										TimeLineBodyFragmentActivity.this,
										mStatus, null, mDataHelper);
								break;
							case R.string.timeline_menu_share_to_session:
								try {
									ThirdTokenUtil.shareStatus2KDdo(
											TimeLineBodyFragmentActivity.this,
											mStatus);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								break;
							case R.string.timeline_menu_report:
								Intent intent = new Intent(
										TimeLineBodyFragmentActivity.this,
										OpinionFragment.class);
								intent.putExtra("opinion_from", OpinionFragment.OPINION_FROM_REPORT);
								intent.putExtra("status_content",
										mStatus.text);
								startActivity(intent);
								break;
							case R.string.timeline_menu_share_to_wechat_timline:
								StatusUtil.shareStatus2Wechat(weChatNetworkId,
										mStatus,
										ShareMessage.SHARE_SCOPE_WECHAT_TIMELINE);
								break;
							case R.string.timeline_menu_share_to_wechat_session:
								StatusUtil.shareStatus2Wechat(weChatNetworkId,
										mStatus,
										ShareMessage.SHARE_SCOPE_WECHAT_SESSION);
								break;
							// A refresh from the menu shows the pull indicator and runs the same
							// path as a pull, unless a refresh is already running.
							case R.string.timeline_menu_refresh:
								if (!mPullToRefreshLayout.isRefreshing()) {
									mPullToRefreshLayout.setRefresh(true);
									refreshDatas();
								}
								// 手动刷新调用
								break;
							case R.string.timeline_menu_delete:

								// The group id picks the delete call: deleteStatus for an ordinary
								// status, deleteGroupStatus with the group id otherwise. Both
								// branches check admin or author again.
								boolean isGroup = !VerifyTools.isEmpty(mStatus
										.getGroupId());
								if (!isGroup
										&& (mStatus.isAdmin() || mStatus.user.id
												.equals(UserPrefs.getUser().id))) {
									StatusUtil
											.deleteStatus(
													TimeLineBodyFragmentActivity.this,
													mStatus,
													new StatusUtil.StatusItemDeleteListener() {
														@Override
														public void onDialogDeleteOK(
																final Status mStatus) {
															// After a confirmed delete the item leaves the local
															// cache, private or normal, and the page closes
															// after 500 ms.
															if (isPrivate) {
																privateStatusHelper
																		.deleteItem(mStatus
																				.getId());
															} else {
																if (mDataHelper != null) {
																	mDataHelper
																			.deleteItem(mStatus);
																}
															}
															// 500ms后finish
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					// 已经被删除就不要刷新了
																					TimeLineBodyFragmentActivity.this
																							.finish();
																				}
																			}, 500);
														}

														@Override
														public void onDialogDeleteFailed(
																Status mStatus) {

														}
													}, mDataHelper);
								} else if (isGroup
										&& (mStatus.isAdmin() || mStatus.user.id
												.equals(UserPrefs.getUser().id))) {
									StatusUtil
											.deleteGroupStatus(
													TimeLineBodyFragmentActivity.this,
													mStatus,
													new StatusUtil.StatusItemDeleteListener() {
														@Override
														public void onDialogDeleteOK(
																final Status mStatus) {
															if (isPrivate) {
																privateStatusHelper
																		.deleteItem(mStatus
																				.getId());
															} else {
																if (mDataHelper != null) {
																	mDataHelper
																			.deleteItem(mStatus);
																}
															}
															// 500ms后finish
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					// 已经被删除就不要刷新了
																					TimeLineBodyFragmentActivity.this
																							.finish();
																				}
																			}, 500);
														}

														@Override
														public void onDialogDeleteFailed(
																Status mStatus) {

														}
													}, mDataHelper, mStatus.groupId);
								}
								break;
							default:
								break;
							}
						}
					});

		}
	}

	/**
	 * 描述：生成带分隔的空header
	 */
	private View getNullHeaderForDiver() {
		View headNullView = LayoutInflater.from(this).inflate(
				R.layout.fag_timeline_item_null_header, null);

		headNullView.findViewById(R.id.timeline_item_null_header_ll)
				.setVisibility(View.VISIBLE);

		return headNullView;
	}

	private void initDefaultViews() {
		// The list is built in a fixed order: status view as header 0, tab header as header 1,
		// then the adapter, then the footer. setSelection(1) and the header offset in initListener
		// depend on these two positions.
		statusView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item,null);
		if(isWeChat){
			mTimelineItemView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, false, mDataHelper,true,weChatNetworkName);
        	mTimelineItemView.setWechatNetworkIdAndDomain(weChatNetworkId, HttpManager.getInstance().getNetwork());
		} else {
			// The fourth argument is false only for a passed status with no group id; it is true
			// when no status was passed yet or it belongs to a group.
			if(mStatus != null && VerifyTools.isEmpty(mStatus.getGroupId()))
				mTimelineItemView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, false, mDataHelper);
			else 
	        	mTimelineItemView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, true, mDataHelper);
		}
		mTimelineItemView.setIfInTimelineList(false);
		mTimelineItemView.setPadding(0, 0, 0, 0);
		mTimelineItemView
				.setOnLongClickListener(new TimelineItemDetailsView.OnViewLongClickListener() {
					@Override
					public void onLongClick() {
						showMoreMenuDialog();
					}
				});

		// 初始化头部的header,动态加入头header
		lvBottomList.addHeaderView(statusView,null,false);

		// Each tab tap keeps the tab header at the top if the list was already at or past it;
		// otherwise it restores the position saved when scrolling last stopped, because each tab
		// switch sets the adapter again.
		mHeaderListener = new TimelineBodyHeaderView.HeaderListener() {
			@Override
			public void onRelayClick() {
				boolean keepIndex = false;
				if (lvBottomList.getFirstVisiblePosition() >= 1) {
					keepIndex = true;
				}
				changeToRelayList();
				if (keepIndex) {
					lvBottomList.setSelection(1);
				} else {
					lvBottomList.setSelectionFromTop(mPosition,mPositionTop);
				}
			}

			@Override
			public void onLikeClick() {

				boolean keepIndex = false;
				if (lvBottomList.getFirstVisiblePosition() >= 1) {
					keepIndex = true;
				}
				changeToLikeList();
				if (keepIndex) {
					lvBottomList.setSelection(1);
				} else {
					lvBottomList.setSelectionFromTop(mPosition,mPositionTop);
				}
			}

			@Override
			public void onCommentClick() {
				boolean keepIndex = false;
				if (lvBottomList.getFirstVisiblePosition() >= 1) {
					keepIndex = true;
				}
				changeToCommentList();
				if (keepIndex) {
					lvBottomList.setSelection(1);
				} else {
					lvBottomList.setSelectionFromTop(mPosition,mPositionTop);
				}
			}
		};

		// mHeaderListener must be set before these calls, since both header views receive it when
		// built. View 1 inflates the in-list header; view 2 wraps the pinned rlTimelineHeader.
		initTimelineBodyHeaderView1();
		initTimelineBodyHeaderView2();
		lvBottomList.addHeaderView(headerView, null, false);

		// The comment list is the adapter's first content; its last argument tells the adapter
		// whether the passed status is in a group.
		mDatasComment = new ArrayList<Status>();

		mAdapter = new TimelineBodyBottomAdapter(this, mDatasComment, true,
				mStatus != null && !VerifyTools.isEmpty(mStatus.getGroupId()));
		mAdapter.setWeChatParams(weChatNetworkId, newCircle, weChatNetworkName, isWeChat);
		lvBottomList.setAdapter(mAdapter);

		// The loading footer's view sits inside the list footer, which is added as not selectable.
		llLvFooterLoading.addView(mLoadingFooterView);
		lvBottomList.addFooterView(footerView, null, false);

		mTimelineItemFooterView = new TimelineItemFooterView(this, llTimelineFooter,	R.layout.fag_timeline_item_footer,	mDataHelper);
		mTimelineItemFooterView.setWeChatParams(weChatNetworkName, weChatNetworkId, newCircle);
		mTimelineItemFooterView.setIfInTimelineList(false);
		// A like from the bottom bar sets only bodyHeaderCount's like count and redraws both
		// header copies.
		mTimelineItemFooterView
				.setTimelineItemFooterListener(new TimelineItemFooterView.TimelineItemFooterListener() {

					@Override
					public void onLikeClicked(String likeCount) {
						bodyHeaderCount.setLikeCount(likeCount);
						timelineBodyHeaderView1.getDataView(bodyHeaderCount);
						timelineBodyHeaderView2.getDataView(bodyHeaderCount);
					}
				});
		initListScrollListener();
	}

	final void initBodyHeaderCount(Status status) {
		// The header model is created once and refilled from the status: postCount becomes the
		// relay count and replyCount the comment count.
		if (bodyHeaderCount == null) {
			bodyHeaderCount = new StatusCount();
		}
		bodyHeaderCount.setRelayCount(status.postCount);
		bodyHeaderCount.setCommentCount(status.replyCount);
		bodyHeaderCount.setLikeCount(status.likeCount);
	}

	public void initStatusView(final Status status) {

		// Runs for a passed status in onCreate and again after each server load. It sets the item
		// click listener, fills the status view, both headers and the bottom bar, and tells them
		// whether the status is in a group. A null status changes nothing.
		if (status != null) {
			initListener();

			mTimelineItemView.getDataView(status);

			initBodyHeaderCount(status);

			timelineBodyHeaderView1.getDataView(bodyHeaderCount);
			timelineBodyHeaderView2.getDataView(bodyHeaderCount);
			mTimelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(status.groupId));
			timelineBodyHeaderView1.setIfFromGroup(!VerifyTools.isEmpty(status.groupId));
			timelineBodyHeaderView2.setIfFromGroup(!VerifyTools.isEmpty(status.groupId));
			mTimelineItemFooterView.getDataView(status);
		}
	}

	private void initTimelineBodyHeaderView1() {
		// The in-list tab header is created only once; headerView is assigned here and is also
		// read by getWasteHeight and the scroll listener.
		if (timelineBodyHeaderView1 == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.fag_timeline_body_header, null);
			timelineBodyHeaderView1 = getTimelineBodyHeaderView(headerView);
		}
	}

	private void initTimelineBodyHeaderView2() {
		if (timelineBodyHeaderView2 == null) {
			timelineBodyHeaderView2 = getTimelineBodyHeaderView(rlTimelineHeader);
		}
	}

	private TimelineBodyHeaderView getTimelineBodyHeaderView(View view) {
		return new TimelineBodyHeaderView(this, view,
				R.layout.fag_timeline_body_header, mHeaderListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		DebugTool.info("onWindowFocusChanged", "onWindowFocusChanged == "
				+ hasFocus);

		// Runs once: fromType is reset to -1 after the first focus, so later focus changes do not
		// reopen a list.
		if (hasFocus && fromType != -1) {
			gotoShowList(fromType);
			fromType = -1;

		}

	}

	/******************************************************************************
	 * 已有逻辑
	 ******************************************************************************/
	/** 切换至 转发列表 **/
	private void changeToRelayList() {
		// Tapping the relay tab while it is shown does nothing if a page is loading or all pages
		// are in. Otherwise the pending request is cancelled, the saved relay page size restored,
		// both headers marked and the adapter set again with the relay list. Page 1 is requested
		// only when that list is empty, so rows already loaded are kept.
		if (((mLoadingFooter.getState() == LoadingFooter.State.Loading) || (mLoadingFooter
				.getState() == LoadingFooter.State.TheEnd))
				&& LOADINT_TYPE_RELAY == currentLoadType) {
			// 等待加载完毕
			return;
		}
		if (http_id != 0) {
			HttpManager.getInstance().getConcurrentEngineManager()
					.cancelById(http_id, true);
		}
		DebugTool.info("changeToRelayList");
		currentLoadType = LOADINT_TYPE_RELAY;
		currentBackCount = currentTmpRelayBackCount;
		timelineBodyHeaderView1.showRelay();
		timelineBodyHeaderView2.showRelay();
		if (mDatasRelay == null) {
			mDatasRelay = new ArrayList<Status>();
		}

		lvBottomList.setAdapter(mAdapter);

		mAdapter.setDatas(mDatasRelay, false);
		notifyDataSetChanged(mDatasRelay, true);
		if (mDatasRelay.size() == 0) {
			changeFooterLoad(LOADINT_TYPE_RELAY);
			loadRelayFirstPage();
		}

	}

	/** 切换至 评论列表 **/
	private void changeToCommentList() {
		// Same guard and cancel as the relay tab. The comment list is loaded only when it is empty
		// and the footer is neither loading nor at the end.
		if (((mLoadingFooter.getState() == LoadingFooter.State.Loading) || (mLoadingFooter
				.getState() == LoadingFooter.State.TheEnd))
				&& LOADINT_TYPE_COMMENT == currentLoadType) {
			// 等待加载完毕
			return;
		}
		if (http_id != 0) {
			HttpManager.getInstance().getConcurrentEngineManager()
					.cancelById(http_id, true);
		}
		DebugTool.info("changeToCommentList");
		currentLoadType = LOADINT_TYPE_COMMENT;
		currentBackCount = currentTmpCommentBackCount;
		timelineBodyHeaderView1.showComment();
		timelineBodyHeaderView2.showComment();
		if (mDatasComment == null) {
			mDatasComment = new ArrayList<Status>();
		}

		lvBottomList.setAdapter(mAdapter);

		mAdapter.setDatas(mDatasComment, true);
		notifyDataSetChanged(mDatasComment, true);
		// The shared footer may still hold the previous list's state, so it is cleared for an
		// empty list before the check below.
		if (mDatasComment.size() == 0) {
			hideLoadingFooter();
		}
		if ((mLoadingFooter.getState() != LoadingFooter.State.Loading)
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
			if (mDatasComment.size() == 0) {
				changeFooterLoad(LOADINT_TYPE_COMMENT);
				loadCommentFirstPage();
			}
		}

	}

	/** 切换至 点赞列表 **/
	private void changeToLikeList() {
		if (((mLoadingFooter.getState() == LoadingFooter.State.Loading) || (mLoadingFooter
				.getState() == LoadingFooter.State.TheEnd))
				&& LOADINT_TYPE_LIKE == currentLoadType) {
			// 等待加载完毕
			return;
		}
		if (http_id != 0) {
			HttpManager.getInstance().getConcurrentEngineManager()
					.cancelById(http_id, true);
		}
		DebugTool.info("changeToCommentList");
		// The like tab takes the comment tab's saved page size. Its adapter is made on first use,
		// bound to the same ListView, and replaces the shared adapter while this tab is shown.
		currentLoadType = LOADINT_TYPE_LIKE;
		currentBackCount = currentTmpCommentBackCount;
		timelineBodyHeaderView1.showLike();
		timelineBodyHeaderView2.showLike();
		if (mDatasLike == null) {
			mDatasLike = new ArrayList<User>();
		}
		if (mUserLikeAdapter == null) {
			mUserLikeAdapter = new TimelineBodyBottomLikeAdapter(this,
					lvBottomList, mDatasLike);
			mUserLikeAdapter.setWeChatParams(weChatNetworkId, newCircle, weChatNetworkName, isWeChat);
		}
		lvBottomList.setAdapter(mUserLikeAdapter);

		notifyLikeDataSetChanged(mDatasLike, true);
		// The shared footer may still hold the previous list's state, so it is cleared for an
		// empty list before the check below.
		if (mDatasLike.size() == 0) {
			hideLoadingFooter();
		}
		if ((mLoadingFooter.getState() != LoadingFooter.State.Loading)
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
			if (mDatasLike.size() == 0) {
				changeFooterLoad(LOADINT_TYPE_LIKE);
				loadLikeFirstPage();
			}
		}

	}

	/**
	 * Change from list
	 * 
	 * @param listType
	 */
	private void changeFooterLoad(int listType) {
		// Shows the tips row with the loading text ahead of a first-page request for the given
		// tab.
		llLvFooterTips.setVisibility(View.VISIBLE);
		switch (listType) {
		case LOADINT_TYPE_COMMENT:
			if (mDatasComment.size() == 0) {

			}
			break;
		case LOADINT_TYPE_RELAY:
			if (mDatasRelay.size() == 0) {

			}
			break;
		case LOADINT_TYPE_LIKE:
			if (mDatasLike.size() == 0) {

			}
			break;
		}

		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
	}

	/**
	 * Picks the starting list from fromType on first focus. Relay and comment scroll straight to
	 * the tab header; inbox and share wait for the server status, whose success path loads
	 * comments; the item case loads page 1 of comments. 5 has no case here, as returnLoadStatusOK
	 * opens the like tab.
	 */
	private void gotoShowList(int fromType) {
		// 1.判断页面是给跳到哪的
		switch (fromType) {
		case FROM_TYPE_TIMELINE_RELAY:// 原微博加转发
			showListRelays();
			break;
		case FROM_TYPE_TIMELINE_COMMENT:
			showListComments();
			break;
		case FROM_TYPE_TIMELINE_INBOX:
			DebugTool.info(tag, "得先去取status对象");
			break;
		case FROM_TYPE_TIMELINE_SHARE:
			DebugTool.info(tag, "得先去取status对象");
			break;
		case FROM_TYPE_TIMELINE_ITEM:
			// 在取数据的时候已经默认显示评论列表
			loadCommentFirstPage();
			break;
		}
	}

	private void showList() {
		// Sizes the spacer, scrolls so header 1, the tabs, is at the top, and swaps to the pinned
		// copy. INVISIBLE keeps the in-list header's space, so rows do not shift.
		fixedHeight();
		lvBottomList.setSelection(1);
		rlTimelineHeader.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.INVISIBLE);
	}

	private void showListRelays() {
		DebugTool.info(tag, "showListRelays");
		changeToRelayList();
		showList();

	}

	private void showListComments() {
		DebugTool.info(tag, "showListComments");
		changeToCommentList();
		showList();

	}

	private void showListLikes() {
		DebugTool.info(tag, "showListComments");
		changeToLikeList();
		showList();

	}

	/**
	 * 获得评论列表的总高度。
	 * 
	 * @return
	 */
	private int getLVItemsHeight() {
		// Returns the height the rows take, up to the content area. Once the adapter holds
		// maxItemCount rows the content height is returned without measuring. Otherwise each row
		// is built and measured unconstrained, with its divider, stopping once the sum reaches the
		// content height: with 1000 px of content and 300 px rows, four rows give 1200,
		// maxItemCount becomes 4 and 1200 is returned.
		int result = 0;
		if (mAdapter != null) {
			int currentCount = mAdapter.getCount();
			if (currentCount >= maxItemCount) {
				result = getWasteHeight();
				return result;
			}
			int len = mAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = mAdapter.getView(i, null, lvBottomList);
				listItem.measure(0, 0);
				int list_child_item_height = listItem.getMeasuredHeight()
						+ lvBottomList.getDividerHeight();
				result += list_child_item_height;
				if (result >= getWasteHeight()) {
					maxItemCount = i + 1;
					break;
				}
			}
		}
		DebugTool.info("height", "getLVItemsHeight == " + result);
		return result;
	}

	private int getWasteHeight() {
		// Computed once and cached: screen height minus status bar, title bar, bottom bar and tab
		// header, e.g. 1920 - 75 - 144 - 120 - 150 = 1431 px left for rows.
		if (mContentHeight == -1) {
			int statusBarHeight = ActivityIntentTools
					.getWindowStatusBarHeight(this);
			int titleBarHeight = ActivityIntentTools.getTitleBarHeight(this);

			mContentHeight = screenHeight - statusBarHeight -

			titleBarHeight - llTimelineFooter.getHeight() - headerView.getHeight();
		}
		return mContentHeight;
	}

	/**
	 * 计算固定高度
	 * 
	 * @return
	 */
	private int getFixedHeight() {
		// The spacer height is the content area the rows do not fill, e.g. 1431 - 600 = 831; rows
		// taller than the area give 0.
		int height = 0;
		int lvItemsHeight = getLVItemsHeight();
		height = getWasteHeight() - lvItemsHeight;// 如果一个item的高度都没有了，设定最小值为0
		if (height <= 0)
			height = 0;

		return height;
	}

	/**
	 * 固定底部占位的高度，使列表内容不足一屏时头部仍可吸顶
	 */
	private void fixedHeight() {
		// The tips row, when visible, takes its part of the space too, e.g. 831 - 100 = 731 px;
		// the result becomes the height of tvLvFooterBottom.
		int result = getFixedHeight();
		if (llLvFooterTips.getVisibility() == View.VISIBLE) {
			result -= llLvFooterTips.getHeight();
		}
		if (result <= 0)
			result = 0;// 如果一个item的高度都没有了，设定最小值为0
		ViewGroup.LayoutParams layoutParams = tvLvFooterBottom
				.getLayoutParams();

		layoutParams.height = result;

		tvLvFooterBottom.setLayoutParams(layoutParams);
	}

	/****************************************************************************************
	 * 接口的事件集合
	 *****************************************************************************************/

	/**
	 * 跳转至评论时，使用评论至的statusId
	 * 
	 * @param mStatus
	 */
	private void gotoComment(Status mStatus) {// 当停留在某个有对象的列表中但是所
												// 操作对象在其它列表中
		operatedStatusId = mStatus.id;
		// The parameter hides the field, so this.mStatus is the page's status. operatedStatusId is
		// set first so onEvent accepts the reply that comes back. On the relay tab the reply goes
		// to the repost itself; elsewhere it targets the page's status, with the item as the
		// comment being answered.
		Bundle bundle = new Bundle();
		bundle.putInt("mode", StatusNewModel.STATUS_MODE_REPLY);

		if (LOADINT_TYPE_RELAY == currentLoadType) {
			// 转发列表
			bundle.putString("statusid", mStatus.id);
		} else {
			// 其他列表
			bundle.putString("statusid", this.mStatus.id);
			bundle.putString("commentid", mStatus.id);
		}
		// Group id and name come from the page's status whichever row was chosen.
		bundle.putString("groupid", this.mStatus.groupId);
		bundle.putString("groupname", this.mStatus.groupName);

		bundle.putString("name", mStatus.getUser()
				.getScreenName());
		ActivityIntentTools.gotoActivityForResultWithBundle(this,
				StatusNewAct.class, bundle, Properties.requestCode_comment);
	}

	/**
	 * 跳转至转发
	 * 
	 * @param mStatus
	 */
	private void gotoRelay(Status mStatus) {
		// Relaying an item that is itself a repost prefills the chain and quotes the original: for
		// A's "nice" reposting B's "hello", content is "//@A:nice", name is B and originContent
		// "B:hello". A plain status quotes its own author and text.
		operatedStatusId = mStatus.id;
		Bundle bundle = new Bundle();
		bundle.putInt("mode", StatusNewModel.STATUS_MODE_TRANSPOND);
		bundle.putString("statusid", mStatus.id);
		if (mStatus.getRetweeted_status() != null) {
			bundle.putString("content",
					"//@" + mStatus.getUser().getScreenName() + ":"
							+ mStatus.text);
			bundle.putString("name", mStatus
					.getRetweeted_status().getUser().getScreenName());
			bundle.putString("originContent", mStatus
					.getRetweeted_status().getUser().getScreenName()
					+ ":"
					+ mStatus.getRetweeted_status().getText());
		} else {
			bundle.putString("name", mStatus.getUser()
					.getScreenName());
			bundle.putString("originContent", mStatus
					.getUser().getScreenName()
					+ ":" + mStatus.getText());
		}

		ActivityIntentTools.gotoActivityForResultWithBundle(this,
				StatusNewAct.class, bundle,
				Properties.requestCode_forward);
	}

	@Override
	protected void initListener() {
		/** 列表的子项点击事件 **/
		lvBottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count the two headers, so position 2 is the adapter's first row;
				// that row is read from the shared adapter and opens the item menu.
				showBottomListMenuDialog((Status) mAdapter.getItem(position
						- lvBottomList.getHeaderViewsCount()));
			}
		});

	}

	private void showBottomListMenuDialog(final Status bottomListStatus) {
		// The item dialog is created once and reused. Relay rows offer share outside groups,
		// details, copy, comment and relay; comment rows offer user info, copy, comment and, for
		// the user's own comment, delete. On the like tab no items are added.
		if (bottomListStatus != null) {
			List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
			footers.add(new DialogBottomItem(R.string.timeline_menu_cancel));
			if (mDialogListItem == null) {
				mDialogListItem = new DialogBottom(this, footers);
			}

			List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
			List<Integer> itemIDs = new ArrayList<Integer>();
			if (LOADINT_TYPE_RELAY == currentLoadType) {
				// 转发列表内

				if (VerifyTools.isEmpty(mStatus.getGroupId())) {
					items.add(new DialogBottomItem(
							R.string.timeline_menu_share_to_session));
				}
				items.add(new DialogBottomItem(R.string.timeline_menu_details));
				items.add(new DialogBottomItem(
						R.string.timeline_menu_copy_content));
				items.add(new DialogBottomItem(R.string.timeline_menu_comment));
				items.add(new DialogBottomItem(R.string.timeline_menu_relay));
			} else if (currentLoadType == LOADINT_TYPE_COMMENT) {
				// 评论列表内
				items.add(new DialogBottomItem(R.string.timeline_menu_userinfo));
				items.add(new DialogBottomItem(
						R.string.timeline_menu_copy_content));
				items.add(new DialogBottomItem(R.string.timeline_menu_comment));
				if (bottomListStatus.user.id.equals(UserPrefs.getUser().id)) {
					items.add(new DialogBottomItem(R.color.common_text_color_zs4_alarm,
									R.string.timeline_menu_delete));
				}
			}
			itemIDs.add(R.string.timeline_menu_cancel);
			mDialogListItem
					.setDialogItemsAndListener(
							items,
							new DialogBottom.DialogBottomItemListener() {

								@Override
								public void onItemClick(
										DialogBottomItem item) {
									// 响应内容啊啊啊
									switch (item.stringId) {
									case R.string.timeline_menu_userinfo:
										ActivityIntentTools
												.gotoUserInfoActivity(
														TimeLineBodyFragmentActivity.this,
														bottomListStatus.user);
										break;
									// Details opens another instance of this page for the row,
									// starting as a plain item launch.
									case R.string.timeline_menu_details:
										ActivityIntentTools
												.gotoTimelineBodyActivity(
														TimeLineBodyFragmentActivity.this,
														bottomListStatus,
														FROM_TYPE_TIMELINE_ITEM,mDataHelper,isWeChat,weChatNetworkId,weChatNetworkName);
										break;
									case R.string.timeline_menu_goto_task:
										if (bottomListStatus != null)
											ActivityIntentTools
													.gotoTaskActivity(
															TimeLineBodyFragmentActivity.this,
															bottomListStatus);
										break;
									case R.string.timeline_menu_comment:
										if (bottomListStatus != null)
											gotoComment(bottomListStatus);
										break;
									case R.string.timeline_menu_relay:
										gotoRelay(bottomListStatus);
										break;
									case R.string.timeline_menu_copy_content:
										if (bottomListStatus != null)
											ActivityUtils
													.copyText(
															TimeLineBodyFragmentActivity.this,
															bottomListStatus
																	.getText());
										break;
									case R.string.timeline_menu_delete:
										// Ownership is checked again before deleting. On success
										// the row leaves the comment list, the empty tip and
										// spacer are redone and the comment count drops by one.
										if (bottomListStatus.user.id
												.equals(UserPrefs.getUser().id)) {
											StatusUtil
													.deleteComment(
															TimeLineBodyFragmentActivity.this,
															bottomListStatus,
															new StatusUtil.DeleteCommentListener() {

																@Override
																public void onDeleteOK(
																		Status status) {// 删除
																	mDatasComment
																			.remove(bottomListStatus);
																	notifyDataSetChanged(
																			mDatasComment,
																			true);
																	updateCountHeader(
																			false,
																			true,
																			false);
																}

																@Override
																public void onDeleteFailed(Status status) {
																	DebugTool
																			.info(tag,
																					"删除失败");
																}
															});
										}
										break;
									case R.string.timeline_menu_share_to_session:// 分享到朋友
										try {
											ThirdTokenUtil
													.shareStatus2KDdo(
															TimeLineBodyFragmentActivity.this,
															bottomListStatus);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										break;
									}
								}
							});
		}
	}

	/**
	 * 列表滚动监听：切换吸顶头部，滑到底部时加载更多
	 */
	private void initListScrollListener() {
		lvBottomList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动时保存最后一次滑动位置
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Saved only when scrolling stops; the header tab listener restores this spot
					// when the list was above the tab header.
					mPosition = lvBottomList.getFirstVisiblePosition();
					View v = lvBottomList.getChildAt(0);
					// An empty list gives a top offset of 0.
					mPositionTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ActionBarPullToRefreshUtil.setPullToRefreshStateOnScroll(
						TimeLineBodyFragmentActivity.this, view,
						firstVisibleItem, mPullToRefreshLayout);

				// At the very top the in-list tab header is used; any scroll past the status view
				// shows the pinned copy.
				if (firstVisibleItem <= 0) {
					rlTimelineHeader.setVisibility(View.GONE);
					headerView.setVisibility(View.VISIBLE);
				} else {
					rlTimelineHeader.setVisibility(View.VISIBLE);
					headerView.setVisibility(View.INVISIBLE);
					if (firstVisibleItem >= 1 && !isScrollResetHeight) {
						isScrollResetHeight = true;
						// 设定底部的高度重新计算
						fixedHeight();
					}
				}

				// More rows are requested only once the status is known, the network is up, no
				// page is loading, the list is not at its end and no pull refresh runs.
				if (mStatus == null) {
					DebugTool.info(tag, "onScroll can load...");
				} else if (RuntimeConfig.isNetworkAvailable()// 状态空闲 不在刷新
						&& mLoadingFooter.getState() != LoadingFooter.State.Loading
						&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
						&& !mPullToRefreshLayout.isRefreshing()) {
					// The next page loads when the last row is visible, the list holds rows beyond
					// its two headers and footer, and the last page was full. The page number
					// follows from rows already held: 40 rows give page 3, as do 45.
					if ((firstVisibleItem + visibleItemCount >= totalItemCount)
							&& totalItemCount != 0
							&& totalItemCount != lvBottomList
									.getHeaderViewsCount()
									+ lvBottomList.getFooterViewsCount()
							&& currentBackCount >= MAX_LOAD_COUNT) {
						// 跳转至最后有充数据的情况，还有更多时，加载更多
						Paging paging = new Paging((mAdapter.getCount()
								/ MAX_LOAD_COUNT + 1), MAX_LOAD_COUNT, "", "");
						switch (currentLoadType) {
						case LOADINT_TYPE_COMMENT:
							loadCommentDatas(mStatus.getId(), paging, false);
							break;
						case LOADINT_TYPE_RELAY:
							loadRelayDatas(mStatus.getId(), paging, false);
							break;
						// Likes are not paged: reaching the bottom marks the like list as ended.
						case LOADINT_TYPE_LIKE:
							mLoadingFooter
									.setState(LoadingFooter.State.TheEnd);
							break;
						default:

							break;
						}

					} else {
						// Otherwise the footer is shown only for an empty list, where it carries
						// the empty or failure tip.
						switch (currentLoadType) {
						case LOADINT_TYPE_COMMENT:
							if (mDatasComment.size() > 0) {
								footerView.setVisibility(View.GONE);
							} else {
								footerView.setVisibility(View.VISIBLE);
							}
							break;
						case LOADINT_TYPE_RELAY:
							if (mDatasRelay.size() > 0) {
								footerView.setVisibility(View.GONE);
							} else {
								footerView.setVisibility(View.VISIBLE);
							}
							break;
						case LOADINT_TYPE_LIKE:
							if (mDatasLike.size() > 0) {
								footerView.setVisibility(View.GONE);
							} else {
								footerView.setVisibility(View.VISIBLE);
							}
							break;
						default:

							break;
						}

					}
				}
			}
		});
	}

	/**
	 * 点赞列表adapter更新数据显示
	 * 
	 * @param lists
	 * @param isSuccess
	 *            标记是否请求成功
	 */
	final void notifyLikeDataSetChanged(List<User> lists, boolean isSuccess) {
		// An empty like list shows the no-likes tip after success or the failure tip after
		// failure; a filled one hides and clears the tip. The spacer is then recomputed.
		if (lists.size() == 0) {
			llLvFooterTips.setVisibility(View.VISIBLE);
			switch (currentLoadType) {
			case LOADINT_TYPE_LIKE:
				if (isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_like);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;

			}

		} else {
			llLvFooterTips.setVisibility(View.GONE);
			tvLvFooterTips.setText("");
		}
		mUserLikeAdapter.notifyDataSetChanged();
		fixedHeight();
	}

	/**
	 * 更新列表顯示
	 * 
	 * @param lists
	 * @param isSuccess
	 *            标记是否请求成功
	 */
	final void notifyDataSetChanged(List<Status> lists, boolean isSuccess) {
		// Same as the like version, for the shared adapter: the tip text follows the tab shown, so
		// on the like tab an empty list only makes the tips row visible.
		if (lists.size() == 0) {
			llLvFooterTips.setVisibility(View.VISIBLE);
			switch (currentLoadType) {
			case LOADINT_TYPE_COMMENT:
				if (isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_comment);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			case LOADINT_TYPE_RELAY:
				if (isSuccess) {
					tvLvFooterTips.setText(R.string.timeline_body_lv_tips_no_relay);
				} else {
					tvLvFooterTips
							.setText(R.string.timeline_body_lv_tips_loaded_failed);
				}
				break;
			}

		} else {
			llLvFooterTips.setVisibility(View.GONE);
			tvLvFooterTips.setText("");
		}
		mAdapter.notifyDataSetChanged();
		fixedHeight();
	}

	private void setScreenWidthandHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	private void refreshDatas() {
		// Before the status is known, a refresh fetches it again, through the inbox or notice id
		// when one was given. After that, it reloads page 1 of the current list.
		if (mStatus == null && !VerifyTools.isEmpty(inboxId)) {
			loadServerStatus(mStatusId, inboxId, true);
		} else if (mStatus == null && !VerifyTools.isEmpty(noticeId)) {
			// The notice id goes in the inbox slot here, but loadServerStatus picks the private
			// call from the noticeId field anyway.
			loadServerStatus(mStatusId, noticeId, true);
		} else if (mStatus == null) {
			loadServerStatus(mStatusId, inboxId, true);
		} else {
			switch (currentLoadType) {
			case LOADINT_TYPE_COMMENT:
				loadCommentFirstPage();
				break;
			case LOADINT_TYPE_RELAY:
				loadRelayFirstPage();
				break;
			case LOADINT_TYPE_LIKE:
				// The like case runs on into default, which only breaks.
				loadLikeFirstPage();
			default:
				break;
			}
		}

	}

	@Override
	public void onRefresh() {
		refreshDatas();
	}

	@Override
	protected void onDestroy() {

		// Unregisters only if registered, restores the network this page replaced, and clears the
		// reply target.
		if (EventBusHelper.isRegister(this)) {
			EventBusHelper.unregister(this);
		}
		if(!TextUtils.isEmpty(oldCircle)){
			HttpManager.getInstance().setNetWork(oldCircle);
		}
		operatedStatusId = null;
		super.onDestroy();
	}

	final void loadCounts(final Status status, final boolean isRefresh) {
		if (status != null) {
			// Fetches counts for the status id; the reply is scanned off the UI thread and applied
			// in onPostExecute. A failed request only logs, so the shown counts stay as they were.
			HttpClientKDJsonGetPacket p = StatusBusinessPacket
					.getCounts(status.id);
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(
							p,
							MelvenixApplication.getContext(),
							new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
								@Override
								public void onSuccess(int id,
										HttpClientKDJsonGetPacket packet) {
									final JSONArray ja = packet.mJsonArray;
									if (ja != null) {
										DebugTool.info(
												tag,
												"loadCounts onSuccess == "
														+ ja.toString());
										AsyncTaskUtils
												.executeAsyncTask(new AsyncTask<Integer, Integer, Integer>() {

													// Entry found in the background, applied on the UI thread.
													private JSONObject matchedCount;

													@Override
													protected void onPostExecute(
															Integer result) {
														super.onPostExecute(result);
														// 找到对应计数时刷新头部显示
														if (result != null) {
															// status is the object passed in, mStatus in each
															// call in this class, so the shown status takes the
															// new counts too.
															status.likeCount = matchedCount
																	.optString("likes");
															status.replyCount = matchedCount
																	.optString("replies");
															status.postCount = matchedCount
																	.optString("posts");
															if (bodyHeaderCount == null) {
																bodyHeaderCount = new StatusCount();
															}
															bodyHeaderCount
																	.setCommentCount(status.replyCount);
															bodyHeaderCount
																	.setRelayCount(status.postCount);
															bodyHeaderCount
																	.setLikeCount(status.likeCount);
															if (mDataHelper != null) {
																mDataHelper
																		.update(status);
															}
															timelineBodyHeaderView1
																	.getDataView(bodyHeaderCount);
															timelineBodyHeaderView2
																	.getDataView(bodyHeaderCount);
														}
													}

													@Override
													protected Integer doInBackground(
															Integer... params) {
														try {
															// Runs off the UI thread. The entry whose id is "0"
															// or the status id is kept for onPostExecute, which
															// sets all three counts on the status and on
															// bodyHeaderCount and updates the cache. The first
															// match ends the loop. null means no entry matched.
															for (int i = 0; i < ja
																	.length(); i++) {
																JSONObject jso = ja
																		.getJSONObject(i);
																String id = jso.optString("id");
																if ("0"
																		.equals(jso.optString("id"))
																		|| status.id
																				.equals(id)) {
																	matchedCount = jso;
																	return 1;
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														return null;

													}

												});
									}

								}

								@Override
								public void onFail(int id,
										HttpClientKDJsonGetPacket packet,
										AbsException exception) {
									DebugTool.info(tag, "loadCounts onFail == ");
								}

							});
		}
	}

	private void loadRelayDatas(final String id, final Paging paging,
			final boolean isRefresh) {
		DebugTool.info(tag, "loadRelayDatas");
		// Shows the footer with the loading tip and sets Loading, which blocks further paging and
		// same-tab taps until the reply; the request id goes into http_id so a tab switch can
		// cancel it.
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDJsonGetPacket p = StatusBusinessPacket.getForwards(id,
				paging);
		http_id = HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
							@Override
							public void onSuccess(int id,
									final HttpClientKDJsonGetPacket packet) {
								final JSONArray ja = packet.mJsonArray;
								// Cleared before parsing starts, so a tab switch during parsing
								// does not try to cancel the finished request.
								http_id = 0;
								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Void, Void, Integer>() {

											// 后台解析出的转发列表
											private final List<com.norlavex.client.domain.Status> parsedDatas = new ArrayList<com.norlavex.client.domain.Status>();

											@Override
											protected void onPostExecute(
													Integer result) {
												super.onPostExecute(result);
												// The pull indicator stops even if the tab changed
												// meanwhile.
												if (isRefresh) {
													mPullToRefreshLayout.setRefreshComplete();
												}
												// Rows join the relay list only if the relay tab is
												// still shown; a refresh replaces them and a later
												// page appends. If the comment tab is shown instead,
												// the page size is saved for the relay tab's return.
												switch (currentLoadType) {
												case LOADINT_TYPE_RELAY:

													if (isRefresh) {
														mDatasRelay.clear();
													}
													mDatasRelay.addAll(parsedDatas);
													// result counts raw entries, not parsed rows: 20
													// entries with one that fails to parse add 19 rows
													// but still leave the footer Idle for another page.
													if (result == MAX_LOAD_COUNT) {
														currentBackCount = MAX_LOAD_COUNT;
														mLoadingFooter
																.setState(LoadingFooter.State.Idle);
													} else {
														currentBackCount = result;
														mLoadingFooter
																.setState(LoadingFooter.State.TheEnd);
													}

													notifyDataSetChanged(
															mDatasRelay, true);
													break;
												case LOADINT_TYPE_COMMENT:
													currentTmpRelayBackCount = result;
													break;
												}

											}

											@Override
											protected Integer doInBackground(
													Void... params) {
												// A reply without an array counts as 0 entries,
												// which ends paging.
												if (ja == null) {
													return 0;
												}
												for (int i = 0; i < ja
														.length(); i++) {
													try {
														parsedDatas.add(new com.norlavex.client.domain.Status(ja
																.getJSONObject(i)));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												return ja.length();

											}

										});
								// Counts are refetched with each relay page, while parsing still
								// runs.
								loadCounts(mStatus, isRefresh);
							}

							@Override
							public void onFail(int id,
									final HttpClientKDJsonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "onFail ");
								// Failure sets the footer Idle so scrolling or a tab tap can try
								// again; the failure tip shows only when the relay tab is shown
								// and its list is empty.
								hideLoadingFooter();
								if (isRefresh) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_RELAY)
									notifyDataSetChanged(mDatasRelay, false);
								http_id = 0;
							}
						});
	}

	private void loadCommentFirstPage() {
		// Each first-page helper asks for page 1 with isRefresh true, so the reply replaces the
		// list rather than adding to it.
		Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
		loadCommentDatas(mStatus.id, paging, true);
	}

	private void loadRelayFirstPage() {
		Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
		loadRelayDatas(mStatus.id, paging, true);
	}
	private void loadLikeFirstPage() {
		Paging paging = new Paging(1, MAX_LOAD_COUNT, "", "");
		loadLikeDatas(mStatus.id, paging, true);
	}
	private void loadLikeDatas(final String id, final Paging paging,
			final boolean isRefresh) {
		DebugTool.info(tag, "loadLikeDatas");
		// Like rows are parsed into User objects; onPostExecute adds them only while the like tab
		// is shown, otherwise the page is dropped. No page size is stored, since the like tab is
		// not paged.
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDJsonGetPacket p = StatusBusinessPacket.getLikes(id, paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
							@Override
							public void onSuccess(int id,
									final HttpClientKDJsonGetPacket packet) {
								packet.getResponseCode();
								final JSONArray ja = packet.mJsonArray;
								http_id = 0;
								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Void, Void, Integer>() {

											// 后台解析出的点赞用户列表
											private final List<User> parsedDatas = new ArrayList<User>();

											@Override
											protected void onPostExecute(
													Integer result) {
												super.onPostExecute(result);
												if (isRefresh) {
													mPullToRefreshLayout.setRefreshComplete();
												}
												switch (currentLoadType) {
												case LOADINT_TYPE_LIKE:

													if (isRefresh) {
														mDatasLike.clear();
													}
													mDatasLike.addAll(parsedDatas);
													if (result == MAX_LOAD_COUNT) {
														mLoadingFooter
																.setState(LoadingFooter.State.Idle);
													} else {
														// 请求到的数据count不够了
														mLoadingFooter
																.setState(LoadingFooter.State.TheEnd);
													}

													notifyLikeDataSetChanged(
															mDatasLike, true);
													break;
												}

											}

											@Override
											protected Integer doInBackground(
													Void... params) {
												if (ja == null) {
													return 0;
												}
												for (int i = 0; i < ja
														.length(); i++) {
													try {
														parsedDatas.add(new User(ja
																.getJSONObject(i)));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												return ja.length();

											}

										});
								loadCounts(mStatus, isRefresh);
							}

							@Override
							public void onFail(int id,
									final HttpClientKDJsonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "onFail ");
								hideLoadingFooter();
								if (isRefresh) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_LIKE)
									notifyLikeDataSetChanged(mDatasLike, false);
								http_id = 0;
							}
						});
	}
	private void loadCommentDatas(final String id, final Paging paging,
			final boolean isRefresh) {
		DebugTool.info(tag, "loadCommentDatas");
		// Same flow as the relay load. A result that arrives on the relay tab is saved as the
		// comment tab's page size; on the like tab it is dropped.
		footerView.setVisibility(View.VISIBLE);
		llLvFooterTips.setVisibility(View.VISIBLE);
		tvLvFooterTips.setText(R.string.timeline_body_lv_tips_loading);
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		HttpClientKDJsonGetPacket p = StatusBusinessPacket.getComments(id,
				paging);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
							@Override
							public void onSuccess(int id,
									final HttpClientKDJsonGetPacket packet) {
								final JSONArray ja = packet.mJsonArray;

								AsyncTaskUtils
										.executeAsyncTask(new AsyncTask<Void, Void, Integer>() {

											// 后台解析出的评论列表
											private final List<com.norlavex.client.domain.Status> parsedDatas = new ArrayList<com.norlavex.client.domain.Status>();

											@Override
											protected void onPostExecute(
													Integer result) {
												super.onPostExecute(result);
												if (isRefresh) {
													mPullToRefreshLayout.setRefreshComplete();
												}
												switch (currentLoadType) {
												case LOADINT_TYPE_COMMENT:

													if (isRefresh) {
														mDatasComment.clear();
													}
													mDatasComment.addAll(parsedDatas);
													if (result == MAX_LOAD_COUNT) {
														// 加载完毕，判断数组还有没有数据如果
														currentBackCount = result;
														mLoadingFooter
																.setState(LoadingFooter.State.Idle);
													} else {
														// 请求到的数据count不够了
														currentBackCount = result;
														mLoadingFooter
																.setState(LoadingFooter.State.TheEnd);
													}

													notifyDataSetChanged(
															mDatasComment, true);
													break;
												case LOADINT_TYPE_RELAY:
													currentTmpCommentBackCount = result;
													break;
												}

											}

											@Override
											protected Integer doInBackground(
													Void... params) {
												if (ja == null) {
													return 0;
												}
												for (int i = 0; i < ja
														.length(); i++) {
													try {
														parsedDatas.add(new com.norlavex.client.domain.Status(ja
																.getJSONObject(i)));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												return ja.length();

											}

										});
								// Counts are refetched with each comment page.
								loadCounts(mStatus, isRefresh);
								http_id = 0;
							}

							@Override
							public void onFail(int id,
									final HttpClientKDJsonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "onFail ");
								// As for relays: the footer goes Idle and the failure tip shows
								// only for an empty comment list on the comment tab.
								hideLoadingFooter();
								if (isRefresh) {
									mPullToRefreshLayout.setRefreshComplete();
								}
								if (currentLoadType == LOADINT_TYPE_COMMENT)
									notifyDataSetChanged(mDatasComment, false);
								http_id = 0;
							}
						});
	}

	final void hideLoadingFooter() {
		DebugTool.info(tag, "hideLoadingFooter");
		// Idle is the state the tab guards and the scroll loader wait for, so this also allows
		// loading again.
		mLoadingFooter.setState(LoadingFooter.State.Idle);
	}

	private void returnLoadStatusFailed(boolean isRefresh, AbsException exception) {
		DebugTool.info(tag, "returnLoadStatusFailed");

		// Closes the loading dialog and any pull indicator first. A null exception means the reply
		// held no usable status: a toast shows and the page closes after 400 ms.
		LoadingDialog.getInstance().dismissLoading();
		hideLoadingFooter();
		if (isRefresh) {
			mPullToRefreshLayout.setRefreshComplete();
		}
		// exception为空，表示没有取到可用的微博对象
		if (exception == null) {
			ToastUtils.showMessage(this, R.string.get_timeline_body_failed);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 已经被删除就不要刷新了
					TimeLineBodyFragmentActivity.this.finish();
				}
			}, 400);
		} else {
			// 1.处理返回信息
			try {
				// The error message is parsed as JSON. If it is not JSON, a failure message is
				// shown and the page closes unless a status is already shown.
				JSONObject json = new JSONObject(exception.getMsg());
				// The code in the error body picks the message: 40001 shows the not-found text and
				// drops the status from the private cache or asks the inbox to update; 500 shows
				// the not-in-group text; any other code the general failure. The page then closes
				// after 400 ms.
				int code = json.optInt("code");
				if (code == 40001) {
					ToastUtils.showMessage(this, R.string.timeline_not_found);
					if (isPrivate) {
						privateStatusHelper.deleteItem(mStatusId);
					} else {
						EventBusHelper.post(new UpdateInboxEvent());
					}
				} else if (code == 500) {
					ToastUtils.showMessage(this,
							R.string.timeline_not_in_the_group);
				} else {
					ToastUtils.showMessage(this,
							R.string.get_timeline_body_failed);
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 已经被删除就不要刷新了
						TimeLineBodyFragmentActivity.this.finish();
					}
				}, 400);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showMessage(this, R.string.get_timeline_body_failed);
				if (mStatus == null) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							TimeLineBodyFragmentActivity.this.finish();
						}
					}, 400);
				}
			}
		}
	}

	private void returnLoadStatusOK(boolean isRefresh) {
		// Shows the list hidden for share, inbox and like launches, redraws from the new status,
		// then opens the like tab for a like launch or loads page 1 of comments.
		lvBottomList.setVisibility(View.VISIBLE);
		if (isRefresh) {
			mPullToRefreshLayout.setRefreshComplete();
		}
		LoadingDialog.getInstance().dismissLoading();
		initStatusView(mStatus);
		if (this.fromType == FROM_TYPE_TIMELINE_LIKE) {
			changeToLikeList();
		}else {
			loadCommentFirstPage();
		}
	}

	private void loadServerStatus(String statusId, String inboxId,
			final boolean isRefresh) {
		// Null ids become empty strings. A non-empty noticeId selects the private-status call with
		// that notice id; otherwise the plain show call gets the status id and inbox id. The
		// loading dialog shown here is dismissed by either result path.
		if (inboxId == null) {
			inboxId = "";
		}
		if (noticeId == null) {
			noticeId = "";
		}

		LoadingDialog.getInstance().showLoading(this, "正在加载中...", true, false);
		HttpClientKDJsonGetPacket p = null;
		if (!VerifyTools.isEmpty(noticeId)) {
			p = StatusBusinessPacket.showPrivateStatus(statusId, noticeId);
		} else {
			p = StatusBusinessPacket.showStatus(statusId, inboxId);
		}
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									final HttpClientKDJsonGetPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag,
										"loadServerStatus == " + json);
								if (json != null) {

									try {
										// If the Status constructor throws, mStatus keeps its
										// earlier value, so a status passed in the intent still
										// takes the success path; only with none held does the
										// page fail.
										mStatus = new Status(json);
									} catch (WeiboException e) {
										e.printStackTrace();
									}
									if (mStatus == null) {
										returnLoadStatusFailed(isRefresh, null);
									} else {
										returnLoadStatusOK(isRefresh);
									}
								} else {
									returnLoadStatusFailed(isRefresh, null);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag,
										"loadServerStatus == " + exception.msg);
								// The exception is passed on so its message can be read as a coded
								// error body.
								returnLoadStatusFailed(isRefresh, exception);
							}
						});
	}

}
