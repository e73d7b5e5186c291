/*
 * Hosts a MyGroupLayout configured from intent extras: a serialized ListGroups list, a
 * LayoutViewType that defaults to 1 and a FromType that defaults to 0. A static reference to the
 * latest instance lets finishSelf close the screen from elsewhere.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.ui.layout.MyGroupLayout;
import com.norlavex.client.util.DebugTool;

import java.util.List;

/**
 * 我的群组列表Activity类
 * 
 */
public class MyGroupActivity extends FrameActivity
{
	
	// 该Activity需要关闭的话调用该方法就可以了，不需要传相应的Activity类
	public static void finishSelf()
	{
		if(mMyGroupActivity != null){
			DebugTool.info("finish", "mMyGroupActivity要关闭");
			mMyGroupActivity.finish();
			mMyGroupActivity = null;
		}else{
			DebugTool.info("finish", "mMyGroupActivity是空的");
		}
	}

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that instance, so a
	 * newer instance keeps its reference.
	 */
	private static MyGroupActivity mMyGroupActivity = null;
	
	private List<GroupInfo> groups;
	private int layoutViewType; // 决定跳转到不同组合的view
	private int fromType = 0; // 代表配置MyGroupActivity之前的页面来自哪个地方

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMyGroupActivity = this;
		contentLayout = new MyGroupLayout(this);
		// 处理数据的提取
		initDatas(getIntent());
		// 初始化当前Layout
		((MyGroupLayout) contentLayout).initLayoutType(groups, layoutViewType, fromType);
		// 初始化头
		contentLayout.initTopView(topView);
		layoutContent.addView(contentLayout);
		
	}
	
	private List<GroupInfo> getGroups(Intent mIntent) 
	{
		if (mIntent == null)
			return null;

		return (List<GroupInfo>) mIntent
				.getSerializableExtra("ListGroups");
	}
	
	private void initDatas(Intent mIntent)
	{
		if (mIntent == null)
		{
			finish();
			return;
		}

		groups = (List<GroupInfo>) mIntent.getSerializableExtra("ListGroups");
		fromType = mIntent.getIntExtra("FromType", 0);
		layoutViewType = mIntent.getIntExtra("LayoutViewType", 1);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mMyGroupActivity == this)
		{
			mMyGroupActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back is consumed, not passed on, while the layout's checkFinish reports false.
        if (keyCode == KeyEvent.KEYCODE_BACK&&!((MyGroupLayout)contentLayout).checkFinish()){
        	return true;
        }
		return super.onKeyDown(keyCode, event);
    }

}
