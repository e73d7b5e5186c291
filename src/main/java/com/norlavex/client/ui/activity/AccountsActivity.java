/*
 * Hosts one password-recovery fragment, chosen from the intent's "FromType" extra. Callers open it
 * through open2FindPasswd, which supplies the only value accepted. The back key is swallowed, so
 * the screen stays until something else finishes it.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.fragment.FindPasswdFragment;
import com.norlavex.client.util.ActivityIntentTools;

public class AccountsActivity extends KDShareFragmentActivity {

	private int fromType;
	private KDBaseFragment fg;

	
	public static void open2FindPasswd(Activity act) {
		open2FindPasswd(act, "");
	}

	public static void open2FindPasswd(Activity act, String account) {
		Bundle bundle = new Bundle();
		// FromType 1 is the only value initArgs accepts; any other value makes it throw.
		bundle.putInt("FromType", 1);
		bundle.putString("account", account);
		// Started for a result with request code 123, so the calling activity receives the outcome
		// in its own onActivityResult.
		ActivityIntentTools.gotoActivityForResultWithBundle(act,
				AccountsActivity.class, bundle,
				123);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_accounts;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArgs();
	}
	
	private void initArgs() {
		Intent intent = getIntent();
		fromType = intent.getIntExtra("FromType", -1);
		switch (fromType) {
		case 1:
			String account = intent.getStringExtra("account");
			fg = FindPasswdFragment.newInstance(account);
			break;
		
		default:
			// A missing extra reads as -1 and lands here, so launching this activity without the
			// extras set by open2FindPasswd crashes it.
			throw new RuntimeException("Error Intent Args");
		}
		addAndShowFragment(R.id.fl_container, fg,
				"find_passwd");
		fg.onShowInParentActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back press, so it never reaches the default handling
			// that would close the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
