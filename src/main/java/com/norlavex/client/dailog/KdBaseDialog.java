/*
 * Base AlertDialog that keeps its context and, in onCreate, captures the window and styles it as a
 * full-width bottom dialog with half-strength dimming. The setters below all act on that captured
 * window. They only work once onCreate has run, for example after show(), because before that the
 * window is null.
 */
package com.norlavex.client.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norlavex.client.R;

public class KdBaseDialog extends AlertDialog {
	protected Context mContext;
	protected Window window;

	public KdBaseDialog(Context context) {
		super(context);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public KdBaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike the other two constructors, this one leaves cancel-on-touch-outside at its default
	 * and takes cancelable from the argument.
	 */
	public KdBaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom);
		window.setGravity(Gravity.BOTTOM);

		WindowManager wm = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// The width is the display's full pixel width, and a dimAmount of 0.5 darkens the screen
		// behind the dialog by half.
		p.width = wm.getDefaultDisplay().getWidth();
		p.dimAmount = 0.5f;
		window.setAttributes(p);
	}

	protected void initLayout() {
	}

	public void setShowAtDownView(View v) {
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Offsets the dialog by the view's height as measured at call time, so a view not yet laid
		// out gives 0.
		p.y = v.getHeight();
		window.setAttributes(p);
	}

	public void setShowAtY(int y) {
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.y = y;
		window.setAttributes(p);
	}

	public void setGravity(int gravity) {
		window.setGravity(gravity);
	}

	public void setWindowAnimations(int resId) {
		window.setWindowAnimations(resId);
	}
}
