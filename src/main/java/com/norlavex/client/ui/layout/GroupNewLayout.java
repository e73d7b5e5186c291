/*
 * Runs the form that creates a new work circle with a name and optional colleagues to invite. The
 * invite row opens GetPhoneContactListActivity with the current selection. The returned contacts
 * replace mSelectedDatas, and the invited count is redrawn. The create button sends a createTeam
 * request with the typed name and the selected mobiles. On success, fromType decides whether the
 * screen just closes or credentials are verified again. initDatas should set fromType before the
 * create button is pressed.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.domain.User;
import com.norlavex.client.exception.ExceptionUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.HttpClientVerifyCredentialsPacket;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.GetPhoneContactListActivity;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupNewLayout extends BaseLayout {
	private final String tag = "GroupOperatorLayout";
	private EditText editGroupName;
	private TextView tvInviteCount;
	private Button btnGroupNew;
	private View layoutAll;
	private LinearLayout layoutInviteBtn;
	
	
	/**
	 * Current invite selection. It is sent to the contact picker as the starting selection and
	 * refilled in place from the picker's result.
	 */
	ArrayList<PhonePeople> mSelectedDatas = null;
	/**
	 * Only the value 2 is tested here, in commitNewGroup. Any other value takes the
	 * credentials-verification path.
	 */
	private int fromType;//从引导页面进入，还是正常流程来访问
	
	public static final String BUNDLE_CONTACTS = "SelectedContacts";
	/**
	 * Matched in onMyActivityResult to recognise the contact picker's result.
	 */
	private final int REQUEST_CODE_GET_CONTACTS = 102;
	
	
	
	public GroupNewLayout(Context context) {
		super(context);
	}

	public GroupNewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.group_new, this);
	}
	
	public void initDatas(int fromType)
	{
		this.fromType = fromType;
	}
	
	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		topView.setTopTitle(R.string.title_group_new);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void initLayout() {
		super.initLayout();
		editGroupName = (EditText) findViewById(R.id.edit_group_name);
		layoutInviteBtn = (LinearLayout) findViewById(R.id.layout_invite);
		tvInviteCount = (TextView) findViewById(R.id.tv_invite_count);
		btnGroupNew = (Button) findViewById(R.id.btn_group_new);
		layoutInviteBtn.setOnClickListener(onClick);
		btnGroupNew.setOnClickListener(onClick);
		
		mSelectedDatas = new ArrayList<PhonePeople>();
		initInvatedCounts(mSelectedDatas);
		layoutAll = findViewById(R.id.group_new_layout);
		// Any touch on the form's background hides the keyboard. Returning false leaves the touch
		// free for normal handling.
		layoutAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DeviceTool.hideSoftKeyboardFromView(context, editGroupName);
				return false;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clickListener(int id) {
		switch (id) {
		case R.id.layout_invite:
			DebugTool.info(tag, "邀请同事");
			DeviceTool.hideSoftKeyboardFromView(context, editGroupName);
			Bundle bundle = new Bundle();
			bundle.putSerializable(BUNDLE_CONTACTS, mSelectedDatas);
			ActivityIntentTools.gotoActivityForResultWithBundle((Activity)context, GetPhoneContactListActivity.class,bundle, REQUEST_CODE_GET_CONTACTS);			
			break;
		case R.id.btn_group_new:
			DebugTool.info(tag, "创建团队： "+editGroupName.getText().toString());
			// Trimmed check: a whitespace-only name is rejected. A valid name is sent as typed.
			if(!VerifyTools.isEmpty(editGroupName.getText().toString().trim()))
			{
				LoadingDialog.getInstance().showLoading(context, "正在创建...");
				// No activation id and no recommender email are sent. The invited mobiles come
				// from PhonePeople.getAllInvitedMobiles over the current selection, including when
				// it is empty.
				commitNewGroup(null,
						editGroupName.getText().toString(),PhonePeople.getAllInvitedMobiles(mSelectedDatas),null);
			}
			else
			{
				ToastUtils.showMessage(context, "请输入工作圈名");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * A null or empty list shows a count of 0. Otherwise the size is formatted into the
	 * group_invited_counts string, for example 3 contacts give that string with 3.
	 */
	private void initInvatedCounts(ArrayList<PhonePeople> contacts)
	{
		if(null == contacts || 0 == contacts.size())
		{
			tvInviteCount.setText(String.format(context.getString(R.string.group_invited_counts), 0));
		}
		else 
		{
			tvInviteCount.setText(String.format(context.getString(R.string.group_invited_counts), contacts.size()));
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onMyActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onMyActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any result carrying data replaces the selection. A
		// null intent leaves it unchanged.
		if(REQUEST_CODE_GET_CONTACTS == requestCode && null != data)
		{
			ArrayList<PhonePeople> tmpList = (ArrayList<PhonePeople>) data.getSerializableExtra(BUNDLE_CONTACTS);
			if(null != mSelectedDatas)
			{
				mSelectedDatas.clear();
			}
			else
			{
				mSelectedDatas = new ArrayList<PhonePeople>();
			}
			
			// A missing or empty returned list leaves the selection cleared, so the count goes
			// back to 0.
			if(tmpList != null && tmpList.size() > 0)
			{
				mSelectedDatas.addAll(tmpList);
			}
			
			initInvatedCounts(mSelectedDatas);
		}
	}
	
	/**
	 * 新建工作圈
	 */
	private void commitNewGroup(String activationId,String teamName,String teamMembers,String recommenderEmail){
		DebugTool.info(tag, "teamMembers == "+teamMembers);
		HttpClientKDJsonPostPacket p = AccountBusinessPacket
				.createTeam(activationId, teamName, teamMembers,
						recommenderEmail);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, context, new GJHttpCallBack<HttpClientKDJsonPostPacket>()
				{
				@Override
				public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
					LoadingDialog.getInstance().dismissLoading();
					JSONObject json = packet.mJsonObject;
					DebugTool.info(tag, "commitNewGroup == "+json.toString());
					RegisterFlow registerFlow = new RegisterFlow(json);
					// Success is read from RegisterFlow. Any other outcome shows the generic
					// creation-failed toast.
					if(registerFlow.success)
					{
						ToastUtils.showMessage(context, R.string.toast_register_group_new_success);
						
						//根据注册流程进入我的工作圈，需要更新下工作圈的列表
						if(fromType == 2)
						{
							// With fromType 2 the screen just closes after the success toast.
							finish();
						}
						else
						{
							//去验证信息流接口
							RegisterFlowUtil.getInstance().verifyCredentialsPacket(context, new RegisterFlowUtil.RegisterFlowListener() {
								
								@Override
								public boolean isKdDoThirdLogin() {
									return false;
								}
								
								@Override
								public void onSuccess(User user) {
									DebugTool.info(tag, "verifyCredentialsPacket   onSuccess");
								}
								
								@Override
								public void onFailed(HttpClientVerifyCredentialsPacket packet,
										AbsException exception) {
									DebugTool.info(tag, "verifyCredentialsPacket   onFailed");
								}
							});
						}
					}
					else
					{
						ToastUtils.showMessage(context, "创建出现异常");
					}
				}

				@Override
				public void onFail(int Id, HttpClientKDJsonPostPacket packet,
						AbsException exception) {
					// The dialog is dismissed before ExceptionUtil handles the failure, so it does
					// not stay on screen.
					LoadingDialog.getInstance().dismissLoading();
					DebugTool.info(tag, "commitNewGroup =onFail= "+exception.toString());
					ExceptionUtil.commonWeiboExceptionProcess(context,exception);
				}
		});
	}

}
