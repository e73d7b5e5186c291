/*
 * Entry screen of the team step in registration, offering search and join, create a new team, or
 * scan a code to join. It subscribes to the event bus so that it finishes itself when a later
 * screen in the flow posts CloseActivityEvent. Both the title bar's left button and the system
 * back key ask for confirmation before leaving the flow.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleJoinRoadActivity extends SwipeBackFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_join_road;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is guarded because onResume runs on every return to the screen. It is
        // undone only in onDestroy, so the activity keeps receiving events while later screens
        // cover it.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    /**
     * Called by the event bus when the invite screens post CloseActivityEvent, removing this
     * screen from the back stack before home opens.
     */
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("添加团队");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                showQuitDialog();
            }
        });
    }

    @OnClick(R.id.btn_search_and_join)
    public void onSearchAndJoinClick(View view) {
        TrackUtil.traceEvent(CircleJoinRoadActivity.this, TrackUtil.NETWORKMODULE_HOME_SEARCH);
        Bundle bundle = new Bundle();
        // Tells the search screen that it was opened during registration.
        bundle.putBoolean("intent_is_in_register", true);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(CircleJoinRoadActivity.this,
                CircleSearchHomeActivity.class, bundle);
    }

    @OnClick(R.id.btn_create_new_circle)
    public void onCreateNewClick(View view) {
        TrackUtil.traceEvent(CircleJoinRoadActivity.this, TrackUtil.NETWORKMODULE_HOME_CREATE);
        ActivityIntentTools.gotoActivityNotFinish(this, CircleCreateNewActivity.class);
    }

    @OnClick(R.id.ll_sweep_and_join)
    public void onSweepAndJoinClick(View view) {
        ActivityIntentTools.gotoActivityNotFinish(this, CaptureActivity.class);
    }

    /**
     * Confirming with 是 dismisses the dialog, records the quit and lets RegisterFlowUtil pick the
     * next step based on whether the user has a password; no listener is attached to 否 here.
     */
    private void showQuitDialog() {
        FlatDialog flatDialog = FlatDialog.newInstance();
        flatDialog.title("提示")
                .content(R.string.circle_common_back_to_login)
                .cancel("否")
                .confirm("是", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                        TrackUtil
                                .traceEvent(CircleJoinRoadActivity.this, TrackUtil.NETWORKMODULE_HOME_QUIT);
                        RegisterFlowUtil.getInstance().checkIfHasPwd(CircleJoinRoadActivity.this);
                    }
                });
        flatDialog.show(this);
    }

    /**
     * Back does not finish the screen directly; it shows the same prompt as the left title button.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }
}
