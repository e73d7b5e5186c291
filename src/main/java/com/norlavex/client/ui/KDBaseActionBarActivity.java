/*
 * Base screen for action-bar activities. It locks the orientation to portrait on creation and
 * reports each pause and resume to TrackUtil after the framework callback has run.
 */
package com.norlavex.client.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norlavex.client.util.TrackUtil;

/**
 * 主要是包含actionbar这一部分的activity
 */
public class KDBaseActionBarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TrackUtil.traceActivityrPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackUtil.traceActivityrResume(this);
	}
	

}
