/*
 * Shows a one-time tip dialog for a status-writing style. showAlertDialogByWriteType checks the
 * static isHomeOperation flag and a persisted clicked flag for the type, then clears
 * isHomeOperation. It picks the image and message for the type and calls showAlertDialog. Tapping
 * the dialog's confirm text stores the clicked flag, so later requests for that type show nothing.
 * getAlertDialog is a separate helper that wraps any view in a plain AlertDialog.
 */
package com.norlavex.client.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class HomeOperationDialogUtil
{
	/* 无提示文字时使用的资源ID */
	public static int	TEXT_RESOURCE_ID_NULL	= -1;

	private static AlertDialog.Builder getBuilder(Context context)
	{
		return new AlertDialog.Builder(context);
	}

	public static AlertDialog getAlertDialog(Context context, View view)
	{
		return getBuilder(context)					/* 创建Dialog .Builder */
				.setView(view)												/* 设置View */
				.create();													/* 创建Dialog */
	}

	/**
	 * Only the confirm text persists the clicked flag; closing the dialog with back leaves the
	 * flag unset, so the tip can appear again on a later request.
	 */
	public static void showAlertDialog(final FragmentActivity context, int resourceId, int styleTextResourceId, int messageTextResourceId,final StatusWriteType type)
	{
		final Dialog dialog = new Dialog(context,R.style.flat_dialog);
		dialog.setContentView(R.layout.view_home_operation_dialog);
		ImageView styleImageBg = (ImageView) dialog.findViewById(R.id.iv_style_bg);
		TextView messageTextView = (TextView) dialog.findViewById(R.id.tv_dialog_message);
		
		TextView confirmTextView = (TextView) dialog.findViewById(R.id.tv_confirm_text);
		confirmTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NBSEventTrace.onClickEvent(v);
				// Saved before dismissing, so the next showAlertDialogByWriteType call for this
				// type returns early.
				AppPrefs.setHomeOperationStyleClicked(type, true);
				dialog.dismiss();
			}
		});
		
		
		styleImageBg.setImageResource(resourceId);
	
		// TEXT_RESOURCE_ID_NULL leaves the message empty; any other id is fetched through the
		// application context and parsed as HTML, so markup in the string resource is rendered.
		if (messageTextResourceId!=TEXT_RESOURCE_ID_NULL) {
			messageTextView.setText(Html.fromHtml(MelvenixApplication.getContext().getString(messageTextResourceId)));
		}else
		{
			messageTextView.setText("");
		}
		// Back dismisses the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return;
	}

	public static void showAlertDialogByWriteType(final FragmentActivity context,final StatusWriteType type)
	{
		// The flag is cleared on both paths, so one setting of isHomeOperation yields at most one
		// dialog, and a type already confirmed never shows again.
		if (!HomeOperationPopupWindow.isHomeOperation||AppPrefs.getHomeOperationStyleClicked(type)) {
			HomeOperationPopupWindow.isHomeOperation = false;
			return;
		}
		HomeOperationPopupWindow.isHomeOperation = false;
		
		// Each known type supplies its own image and message resources; any other type returns
		// with the flag already cleared and nothing shown.
		if (type == StatusWriteType.STATUS_WRITE_STYLE_TEXT)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_text_normal,R.string.home_operation_tip_text, R.string.home_operation_dialog_tip_text,type);
		}
		else if (type == StatusWriteType.STATUS_WRITE_STYLE_PIC)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_pic_normal,R.string.home_operation_tip_pic, R.string.home_operation_dialog_tip_pic,type);
		}
		else if (type == StatusWriteType.STATUS_WRITE_STYLE_VIDEO)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_shooting_normal,R.string.home_operation_tip_video, R.string.home_operation_dialog_tip_video,type);
		}
		else if (type == StatusWriteType.STATUS_WRITE_STYLE_LOCATION)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_location_normal,R.string.home_operation_tip_location, R.string.home_operation_dialog_tip_location,type);
		}
		else if (type == StatusWriteType.STATUS_WRITE_STYLE_NOTICE)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_notice_normal,R.string.home_operation_tip_notice, R.string.home_operation_dialog_tip_notice,type);
		}
		else if (type == StatusWriteType.STATUS_WRITE_STYLE_PLAN)
		{
			showAlertDialog(context, R.drawable.home_operation_dialog_work_plan_normal,R.string.home_operation_tip_plan, R.string.home_operation_dialog_tip_plan,type);
		}
		
	}
}
