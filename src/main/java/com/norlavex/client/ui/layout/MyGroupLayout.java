/*
 * Shows a list of groups in a ListView, picking which header views, title and exit button to show
 * from a layout type and a source type that initLayoutType stores. In the invited-only mode with
 * an empty list, it fetches the invited list from the server. Accepting an invitation posts a
 * request; on success, or on failure code 40361, it reads the local circle record, updates it on a
 * background task, then strips every duplicate of the joined group from the list, refreshes and
 * may leave the screen. listGroups is the one list handed to the adapter and is changed in place
 * throughout. initLayout must run before initLayoutType, which finds the views it hides or shows.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.CircleJoinRoadActivity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.adapter.MyGroupAdapter;
import com.norlavex.client.ui.baseview.impl.GroupItemView;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的团队布局
 */
public class MyGroupLayout extends BaseLayout {
	private ListView lvNewGroup;
	private TextView tvMyGroup;
	private TextView TvAddTips;
	private LinearLayout llOperatorBtns;

	private RelativeLayout layoutGroupNewBtn; // 底部—创建网络圈子按钮
	private RelativeLayout layoutGroupAddBtn; // 底部—搜索加入圈子按钮

	/**
	 * Given to MyGroupAdapter in initLayoutType; later changes clear, add or remove items on this
	 * same object and then notify the adapter.
	 */
	private List<GroupInfo> listGroups;
	/**
	 * Created lazily in updateDatabase and reused by later updates.
	 */
	private NetworkCircleDaoHelper networkCircleDaoHelper;

	private final String tag = "MyNewGroupLayout";
	private MyGroupAdapter myGroupAdapter;

	/**
	 * Besides header visibility, value 2 chooses the notice title and, with fromType 4, sends the
	 * exit and join-success paths to other screens.
	 */
	private int layoutType; // type 0 :原来的企业团队；1:新样式；2:被邀请单独显示
	/**
	 * Value 2 hides the exit button, lets checkFinish return true and closes the page once the
	 * list empties; value 4 matters only together with layoutType 2.
	 */
	private int fromType; // 来源类型
	/**
	 * Matched in onMyActivityResult, where the returned "Position" extra is removed from the list.
	 */
	public static final int REQUEST_CODE_CANCEL = 989; // 我的社区页面申请共用请求号
	/**
	 * Matched in onMyActivityResult, where the returned "ListGroups" extra is appended to the
	 * list.
	 */
	public static final int REQUEST_CODE_ADDED = 991; // 我的社区页面被邀请共用请求号

	public MyGroupLayout(Context context) {
		super(context);
	}

	public MyGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(this.context).inflate(R.layout.my_group, this);

	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		// The notice title appears only for fromType 2 or 4 with layoutType 2; e.g. fromType 4
		// with layoutType 1 falls to the inner else and gets the same title as the outer else.
		if (2 == fromType || 4 == fromType) {
			if (2 == layoutType) {
				topView.setTopTitle(context.getString(R.string.title_mynotice));
			} else {
				topView.setTopTitle(context
						.getString(R.string.title_mykingdee));
			}
		} else {
			topView.setTopTitle(context.getString(R.string.title_mykingdee));
		}
		// For every fromType other than 2, the exit button is shown and its click does the same as
		// checkFinish's non-2 branch.
		if (2 != fromType) {
			topView.setLeftBtnStatus(View.INVISIBLE);
			topView.setRightBtnStatus(View.VISIBLE);
			topView.setRightBtnText(R.string.btn_exit);
			topView.setTopRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (4 == MyGroupLayout.this.fromType
							&& 2 == MyGroupLayout.this.layoutType) {
						// 来自同事列表的被邀请页面
						ActivityIntentTools.gotoActivity(context,
								CircleJoinRoadActivity.class);
						((Activity) context).finish();
					} else {
						RegisterFlowUtil.getInstance().checkIfHasPwd(
								(Activity) context, true);
					}
				}
			});
		}
	}

	/**
	 * Returns true only when fromType is 2; otherwise it starts the navigation itself and returns
	 * false. Before initLayoutType runs, fromType is 0, so the password check path is taken.
	 */
	public boolean checkFinish() {
		boolean finish = true;
		if (2 == fromType) {
			finish = true;
		} else {
			if (4 == fromType && 2 == layoutType) {
				// 来自同事列表的被邀请页面
				ActivityIntentTools.gotoActivity(context,
						CircleJoinRoadActivity.class);
				((Activity) context).finish();
				finish = false;
			} else {
				RegisterFlowUtil.getInstance().checkIfHasPwd(
						(Activity) context, true);
				finish = false;
			}
		}
		return finish;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		lvNewGroup = (ListView) findViewById(R.id.lv_new_group);
		tvMyGroup = (TextView) findViewById(R.id.tv_my_group);
		TvAddTips = (TextView) findViewById(R.id.tv_add_tips);
		llOperatorBtns = (LinearLayout) findViewById(R.id.group_operator_ll_btn);
		// 底部
		layoutGroupNewBtn = (RelativeLayout) findViewById(R.id.layout_group_new);
		layoutGroupAddBtn = (RelativeLayout) findViewById(R.id.layout_group_add);

		layoutGroupNewBtn.setOnClickListener(onClick);
		layoutGroupAddBtn.setOnClickListener(onClick);

		lvNewGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Must be called after initLayout. Only onJoinInvite does work, calling handleInvited with
	 * type 1; the ignore and cancel callbacks do nothing.
	 */
	public void initLayoutType(List<GroupInfo> groups, int layoutViewType,
			int fromType) {
		this.layoutType = layoutViewType;
		this.fromType = fromType;
		switch (layoutType) {
		case 0: // 原来的企业团队列表
			tvMyGroup.setVisibility(View.GONE);
			TvAddTips.setVisibility(View.GONE);
			break;
		case 1: // 新样式
			tvMyGroup.setVisibility(View.VISIBLE);
			TvAddTips.setVisibility(View.GONE);
			break;
		case 2: // 被邀请单独显示
			llOperatorBtns.setVisibility(View.GONE);
			tvMyGroup.setVisibility(View.GONE);
			TvAddTips.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		listGroups = groups;
		// A null list becomes an empty list so the adapter and the size checks below never see
		// null.
		if (listGroups == null) {
			listGroups = new ArrayList<GroupInfo>();
		}
		myGroupAdapter = new MyGroupAdapter(context, listGroups, layoutType,
				new GroupItemView.GroupItemListener() {

					@Override
					public void onJoinInvite(int position) {
						handleInvited(position, 1);
					}

					@Override
					public void onIgnoreInvite() {
					}

					@Override
					public void onCancelReview() {
					}
				});
		lvNewGroup.setAdapter(myGroupAdapter);
		// Overrides the switch above: with layoutType 0 and three groups the header ends VISIBLE,
		// although case 0 hid it.
		if (listGroups.size() > 0) {
			tvMyGroup.setVisibility(View.VISIBLE);
		} else {
			tvMyGroup.setVisibility(View.GONE);
		}

		// Auto-fetch happens only in invited-only mode from source 2 or 4 with nothing passed in;
		// a non-empty list is shown as given.
		if ((2 == fromType || 4 == fromType) && 2 == layoutType) {
			if (listGroups == null || listGroups.size() == 0) {
				DebugTool.info(tag, "需要去加载被邀请列表");
				LoadingDialog.getInstance().showLoading(context,
						"正在请求中...", true, false);
				// 列表为空时去获取被邀请的圈子列表
				HttpClientKDJsonGetPacket p = AccountBusinessPacket
						.getInvitedTeamsList();
				HttpManager
						.getInstance()
						.getConcurrentEngineManager()
						.putHttpEngine(
								p,
								context,
								new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
									@Override
									public void onSuccess(int Id,
											HttpClientKDJsonGetPacket packet) {
										LoadingDialog.getInstance()
												.dismissLoading();
										JSONObject json = packet.mJsonObject;
										RegisterFlow registerFlow = new RegisterFlow(
												json);
										// When the response is not a success, nothing happens
										// beyond dismissing the dialog: no toast and no list
										// change.
										if (registerFlow.success) {
											// Shadows the field; a parse exception leaves it null,
											// which then shows the "no invitations" toast as if
											// the list were empty.
											ArrayList<GroupInfo> listGroups = null;
											try {
												listGroups = GroupInfo
														.getGroupInfoList(registerFlow.data);
											} catch (WeiboException e) {
												e.printStackTrace();
											}
											if (listGroups == null
													|| listGroups.size() == 0) {
												returnInvitedListFailed();
											} else {
												returnInvitedListOK(listGroups);
											}
										}
									}

									@Override
									public void onFail(int Id,
											HttpClientKDJsonGetPacket packet,
											AbsException exception) {
										LoadingDialog.getInstance()
												.dismissLoading();
										// 查询被邀请加入圈子失败
										ToastUtils.showMessage(context,
												R.string.conn_timeout);
									}
								});
			} else {
				DebugTool.info(tag, "已经有被邀请列表");
			}
		}
	}

	private void returnInvitedListFailed() {
		ToastUtils.showMessage(context, "暂时还没有被邀请记录");
	}

	/**
	 * Copies into the field's list rather than replacing it, so the list held by the adapter gets
	 * the new items; the global invite count is set to the new size.
	 */
	private void returnInvitedListOK(ArrayList<GroupInfo> listGroups) {
		this.listGroups.clear();
		this.listGroups.addAll(listGroups);
		RuntimeConfig.getCount().setInvite_count(this.listGroups.size());
		myGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public void clickListener(int id) {
		switch (id) {
		case R.id.layout_group_new:
			DebugTool.info(tag, "创建团队");
			Bundle bundleNew = new Bundle();
			bundleNew.putInt("FromType", fromType);
			break;
		case R.id.layout_group_add:
			DebugTool.info(tag, "加入团队");
			Bundle bundleAdd = new Bundle();
			bundleAdd.putInt("FromType", fromType);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理加入成功后重复的团队
	 * 
	 * @param position
	 *            刚加入的团队位置
	 */
	private void dealWithRepeatGroups(int position) {
		// Removes every entry whose id or subdomain matches the one at position, including that
		// entry, and lowers the global invite count once per removed entry. Example: [A(id1,d1),
		// B(id2,d1), C(id3,d3)] at position 0 drops A and B, lowers the count by 2 and leaves [C].
		// Position must be valid and each item's id and subdomain non-null, since equals is called
		// on them.
		GroupInfo hasDealItem = listGroups.get(position);
		List<GroupInfo> tmpFinalList = new ArrayList<GroupInfo>();
		String id = hasDealItem.getId();
		String domain = hasDealItem.getSubDomainName();
		for (int i = 0; i < listGroups.size(); i++) {
			GroupInfo item = listGroups.get(i);
			if (item.getId().equals(id) || item.getSubDomainName().equals(domain)) {
				long unDoCount = RuntimeConfig.getCount().getInvite_count()
						- 1;
				RuntimeConfig.getCount().setInvite_count(unDoCount);
				DebugTool.info(tag, "\u8fd9\u662f\u91cd\u590d\u7684\u5de5\u4f5c\u570f == " + item.getId());
			} else {
				tmpFinalList.add(item);
			}
		}
		// Refills the same list object instead of assigning tmpFinalList, keeping the adapter's
		// list in step.
		listGroups.clear();
		if (tmpFinalList.size() > 0) {
			listGroups.addAll(tmpFinalList);
		}
	}

	/**
	 * The type argument goes straight into the request; this class only passes 1. Both callbacks
	 * read the group at position again to get its id.
	 */
	private void handleInvited(int position, int type) {
		// 加入表明接受
		LoadingDialog.getInstance().showLoading(context, "正在请求中...");
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.handleInvited(
				listGroups.get(position).getId(),
				listGroups.get(position).getInviterId(), type);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						p,
						context,
						new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDJsonPostPacket packet) {
								LoadingDialog.getInstance().dismissLoading();
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag, "handleInvited == "
										+ json.toString());
								RegisterFlow registerFlow = new RegisterFlow(
										json);
								// Success updates the local record with needCheck false, which
								// clears its apply status; only the join screen reached from
								// source 4 in invited-only mode then moves to the circle list with
								// an empty bundle and finishes.
								if (registerFlow.success) {
									// 更新数据库
									updateDatabase(listGroups.get(position)
											.getId(), position, false);
									ToastUtils.showMessage(context, "加入成功");
									if (4 == fromType && 2 == layoutType) {
										// 进入我的圈子列表页面
										Bundle bundle = new Bundle();
										ActivityIntentTools.gotoActivityWithBundle(
												context,
												MyCircleListActivity.class,
												bundle);
										((Activity) context).finish();
									}
								} else {
									ToastUtils.showMessage(context, "加入异常");
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonPostPacket packet,
									AbsException exception) {
								LoadingDialog.getInstance().dismissLoading();
								DebugTool.info(tag, "handleInvited =onFail= "
										+ exception.toString());
								WeiboException e;
								// Only code 40361 of this exception type goes to handleException;
								// every other failure goes to the shared exception handler and
								// leaves the list untouched.
								if (exception instanceof WeiboException) {
									e = (WeiboException) exception;
									if (e.code == 40361) {
										handleException(listGroups
												.get(position).getId(),
												position, e);
									} else {
										// 未处理异常
										ExceptionUtil
												.commonWeiboExceptionProcess(
														context, exception);
									}
								} else {
									// 未处理异常
									ExceptionUtil.commonWeiboExceptionProcess(
											context, exception);
								}
							}
						});

	}

	// 提示错误信息并更新数据库
	private void handleException(final String networkId, final int position,
			WeiboException ex) {
		// Shows the server's detail text, then updates with needCheck true, so the local record is
		// not written but the list is still deduplicated.
		ToastUtils.showMessage(context, ex.getDetailError());
		// 更新数据库
		updateDatabase(networkId, position, true);
	}

	/**
	 * Keeps the header in step with emptiness after any in-place change to the list.
	 */
	private void notifyDataSetChanged() {
		if (listGroups.size() > 0) {
			tvMyGroup.setVisibility(View.VISIBLE);
		} else {
			tvMyGroup.setVisibility(View.GONE);
		}
		myGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMyActivityResult(int requestCode, int resultCode, Intent data) {
		super.onMyActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CANCEL) {
			// 撤消申请加入团队成功返回
			DebugTool.info(tag, "撤消申请加入团队成功返回");
			if (data != null) {
				// A missing extra gives -1, which removes nothing.
				int tmpPos = data.getIntExtra("Position", -1);
				if (tmpPos >= 0) {
					listGroups.remove(tmpPos);
					notifyDataSetChanged();
				}
			}
		} else if (requestCode == REQUEST_CODE_ADDED) {
			// 申请加入团队成功返回
			DebugTool.info(tag, "申请加入团队成功返回");
			if (data != null) {
				// Unchecked cast of the serialized extra; new entries go to the end of the list.
				List<GroupInfo> tmpAddedList = (List<GroupInfo>) data
						.getSerializableExtra("ListGroups");
				if (tmpAddedList != null && tmpAddedList.size() > 0) {
					listGroups.addAll(tmpAddedList);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Acts only on an empty list: source 2 closes the page; any other source calls the credential
	 * check instead.
	 */
	private void checkMyListToGo() {
		if (2 == fromType && listGroups.size() == 0) {
			// 列表已为空，直接关闭当前页面
			finish();
		} else {
			if (listGroups.size() == 0) {
				// 如果工作圈列表已为空，直接进入工作圈页面
				RegisterFlowUtil.getInstance().verifyCredentialsPacket(context,
						null);
			}
		}
	}

	// 由于有重复的，获取数据库中圈子信息，更新数据库
	private void updateDatabase(final String networkId, final int position,
			final boolean needCheck) {
		if (networkCircleDaoHelper == null) {
			// Built with an empty-string argument and kept for later calls.
			networkCircleDaoHelper = new NetworkCircleDaoHelper("");
		}
		// The query runs on the calling thread before the task is queued; only the update runs
		// inside the task.
		final NetworkCircle networkCircle = networkCircleDaoHelper
				.query(networkId);
		KdTaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					@Override
					public void success(Object data) {
						// Deduplication, refresh and the empty-list check happen only here, so a
						// failed task leaves the list as it was.
						dealWithRepeatGroups(position);
						notifyDataSetChanged();
						checkMyListToGo();
					}

					@Override
					public void run(Object data) throws AbsException {
						// Skips the write when needCheck is true or no local record exists;
						// success still runs in both cases.
						if (networkCircle != null && !needCheck) {
							networkCircle.setApply_status(0); // 申请状态去掉
							networkCircleDaoHelper.update(networkCircle);
						}
					}

					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
	}
}
