/*
 * Welcome screen shown with the WeChat profile held in the static WeChatAPI.userInfoReturn,
 * offering two paths. One button opens CircleJoinRoadActivity; the other opens
 * RelateAccountActivity. Views reach the fields through ButterKnife, and the profile is copied
 * into them once, during onCreate.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;

public class WelcomeFromWeChatActivity extends SwipeBackFragmentActivity {
	@InjectView(R.id.iv_welcome_from_wechat_portrait)
	protected ImageView ivPortrait;
	@InjectView(R.id.tv_welcome_from_wechat_name)
	protected TextView tvName;
	@InjectView(R.id.btn_welcome_from_wechat_new)
	protected Button btnNewAccount;
	@InjectView(R.id.btn_welcome_from_wechat_old)
	protected Button btnOldAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before init, because init writes to ivPortrait and tvName, which
		// are null until ButterKnife fills them.
		ButterKnife.inject(this);
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_welcome_from_wechat;
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();
		TitleBar titleBar = getTitleBar();
		// The right title-bar button is hidden rather than removed, so the bar keeps its layout;
		// the title is a fixed string.
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopTitle("部落");
	}

	private void init() {
		// Without a stored profile the portrait and name keep whatever the layout defines;
		// R.drawable.portrait is the placeholder while the avatar URL loads.
		if (WeChatAPI.userInfoReturn != null) {
			ImageLoaderUtils.displayImage(WeChatAPI.userInfoReturn.headImgUrl,
					ivPortrait, R.drawable.portrait, false, 100);
			tvName.setText(WeChatAPI.userInfoReturn.nickname);
		}
	}

	@OnClick(R.id.btn_welcome_from_wechat_new)
	public void onNewClick(Button btnNew) {
		ActivityIntentTools.gotoActivity(this, CircleJoinRoadActivity.class);
	}

	/**
	 * The two buttons go through different ActivityIntentTools calls: gotoActivity for the
	 * new-account path, gotoActivityNotFinish here.
	 */
	@OnClick(R.id.btn_welcome_from_wechat_old)
	public void onOldClick(Button btnOld) {
		ActivityIntentTools.gotoActivityNotFinish(this,
				RelateAccountActivity.class);
	}
}
