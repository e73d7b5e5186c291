/*
 * Shows one circle passed in the intent and lets the user apply to join it, remind its admins
 * about a pending application, or withdraw that application. onCreate binds views, registers on
 * the event bus, reads the intent, fills in the circle's details and sets the buttons from the
 * apply status through changeApplyState. The enter and cancel buttons send POST requests. On
 * success the activity changes mCircle's status locally, redraws the state, shows a FlatDialog,
 * and saves or deletes the circle in the local database on a background task, which then posts
 * UpdateCircleListEvent. A CloseActivityEvent from the bus finishes the screen.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.event.UpdateCircleListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.baseadapter.CommonViewHolder;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

public class CircleDetailActivity extends SwipeBackFragmentActivity {

	@InjectView(R.id.sv_parent_layout)
	protected ScrollView svParentLayout;

	@InjectView(R.id.iv_circle_logo_icon)
	protected ImageView ivCircleLogoIcon;

	@InjectView(R.id.tv_circle_name)
	protected TextView tvCircleName;
	@InjectView(R.id.tv_admin_user_name)
	protected TextView tvAdminUserName;
	@InjectView(R.id.tv_admin_icon)
	protected TextView tvAdminIcon;
	@InjectView(R.id.tv_register_number)
	protected TextView tvRegisterNumber;
	@InjectView(R.id.tv_register_time)
	protected TextView tvRegisterTime;
	@InjectView(R.id.tv_enter_circle)
	protected TextView tvRemindCircle;
	@InjectView(R.id.tv_cancel_apply)
	protected TextView tvCancelApply;
	@InjectView(R.id.tv_my_friends_tip)
	protected TextView tvMyFriendsTip;
	@InjectView(R.id.tv_apply_already_tip)
	protected TextView tvApplyAlreadyTip;

	@InjectView(R.id.tv_write_description_tip)
	protected TextView tvWriteDescriptionTip;
	@InjectView(R.id.edt_enter_description)
	protected EditText edtEnterDescription;

	@InjectView(R.id.ll_my_friends_in_circle)
	protected LinearLayout llCircleFriends;
	@InjectView(R.id.ll_friends_area)
	protected LinearLayout llFriendsArea;

	/**
	 * The starting value 4 is overwritten in initCircleMembersView from the screen width before it
	 * is used.
	 */
	private int MAX_FRIENDS_SHOWING = 4;
	/**
	 * Width of one friend item, used to divide the screen width left after a margin of 120.
	 */
	private int ITEM_FRIENDS_WIDTH = 126;

	/**
	 * Kept in a field so the confirm listener can dismiss the dialog that contains it.
	 */
	private FlatDialog alertDialogBack;

	/**
	 * Null when the intent carried no circle, in which case initViewsValue fills nothing. After a
	 * successful request its apply status is changed locally, without refetching.
	 */
	private NetworkCircle mCircle;
	private NetworkCircleDaoHelper mHelper;

	/**
	 * Read from the intent and only forwarded to MyCircleListActivity after a successful
	 * application.
	 */
	private boolean isInRegister = false;
	/**
	 * True when opened from a contact match. It shows the friends row, hides the description
	 * input, sends type "match_join" and picks the _F_MATCH tracking events.
	 */
	private boolean isFromContactResult;

	public static final String INTENT_IS_IN_REGISTER = "intent_is_in_register";
	public static final String INTENT_IS_FROM_CONTACT_RESULT = "intent_is_from_contact_result";
	public static final String INTENT_CIRCLE_DETAIL = "intent_circle_detail";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initFindViews and initViewsValue, which dereference the bound
		// views.
		ButterKnife.inject(this);
		// Registration lets the bus deliver CloseActivityEvent to onEvent. onDestroy undoes it.
		EventBusHelper.register(this);
		parseIntent();
		initFindViews();
		initViewsValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check avoids unregistering an instance that is not registered.
		if(EventBusHelper.isRegister(this)) {
			EventBusHelper.unregister(this);
		}
	}

	/**
	 * Invoked by the event bus by method name and parameter type; it has no direct caller here.
	 */
	public void onEvent(CloseActivityEvent event) {
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_circle_detail_from_contact;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("团队详情");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void parseIntent() {
		// Both flags default to false when the extra is missing.
		isInRegister = getIntent().getBooleanExtra(INTENT_IS_IN_REGISTER, false);
		isFromContactResult = getIntent().getBooleanExtra(INTENT_IS_FROM_CONTACT_RESULT, false);
		mCircle = (NetworkCircle) getIntent().getSerializableExtra(INTENT_CIRCLE_DETAIL);
	}

	private void initFindViews() {
		// The description input and the friends area are shown for opposite entry points.
		// changeApplyState may later hide the input again.
		edtEnterDescription.setVisibility(isFromContactResult ? View.GONE : View.VISIBLE);
		llFriendsArea.setVisibility(isFromContactResult ? View.VISIBLE : View.GONE);
	}

	private void initViewsValue() {
		// With no circle, the layout keeps its default texts and visibilities.
		if (mCircle != null) {
			initCircleInformation();
			changeApplyState(mCircle.getApply_status());
		}
	}

	private void initCircleInformation() {
		// A missing name or creation time becomes "", so the format strings below still receive an
		// argument.
		String circleName = mCircle != null && !VerifyTools.isEmpty(mCircle.getName()) ? mCircle.getName() : "";
		String circleMembersNumber = getRegisterNumberCategory(mCircle
				.getParticipantsNumber());
		String circleCreateTime = mCircle != null && !VerifyTools.isEmpty((mCircle.getCreateTime())) ? mCircle.getCreateTime() : "";
		// The logo URL is passed through getResizeUrl before loading, and
		// app_btn_company_hall_normal is shown as the placeholder.
		String bigLogoIcon = ImageLoaderUtils.getResizeUrl(mCircle.getLogo_url());
		ImageLoaderUtils.displayImage(bigLogoIcon, ivCircleLogoIcon, R.drawable.app_btn_company_hall_normal, false, 12);

		String adminName = "";
		if (mCircle != null && mCircle.getAdminUsersName() != null) {
			int size = mCircle.getAdminUsersName().size();
			// Example: admins [A, B, C] give "A...", [A] gives "A", and an empty list gives "".
			if (size >= 2) {
				adminName = mCircle.getAdminUsersName().get(0) + "...";
			} else if (size == 1){
				adminName = mCircle.getAdminUsersName().get(0);
			} else {
				adminName = "";
			}
		}
		// The admin icon is hidden whenever no admin name will be shown.
		if (VerifyTools.isEmpty(adminName)) {
			tvAdminIcon.setVisibility(View.GONE);
		} else {
			tvAdminIcon.setVisibility(View.VISIBLE);
		}

		tvCircleName.setText(circleName);
		tvAdminUserName.setText(adminName);
		tvRegisterNumber.setText(getResources().getString(
				R.string.circle_detail_members_tip,
				circleMembersNumber));
		tvRegisterTime.setText(getResources().getString(
				R.string.circle_detail_register_time_tip, circleCreateTime));

		initCircleMembersView();
	}

	/**
	 * Maps a member count to a label by range: below 10, 10–99, 100–999, 1000–4999, and 5000 or
	 * more. For example, 250 falls in the third range and returns "100人-1000人". Negative numbers
	 * land in the first range, so every int gets a non-empty label.
	 */
	private String getRegisterNumberCategory(int number) {
		String registerNumber = "";
		if(number < 10){
			registerNumber = "10人以下";
		} else if (number >= 10 && number < 100) {
			registerNumber = "10人-100人";
		} else if (number >= 100 && number < 1000) {
			registerNumber = "100人-1000人";
		} else if (number >= 1000 && number < 5000) {
			registerNumber = "1000人-5000人";
		} else if (number >= 5000) {
			registerNumber = "5000人以上";
		}
		return registerNumber;
	}

	/**
	 * Adds nothing unless the circle has at least one friend user and the screen was opened from a
	 * contact match.
	 */
	private void initCircleMembersView() {
		if (mCircle == null || mCircle.getFriendUsers() == null
				|| mCircle.getFriendUsers().size() == 0 || !isFromContactResult) {
			return;
		}

		// Integer division sets the count. A width of 720 gives (720 - 120) / 126 = 4 items, and
		// any width below 246 gives 0, so no friends are shown.
		MAX_FRIENDS_SHOWING = (DeviceUtil.getDeviceScreenWidth(this) - 120)
				/ ITEM_FRIENDS_WIDTH;

		// Never shows more friends than the list holds.
		int showSize = Math.min(mCircle.getFriendUsers().size(), MAX_FRIENDS_SHOWING);
		for (int i = 0; i < showSize; i++) {
			// Each inflated row is appended to llCircleFriends, and this method never removes
			// rows, so calling it again adds another set.
			View view = LayoutInflater.from(this).inflate(
					R.layout.item_circle_member, null);
			ImageView ivCircleUserIcon = CommonViewHolder.get(view,
					R.id.iv_circle_user_icon);

			TextView tvCircleUserName = CommonViewHolder.get(view,
					R.id.tv_circle_user_name);

			ImageLoaderUtils.displayImage(
					mCircle.getFriendUsers().get(i).photoUrl,
					ivCircleUserIcon, R.drawable.common_img_userpic_normal, false, 12);

			tvCircleUserName.setText(mCircle.getFriendUsers().get(i).friendName);

			llCircleFriends.addView(view);
		}
	}

	// 0 已加入；1 已申请待审核；2 可申请加入；3、4 无法加入
	private void changeApplyState(int state) {
		// Every listed case sets the visibility of all four widgets: description input, status
		// tip, cancel button and enter button. An unknown state leaves the screen unchanged.
		switch (state) {
		// Pending: the tip names the admins through getShowingTipString, the cancel button
		// appears, and the enter button is relabelled as remind.
		case NetworkCircle.APPLY_BE_VERIFYING:
			edtEnterDescription.setVisibility(View.GONE);
			tvApplyAlreadyTip.setVisibility(View.VISIBLE);
			tvApplyAlreadyTip.setText(getShowingTipString(R.string.circle_detail_apply_already_tip));

			tvCancelApply.setVisibility(View.VISIBLE);
			tvRemindCircle.setVisibility(View.VISIBLE);
			tvRemindCircle.setText(getResources().getString(R.string.circle_detail_btn_apply_remind));
			break;
			case NetworkCircle.APPLY_JOIN_ALREADY:
				edtEnterDescription.setVisibility(View.GONE);
				tvApplyAlreadyTip.setText(getResources().getString(R.string.circle_detail_enter_already_tip));
				tvApplyAlreadyTip.setVisibility(View.VISIBLE);

				tvRemindCircle.setVisibility(View.GONE);
				tvCancelApply.setVisibility(View.GONE);
				break;
		// Can join: the description input and the enter button are shown; the tip text is left
		// untouched but hidden.
		case NetworkCircle.APPLY_CAN_JOIN:
			edtEnterDescription.setVisibility(View.VISIBLE);
			tvApplyAlreadyTip.setVisibility(View.GONE);

			tvCancelApply.setVisibility(View.GONE);
			tvRemindCircle.setVisibility(View.VISIBLE);

			tvRemindCircle.setText(getResources().getString(
					R.string.circle_detail_btn_enter_circle));
			break;

		// The two cannot-join states produce the same screen.
		case NetworkCircle.APPLY_CAN_NOT_JOIN:
			edtEnterDescription.setVisibility(View.GONE);
			tvApplyAlreadyTip.setText(getResources().getString(R.string.circle_detail_enter_none_tip));
			tvApplyAlreadyTip.setVisibility(View.VISIBLE);

			tvRemindCircle.setVisibility(View.GONE);
			tvCancelApply.setVisibility(View.GONE);
			break;
		case NetworkCircle.APPLY_NO_JOIN_NO_QUIT:
			edtEnterDescription.setVisibility(View.GONE);
			tvApplyAlreadyTip.setText(getResources().getString(R.string.circle_detail_enter_none_tip));
			tvApplyAlreadyTip.setVisibility(View.VISIBLE);

			tvRemindCircle.setVisibility(View.GONE);
			tvCancelApply.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Formats the admin list into the tip string. One admin gives "A", two give "A或B", and more
	 * than two give "A或B...". A null or empty list falls back to circle_detail_apply_already_tip
	 * with "", whatever tip was passed in. Requires a non-null mCircle.
	 */
	private String getShowingTipString(int tip) {
		String showName = "";
			if(mCircle.getAdminUsersName() != null && mCircle.getAdminUsersName().size() == 1) {
				String adminList = mCircle.getAdminUsersName().get(0);
				showName = getResources().getString(tip, adminList);
			} else if (mCircle.getAdminUsersName() != null && mCircle.getAdminUsersName().size() > 2) {
				String adminList = mCircle.getAdminUsersName()
						.get(0) + "或" + mCircle.getAdminUsersName()
						.get(1) + "...";
				showName = getResources().getString(tip,adminList);
			} else if (mCircle.getAdminUsersName() != null && mCircle.getAdminUsersName().size() == 2) {
				String adminList = mCircle.getAdminUsersName()
						.get(0) + "或" + mCircle.getAdminUsersName()
						.get(1);
				showName = getResources().getString(tip,adminList);
			} else {
				showName = getResources().getString(R.string.circle_detail_apply_already_tip,"");
			}

		return showName;
	}

	/**
	 * Does nothing when isFromContact is true. Otherwise it shows a progress dialog, fetches the
	 * circle by id, replaces mCircle and redraws both the details and the apply state.
	 */
	private void getCircleById(String networkId, boolean isFromContact) {
		if(!isFromContact) {
			final ProgressDialog dialog = new ProgressDialog(CircleDetailActivity.this);
			dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
			dialog.show();

			HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getNetworkById(networkId);

			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
					new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

						@Override
						public void onSuccess(int id, HttpClientKDJsonGetPacket packet) {
							try {
								// If parsing throws WeiboException, the previous mCircle and the
								// screen stay as they were. The dialog is still dismissed because
								// the dismiss call follows the try block.
								mCircle = new NetworkCircle(packet.mJsonObject);
								initCircleInformation();
								changeApplyState(mCircle.getApply_status());
							} catch (WeiboException e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}

						@Override
						public void onFail(int id, HttpClientKDJsonGetPacket packet,
										   AbsException exception) {
							dialog.dismiss();
						}
					});

		}
	}

	@OnClick(R.id.ll_detail_main_layout)
	public void onEmptyLayoutClick(View view) {
		// Tapping the background closes the soft keyboard.
		DeviceTool.hideInputManager(this);
	}

	@OnClick(R.id.edt_enter_description)
	protected void onEditDescriptionClick(final EditText editDescription) {
		// The Handler is created on the calling thread's looper, so the scroll to the bottom runs
		// there 200 ms after the click, not immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				svParentLayout.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);

	}

	@OnClick(R.id.tv_enter_circle)
	public void onEnterCircleClick(View view) {
		// Whether the request is an application or a reminder depends on mCircle's current status.
		applyOrRemind2Enter(mCircle.getApply_status());
	}

	private void applyOrRemind2Enter(final int currentApplyStatus) {
		// The offline check runs before the loading dialog, so nothing needs dismissing when there
		// is no network.
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.showMessage(this, R.string.no_connection_now);
			return;
		}

		LoadingDialog.getInstance().showLoading(this, "请稍后。。。");
		String networkId = mCircle.getId();
		// The description text is sent even when empty. The remind request ignores it.
		String message = edtEnterDescription.getEditableText().toString();
		String type = "";
		if(isFromContactResult) {
			type = "match_join";
		}
		HttpClientKDJsonPostPacket packet = null;
		// Only the can-join and pending states build a request; apply carries message and type,
		// remind only the id.
		if (currentApplyStatus == NetworkCircle.APPLY_CAN_JOIN) {
			packet = AccountBusinessPacket.applyToEnterCircle(networkId, message, type);
		} else if (currentApplyStatus == NetworkCircle.APPLY_BE_VERIFYING){
			packet = AccountBusinessPacket.remindApply2EnterCircle(networkId);
		}

		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
						// The keyboard is hidden only after an application, since only that flow
						// used the description input.
						if (currentApplyStatus == NetworkCircle.APPLY_CAN_JOIN) {
							DeviceTool.hideInputManager(CircleDetailActivity.this);
						}
						RegisterFlow flow = new RegisterFlow(
								packet.mJsonObject);
						// Both apply and remind end in the pending state. The dialog receives the
						// status from before the request, so an application shows the "等待验证"
						// dialog and a reminder shows "提醒成功".
						if (flow.success) {
							showApplySuccessDialog(currentApplyStatus, false);
							mCircle.setApply_status(NetworkCircle.APPLY_BE_VERIFYING);
							changeApplyState(mCircle.getApply_status());
							saveAppliedNetwork(false);
						} else {
							ToastUtils.showMessage(
									CircleDetailActivity.this,
									flow.errorMessage);
						}
						// The loading dialog is dismissed on both the success and the
						// error-message paths.
						LoadingDialog.getInstance()
								.dismissLoading();
					}

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket packet,
									   AbsException exception) {
						LoadingDialog.getInstance()
								.dismissLoading();
						// A 400 with code 40023 shows the duplicate-application toast, and other
						// 400 codes show the timeout toast. A 403 is decoded only for applications
						// (40026, 40029, 40362), and other 403 codes show nothing. Every remaining
						// failure, including a 403 on a reminder, shows the timeout toast.
						if (exception != null && exception.statusCode == 400
								&& exception instanceof WeiboException) {
							int code = ((WeiboException) exception).code;
							switch (code) {
							case 40023:// 重复提交
								ToastUtils.showMessage(
										CircleDetailActivity.this,
										"你已经申请加入该团队!");
								break;
							default:
								ToastUtils.showMessage(
										CircleDetailActivity.this,
										R.string.conn_timeout);
								break;
							}
						} else if (currentApplyStatus == NetworkCircle.APPLY_CAN_JOIN
								&& exception != null
								&& exception.statusCode == 403
								&& exception instanceof WeiboException) {
							int code = ((WeiboException) exception).code;
							switch (code) {
							case 40026:
								ToastUtils.showMessage(
										CircleDetailActivity.this,
										"不能申请加入自己创建的团队！");
								break;
							case 40029:
								ToastUtils.showMessage(
										CircleDetailActivity.this,
										"你已经加入该团队!");
								break;
							case 40362:
								ToastUtils.showMessage(
										CircleDetailActivity.this,
										"你已经申请加入该团队!");
								break;
							default:
								break;
							}
						} else {
							ToastUtils.showMessage(
									CircleDetailActivity.this, R.string.conn_timeout);
						}
					}
				});

	}


	/**
	 * Callers pass the status from before their own change. Joined and cannot-join states show
	 * nothing. For the pending state, isFromCancelApply chooses between the cancel and remind
	 * wording and tracking event. Can-join shows the waiting text and sets isClose, so confirming
	 * opens MyCircleListActivity.
	 */
	private void showApplySuccessDialog(final int currentApplyStatus, boolean isFromCancelApply) {
		if (currentApplyStatus == NetworkCircle.APPLY_JOIN_ALREADY || currentApplyStatus == NetworkCircle.APPLY_CAN_NOT_JOIN || currentApplyStatus == NetworkCircle.APPLY_NO_JOIN_NO_QUIT) {
			return;
		}
		String dialogTip = "";
		String titleDialogTip = "";
		boolean isClose = false;
		switch (currentApplyStatus) {
			case NetworkCircle.APPLY_BE_VERIFYING:
				if (isFromCancelApply) {
					if(isFromContactResult) {
						TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_CANCEL_F_MATCH);
					} else {
						TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_CANCEL_F_SEARCH);
					}

					dialogTip = getResources().getString(R.string.circle_detail_cancel_apply_success_tip, mCircle.getName());
					titleDialogTip = "撤销申请成功";
				} else {
					if(isFromContactResult) {
						TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_REMIND_F_MATCH);
					} else {
						TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_REMIND_F_SEARCH);
					}

					dialogTip = getResources().getString(R.string.circle_detail_apply_remind_dialog_tip);
					titleDialogTip = "提醒成功";
				}
				break;
			case NetworkCircle.APPLY_CAN_JOIN:
				if(isFromContactResult) {
					TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_APPLY_F_MATCH);
				} else {
					TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_DETAIL_APPLY_F_SEARCH);
				}

				dialogTip = getShowingTipString(R.string.circle_detail_from_search_dialog_tip);
				titleDialogTip = "等待验证";
				isClose = true;
				break;
			default:
				break;
		}

		// A final copy is needed because the anonymous listener captures it.
		final boolean finalIsClose = isClose;
		alertDialogBack = FlatDialog.newInstance();
		alertDialogBack
				.useButton(true)
				.title(titleDialogTip)
				.content(dialogTip)
				.confirm("确定", new FlatDialog.OnClickListener() {

					@Override
					public void onClick(FlatDialog dialog) {
						alertDialogBack.dismiss();
						if(finalIsClose) {
							Bundle bundle = new Bundle();
							bundle.putBoolean(INTENT_IS_IN_REGISTER, isInRegister);
							// Opens the circle list without finishing this activity, passing
							// isInRegister along.
							ActivityIntentTools.gotoActivityNotFinishWithBundle(CircleDetailActivity.this, MyCircleListActivity.class, bundle);
						}
					}
				});
		alertDialogBack.show(this);
	}

	/**
	 * Creates the DAO helper lazily on first use. In the background task, a cancel deletes the
	 * record; otherwise the circle is inserted when no row matches its id and updated when one
	 * does. Only success posts UpdateCircleListEvent, and failures are silently ignored. mCircle
	 * is read when the task runs, not when it is queued.
	 */
	private void saveAppliedNetwork(final boolean isCancel) {
		if (mHelper == null) {
			mHelper = new NetworkCircleDaoHelper("");
		}
		KdTaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						EventBusHelper.post(new UpdateCircleListEvent());
					}

					@Override
					public void run(Object data) throws AbsException {
						if(isCancel) {
							mHelper.delete(mCircle);
						} else {
							NetworkCircle network = mHelper.query(mCircle.getId());
							if(network == null) {
								mHelper.bulkInsert(mCircle);
							} else {
								mHelper.update(mCircle);
							}
						}
					}

					@Override
					public void fail(Object data, AbsException exception) {

					}
				});
	}

	@OnClick(R.id.tv_cancel_apply)
	public void onCancelApplyClick(View view) {
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.showMessage(this, R.string.no_connection_now);
			return;
		}

		LoadingDialog.getInstance().showLoading(this, "请稍后。。。");

		HttpClientKDJsonPostPacket packet = AccountBusinessPacket.cancelApply2EnterCircle(mCircle.getId());
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
						RegisterFlow flow = new RegisterFlow(
								packet.mJsonObject);
						if (flow.success) {
							showApplySuccessDialog(
									mCircle.getApply_status(), true);
							mCircle.setApply_status(NetworkCircle.APPLY_CAN_JOIN);
							changeApplyState(mCircle.getApply_status());
							saveAppliedNetwork(true);
						} else {
							ToastUtils.showMessage(
									CircleDetailActivity.this,
									flow.errorMessage);
						}
						LoadingDialog.getInstance()
								.dismissLoading();
					}

					@Override
					public void onFail(int id, HttpClientKDJsonPostPacket packet,
									   AbsException exception) {
						ToastUtils.showMessage(CircleDetailActivity.this,
								R.string.conn_timeout);
						LoadingDialog.getInstance()
								.dismissLoading();
					}
				});
	}

	@Override
	public void finish() {
		// The keyboard is hidden before every finish, including one triggered by
		// CloseActivityEvent.
		DeviceTool.hideInputManager(this);
		super.finish();
	}
}
