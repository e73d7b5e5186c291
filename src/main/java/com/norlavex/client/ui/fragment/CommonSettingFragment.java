/*
 * Shows general settings as three checkboxes backed by UserPrefs, plus an entry for clearing the
 * cache. The checkboxes are loaded from preferences before their listeners are attached, so
 * opening the screen triggers no side effects. After that, a tap on a row toggles its checkbox,
 * and onCheckedChanged saves the value and starts or stops the matching push or incoming-call
 * service. The show-status row is visible only while the calling-tip box is checked. Clearing the
 * cache chains a progress dialog, a background task, a confirmation dialog and a second background
 * task that ends with a toast.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.service.IncomingService;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CommonSettingFragment extends SwipeBackFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox cbPush;
	private CheckBox cbCallingTip;
	private CheckBox cbShowStatus;
	/**
	 * Shared by both cache tasks; each step replaces it with a new dialog, and that task's
	 * onPostExecute dismisses it.
	 */
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		initEvent();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.common_setting;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("通用设置");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void findViews() {
		cbPush = (CheckBox) findViewById(R.id.commom_setting_push_checkbox);
		cbCallingTip = (CheckBox) findViewById(R.id.commom_setting_callingtip_checkbox);
		cbShowStatus = (CheckBox) findViewById(R.id.commom_setting_showstatus_checkbox);
	}

	private void initEvent() {
		findViewById(R.id.commom_setting_callingtip).setOnClickListener(this);
		findViewById(R.id.commom_setting_clearcache).setOnClickListener(this);
		findViewById(R.id.commom_setting_push).setOnClickListener(this);
		findViewById(R.id.commom_setting_showstatus).setOnClickListener(this);

		// Set before the listeners are attached, so restoring saved values does not run setPush or
		// start and stop services.
		cbPush.setChecked(isPush());
		cbCallingTip.setChecked(isCallingShow());
		cbShowStatus.setChecked(isShowStatus());

		cbPush.setOnCheckedChangeListener(this);
		cbCallingTip.setOnCheckedChangeListener(this);
		cbShowStatus.setOnCheckedChangeListener(this);

		// Applies the show-status row's visibility for the restored calling-tip value.
		updateShowStatusLayout();
	}

	private boolean isPush() {
		return UserPrefs.isAutoPush();
	}

	private boolean isCallingShow() {
		return UserPrefs.isShowCallTip();
	}
	
	private boolean isShowStatus() {
		return UserPrefs.isShowCallTipStatus();
	}
	
	/**
	 * Saves the choice first, then starts or stops push through SharedPushManager and records the
	 * same flag there.
	 */
	private void setPush(boolean isChecked) {
		UserPrefs.setAutoPush(isChecked);
		if (isChecked) {
			SharedPushManager.sharedPushServiceReady(this);
			SharedPushManager.setAutoPush(true);
			Log.i("regId", "push on");
		} else {
			SharedPushManager.sharedPushStop(this);
			SharedPushManager.setAutoPush(false);
			Log.i("regId", "push off");
		}
	}

	/**
	 * Saves the choice, then starts the incoming-call service when it is enabled and stops it when
	 * it is disabled.
	 */
	private void setCallingTip(boolean isChecked) {
		UserPrefs.setShowCallTip(isChecked);
		if (isChecked) {
			IncomingService.startService(this);
		} else {
			IncomingService.stopService(this);
		}
	}
	
	private void setShowStatus(boolean isChecked) {
		UserPrefs.setShowCallTipStatus(isChecked);
	}
	
	/**
	 * The show-status row follows the calling-tip checkbox and is hidden whenever that box is
	 * unchecked.
	 */
	private void updateShowStatusLayout() {
		if (cbCallingTip.isChecked()) {
			findViewById(R.id.commom_setting_showstatus).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.commom_setting_showstatus).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);

		switch (v.getId()) {
		case R.id.commom_setting_push:
			// Toggling the checkbox fires onCheckedChanged, which does the saving; the row click
			// itself saves nothing.
			cbPush.setChecked(cbPush.isChecked() ? false : true);
			break;

		case R.id.commom_setting_callingtip:
			cbCallingTip.setChecked(cbCallingTip.isChecked() ? false : true);
			updateShowStatusLayout();
			break;

		case R.id.commom_setting_showstatus:
			cbShowStatus.setChecked(cbShowStatus.isChecked() ? false : true);
			break;

		case R.id.commom_setting_clearcache:
			clearCache();
			TrackUtil.traceEvent(this,TrackUtil.MEMODULE_SETTING,TrackUtil.KD_EVENT_LABEL_CLEAR_CACHE);
			break;
		}
	}

    /**
     * Shows a progress dialog, then runs a background task whose onPostExecute dismisses the
     * dialog; it opens the confirmation, with result[0] as the image size and result[1] as the
     * file size, only when the result is non-null.
     */
    private void clearCache() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在计算缓存大小，请稍候...");
		mProgressDialog.show();
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(String[] result) {
            	mProgressDialog.dismiss();
            	if (result != null) {
            		deleteCacheFile(result[0], result[1]);
            	}
            }
        });
    }

    /**
     * Builds a confirmation dialog with the two sizes; confirming dismisses it and runs the
     * cleanup task, whose Boolean result picks the success or failure toast.
     */
    final void deleteCacheFile(String imageSize, String fileSize) {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.title("确定要清除缓存？")
             .content("预计清除" + imageSize + "图片缓存和" + fileSize + "文档缓存")
             .cancel("取消")
             .confirm("确定", new FlatDialog.OnClickListener() {

                @Override
                public void onClick(FlatDialog view) {
                    view.dismiss();
            		mProgressDialog = new ProgressDialog(CommonSettingFragment.this);
            		mProgressDialog.setMessage("正在清理缓存，请稍候...");
            		mProgressDialog.show();
                    AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                    		mProgressDialog.dismiss();
                        	if (result) {
                                ToastUtils.showMessage(CommonSettingFragment.this, "缓存清理完毕");
                            } else {
                                ToastUtils.showMessage(CommonSettingFragment.this, "缓存清理失败");
                            }
                        }
                    });
                }
            });
        dialog.show(this);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box saves its own preference, and the calling-tip box also refreshes the
		// show-status row.
		switch (buttonView.getId()) {
		case R.id.commom_setting_push_checkbox:
			setPush(isChecked);
			break;

		case R.id.commom_setting_callingtip_checkbox:
			setCallingTip(isChecked);
			updateShowStatusLayout();
			break;

		case R.id.commom_setting_showstatus_checkbox:
			setShowStatus(isChecked);
			break;
		}
	}
}
