/*
 * Base activity that locks portrait orientation, swaps the action bar for a custom TitleBar,
 * slides out on finish, and reports pause and resume to TrackUtil. When the app returns from the
 * background it records an app-start event and, if auto push is on, readies push again. onCreate
 * calls initActionBar before initTitleBar, since the latter uses the TitleBar built by the former.
 */
package com.norlavex.client.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.melvenix.apn.Log;
import com.norlavex.client.R;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

public class MelveNixFragmentActivity extends ActionBarActivity {
    protected ActionBar mActionBar;
    protected TitleBar mTitleBar;
    // 记录应用程序是否进入后台
    private boolean isHomeBack;

    protected void initActionBar() {

        mActionBar = getSupportActionBar();
        mTitleBar = new TitleBar(this);
        mActionBar.setCustomView(mTitleBar);
        mActionBar.setDisplayShowTitleEnabled(false);
        // DISPLAY_SHOW_CUSTOM replaces every other display option, so only the TitleBar is shown.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition uses these animations.
        overridePendingTransition(R.anim.left_to_right_in,
                R.anim.left_to_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 把系统方向永久修改成正常竖方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initActionBar();
        initTitleBar();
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

        // The flag comes from a whole-app background check in onStop, so moving between the app's
        // own activities does not count as a restart.
        if (isHomeBack) {
            TrackUtil.traceEvent(this, TrackUtil.APP_START);

            if (SharedPushManager.isAutoPush()) {
                Log.i("regId", "push on");
                SharedPushManager.sharedPushServiceReady(this);
            }
        }

        isHomeBack = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (ToastUtils.isApplicationInBackground(this)) {
            isHomeBack = true;
        }
    }

    /**
     * Default bar has back and more icons, an empty title and click listeners that do nothing;
     * subclasses override this and call super first.
     */
    protected void initTitleBar() {
        mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_more);
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

}
