package com.norlavex.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.norlavex.client.R;

/**
 * A dialog that covers the whole screen with a tip layout. Subclasses name the layout and wire
 * its views.
 */
public abstract class TipsMaskingDialog extends Dialog {

	protected Context mContext;

	public TipsMaskingDialog(Context context) {
		super(context, R.style.dialog_transparent);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutViewId());
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		initLayoutView();
	}

	public abstract int getLayoutViewId();

	public abstract void initLayoutView();
}
