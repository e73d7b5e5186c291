/*
 * Shows the direct-message thread list beneath three fixed header rows, backed by an in-memory map
 * from thread id to displayed row that fromCursor fills lazily and that refresh, load-more and
 * activity results update. Refresh asks the server for threads newer than the map's newest update
 * time, puts pinned threads first, and rewrites the local thread table under DatabaseUtils.DBLock.
 * Load-more first reads cached rows older than the map's oldest time and falls back to the network
 * when fewer than 10 come back. Broadcasts for send and pin results, unread-count events from the
 * event bus, and results from the session and contact screens all patch map entries and table rows
 * in place. The map is guarded by locking on itself and the table helper by locking on mKdHelper;
 * onCreateView must install the helper and listener before onViewCreated builds the list.
 */
package com.norlavex.client.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.DirectMessageHelper;
import com.norlavex.client.dao.DirectMessageLionHelper;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.domain.CommonMessage;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.DirectMessage;
import com.norlavex.client.domain.DirectMessageLion;
import com.norlavex.client.domain.User;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.GJHttpEngineManager;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.dm.MessageBusinessPacket;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.NoticeActivity;
import com.norlavex.client.ui.adapter.ListViewUtils;
import com.norlavex.client.ui.view.MessageListBuilder;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MessageFragment extends KDBaseFragment implements MessageListBuilder.MessageListBuilderListener, View.OnClickListener{

	/**
	 * Bundle key under which onSaveInstanceState stores the header rows and onCreate reads them
	 * back to rebuild the list builder.
	 */
	public static final String TEMP_DATA_KEY = "tky";
	private ProgressDialog mProgressDialog;
	private AlertDialog mAlertDialog ;
	public static final String MESSAGE_SEND_RESULT_ACTION = "com.melvenix.message.sendresult";
	/**
	 * Sent by this fragment itself once a pin or unpin request succeeds, carrying the thread id
	 * under "tid"; the receiver then flips the local pin state.
	 */
	public static final String THREAD_TOP_RESULT_ACTION = "com.melvenix.thread.topresult";
	public static final int MAX_HEADER_SIZE = 3;
	public final boolean isNeedMessageFragment = true;
	private GJHttpEngineManager mGjHttpConcurrentEngineManager = HttpManager.getInstance().getConcurrentEngineManager();
	/**
	 * Thread id to displayed row. Its update times supply the since and max times for paging, and
	 * its size is the row count that getShowCount reports.
	 */
	private HashMap<String, CommonMessage> mMessageMap;
	/**
	 * Built from header rows by the one-argument constructor or by onCreate from saved state;
	 * onCreateView later gives it the thread table helper.
	 */
	private MessageListBuilder<DirectMessageLion> mMessageListBuilder;
	/**
	 * Registered in onCreate and unregistered in onDestroy; handles send results, and otherwise
	 * treats the intent as a pin toggle.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			if (MESSAGE_SEND_RESULT_ACTION.equals(action)) {
				DirectMessage directMessage = (DirectMessage)intent.getSerializableExtra("hdmsg");
				// "hdre" names a map entry to drop before the thread is looked up, so a stale row
				// under that key does not linger.
				String removeKey = intent.getStringExtra("hdre");
				if(removeKey != null){
					synchronized (mMessageMap) {
						mMessageMap.remove(removeKey);
					}
				}
				// Acts only when the thread is shown and the result belongs to the child message
				// the row is tracking; an empty server id means the send failed.
				CommonMessage commonMessage = mMessageMap.get(directMessage.thread_id);
				if(commonMessage != null){
					if(directMessage.temp_local_id.equals(commonMessage.mChildLocalID)){
						if(Utils.isEmptyString(directMessage.id)){
							// send failed
							commonMessage.mMessageState = 3;
						}else{
							// When dealLastMessageShow finds a stored temp message for the thread,
							// that message stays as the preview and the row is not marked sent;
							// otherwise the delivered message becomes the thread's last message.
							DirectMessageLionHelper messageHelper = (DirectMessageLionHelper)mMessageListBuilder.mKdHelper;
							DirectMessageLion directMessageLion = messageHelper.queryService(directMessage.thread_id);
							if(dealLastMessageShow(new DirectMessageHelper(), directMessageLion)){
								directMessageLion.convertToMessage(commonMessage);
							}else{
								directMessageLion.dm = directMessage;
								directMessageLion.convertToMessage(commonMessage);
								// sent successfully
								commonMessage.mMessageState = 2;
							}
						}
						mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
					}
				}
			}else{
				// Pin toggle: an unpinned row gets a status one above getMaxStatus(), for example
				// 3 gives 4, and the top-item background; a pinned row goes back to 0. The
				// priority mirrors the new status and the row is written back.
				CommonMessage message = mMessageMap.get(intent.getStringExtra("tid"));
				if(message != null){
					DirectMessageLionHelper messageHelper = (DirectMessageLionHelper)mMessageListBuilder.mKdHelper;
					DirectMessageLion direct = messageHelper.queryService(message.mMessageServiceID);
					if(message.mPriority == 0){
						direct.status = messageHelper.getMaxStatus()+1;
						message.mBackgroundId = R.drawable.selector_listview_topitem;
					}else{
						direct.status = 0;
						message.mBackgroundId = R.drawable.selector_listview_item;
					}
					message.mPriority = direct.status;
					messageHelper.update(direct);
				}
			}
		}
	};

	/**
	 * Shows the server's detail text for each of the five listed codes and returns true; any other
	 * code returns false so the caller shows its own no-connection toast.
	 */
	public static boolean MessageErrorCatch(Activity mActivity, WeiboException e){
		boolean isCatched;
		switch (e.code) {
		case 40371:
			isCatched = true;
			ToastUtils.showMessage(mActivity, e.detail_error);
			break;
		case 40372:
			isCatched = true;
			ToastUtils.showMessage(mActivity, e.detail_error);
			break;
		case 40373:
			isCatched = true;
			ToastUtils.showMessage(mActivity, e.detail_error);
			break;
		case 40374:
			isCatched = true;
			ToastUtils.showMessage(mActivity, e.detail_error);
			break;
		case 40375:
			isCatched = true;
			ToastUtils.showMessage(mActivity, e.detail_error);
			break;
		default:
			isCatched = false;
			break;
		}
		return isCatched;
	}

	public MessageFragment(ArrayList<CommonMessage> headerKdMessages){
		// this() creates the map before the builder is set.
		this();
		mMessageListBuilder = new MessageListBuilder<DirectMessageLion>(headerKdMessages);
	}

	/**
	 * Leaves mMessageListBuilder null, so a fragment built this way depends on onCreate restoring
	 * it from saved state before onCreateView uses it.
	 */
	public MessageFragment() {
		mMessageMap = new HashMap<String, CommonMessage>();
	}

	private void buildViewAndData() {
		mMessageListBuilder.buildViewAndData(mActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the saved header rows, when present, replace the builder with a fresh one
		// built from them.
		if(savedInstanceState != null){
			@SuppressWarnings("unchecked")
			ArrayList<CommonMessage> headerKdMessages = (ArrayList<CommonMessage>)savedInstanceState.getSerializable(TEMP_DATA_KEY);
			if(headerKdMessages != null){
				mMessageListBuilder = new MessageListBuilder<DirectMessageLion>(headerKdMessages);
			}
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MESSAGE_SEND_RESULT_ACTION);
		intentFilter.addAction(THREAD_TOP_RESULT_ACTION);
		// Registered on the activity, which onDestroy also uses to unregister.
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
		// the counterpart of the registration in onResume: a closed list no longer refreshes on unread changes
		if(EventBusHelper.isRegister(this)){
			EventBusHelper.unregister(this);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Listener and helper must be set before getContentView and before onViewCreated builds
		// the data; a new helper is created on each view creation.
		mMessageListBuilder.setMessageListBuilderListener(this);
		mMessageListBuilder.setMessageHelper(new DirectMessageLionHelper(getActivity()), getLoaderManager());
		return mMessageListBuilder.getContentView(inflater, container);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		buildViewAndData();
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		// The cast assumes the parent is HomeFragmentActivity; the right title button is routed to
		// this fragment's onClick, which opens the contact picker.
		HomeFragmentActivity parent = (HomeFragmentActivity)activity;
		TitleBar titleBar = parent.getTitleBar();
		titleBar.setLeftBtnStatus(View.INVISIBLE);
		titleBar.setRightBtnStatusWithAnim(View.VISIBLE);
		titleBar.setRightBtnIcon(R.drawable.selector_common_btn_dm);
		titleBar.setTopRightClickListener(this);
		titleBar.getLinearTitleView().setVisibility(View.VISIBLE);
		titleBar.getTitleOne().setVisibility(View.GONE);
		titleBar.setBottomDotVisibility(View.GONE);
	}

	@Override
	public void onShowRepeat(Activity activity) {
		// Tapping the visible tab again starts one refresh only when none is running, then scrolls
		// the list through ListViewUtils.
		if(!mMessageListBuilder.mPullToRefreshLayout.isRefreshing()){
			mMessageListBuilder.mPullToRefreshLayout.setRefresh(true);
			refreshContentMessage(getNewVailTime(), false);
			ListViewUtils.smoothScrollListViewToPostion(mMessageListBuilder.lvMessage);
		}
	}

	@Override
	public PullToRefreshLayout getPullToRefreshLayout() {
		return mMessageListBuilder.mPullToRefreshLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The check keeps repeated resumes from registering twice; posting the current unread
		// event runs onEvent, which updates the headers and may refresh. The adapter check limits
		// the refresh to a list that is already built.
		if(!EventBusHelper.isRegister(this)){
			EventBusHelper.register(this);
		}
		EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
		if(mMessageListBuilder.mMessageAdapterAdapter != null){
			onRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the header rows are saved; thread rows are rebuilt from the database through
		// fromCursor.
		outState.putSerializable(TEMP_DATA_KEY, mMessageListBuilder.mHeaderMessageSessions);
	}

	/**
	 * Copies the unread Count into the three header rows, turning a date of 0 or less into null.
	 * The notice row shows only "like" notices as text, namely the first user's name followed by a
	 * fixed phrase; any other type gives empty text. With no last notice, only its tip number
	 * changes.
	 */
	private void refreshHeaderMessage(final Count count) {
		ArrayList<CommonMessage> headerKdMessages = mMessageListBuilder.mHeaderMessageSessions;
		if(headerKdMessages.size() == MAX_HEADER_SIZE){
			CommonMessage inboxKdMessage = headerKdMessages.get(0);
			inboxKdMessage.mText = count.getLatestInboxMsgContent();
			inboxKdMessage.mUpdateTime = count.getLatestInboxMsgDate()>0 ? new Date(count.getLatestInboxMsgDate()) :null;
			inboxKdMessage.mTipNum = count.getInbox_count();

			CommonMessage todoMessage = headerKdMessages.get(1);
			todoMessage.mText = count.getLatestTodoMsgContent();
			todoMessage.mUpdateTime = count.getLatestTodoMsgDate()>0 ? new Date(count.getLatestTodoMsgDate()):null;
			todoMessage.mTipNum = count.getTodo_unread();

			CommonMessage noticeMessage = headerKdMessages.get(2);
			noticeMessage.mTipNum = count.getUnNoticeCount();
			String noticeName ="";
			String name = "";
			if(count.getLastNotice()==null){
				mMessageListBuilder.notifyHeaderDataChange();
			}else{
				if(count.getLastNotice().optString("type").equalsIgnoreCase("like")){
					try {
						// Falls back to screen_name when name is empty; a JSONException leaves
						// name empty, so the text is just the fixed phrase.
						name = ((JSONObject)count.getLastNotice().optJSONArray("users").get(0)).optString("name");
						if(VerifyTools.isEmpty(name)){
							name=((JSONObject)count.getLastNotice().optJSONArray("users").get(0)).optString("screen_name");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					noticeName = name + "赞" + "了你的微博";
				}
				noticeMessage.mText =noticeName;
				noticeMessage.mUpdateTime = new Date(count.getLastNotice().optLong("time"));
				mMessageListBuilder.notifyHeaderDataChange();
			}
		}
	}

	/**
	 * Stores each thread's last message only when querying by message id and thread id finds none,
	 * so repeated calls add no duplicates.
	 */
	private void insertNewDirectMessage(List<DirectMessageLion> directMessageLions){
		DirectMessageHelper directMessageHelper = new DirectMessageHelper();
		for (int i = 0; i < directMessageLions.size(); i++) {
			DirectMessageLion directMessageLion = directMessageLions.get(i);
			if(directMessageLion.dm != null){
				if(directMessageHelper.query(directMessageLion.dm.id, directMessageLion.id) == null){
					directMessageHelper.bulkInsert(directMessageLion.dm);
				}
			}
		}
	}

	/**
	 * Carries data into the background task: raw JSON in, then the parsed threads and their ids
	 * out.
	 */
	public class Holder{
		JSONObject jsonObject;
		List<DirectMessageLion> directMessageLions;
		String[] ids;
	}

	/**
	 * Takes the first message queryTempMessages returns for the thread (asked with 1) as the
	 * thread's last message, so the row previews it; returns whether one was found.
	 */
	public static boolean dealLastMessageShow(DirectMessageHelper directMessageHelper, DirectMessageLion dirMsg){
		List<DirectMessage> failMessages = directMessageHelper.queryTempMessages(dirMsg.id, 1);
		boolean isReturn = false;
		if(failMessages.size() > 0){
			dirMsg.dm = failMessages.get(0);
			isReturn = true;
		}
		return isReturn;
	}

	/**
	 * Asks the server for up to 20 threads newer than sineTime. Parsing and storing run in a
	 * background task; its success ends the refresh animation and redraws the list, and both
	 * failure paths only end the animation.
	 */
	private void refreshContentMessage(final String sineTime, final boolean firstPage) {
		mMessageListBuilder.mPullToRefreshLayout.setRefresh(true);
		HttpClientKDJsonGetPacket packet = MessageBusinessPacket.getTopDirectMessagesLionRefresh(false, Long.parseLong(sineTime), 20);
		mGjHttpConcurrentEngineManager.putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
				final Holder holder = new Holder();
				holder.jsonObject = packet.mJsonObject;
				KdTaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<Holder>() {

					@Override
					public void success(Holder data) {
						mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
						mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
					}
					@Override
					public void run(Holder data) throws AbsException {
						synchronized (mMessageListBuilder.mKdHelper) {
							// Index 0 holds the normal threads and index 1 the pinned ones.
							List<List<DirectMessageLion>> dls = DirectMessageLion.constructTopDirectMessages(data.jsonObject);
							List<DirectMessageLion> normalDirectMessageLions = dls.get(0);
							List<DirectMessageLion> topDirectMessageLions = dls.get(1);
							// Each pinned thread drops its first case-insensitive id match from
							// the normal list and gets status 1, so the merged list has each
							// thread once with the pinned ones first; for example, pinned [A] and
							// normal [B, a] give [A, B].
							for (int i = 0; i < topDirectMessageLions.size(); i++) {
								DirectMessageLion tlion = topDirectMessageLions.get(i);
								for (int j = 0; j < normalDirectMessageLions.size(); j++) {
									DirectMessageLion nlion = normalDirectMessageLions.get(j);
									if(tlion.id.equalsIgnoreCase(nlion.id)){
										normalDirectMessageLions.remove(j);
										break;
									}
								}
								tlion.status = 1;
							}
							data.directMessageLions = topDirectMessageLions;
							data.directMessageLions.addAll(normalDirectMessageLions);
							data.ids = new String[data.directMessageLions.size()];
							DirectMessageHelper directMessageHelper = new DirectMessageHelper();
							// The old map entry is removed and handed to convertToMessage, and its
							// result goes back under the same id; the ids are collected for the
							// delete below.
							synchronized (mMessageMap) {
								for (int i = 0; i < data.directMessageLions.size(); i++) {
									DirectMessageLion dirMsg = data.directMessageLions.get(i);
									dealLastMessageShow(directMessageHelper, dirMsg);
									CommonMessage tempMessage = mMessageMap.remove(dirMsg.id);
									tempMessage = dirMsg.convertToMessage(tempMessage);
									mMessageMap.put(dirMsg.id, tempMessage);
									data.ids[i] = dirMsg.id;
								}
							}
							DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
							// 20 matches the page size requested above. A shorter response
							// replaces only the rows it names, while a full page clears the whole
							// table before the insert.
							// Under the database lock, so no reader finds a thread between its delete and its insert.
							synchronized (DatabaseUtils.DBLock) {
								if(data.directMessageLions.size() < 20){
									messageHelper.delete(data.ids);
								}else{//表里的记录太多，刷新，全部删除
									messageHelper.deleteAll();
								}
								messageHelper.bulkInsert(data.directMessageLions);
							}
						}
					}

					@Override
					public void fail(Holder data, AbsException e) {
						mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
					}
				});
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException e) {
				mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
			}
		});
	}

	/**
	 * Reads up to 20 cached threads older than maxTime on the serial task manager; fewer than 10
	 * throws, so fail fetches from the network instead. init is true only from initListData, where
	 * no pull-to-refresh is running to be ended.
	 */
	private void loadMoreContentMessage(final String maxTime, final boolean init) {
		KdTaskManager.runInSerialTaskManager(maxTime, new TaskManager.TaskRunnable<String>() {

			@Override
			public void success(String data) {
				if(!init){
					mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
				}
				mMessageListBuilder.changeLoadingFooter(20);
				mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
			}

			@Override
			public void run(String data) throws AbsException {
				DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
				// With an empty map getOldVailTime gives Long.MAX_VALUE, so the first load reads
				// the newest cached rows.
				List<DirectMessageLion> directMessageLions = messageHelper.queryOldDataByTime(Long.parseLong(data), 20);
				synchronized (mMessageMap) {
					for(DirectMessageLion lion : directMessageLions){
						CommonMessage msg = lion.convertToMessage(mMessageMap.remove(lion.id));
						mMessageMap.put(lion.id, msg);
					}
				}
				// too few cached rows: fall back to the network in fail()
				if (directMessageLions.size() < 10) {
					throw new AbsException("no data cache");
				}
			}

			@Override
			public void fail(String data, AbsException e) {
				// Network fallback for up to 20 threads older than the same time.
				HttpClientKDJsonGetPacket packet = MessageBusinessPacket.getDirectMessagesLionGetMore(false, Long.parseLong(data), 20);
				mGjHttpConcurrentEngineManager.putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
						final Holder holder = new Holder();
						holder.jsonObject = packet.mJsonObject;
						KdTaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<Holder>() {

							@Override
							public void success(Holder data) {
								// The footer gets the number of threads kept after filtering.
								mMessageListBuilder.changeLoadingFooter(data.directMessageLions.size());
							}

							@Override
							public void run(Holder data) throws AbsException {
								synchronized (mMessageListBuilder.mKdHelper) {

									data.directMessageLions = DirectMessageLion.constructDirectMessages(data.jsonObject);
									List<DirectMessageLion> singleSessionLions = new ArrayList<DirectMessageLion>();
									// Only threads whose isMulti() is false are kept.
									for (int i = 0; i < data.directMessageLions.size(); i++) {
										DirectMessageLion singleSession = data.directMessageLions.get(i);
										if(!singleSession.isMulti()){
											singleSessionLions.add(singleSession);
										}
									}
									data.directMessageLions.clear();
									data.directMessageLions.addAll(singleSessionLions);
									data.ids = new String[data.directMessageLions.size()];
									DirectMessageHelper directMessageHelper = new DirectMessageHelper();
									DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
									synchronized (mMessageMap) {
										for (int i = 0; i < data.directMessageLions.size(); i++) {
											DirectMessageLion dirMsg = data.directMessageLions.get(i);
											// When the stored row is as new or newer, it replaces
											// the fetched one both in the list and in what is
											// written back; for example, fetched update_at 100
											// against stored 120 keeps the stored row.
											DirectMessageLion oldDirMsg = messageHelper.queryService(dirMsg.id);
											if(oldDirMsg != null){
												if(dirMsg.update_at <= oldDirMsg.update_at){
													data.directMessageLions.set(i, oldDirMsg);
													dirMsg = oldDirMsg;
												}
											}
											dealLastMessageShow(directMessageHelper, dirMsg);
											CommonMessage tempMessage = mMessageMap.remove(dirMsg.id);
											tempMessage = dirMsg.convertToMessage(tempMessage);
											mMessageMap.put(dirMsg.id, tempMessage);
											data.ids[i] = dirMsg.id;
										}
									}
									// Deleting by id before the bulk insert leaves one row per
									// thread, which makes the pair an upsert; the lock keeps readers out between.
									synchronized (DatabaseUtils.DBLock) {
										messageHelper.delete(data.ids);
										messageHelper.bulkInsert(data.directMessageLions);
									}
								}
							}

							@Override
							public void fail(Holder data, AbsException e) {
								mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
								// A parse failure passes 1 to the footer, while a network failure
								// below passes 20.
								mMessageListBuilder.changeLoadingFooter(1);
							}
						});
					}

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException e) {
						// The no-connection toast appears only when the list has nothing to show.
						if (mMessageMap == null || mMessageMap.size() == 0) {
							ToastUtils.showMessage(getActivity(), R.string.no_connection, Toast.LENGTH_LONG);
						}
						mMessageListBuilder.mPullToRefreshLayout.setRefreshComplete();
						mMessageListBuilder.changeLoadingFooter(20);
					}
				});
				// Runs right after the request is queued, so rows already merged from the cache
				// show before the server answers.
				mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Largest update time in the map as a decimal string, "0" when empty; entries at 1000 and 2500
	 * give "2500".
	 */
	public String getNewVailTime(){
		long time = 0;
		synchronized (mMessageMap) {
			if(mMessageMap.size()>0){
				String[] keyStrings = new String[mMessageMap.size()];
				mMessageMap.keySet().toArray(keyStrings);
				for (int i = 0; i < keyStrings.length; i++) {
					long tempTime = mMessageMap.get(keyStrings[i]).getUpdateTime().getTime();
					if(tempTime > time){
						time = tempTime;
					}
				}
			}
		}
		return String.valueOf(time);
	}

	/**
	 * Smallest update time in the map, or the string of Long.MAX_VALUE when the map is empty.
	 */
	public String getOldVailTime(){
		long time = Long.MAX_VALUE;
		if(mMessageMap.size()>0){
			String[] keyStrings = new String[mMessageMap.size()];
			mMessageMap.keySet().toArray(keyStrings);
			for (int i = 0; i < keyStrings.length; i++) {
				long tempTime = mMessageMap.get(keyStrings[i]).getUpdateTime().getTime();
				if(tempTime < time){
					time = tempTime;
				}
			}
		}
		return String.valueOf(time);
	}

	private void gotoSessionFragmentActivity(CommonMessage message){

		// Request code 0 marks returns from the session screen in onActivityResult; "is_top" is
		// true for any positive priority.
		Intent intent = new Intent(getActivity(), SessionFragmentActivity.class);
		Bundle bundle = message.getMessageBundle();
		bundle.putBoolean("is_top", message.mPriority>0);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * Local delete only: removes the table row and map entry under the helper lock, then
	 * notifyChange tells the helper's observers. The overload taking a tip count asks the server
	 * first and calls this on success.
	 */
	public void deleteThread(String threadId){
		synchronized (mMessageListBuilder.mKdHelper) {
			DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
			messageHelper.delete(new String[]{threadId});
			mMessageMap.remove(threadId);
			messageHelper.notifyChange();
		}
	}

	@Override
	public void initListData() {
		refreshHeaderMessage(RuntimeConfig.getCount());
		if(mMessageListBuilder.mMessageAdapterAdapter.getCount() == 0){
			loadMoreContentMessage(getOldVailTime(), true);
		}
		refreshContentMessage(getNewVailTime(), true);
	}

	@Override
	public void loadNextPage() {
		loadMoreContentMessage(getOldVailTime(), false);
	}

	/**
	 * Runs for each UnreadChangedEvent posted while the fragment is registered with
	 * EventBusHelper.
	 */
	public void onEvent(Count.UnreadChangedEvent uce){
		DebugTool.debug("onUnreadChanged");
		refreshHeaderMessage(uce.getCount());
		isShouldRefresh(uce.getCount());
	}

	/**
	 * Refreshes only when the Count's last message time is later than the newest row shown; newest
	 * 2500 against last 3000 triggers a refresh.
	 */
	public void isShouldRefresh(Count count){
		Long newTime = 0l;
		if(!VerifyTools.isEmpty(getNewVailTime())){
			newTime = Long.valueOf(getNewVailTime());
		}
		if(count.getLastMessageTime() > newTime){
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		refreshContentMessage(getNewVailTime(), false);
	}

	@Override
	public CommonMessage fromCursor(Cursor cursor) {
		String keyString = cursor.getString(cursor.getColumnIndex("id"));
		synchronized (mMessageMap) {
			CommonMessage msg = mMessageMap.get(keyString);
			if(msg == null){
				msg = DirectMessageLion.fromCursor(cursor).convertToMessage(null);
				mMessageMap.put(keyString, msg);
			}
			return msg;
		}
	}

	@Override
	public void onHeaderItemClick(View view, CommonMessage message) {
		// Headers are matched by identity against the three saved rows; opening the inbox also
		// zeroes the inbox count, and the posted event brings the headers up to date.
		if (ActivityUtils.isShouldClick()) {
			message.mTipNum = 0;
			if(message == mMessageListBuilder.mHeaderMessageSessions.get(0)){
				RuntimeConfig.getCount().setInbox_count(0);
				ActivityIntentTools.gotoActivityNotFinish(mActivity, InboxFragmentActivity.class);
				TrackUtil.traceEvent(mActivity, TrackUtil.INBOXMODULE_METIONREPLY, TrackUtil.KD_EVENT_LABEL_METION);
			}else if(message == mMessageListBuilder.mHeaderMessageSessions.get(1)){
				ActivityIntentTools.gotoActivityNotFinish(mActivity, WorkFragmentActivity.class);
			}else if(message == mMessageListBuilder.mHeaderMessageSessions.get(2)){
				ActivityIntentTools.gotoActivityNotFinish(mActivity, NoticeActivity.class);
				TrackUtil.traceEvent(mActivity, TrackUtil.INBOXMODULE_METIONREPLY, TrackUtil.KD_EVENT_LABEL_NOTIC);
			}
			EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
		}
	}

	@Override
	public void onHeaderPhotoClick(View view, CommonMessage message) {
		onHeaderItemClick(view, message);
	}

	@Override
	public boolean onHeaderItemLongClick(View view, CommonMessage message) {
		return false;
	}

	@Override
	public boolean onContentItemLongClick(View view, final CommonMessage message) {
		// Rows without a service id get no menu.
		if(Utils.isEmptyString(message.mMessageServiceID)){
			return false;
		}
		// Item 0 pins or unpins depending on the current priority, item 1 deletes.
		final String[] items = new String[]{message.mPriority == 0 ? "置顶" : "取消置顶", "删除"};
		new AlertDialog.Builder(getActivity())
		.setTitle(message.mName)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(getActivity() == null)
					return;
				// The progress dialog appears for either choice; the delete choice dismisses it at
				// once because deleteDialog shows its own confirmation.
				mProgressDialog= new ProgressDialog(getActivity());
				mProgressDialog.setMessage(mActivity.getString(R.string.common_is_doing_request));
				mProgressDialog.show();
				HttpClientKDJsonPostPacket packet;
				switch (which) {
				case 0:
					synchronized (mMessageListBuilder.mKdHelper) {
						if(message.mPriority == 0){
							packet = MessageBusinessPacket.TopDirectMessagesLionByThreadId(message.mMessageServiceID, RuntimeConfig.getUser().getId());
						}else{
							packet = MessageBusinessPacket.CancelTopDirectMessagesLionByThreadId(message.mMessageServiceID, RuntimeConfig.getUser().getId());
						}
						mGjHttpConcurrentEngineManager.putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonPostPacket>(){
							@Override
							public void onSuccess(int Id,HttpClientKDJsonPostPacket packet) {
								// Only a successful request broadcasts the pin result, so the
								// local pin state changes only after the server accepts it.
								Intent intent = new Intent(THREAD_TOP_RESULT_ACTION);
								intent.putExtra("tid", message.mMessageServiceID);
								getActivity().sendBroadcast(intent);
								mProgressDialog.cancel();
							}

							@Override
							public void onFail(int Id,HttpClientKDJsonPostPacket packet, AbsException e) {
								// The cast assumes every failure here is a WeiboException.
								WeiboException weiboException = (WeiboException) e;
								if(!MessageErrorCatch(getActivity(), weiboException)){
									ToastUtils.showMessage(getActivity(), R.string.no_connection);
								}
								mProgressDialog.cancel();
							}
						});
					}
					break;
				case 1:
					mProgressDialog.dismiss();
					deleteDialog(message.getMessageServiceID(), message.mTipNum);
					break;
				default:
					break;
				}
			}
		})
		.show();
		return true;
	}

	@Override
	public void onContentItemClick(View view, CommonMessage message) {
		if (ActivityUtils.isShouldClick()) {
			gotoSessionFragmentActivity(message);
			
		}
	}

	@Override
	public void onContentPhotoClick(View view, CommonMessage message) {
		onContentItemClick(view, message);
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes back from the session screen; any other code is the contact picker
		// returning the chosen users under "result".
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 0){
				// When the user quit the thread it is deleted locally, and with "hdr" set its
				// unread tip count is subtracted from the direct-message count.
				boolean isQuit = data.getBooleanExtra("is_quit", false);
				if(isQuit){
					String threadId = data.getStringExtra("tid");
					// read the entry before deleteThread drops it from the map
					CommonMessage quitMessage = mMessageMap.get(threadId);
					deleteThread(threadId);
					boolean refresh = data.getBooleanExtra("hdr", false);
					if(refresh){
						if(quitMessage != null && quitMessage.mTipNum > 0){
							Count count = RuntimeConfig.getCount();
							count.setDm(count.getDm()-quitMessage.mTipNum);
							EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
						}
					}
				}else{
					synchronized (mMessageListBuilder.mKdHelper) {
						@SuppressWarnings("unchecked")
						ArrayList<String> keys = (ArrayList<String>)data.getSerializableExtra("tid");
						String removeKey = data.getStringExtra("hdre");
						mMessageMap.remove(removeKey);
						boolean refresh = data.getBooleanExtra("hdr", false);
						DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
						Count count = RuntimeConfig.getCount();
						DirectMessageHelper directMessageHelper = new DirectMessageHelper();
						for (int i = 0; i < keys.size(); i++) {
							String key = keys.get(i);
							DirectMessageLion directMessageLion = messageHelper.queryService(key);
							if(refresh){
								count.setDm(count.getDm()-directMessageLion.unreadCount);
								directMessageLion.unreadCount = 0;
								dealLastMessageShow(directMessageHelper, directMessageLion);
								messageHelper.update(directMessageLion);
							}else{
								if(dealLastMessageShow(directMessageHelper, directMessageLion)){
									messageHelper.update(directMessageLion);
								}
							}
							// The map entry is rebuilt from the updated row under the same id.
							CommonMessage msg = mMessageMap.remove(key);
							msg = directMessageLion.convertToMessage(msg);
							mMessageMap.put(key, msg);
						}
						mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
						if(refresh){
							EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
						}
					}
				}
			}else {
				@SuppressWarnings("unchecked")
				ArrayList<User> users = (ArrayList<User>)data.getSerializableExtra("result");
				createSession(users);
			}
		}
	}

	/**
	 * With exactly one chosen user who already has a thread, that thread opens directly. Otherwise
	 * the current user joins the list, a thread id is made in the background, a default row is
	 * inserted when none exists, and the session screen opens with that id.
	 */
	private void createSession(ArrayList<User> users){
		synchronized (mMessageMap) {
			if(users != null && users.size() == 1){
				DirectMessageLionHelper helper = (DirectMessageLionHelper)mMessageListBuilder.mKdHelper;
				String user_id = users.get(0).id;
				DirectMessageLion mDirectMessageLion = helper.queryByUserId(user_id);
				if(mDirectMessageLion != null){
					CommonMessage msg = mMessageMap.remove(mDirectMessageLion.id);
					msg = mDirectMessageLion.convertToMessage(msg);
					mMessageMap.put(mDirectMessageLion.id, msg);
					gotoSessionFragmentActivity(msg);
					mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
		users.add(RuntimeConfig.getUser());
		final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("正在创建会话，请稍候...");
		mProgressDialog.show();
		// Sorting by id hands createDefaultSessionThread the same order for the same participants,
		// whatever order they were picked in.
		Collections.sort(users, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.id.compareTo(rhs.id);
			}
		});
		DirectMessageLionHolder holder = new DirectMessageLionHolder();
		holder.users = users;
		KdTaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<DirectMessageLionHolder>() {

			@Override
			public void success(DirectMessageLionHolder data) {
				mProgressDialog.dismiss();
				Intent intent = new Intent(getActivity(), SessionFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tid", data.tempId);
				bundle.putString("tne", DirectMessageLion.getShowTitle(data.users));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

			@Override
			public void run(DirectMessageLionHolder data) throws AbsException {
				synchronized (mMessageListBuilder.mKdHelper) {
					data.tempId = SessionFragmentActivity.createDefaultSessionThread(data.users);
					DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
					DirectMessageLion directMessageLion = messageHelper.queryService(data.tempId);
					if(directMessageLion == null){
						directMessageLion = DirectMessageLion.createDefaultDirectMessageLion(data.users, data.tempId);
						ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(1);
						list.add(directMessageLion);
						messageHelper.bulkInsert(list);
					}
				}
			}

			@Override
			public void fail(DirectMessageLionHolder data, AbsException e) {
				mProgressDialog.dismiss();
				ToastUtils.showMessage(getActivity(), "创建会话失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Background task data for createSession: the sorted participants in, the thread id out.
	 */
	public static class DirectMessageLionHolder{
		public String tempId;
		public ArrayList<User> users;
	}

	@Override
	public int getShowCount(Cursor cursor) {

		return mMessageMap.size();
	}



	@Override
	public void onClick(View view) {
		// Opens the contact picker in private-message mode; request code 1 routes its result to
		// createSession.
		if(ActivityUtils.isShouldClick(view.getId())){
			Intent intent = new Intent(getActivity(),GetContactListActivity.class);
			intent.putExtra("message", true);
			intent.putExtra("type", "private");
			startActivityForResult(intent, 1);
		}
	}
	/**
	 * Closes any open progress or confirmation dialog before building a new one, so only one
	 * confirmation shows; confirming starts the server delete.
	 */
	private void deleteDialog(final String thread_id,final long mTipNum) {//删除线程对话框
		if(mProgressDialog !=null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		if(mAlertDialog != null && mAlertDialog.isShowing())
			mAlertDialog.dismiss();
		mAlertDialog = new AlertDialog.Builder(getActivity())
		.setTitle("确定删除此短邮？")
		.setMessage("删除此短邮将清空与该用户的所有会话记录")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mAlertDialog == null || !mAlertDialog.isShowing())
					return;
				mAlertDialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mAlertDialog != null && mAlertDialog.isShowing())
					mAlertDialog.dismiss();
				deleteThread(thread_id,mTipNum);
			}
		}).create();
		mAlertDialog.show();
	}
	private void deleteThread(final String thread_id,final long mTipNum) {//删除线程
		
		// On success the thread is removed locally and its tip count comes off the direct-message
		// count, so 5 with a tip of 2 leaves 3. Both paths cancel the progress dialog held in the
		// field.
		HttpClientKDJsonPostPacket packet = MessageBusinessPacket.deleteDirectMessagesLionByThreadId(thread_id);
		mGjHttpConcurrentEngineManager.putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
				deleteThread(thread_id);
				if(mTipNum > 0){
					Count count = RuntimeConfig.getCount();
					count.setDm(count.getDm()-mTipNum);
					EventBusHelper.post(RuntimeConfig.getCount().getUnreadChangedEvent());
				}
				mProgressDialog.cancel();
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException e) {
				WeiboException weiboException = (WeiboException) e;
				if(!MessageErrorCatch(getActivity(), weiboException)){
					ToastUtils.showMessage(getActivity(), R.string.no_connection);
				}
				mProgressDialog.cancel();
			}
		});
	}
}
