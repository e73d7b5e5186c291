/*
 * Looks up the icon, two tip text views and the confirm button of the one-icon, two-message dialog
 * layout. The fields are package-private so that the matching view class in this package can fill
 * them.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

/**
 * Plan B-Holder的各items
 *
 */
public class Dialog1Icon2Msg1BtnHolderItem extends HolderItemViews {
	
	ImageView ivIcon;
	TextView tvTips1;
	TextView tvTips2;
	Button btn;
	
	/**
	 * Each lookup yields null when the layout lacks that id, and that null only surfaces when the
	 * view class uses the field.
	 */
	public Dialog1Icon2Msg1BtnHolderItem(View convertView) {
		super(convertView);
		ivIcon = (ImageView) convertView.findViewById(R.id.iv_dialog_tips);
		tvTips1 = (TextView) convertView.findViewById(R.id.tv_dialog_tips1);
		tvTips2 = (TextView) convertView.findViewById(R.id.tv_dialog_tips2);
		btn = (Button) convertView.findViewById(R.id.btn_dialog_ok);
	}
	
}
