/*
 * Dialog offering to open or download another client app, with two other tap targets that only
 * dismiss it.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.util.CloudHubDownloadUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 提示打开或下载客户端的对话框
 */
public class TipsTribeDialog extends TipsMaskingDialog {

	public TipsTribeDialog(Context context) {
		super(context);
	}

	public int getLayoutViewId() {
		return R.layout.dialog_tips_tribe;
	}

	/**
	 * Each lookup expects its id to exist in this dialog's layout, otherwise setOnClickListener is
	 * called on null.
	 */
	public void initLayoutView() {

		findViewById(R.id.btn_dialog_tips_tribe_known).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						// Casts mContext to FragmentActivity, so a dialog built with any other
						// Context throws ClassCastException on this tap; the dialog is dismissed
						// only after the call returns.
						CloudHubDownloadUtil.openApplication(
								(FragmentActivity) mContext,
								"com.melvenix.client", null,
								"http://app.example/home/download/index.html");
						dismiss();
					}
				});

		findViewById(R.id.iv_dialog_tips_top).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						dismiss();
					}
				});

		findViewById(R.id.rl_dialog_tips_bottom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTrace.onClickEvent(v);
						dismiss();
					}
				});

	}
}
