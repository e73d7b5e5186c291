package com.norlavex.client.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's one modal "please wait" spinner. showLoading replaces any spinner still shown.
 */
public class LoadingDialog {
    private static LoadingDialog instance;

    private ProgressDialog mDialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    /**
     * Cancelable with the back key, not by a touch outside.
     */
    public void showLoading(Context context, String message) {
        showLoading(context, message, true, false);
    }

    public void showLoading(Context context, int messageResId) {
        showLoading(context, context.getString(messageResId));
    }

    public void showLoading(Context context, int messageResId, boolean cancelable, boolean cancelOnTouchOutside) {
        showLoading(context, context.getString(messageResId), cancelable, cancelOnTouchOutside);
    }

    /**
     * Cancelable with the back key; onCancel runs when the user cancels it.
     */
    public void showLoading(Context context, int messageResId, DialogInterface.OnCancelListener onCancel) {
        showLoading(context, context.getString(messageResId), true, false);
        mDialog.setOnCancelListener(onCancel);
    }

    public void showLoading(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        dismissLoading();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it goes first.
        mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void dismissLoading() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The screen that showed it is gone, and its window with it.
                }
            }
            mDialog = null;
        }
    }
}
