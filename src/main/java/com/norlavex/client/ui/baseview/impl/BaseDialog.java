/*
 * Wraps a single Dialog: each showDialog or getDialog call dismisses the current one, builds a new
 * untitled dialog around the given view, and stretches its window to the display width. The calls
 * must run in that order, because the width step reads the window of the dialog just created.
 */
package com.norlavex.client.ui.baseview.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义Dialog基类
 *
 */
public class BaseDialog {
	
	protected Dialog dialog;
	
	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is built but hidden
	 * keeps it.
	 */
	protected void dissmiss() {
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog=null;
		}
	}
	
	protected void show() {
		if (dialog!=null&&!dialog.isShowing()) {
			this.dialog.show();
		}
	}

	/**
	 * Requires createDialog to have run first, since it reads dialog's window.
	 */
	protected void initDialogStyle(Context ctx) {
		Window dialogWindow = dialog.getWindow();
	    WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	    Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
	    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
	    p.width = d.getWidth(); // 宽度设置为屏幕宽度
	    dialogWindow.setAttributes(p);
	}
	
	/**
	 * Starts cancelable; the four-argument showDialog overrides this afterwards.
	 */
	protected void createDialog(Context ctx,View view) {
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
        dialog.setCancelable(true);
        dialog.setContentView(view);
	}
	
	private void initDialog(Context ctx,View view) {
		this.dissmiss();
		this.createDialog(ctx, view);
		this.initDialogStyle(ctx);
	}
	
	public void showDialog(Context ctx,View view) {
		this.initDialog(ctx, view);
    	this.show();
	}
	
	/**
	 * Both flags are applied after initDialog, so they replace the defaults that createDialog set.
	 */
	public void showDialog(Context ctx,View view,boolean isCancelable,boolean isCanceledOnTouchOutside) {
		this.initDialog(ctx, view);
    	dialog.setCancelable(isCancelable);
    	dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    	this.show();
	}

	/**
	 * Builds and styles the dialog without showing it; the caller decides when to show it.
	 */
	public Dialog getDialog(Context ctx, View view) {
		this.initDialog(ctx, view);
		return this.dialog;
	}
	
}
