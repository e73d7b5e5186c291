/*
 * Shows a top-anchored dialog holding a WorkTypesView for picking a work type, with a header strip
 * and a footer that both close the dialog when tapped. onCreate sets the layout, finds the list
 * view and then runs initLayout, which sizes the header and wires the close taps.
 * initTypeItemListener is the entry point. It moves the base class's bottom placement and
 * animation to the top with an alpha style.
 */
package com.norlavex.client.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.WorkTypesView;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * description:工作类型弹出框
 */
public class DialogWorkTop extends KdBaseDialog {
	private View headerView;
	private View footerView;
	private WorkTypesView mWorkTypesView;

	public DialogWorkTop(Context context) {
		super(context);
		mWorkTypesView = null;
	}

	public DialogWorkTop(Context context, int theme) {
		super(context, theme);
	}

	public DialogWorkTop(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_top_work_types);
		mWorkTypesView = (WorkTypesView) findViewById(R.id.dialog_top_content);
		initLayout();
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		headerView = findViewById(R.id.dialog_timeline_header);
		// mContext must be an Activity, or these casts throw ClassCastException. From Lollipop on,
		// the header height is the action bar height plus the status bar height. Earlier versions
		// use the action bar height alone.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			layoutParams.height = ActivityIntentTools
					.getActionBarHeight((Activity)mContext)
					+ ActivityIntentTools
							.getWindowStatusBarHeight((Activity)mContext);
		} else {
			layoutParams.height = ActivityIntentTools
					.getActionBarHeight((Activity)mContext);
		}
		headerView.setLayoutParams(layoutParams);
		footerView = findViewById(R.id.dialog_timeline_footer);
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				dismiss();
			}
		});
	}
	
	/**
	 * 设置一开始打开时的当前选中位置
	 * @param currentItem
	 */
	public void showCurrentItemList(int currentItem) {
		
	}

	/**
	 * 显示对话框并设置类型选择监听
	 * @param mListener
	 */
	public void initTypeItemListener(WorkTypesView.TypeItemListener mListener){
		// show() must come first. It triggers onCreate, which assigns mWorkTypesView and the base
		// window that the next three calls use.
		show();
		mWorkTypesView.initTypeItemListener(mListener);
		setGravity(Gravity.TOP);
		setWindowAnimations(R.style.dialog_alpha);
	}
}
