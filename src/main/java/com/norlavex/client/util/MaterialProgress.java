package com.norlavex.client.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norlavex.client.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MaterialProgress extends Dialog {

	/**
	 * One shared dialog; it keeps the context of the call that created it until unshow() or
	 * until a call passes a different context.
	 */
	private static MaterialProgress instance;

	private Context ownerContext;

	private ProgressWheel progressWheel;
	private TextView textView;

	private String message;

	/**
	 * The context is used when no dialog exists or when it differs from the one the dialog was
	 * built for; calls with the same context reuse the dialog.
	 */
	private static MaterialProgress getInstance(Context context){
		if(instance != null && instance.ownerContext != context) {
			if(instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (IllegalArgumentException e) {
					// The old window is already gone.
				}
			}
			instance = null;
		}
		if(instance == null) {
			instance = new MaterialProgress(context);
			instance.ownerContext = context;
		}
		// The message is cleared on every fetch, so show(context) after show(context, msg) hides
		// the old text.
		instance.setMessage(null);
		return instance;
	}

	public static void show(Context context){
		getInstance(context).setup().show();
	}

	public static void show(Context context, String msg){
		getInstance(context).setMessage(msg).setup().show();
	}

	public static void unshow(){
		if(instance != null) {
			instance.dismiss();
			// Dropping the instance makes the next show build a fresh dialog.
			instance = null;
		}
	}

	public MaterialProgress(Context context) {
		super(context, R.style.custom_progress_dialog);
		init();
	}

	private void init(){
		setContentView(R.layout.layout_material_progress);

		getWindow().getAttributes().gravity = Gravity.CENTER;

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		textView = (TextView) findViewById(R.id.textview_desc);
	}

	private MaterialProgress setup(){
		// A null or empty message hides the text view entirely.
		if(message == null || message.length() == 0 || message.equalsIgnoreCase("")){
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			textView.setText(message);
		}
		return this;
	}

	private MaterialProgress setMessage(String message){
		this.message = message;
		return this;
	}

}
