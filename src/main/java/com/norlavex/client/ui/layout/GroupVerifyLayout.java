/*
 * Shows a group's logo, name and code with a comment field, and sends either a join request or the
 * withdrawal of a pending one. initValues must run after initLayout because it fills the views,
 * and it also decides the action. typeJoinCancel 1 withdraws and anything else applies. fromType
 * only picks the button label, so label and action are set independently. A successful apply
 * returns the group in a list and closes the screen. A successful withdrawal returns the caller's
 * list position and closes. Failures show a toast, and for apply they also go through the shared
 * exception handler.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupVerifyLayout extends BaseLayout {

	private final String tag = "GroupVerifyLayout";

	private int fromType;

	private int typeJoinCancel;

	private GroupInfo groupInfo;

	private ImageView ivHead;

	private TextView tvGroupItemName;

	private TextView tvGroupItemID;

	private EditText editVerify;

	private Button btnApply;

	/**
	 * Stays -1 unless initValues supplies a position, and it is returned as "Position" after a
	 * withdrawal.
	 */
	private int position = -1;

	public GroupVerifyLayout(Context context) {
		super(context);
	}

	public GroupVerifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.group_verify, this);
	}

	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		topView.setTopTitle(R.string.title_group_verify);
	}

	public void initLayout() {
		super.initLayout();
		ivHead = (ImageView) findViewById(R.id.iv_head);
		tvGroupItemName = (TextView) findViewById(R.id.tv_group_name);
		tvGroupItemID = (TextView) findViewById(R.id.tv_group_id);
		editVerify = (EditText) findViewById(R.id.edit_verify);
		btnApply = (Button) findViewById(R.id.btn_apply);

		btnApply.setOnClickListener(onClick);
	}

	public void initValues(GroupInfo groupInfo, int position,
			int typeJoinCancel, int fromType) {
		this.groupInfo = groupInfo;
		this.position = position;
		this.typeJoinCancel = typeJoinCancel;
		this.fromType = fromType;
		ImageLoaderUtils.displayImage(groupInfo.getLogoUrl(), ivHead,
				(R.drawable.default_company));
		tvGroupItemName.setText(groupInfo.getName());
		tvGroupItemID.setText(groupInfo.getCode());
		if (fromType == 1) {
			btnApply.setText(R.string.btn_cancel_review);
		} else {
			btnApply.setText(R.string.btn_apply);
		}
		// The button is usable only when checkIfCanJoin allows it, whichever label was chosen.
		btnApply.setEnabled(groupInfo.checkIfCanJoin());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clickListener(int id) {
		switch (id) {
		case R.id.btn_apply:
			// The keyboard is hidden before the request starts, so it does not stay over the toast
			// or loading dialog.
			DeviceTool.hideSoftKeyboardFromView(context, editVerify);

			if (typeJoinCancel == 1) {
				DebugTool.info(tag, "我要撤消加入: "
						+ editVerify.getText().toString().trim());
				cancelJoinTeam(groupInfo.getId(), editVerify.getText()
						.toString().trim());
			} else {
				DebugTool.info(tag, "我要申请加入: "
						+ editVerify.getText().toString().trim());
				commitAddGroup(groupInfo.getId(), editVerify.getText()
						.toString().trim());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The loading dialog opened here is dismissed in both callbacks, after the reply is parsed on
	 * success.
	 */
	private void commitAddGroup(String teamId, String comment) {
		LoadingDialog.getInstance().showLoading(context, "正在处理...");
		HttpClientKDJsonPostPacket p = AccountBusinessPacket.applyJoinTeam(
				teamId, comment);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(
						p,
						context,
						new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonPostPacket packet) {
						JSONObject json = packet.mJsonObject;
						DebugTool.info(tag, "commitAddGroup == "
								+ json.toString());

						RegisterFlow registerFlow = new RegisterFlow(
								json);

						LoadingDialog.getInstance().dismissLoading();

						if (registerFlow.success) {
							ToastUtils
							.showMessage(
									context,
									R.string.toast_register_group_add_success);
							// The result is set and the screen finished 800 ms after the success
							// toast, not at once.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									// The caller receives view type 1 and a one-element list
									// holding this group under "ListGroups".
									bundle.putInt("LayoutViewType", 1);
									ArrayList<GroupInfo> listGroups = new ArrayList<GroupInfo>();
									listGroups.add(groupInfo);
									bundle.putSerializable("ListGroups",
											listGroups);
									Intent intent = new Intent();
									intent.putExtras(bundle);
									((Activity) context).setResult(Activity.RESULT_OK,
											intent);
									DeviceTool.hideSoftKeyboardFromView(
											context, editVerify);
									finish();
								}

							}, 800);

						} else {
							ToastUtils.showMessage(context, "加入异常");
						}

					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonPostPacket packet,
							AbsException exception) {
						DebugTool.info(tag, "commitAddGroup =onFail= "
								+ exception.toString());
						LoadingDialog.getInstance().dismissLoading();
						ExceptionUtil.commonWeiboExceptionProcess(context,
								exception);
					}
				});
	}

	/**
	 * No loading dialog is shown for a withdrawal, so there is nothing to dismiss in its
	 * callbacks.
	 */
	private void cancelJoinTeam(String teamId, String comment) {

		HttpClientKDJsonPostPacket p = AccountBusinessPacket
				.cancelApplyJoinTeam(teamId, comment);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(
						p,
						context,
						new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

							@Override
							public void onSuccess(int Id,
									HttpClientKDJsonPostPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag, "handleInvited == "
										+ json.toString());

								RegisterFlow registerFlow = new RegisterFlow(
										json);

								if (registerFlow.success) {
									Intent i = new Intent();
									// Returns the index passed to initValues, or -1 if none was
									// given, with RESULT_OK.
									i.putExtra("Position", position);
									((Activity) context).setResult(Activity.RESULT_OK, i);
									finish();
								} else {
									ToastUtils.showMessage(context, "撤消异常");
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDJsonPostPacket packet,
									AbsException exception) {
								DebugTool.info(tag, "handleInvited =onFail= "
										+ exception.toString());
								// A network failure shows the same message as a reply whose
								// success flag is false.
								ToastUtils.showMessage(context, "撤消异常");
							}
						});
	}

}
