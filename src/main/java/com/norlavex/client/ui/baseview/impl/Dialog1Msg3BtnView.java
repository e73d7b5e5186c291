/*
 * Fills the one-message dialog with up to three buttons from a model. Each button with blank text
 * is hidden, and each shown button is set visible again, so a reused view adapts to fewer or more
 * buttons. Clicks go to the matching listener method by position.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.norlavex.client.domain.Dialog1Msg3BtnModel;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * My Plan B
 * Dialog 
 * 功能:1个提示消息、支持1~3个按钮
 * 点击按钮，回调外部注入的Dialog1Msg3BtnListener对应方法，进行对应操作
 * 
 */
public class Dialog1Msg3BtnView extends BaseDataView<Dialog1Msg3BtnModel,Dialog1Msg3BtnHolderItem>{
	
	private Dialog1Msg3BtnListener myDialogListener;
	
	/**
	 * initViewHolder runs inside super, before myDialogListener is assigned; the listener is only
	 * read in click handlers.
	 */
	public Dialog1Msg3BtnView(Context ctx,View convertView, int currentLayoutId,Dialog1Msg3BtnListener myDialogListener) {
		super(ctx, convertView, currentLayoutId);
		this.myDialogListener=myDialogListener;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews=new Dialog1Msg3BtnHolderItem(convertView);
	}

	@Override
	public View getDataView(Dialog1Msg3BtnModel model) {
		String tips=model.getTips();
		
		String btnStr1=model.getBtnStr1();
		String btnStr2=model.getBtnStr2();
		String btnStr3=model.getBtnStr3();
		
		// The tip view is only hidden here, never set visible again, unlike the buttons below.
		if (tips==null||tips.trim().length()==0) {//没有指定提示语，消去显示
			viewHolder.itemViews.tvTips.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.tvTips.setText(tips);
		}
		
		// Null, empty and whitespace-only labels hide the button; for example, labels "OK", "",
		// "Cancel" show btn1 and btn3 and hide btn2.
		if (btnStr1==null||btnStr1.trim().length()==0) {//没有指定第一个按钮文字，消去显示
			viewHolder.itemViews.btn1.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.btn1.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn1.setText(btnStr1);
		}
		
		if (btnStr2==null||btnStr2.trim().length()==0) {//没有指定第二个按钮文字，消去显示
			viewHolder.itemViews.btn2.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.btn2.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn2.setText(btnStr2);
		}
		
		// The divider follows btn3, so it appears only when a third label is given.
		if (btnStr3==null||btnStr3.trim().length()==0) {//没有指定第三个按钮文字，消去显示
			viewHolder.itemViews.diver.setVisibility(View.GONE);
			viewHolder.itemViews.btn3.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.diver.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn3.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn3.setText(btnStr3);
		}
		
		// Listeners go on all three buttons, including hidden ones, and each call replaces the
		// ones set before.
		viewHolder.itemViews.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (myDialogListener!=null) {
					myDialogListener.onFirstBtnClick();
				}
			}
		});
		viewHolder.itemViews.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (myDialogListener!=null) {
					myDialogListener.onSecondBtnClick();
				}
			}
		});
		viewHolder.itemViews.btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (myDialogListener!=null) {
					myDialogListener.onThirdBtnClick();
				}
			}
		});
		
		// This is the view prepared by BaseDataView, holding the updated children.
		return convertView;
	}

	/**
	 * There is one callback per button position, and it fires whatever text that button shows.
	 */
	public  interface Dialog1Msg3BtnListener{
		void onFirstBtnClick();
		void onSecondBtnClick();
		void onThirdBtnClick();
	}
	
}
