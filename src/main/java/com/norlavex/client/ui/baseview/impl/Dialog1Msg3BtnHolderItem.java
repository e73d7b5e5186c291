/*
 * Looks up the tip text, three buttons and the divider before the third button in the one-message,
 * three-button dialog layout, for use by the matching view class.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

/**
 * Holder的各items
 *
 */
public class Dialog1Msg3BtnHolderItem extends HolderItemViews{
	
	TextView tvTips;//1条提示语
	Button btn1;//1个按钮
	Button btn2;//+1个按钮 （共2个）
	/**
	 * Shown and hidden together with btn3 by the view class.
	 */
	ImageView diver;//+分割线
	Button btn3;//+1个按钮 （共3个）
	
	public Dialog1Msg3BtnHolderItem(View convertView) {
		super(convertView);
		tvTips = (TextView) convertView.findViewById(R.id.tv_dialog_tips);
		btn1 = (Button) convertView.findViewById(R.id.btn_dialog1);
		btn2 = (Button) convertView.findViewById(R.id.btn_dialog2);
		diver = (ImageView) convertView.findViewById(R.id.diver_dialog);
		btn3 = (Button) convertView.findViewById(R.id.btn_dialog3);
	}
	
}
