/*
 * Shows a creation-success screen for a new team and lets the user either go on to inviting
 * members or skip. The team comes from the intent in onCreate and is passed on unchanged: to
 * CircleInviteRoadActivity by the invite button, or to the home screen by the skip button.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.event.SwitchCircleEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleInvitedTipsActivity extends KDShareFragmentActivity {

    @InjectView(R.id.tv_tip_title)
    TextView tvTitle;

    /**
     * Read from the intent in onCreate; both buttons use it at click time.
     */
    private NetworkCircle circle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_invited_tips;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(R.string.create_circles_success);
        // The title bar's left button is hidden and skip is shown in the right slot.
        getTitleBar().setLeftBtnStatus(View.GONE);
        getTitleBar().setRightBtnStatus(View.VISIBLE);
        getTitleBar().setRightBtnText(R.string.skip);
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Same exit as CircleInviteRoadActivity.jumpInvite: close the join flow, then
                // start home with the team or ask the existing home screen to switch to it.
                EventBusHelper.post(new CloseActivityEvent());
                if (HomeFragmentActivity.mHomeFragmentActivity == null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_current_network_new", circle);
                    ActivityIntentTools.gotoActivityWithBundle(CircleInvitedTipsActivity.this, HomeFragmentActivity.class, bundle);
                } else {
                    EventBusHelper.post(new SwitchCircleEvent(circle));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        circle = (NetworkCircle) getIntent().getSerializableExtra("intent_create_success_circle");
        // The team's name fills the format argument of create_circle_ok_tips; a missing intent
        // extra fails here.
        tvTitle.setText(getString(R.string.create_circle_ok_tips, circle.getName()));
    }

    @OnClick(R.id.btn_invite)
    void onBtnClick() {
        // Passed under intent_create_success_circle, the key CircleInviteRoadActivity reads and
        // requires.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_create_success_circle", circle);
        ActivityIntentTools.gotoActivityWithBundle(CircleInvitedTipsActivity.this, CircleInviteRoadActivity.class, bundle);
    }
}
