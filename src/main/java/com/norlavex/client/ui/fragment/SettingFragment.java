/*
 * Settings screen, built as a swipe-back activity, whose rows open the account, common settings
 * and about screens or start logout. onCreate looks up the views and then attaches this activity
 * as their click listener, so onClick dispatches every tap by view id. initTitleBar sets the title
 * text and hides the right-hand title button.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 描述：设置主页面
 * 
 */
public class SettingFragment extends SwipeBackFragmentActivity implements View.OnClickListener{
	/** 修改个人信息 **/
	RelativeLayout linearAccount;
	/** 通用设置 **/
	RelativeLayout linearCommonSetting;
	/** 意见反馈 **/
	RelativeLayout linearOpinion;
	/** 关于 **/
	RelativeLayout linearAbout;
	/** 退出登录 **/
	private TextView logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews must run before initEvent, because initEvent sets listeners on the fields that
		// findViews fills.
		findViews();
		initEvent();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// Title comes from the setting_title string, and the right-hand title button is made
		// invisible but still keeps its space.
		mTitleBar.setTopTitle(getResources()
				.getString(R.string.setting_title));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 描述：初始化控件
	 */
	private void findViews() {
		linearAccount = (RelativeLayout) findViewById(R.id.commom_account);
		linearAbout = (RelativeLayout) findViewById(R.id.about);
		linearCommonSetting = (RelativeLayout) findViewById(R.id.commom_setting);
		logout=(TextView) findViewById(R.id.logout);
	}

	/**
	 * 描述：初始化事件
	 */
	private void initEvent() {
		linearAccount.setOnClickListener(this);
		linearAbout.setOnClickListener(this);
		linearCommonSetting.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click is recorded with the monitoring agent before it is dispatched by id.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.commom_account:
			Intent accountIntent = new Intent();
			accountIntent.setClass(SettingFragment.this,
					UpdateUserInfoFragment.class);
			startActivity(accountIntent);
			break;

		case R.id.commom_setting:
			Intent intent = new Intent();
			intent.setClass(SettingFragment.this,
					CommonSettingFragment.class);
			startActivity(intent);
			break;

		case R.id.about:
			// Only the about and logout rows send a tracking event; the account and common
			// settings rows just open their screens.
			TrackUtil.traceEvent(SettingFragment.this, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_ABOUT);
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(SettingFragment.this,
					AboutFragment.class);
			startActivity(aboutIntent);
			break;
			case R.id.logout:
				// Logout is started before its tracking event is sent.
				logout();
				TrackUtil.traceEvent(SettingFragment.this, TrackUtil.MEMODULE_LOGOUT);
				break;
		default:
			break;
		}
	}

	/**
	 * 退出登陆
	 */
	private void logout() {
		// Logging out is handed to RegisterFlowUtil's password check with this activity as
		// context; what follows is decided there.
		RegisterFlowUtil.getInstance().checkIfHasPwd(this);
	}
}
