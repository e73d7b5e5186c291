/*
 * Shows one group's topics in a list. When the fragment first becomes visible it loads the cached
 * topics for the group, shows them, then fetches the full list from the server, replaces the rows
 * and rewrites the cache in the background. A search from the keyboard clears the list and appends
 * paged search results instead. Tapping a row opens the topic's timeline and remembers the row, so
 * later event-bus events can update its attention flag or remove or replace it. listTopics is the
 * list the adapter shows; background work hands rows back through newListTopics, which the UI
 * callbacks then read.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.norlavex.client.domain.Group;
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
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.ViewScrollDetector;
import com.norlavex.client.ui.adapter.TopicTimelineAdapter;
import com.norlavex.client.ui.view.LoadingFooter;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 群组话题界面
 */
public class GroupTopicFragment extends KDBaseFragment implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	
	/**
	 * listTopics is created in initViewsValue, so it stays null until arguments are read and
	 * whenever there are none.
	 */
	private List<Topic> listTopics;
	/**
	 * Holds rows from the cache query or a response until the UI callback copies them into
	 * listTopics.
	 */
	private List<Topic> newListTopics;
	private List<Topic> tempListTopics;

	
	@InjectView(R.id.lv_task)
	protected ListView listView;

	@InjectView(R.id.fag_nodata_view)
	protected RelativeLayout rlNoData;
	@InjectView(R.id.tv_nodata_tips)
	protected TextView tvNoDraftTip;

	/**
	 * pageCount is the search page size. page is the next search page; it resets to 1 for a new
	 * query and goes up after each parsed response.
	 */
	private int pageCount=20;
	private int page = 1;
	/**
	 * Makes sure only one of setUserVisibleHint and onViewCreated starts the first local load.
	 */
	private boolean hasLoadOnce = false;

	
	private TopicTimelineAdapter topicTimelineAdapter;
	private LoadingFooter loadingFooter;

	
	private String groupId;
	private String groupName;
	private String content;
	/**
	 * Index in listTopics of the topic last opened. It is -1 when no TopicCollectEvent is pending.
	 */
	private int currentPosition = -1;

	
	private int indicatorViewHeight;
	private boolean isGroupAdmin;
	private View headerNullView;
	private TopicDaoHelper topicDaoHelper;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view exists, so a hint that arrives early is left to
		// onViewCreated.
		if (isVisibleToUser && isVisible() && !hasLoadOnce) {
			getLocalTopics(true);
			
			hasLoadOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.trend_timelines, container,
				false);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(final View view,
			@Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();
		initViewsValue();
		// Covers the case where the fragment is already visible by the time its view is created.
		if (getUserVisibleHint() && !hasLoadOnce) {
			getLocalTopics(true);
			hasLoadOnce = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers on every resume but only unregisters in onDestroy, so the check keeps a later
		// resume from registering twice.
		if (!EventBusHelper.isRegister(this)) {
			EventBusHelper.register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBusHelper.isRegister(this)) {
			EventBusHelper.unregister(this);
		}
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {
		// Only the search action starts a search, but true is returned for every action, so the
		// event is always consumed.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			content = v.getText().toString();
			searchTopic(content);

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 初始化要显示的view值
	 */
	public void initViewsValue() {
		final Bundle bundle = getArguments();
		if (bundle != null) {
			listTopics = new ArrayList<Topic>();

			// If the arguments have no Group under this key, group is null and the next line
			// throws NullPointerException.
			final Group group = (Group) bundle
					.get(GroupDetailsFragment.INTENT_GROUP_KEY);

			isGroupAdmin = group.isAdmin();
			groupId = group.getId();
			groupName = group.getName();
			topicDaoHelper = new TopicDaoHelper("");

		}
	}

	/**
	 * 初始化view
	 */

	private void initViews() {
		// 如果父activity是KDIndicatorFragmentActivity，说明带有TAB类的指示器
		if (mActivity instanceof KDIndicatorFragmentActivity) {
			// Adds a non-selectable spacer header as tall as the activity's indicator.
			// indicatorViewHeight stays 0 for any other activity.
			indicatorViewHeight = ((KDIndicatorFragmentActivity) mActivity)
					.getIndicatorViewHeight();
			final View indicatorEmptyHeader = LayoutInflater.from(mActivity)
					.inflate(R.layout.view_indicator_blank_header, null);
			final TextView tvEmpty = ((TextView) indicatorEmptyHeader
					.findViewById(R.id.tv_indicator_empty));
			tvEmpty.setHeight(indicatorViewHeight);
			listView.addHeaderView(indicatorEmptyHeader, null, false);
		}

		// headerNullView is always a header, after the spacer when there is one.
		// notifyDataSetChanged shows or hides its inner layout.
		headerNullView = LayoutInflater.from(mActivity).inflate(
				R.layout.fag_timeline_item_null_header, null);
		loadingFooter = new LoadingFooter(getActivity());
		listView.addHeaderView(headerNullView, null, false);
		listView.addFooterView(loadingFooter.getView());

		// initViewsValue has not run yet, so listTopics is null here. The adapter gets a null list
		// and rlNoData is made visible, then hidden a few lines below.
		notifyDataSetChanged();

		tvNoDraftTip.setText("暂无话题");
		rlNoData.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		// Scrolling up hides the activity's top indicator and scrolling down shows it. Both do
		// nothing when the activity has no indicator. indicatorViewHeight is handed to the
		// detector as given.
		listView.setOnScrollListener(new ViewScrollDetector(listView,
				indicatorViewHeight) {
			@Override
			public void onScrollUp() {
				if (mActivity instanceof KDIndicatorFragmentActivity) {
					((KDIndicatorFragmentActivity) mActivity)
							.hideTopIndicatorView();
				}

			}

			@Override
			public void onScrollDown() {
				if (mActivity instanceof KDIndicatorFragmentActivity) {
					((KDIndicatorFragmentActivity) mActivity)
							.showTopIndicatorView();
				}
			}
		});

	}

	/**
	 * The first call creates the adapter and attaches it to listView. Later calls pass listTopics
	 * again and notify. A null or empty list shows rlNoData and hides the null header's inner
	 * layout; a non-empty list does the reverse.
	 */
	public void notifyDataSetChanged() {
		if (topicTimelineAdapter == null) {
			topicTimelineAdapter = new TopicTimelineAdapter(getActivity());

			topicTimelineAdapter.setList(listTopics);
			listView.setAdapter(topicTimelineAdapter);
		} else {

			topicTimelineAdapter.setList(listTopics);

			topicTimelineAdapter.notifyDataSetChanged();
		}
		if (listTopics == null || listTopics.size() == 0) {
			rlNoData.setVisibility(View.VISIBLE);
			headerNullView.findViewById(R.id.timeline_item_null_header_ll)
					.setVisibility(View.GONE);
		} else {
			rlNoData.setVisibility(View.GONE);
			headerNullView.findViewById(R.id.timeline_item_null_header_ll)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 搜索话题
	 */
	private void searchTopic(String content) {

		// A query with no text is ignored. Otherwise the old rows are cleared on screen before
		// page 1 is requested, so results do not mix with earlier ones.
		if (StringUtils.hasText(content)) {
			listTopics.clear();
			notifyDataSetChanged();
			page = 1;
			searchFromServer(content);

		}
	}

	
	private void saveTopics() {
		// Copies the list first, so changes the UI thread makes to listTopics later do not affect
		// what the background task writes.
		final List<Topic> topicsToSave = new ArrayList<Topic>(listTopics);

		KdTaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(final Object obj) {

					}

					@Override
					public void run(final Object obj) throws AbsException {

						// Deletes every cached row for the group and then inserts the copy, so the
						// cache matches the list shown. Empty success and fail callbacks mean a
						// failed write goes unreported.
						topicDaoHelper.deleteAllByGroupId(groupId);
						topicDaoHelper.bulkInsert(topicsToSave);
					}

					@Override
					public void fail(final Object obj, final AbsException e) {

					}
				});
	}

	
	private void getLocalTopics(final boolean isNeedRefresh) {
		// The footer shows Loading until the cache read and, when asked, the server refresh
		// finish.
		loadingFooter.setState(LoadingFooter.State.Loading);
		final GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
			@Override
			public void onSuccess(final int Id, final Object data) {
				// The cached rows replace the list even when newListTopics is empty. Both callers
				// pass true for isNeedRefresh, so the server fetch always follows.
				listTopics.clear();
				listTopics.addAll(newListTopics);
				notifyDataSetChanged();
				if (isNeedRefresh) {
					getTribeTopics();
				} else {
					loadingFooter.setState(LoadingFooter.State.TheEnd);
				}
			}

			@Override
			public void onFail(final int Id, final Object data,
					final AbsException e) {
				// A failed cache read leaves the list unchanged and skips the server fetch.
				loadingFooter.setState(LoadingFooter.State.TheEnd);
			}

			@Override
			public void doTask(final Object params,
					final Context ctx) throws AbsException {

				// The cached rows replace the whole list in onSuccess, where the adapter is
				// refreshed.
				newListTopics = topicDaoHelper.queryAllByGroupId(groupId);

			}

		};
		// Runs doTask on the concurrent engine with the application context, then delivers
		// onSuccess or onFail.
		KdTaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, getActivity().getApplicationContext());
	}

	private void refreshFromServer() {
		final Paging paging = new Paging(1, Integer.MAX_VALUE);

		final HttpClientKDJsonGetPacket packet = StatusBusinessPacket
				.getGroupTopics(groupId, paging);

		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

							@Override
							public void onSuccess(final int Id,
									final HttpClientKDJsonGetPacket packet) {

								final JSONArray jArray = packet.mJsonArray;
								Log.i("GroupTopic", String.valueOf(jArray));
								loadingFooter.setState(LoadingFooter.State.TheEnd);
								if (jArray != null) {
									try {
										newListTopics = Topic
												.constructTopicList(jArray, groupId);
										List<Topic> tList = topicDaoHelper
												.queryAllByGroupId(groupId);
										int cachedCount = tList.size();
										for (int i = 0; i < cachedCount; i++) {
											Topic topic = tList.get(i);

											for (int j = newListTopics.size() - 1; j >= 0; j--) {
												if (topic.getId()
														.equalsIgnoreCase(
																newListTopics.get(j)
																		.getId())) {
													newListTopics.remove(j);
												}

											}

										}

										listTopics.addAll(newListTopics);

										notifyDataSetChanged();
										saveTopics();
									} catch (final WeiboException e) {
										ToastUtils.showMessage("网络异常", Toast.LENGTH_LONG);
										e.printStackTrace();
									}

								}

							}

							@Override
							public void onFail(final int Id,
									final HttpClientKDJsonGetPacket packet,
									final AbsException e) {
								Log.e("GroupTopic", packet.toString());
								loadingFooter.setState(LoadingFooter.State.TheEnd);
								ToastUtils.showMessage(mActivity, "网络链接失败");
							}
						});
	}

	private void getTribeTopics() {
		// Page 1 with a page size of Integer.MAX_VALUE asks for the whole topic list in one
		// request.
		final Paging paging = new Paging(1, Integer.MAX_VALUE);

		final HttpClientKDJsonGetPacket packet = StatusBusinessPacket
				.getGroupTopics(groupId, paging);

		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

							@Override
							public void onSuccess(final int Id,
									final HttpClientKDJsonGetPacket packet) {

								final JSONArray jArray = packet.mJsonArray;

								loadingFooter.setState(LoadingFooter.State.TheEnd);
								// A response with no array only sets the footer to TheEnd and
								// leaves the cached rows on screen.
								if (jArray != null) {
									try {
										final List<Topic> topicList = Topic
												.constructTopicList(jArray, groupId);
										// The server list replaces the cached rows outright and is
										// then written back to the cache through saveTopics.
										listTopics.clear();

										listTopics.addAll(topicList);

										notifyDataSetChanged();
										saveTopics();
									} catch (final WeiboException e) {
										ToastUtils.showMessage("网络异常", Toast.LENGTH_SHORT);
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFail(final int Id,
									final HttpClientKDJsonGetPacket packet,
									final AbsException e) {
								loadingFooter.setState(LoadingFooter.State.TheEnd);
								// On a failed request the cached rows stay on screen.
								ToastUtils.showMessage("获取请求失败", Toast.LENGTH_SHORT);
							}
						});
	}

	
	private void searchFromServer(final String content) {
		loadingFooter.setState(LoadingFooter.State.Loading);
		final HttpClientKDJsonGetPacket searchPacket = StatusBusinessPacket
				.searchTrends(content, 0, page, pageCount);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(searchPacket, MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

							@Override
							public void onSuccess(final int Id,
									final HttpClientKDJsonGetPacket packet) {

								final JSONArray jArray = packet.mJsonArray;
								loadingFooter
										.setState(LoadingFooter.State.TheEnd);
								try {
									newListTopics = Topic
											.constructTopicList(jArray);
									// page goes up only after a parse succeeds, so a failed
									// request retries the same page.
									page++;
									// A short page ends paging. For example, 7 rows with pageCount
									// 20 gives TheEnd, while exactly 20 rows sets Idle with the
									// extra argument 300.
									if (newListTopics != null
											&& newListTopics.size() < pageCount) {
										loadingFooter.setState(LoadingFooter.State.TheEnd);
									} else {
										loadingFooter.setState(LoadingFooter.State.Idle,
												300);
									}
									if (listTopics == null) {
										listTopics = new ArrayList<Topic>();
									}
									// Results are appended, so successive pages build up in one
									// list. searchTopic clears it before page 1.
									listTopics.addAll(newListTopics);
									notifyDataSetChanged();
								} catch (final WeiboException e) {
									loadingFooter
											.setState(LoadingFooter.State.TheEnd);
									ToastUtils.showMessage("网络异常",
											Toast.LENGTH_SHORT);
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(final int Id,
									final HttpClientKDJsonGetPacket packet,
									final AbsException e) {
								loadingFooter
										.setState(LoadingFooter.State.TheEnd);
								ToastUtils.showMessage("获取请求失败",
										Toast.LENGTH_SHORT);
							}
						});
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// position counts header rows, so one or two headers are subtracted. The size check skips
		// the footer row. For example, with the spacer and null header, position 2 is topic 0 and
		// position 2 plus the list size is the footer.
		if (view != headerNullView
				&& position - listView.getHeaderViewsCount() < listTopics.size()) {
			final int count = listView.getHeaderViewsCount();
			// Remembered so the TopicCollectEvent that follows can update this same row.
			currentPosition = position - count;
			final Bundle bundle = new Bundle();
			bundle.putSerializable("ItemTopic",
					listTopics.get(position - count));
			bundle.putBoolean("IfMyTopic",
					listTopics.get(position - count).isAttented());
			bundle.putString("Topic",
					listTopics.get(position - count).getName());
			bundle.putString("GroupId",
					groupId);
			bundle.putString("GroupName",
					groupName);
			bundle.putString("ShareTarget", groupName);
			bundle.putInt("Type", UserInfoTimelineFragment.GROUP_TIMELINE_TYPE_TOPIC);
			bundle.putBoolean("intent_is_admin",
					isGroupAdmin);

			// Opens the topic timeline with these extras and request code 1.
			ActivityIntentTools.gotoActivityForResultWithBundle(getActivity(),
					TopicTimelineFragmentActivity.class, bundle, 1);
		}
	}

	
	/**
	 * Applies the attention flag to the topic last opened, then clears the index, so events with
	 * no new tap in between are ignored. The adapter is not notified here.
	 */
	public void onEvent(final TopicCollectEvent event) {
		if (currentPosition != -1) {
			listTopics.get(currentPosition).setAttented(event.isAttented());
			currentPosition = -1;
		}
	}

	/**
	 * The topic is found with indexOf, so the match uses Topic's equals. Style 0 removes the row
	 * and refreshes the list. Style 1 replaces it in place without notifying the adapter. A topic
	 * not in the list, or any other style, is ignored.
	 */
	public void onEvent(final TopicUpdateEvent event) {
		if (event.mTopic != null) {
			final int index = listTopics.indexOf(event.mTopic);
			if (index != -1) {
				if (event.style == 0) {
					listTopics.remove(index);
					notifyDataSetChanged();
				} else if (event.style == 1) {
					listTopics.set(index, event.mTopic);
				}
			}

		}
	}
}
