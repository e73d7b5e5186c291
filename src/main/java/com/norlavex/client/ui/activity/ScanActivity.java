/*
 * Shows a static guide screen for a scanned result, swapping in a different background image when
 * the result contains the QR-login path. The title bar's back button closes the screen, and every
 * finish plays a left-to-right exit animation. A Handler shows or dismisses a loading dialog on
 * message codes 16 and 17.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackActivity;

public class ScanActivity extends SwipeBackActivity {

	private ImageView scan_background;

	private TextView web_pager_text;

	private Button web_pager_submit;

	private Button web_pager_cancel;

	private String result;

	private int identity = 0;

	private ProgressDialog loadingDialog = null;
	static final int OPERATION_DIALOG_SHOW = 16;
	static final int OPERATION_DIALOG_DISMISS = 17;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scan);
		initControls();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("");
		// INVISIBLE rather than GONE keeps the right button's space, so the title layout does not
		// shift.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initControls() {
		scan_background = (ImageView) findViewById(R.id.scan_background);
		web_pager_submit = (Button) findViewById(R.id.web_pager_submit);
		web_pager_cancel = (Button) findViewById(R.id.web_pager_cancel);
		web_pager_text = (TextView) findViewById(R.id.web_pager_text);
		web_pager_text.setVisibility(View.GONE);
		result = getIntent().getStringExtra("result");
		// A missing "result" extra, or one without the login path, leaves the default background
		// in place.
		if (result != null && result.indexOf("login.vendor.example/qrcode") != -1) {
			scan_background
					.setBackgroundResource(R.drawable.scan_operating_picture_kingdee);
		}

	}

	public void finish() {
		super.finish();
		// Overriding finish applies the exit animation to every close path, including the title
		// bar's left button.
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_DIALOG_SHOW:

				if (loadingDialog == null) {

				}
				loadingDialog.show();

				break;
			case OPERATION_DIALOG_DISMISS:
				// Dismissing clears the field, so a repeated dismiss message does nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;

				}
				break;
			}

		}
	};
}
