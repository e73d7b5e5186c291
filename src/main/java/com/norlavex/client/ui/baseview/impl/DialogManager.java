/*
 * Keeps one shared manager holding two reusable dialogs: one with an icon, two messages and one
 * button, and one with a message and three buttons. Each show method creates its dialog on first
 * use and wraps the caller's listener so the dialog is dismissed before the caller's callback
 * runs. It then builds the content view from a layout and a model filled from the arguments, and
 * hands that view to BaseDialog.showDialog. The dismiss methods do nothing until the matching show
 * method has run once.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;

import com.norlavex.client.R;
import com.norlavex.client.domain.Dialog1Icon2Msg1BtnModel;
import com.norlavex.client.domain.Dialog1Msg3BtnModel;

public class DialogManager {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DialogManager instance = null;
	/**
	 * Null until the first showDialog1Icon2Msg1Btn call, then reused for every later show of this
	 * layout.
	 */
	private BaseDialog dialog1Icon2Msg1Btn;
	/**
	 * Null until the first showDialog1Msg3Btn call, then reused for every later show of this
	 * layout.
	 */
	private BaseDialog dialog1Msg3Btn;

	private DialogManager() {
		
	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}
	
	public BaseDialog getDialog1Icon2Msg1Btn() {
		return dialog1Icon2Msg1Btn;
	}
	
	/**
	 * Does nothing if this dialog has never been shown.
	 */
	public void dissmissDialog1Icon2Msg1Btn() {
		if (dialog1Icon2Msg1Btn != null) {
			dialog1Icon2Msg1Btn.dissmiss();
		}
	}
	
	public BaseDialog getDialog1Msg3Btn() {
		return dialog1Msg3Btn;
	}
	
	public void dissmissDialog1Msg3Btn() {
		if (dialog1Msg3Btn != null) {
			dialog1Msg3Btn.dissmiss();
		}
	}
	
	public void showDialog1Icon2Msg1Btn(Context ctx, int iconRid, String tips1,
			String tips2, String btnStr,
			final Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener myListner) {
		
		if (dialog1Icon2Msg1Btn == null) {
			dialog1Icon2Msg1Btn = new BaseDialog();
		}
		
		// Stays null when the caller passes no listener, so the view is built with a null
		// listener.
		Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener newDialogListner = null;
		if (myListner != null) {
			// Dismisses the shared dialog first, so the caller's callback sees it already closed.
			newDialogListner = new Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener() {
				@Override
				public void onBtnClick() {
					dialog1Icon2Msg1Btn.dissmiss();
					myListner.onBtnClick();
				}
			};
		}
		
		Dialog1Icon2Msg1BtnView myDialog1Icon2Msg1BtnView = new Dialog1Icon2Msg1BtnView(
				ctx, null, R.layout.dialog_1icon_2msg_1btn, newDialogListner);
		
		Dialog1Icon2Msg1BtnModel dialog1Icon2Msg1BtnModel = new Dialog1Icon2Msg1BtnModel();
		dialog1Icon2Msg1BtnModel.setIconRid(iconRid);
		dialog1Icon2Msg1BtnModel.setTips1(tips1);
		dialog1Icon2Msg1BtnModel.setTips2(tips2);
		dialog1Icon2Msg1BtnModel.setBtnStr(btnStr);

		// Uses the four-argument showDialog overload with two false flags, unlike
		// showDialog1Msg3Btn.
		dialog1Icon2Msg1Btn.showDialog(ctx,
				myDialog1Icon2Msg1BtnView.getDataView(dialog1Icon2Msg1BtnModel), false, false);
	}

	public void showDialog1Msg3Btn(Context ctx, String tips, 
				String btnStr1, String btnStr2, String btnStr3, 
				final Dialog1Msg3BtnView.Dialog1Msg3BtnListener myListener){
		
		if (dialog1Msg3Btn == null) {
			dialog1Msg3Btn = new BaseDialog();
		}
		
		Dialog1Msg3BtnView.Dialog1Msg3BtnListener newDialogListener = null;
		if (myListener != null) {
			// Each of the three buttons dismisses the shared dialog and then forwards to the
			// matching caller callback.
			newDialogListener = new Dialog1Msg3BtnView.Dialog1Msg3BtnListener(){

				@Override
				public void onThirdBtnClick() {
					dialog1Msg3Btn.dissmiss();
					myListener.onThirdBtnClick();
				}

				@Override
				public void onSecondBtnClick() {
					dialog1Msg3Btn.dissmiss();
					myListener.onSecondBtnClick();
				}

				@Override
				public void onFirstBtnClick() {
					dialog1Msg3Btn.dissmiss();
					myListener.onFirstBtnClick();
				}
				
			};
		}
		
		Dialog1Msg3BtnView myDialog1Msg3BtnView = new Dialog1Msg3BtnView(
				ctx, null, R.layout.dialog_1msg_3btn, newDialogListener);
		
		Dialog1Msg3BtnModel dialog1Msg3BtnModel = new Dialog1Msg3BtnModel();
		dialog1Msg3BtnModel.setTips(tips);
		dialog1Msg3BtnModel.setBtnStr1(btnStr1);
		dialog1Msg3BtnModel.setBtnStr2(btnStr2);
		dialog1Msg3BtnModel.setBtnStr3(btnStr3);

		// Uses the two-argument showDialog overload.
		dialog1Msg3Btn.showDialog(ctx,
				myDialog1Msg3BtnView.getDataView(dialog1Msg3BtnModel));
	}
}
