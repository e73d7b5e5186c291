/*
 * Base for share dialogs. The constructor builds an AlertDialog around the subclass's content
 * view, with a send button and a cancel button. Presses and back-key cancels are forwarded to an
 * optional ShareDialogListener. Because the dialog is built inside the base constructor,
 * createContentView runs before the subclass's own field initializers and constructor body.
 */
package com.norlavex.client.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class BaseShareDialog {

	public interface ShareDialogListener {
		public void onConfirmClick();

		public void onCancelClick();

		public void onBackCancel();
	}

	protected ShareDialogListener mListener = null;

	protected Context mContext = null;

	protected AlertDialog mDialog = null;

	public abstract View createContentView();

	public abstract void initShareContentByMsg();

	public void show() {
		if (null != mDialog) {
			// A dialog already on screen is dismissed and shown again; nothing happens while
			// mDialog is null.
			dismiss();
			mDialog.show();
		}
	}

	public void dismiss() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public String getEditTextString() {
		// Returns null unless a subclass overrides it.
		return null;
	}

	public BaseShareDialog(Context context) {
		mContext = context;
		initShareDialog();
	}

	private void initShareDialog() {

		mDialog = new AlertDialog.Builder(mContext).setTitle("")
				.setView(createContentView())
				.setPositiveButton("\u53d1\u9001", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确认提交
						dialog.dismiss();
						// The listener is read on each click, so it may be set or replaced at any
						// time after construction.
						if (null != mListener) {
							mListener.onConfirmClick();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// 手机上的后退按键
						if (null != mListener) {
							mListener.onBackCancel();
						}
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消提交
						dialog.dismiss();
						if (null != mListener) {
							mListener.onCancelClick();
						}
					}
				})
				.create();

		// Outside taps don't close it but the back key does, and that is the only path to
		// onBackCancel; the buttons call dismiss rather than cancel, so they never trigger it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);

	}

	public void setShareDialogListener(ShareDialogListener listener) {
		mListener = listener;
	}

	public void initShareTitle(String title) {
		mDialog.setTitle(title);
	}

}
