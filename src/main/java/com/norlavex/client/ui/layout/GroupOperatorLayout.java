/*
 * Shows a screen offering two choices, creating a team or joining one, inside the BaseLayout
 * frame. setLayoutRid inflates group_operator into this view. initTopView hides the left title
 * button and makes the right one finish the screen. initLayout wires both option rows to the
 * inherited onClick listener, and clickListener maps each row id to a result-bearing start of
 * GroupNewActivity or GroupAddActivity with MY_REQUEST_CODE.
 */
package com.norlavex.client.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.activity.GroupAddActivity;
import com.norlavex.client.ui.activity.GroupNewActivity;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;

public class GroupOperatorLayout extends BaseLayout{
	
	private final String tag = "GroupOperatorLayout";
	private RelativeLayout layoutGroupNewBtn;
	private RelativeLayout layoutGroupAddBtn;

	public GroupOperatorLayout(Context context) {
		super(context);
		
	}

	public GroupOperatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setLayoutRid() {
		LayoutInflater.from(context).inflate(R.layout.group_operator, this);
	}
	
	@Override
	public void initTopView(TitleBar topView) {
		super.initTopView(topView);
		topView.setTopTitle(R.string.title_mykingdee);
		topView.setLeftBtnStatus(View.INVISIBLE);
		topView.setRightBtnStatus(View.VISIBLE);
		topView.setRightBtnText(R.string.btn_exit);
		topView.setTopRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugTool.info(tag, "退出");
				finish();
			}
		});
		
	}

	/**
	 * Returns false, so this layout reports that back navigation is not allowed. The right title
	 * button's finish() is the visible way out, which matches the left button being hidden.
	 */
	@Override
	public boolean isCanBack() {
		return false;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		// The rows are looked up only after super.initLayout(). The casts assume group_operator
		// declares both ids as RelativeLayout, otherwise a ClassCastException is thrown here.
		layoutGroupNewBtn = (RelativeLayout) findViewById(R.id.layout_group_new);
		layoutGroupAddBtn = (RelativeLayout) findViewById(R.id.layout_group_add);
		layoutGroupNewBtn.setOnClickListener(onClick);
		layoutGroupAddBtn.setOnClickListener(onClick);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clickListener(int id) {
		switch(id)
		{
		case R.id.layout_group_new:
			DebugTool.info(tag, "创建团队");
			// The context is cast to Activity because a start for result needs one, so a
			// non-Activity context throws here. Both branches use MY_REQUEST_CODE, so the request
			// code alone does not tell which screen returned.
			ActivityIntentTools.gotoActivityForResult((Activity)context, GroupNewActivity.class,MY_REQUEST_CODE);
			
			break;
		case R.id.layout_group_add:
			DebugTool.info(tag, "加入团队");
			ActivityIntentTools.gotoActivityForResult((Activity)context, GroupAddActivity.class,MY_REQUEST_CODE);
			break;
		}
	}

}
