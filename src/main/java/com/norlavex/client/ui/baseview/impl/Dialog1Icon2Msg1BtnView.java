/*
 * Fills the one-icon, two-message, one-button dialog from a model: it hides the icon or tip views
 * that have no value, sets the button text, and forwards button clicks to the injected listener.
 * The view comes from BaseDataView, which has already inflated or reused it and built the holder.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.norlavex.client.domain.Dialog1Icon2Msg1BtnModel;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * My Plan B
 * Dialog 
 * 功能:1个图标、2个消息提示、始终仅有一个确定按钮
 * 点击确定按钮，回调外部注入的Dialog1Icon2Msg1BtnListener，进行对应操作
 * 
 */
public class Dialog1Icon2Msg1BtnView extends BaseDataView<Dialog1Icon2Msg1BtnModel,Dialog1Icon2Msg1BtnHolderItem>{
	
	private Dialog1Icon2Msg1BtnListener myDialogListener;
	
	/**
	 * The listener is stored after super returns, so it is not yet set while initViewHolder runs;
	 * it is read only later, when the button is clicked.
	 */
	public Dialog1Icon2Msg1BtnView(Context ctx,View convertView, int currentLayoutId,Dialog1Icon2Msg1BtnListener myDialogListener) {
		super(ctx, convertView, currentLayoutId);
		this.myDialogListener=myDialogListener;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews=new Dialog1Icon2Msg1BtnHolderItem(convertView);
	}

	@Override
	public View getDataView(Dialog1Icon2Msg1BtnModel model) {
		int rid=model.getIconRid();
		// A resource id of -1 means no icon; any other value is applied as the icon's background
		// resource.
		if (rid==-1) {//只要没有指定图标Rid,就消去图标显示
			viewHolder.itemViews.ivIcon.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.ivIcon.setBackgroundResource(rid);
		}
		
		String tips1=model.getTips1();
		String tips2=model.getTips2();
		// Null, empty and whitespace-only text all count as missing, so "  " hides the view.
		if (tips1==null||tips1.trim().length()==0) {//没有指定第一个提示语，消去显示
			viewHolder.itemViews.tvTips1.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.tvTips1.setText(tips1);
		}
		
		if (tips2==null||tips2.trim().length()==0) {//没有指定第二个提示语，消去显示
			viewHolder.itemViews.tvTips2.setVisibility(View.GONE);
		}else {
			viewHolder.itemViews.tvTips2.setText(tips2);
		}
		
		//不校验按钮文字，没文字，按钮显示为空
		viewHolder.itemViews.btn.setText(model.getBtnStr());
		// Each getDataView call installs a new listener, replacing the previous one. With no
		// listener the click is only traced.
		viewHolder.itemViews.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (myDialogListener!=null) {
					myDialogListener.onBtnClick();
				}
			}
		});
		
		// This is the inflated or reused view from BaseDataView, not a new one.
		return convertView;
	}

	public  interface Dialog1Icon2Msg1BtnListener{
		void onBtnClick();
	}
	
}
