/*
 * Hosts a MobileVerifyLayout for verifying a mobile number. onCreate reads the number, password,
 * serial, activation id, token and from type out of the intent, hands them to the layout, and adds
 * the layout under the shared title view. For from types 3 and 4, the third-party token, secret
 * and user id are passed on as well. The activity listens on the event bus so a
 * CloseFindPwdActEvent closes it, asks the layout to re-check the sms send state on each resume,
 * and logs a back event for from type 0.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlavex.client.event.CloseFindPwdActEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.layout.MobileVerifyLayout;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class MobileVerifyActivity extends FrameActivity {

    private String mobileNo;
    private String password;
    private String serial;
    private String activationId;
    private String token;
    private int fromType;

    private String oauthToken;
    private String tokenSecret;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, but only if it is still registered at
        // that point.
        EventBusHelper.register(this);
        contentLayout = new MobileVerifyLayout(this);
        // Runs after the layout is built, because types 3 and 4 call setThirdToken on it; the
        // fields it fills are passed to the layout on the next line.
        initMobileNo(getIntent());
        ((MobileVerifyLayout) contentLayout).initMobileNo(mobileNo, password, serial, activationId, token, fromType);
        contentLayout.initTopView(topView);
        layoutContent.addView(contentLayout);
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MobileVerifyLayout) contentLayout).confirmReceiveSmsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    private void initMobileNo(Intent intent) {
        // finish only schedules closing, so onCreate carries on with every field null and fromType
        // 0.
        if (null == intent) {
            finish();
        } else {
            mobileNo = intent.getStringExtra("MobileNo");
            password = intent.getStringExtra("Password");
            serial = intent.getStringExtra("Serial");
            activationId = intent.getStringExtra("x");
            token = intent.getStringExtra("Token");
            // A missing FromType defaults to 0, which both back handlers log as
            // REGISTERMODULE_VCODEVERIFY_BACK.
            fromType = intent.getIntExtra("FromType", 0);

            //第三方登录type为3 或4 进入此页,需要token等信息
            if (fromType == 3
                    || fromType == 4) {
                oauthToken = intent.getStringExtra("OauthToken");
                tokenSecret = intent.getStringExtra("TokenSecret");
                userId = intent.getStringExtra("UserId");
                ((MobileVerifyLayout) contentLayout).setThirdToken(
                        oauthToken, tokenSecret, userId);
            }

        }
    }

    /**
     * Closes the screen whenever a CloseFindPwdActEvent arrives through the bus registration made
     * in onCreate.
     */
    public void onEvent(CloseFindPwdActEvent event) {
        finish();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // The title-bar back always finishes, without the isCanBack check that onKeyDown applies.
        topView.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (fromType == 0) {
                    TrackUtil.traceEvent(MobileVerifyActivity.this, TrackUtil.REGISTERMODULE_VCODEVERIFY_BACK);
                } else if (fromType == 3) {
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed when there is no layout or the layout reports it cannot go back,
            // so neither tracking nor closing happens.
            if (contentLayout == null || !contentLayout.isCanBack()){
                return true;
            }
            if (fromType == 0) {
                TrackUtil.traceEvent(this, TrackUtil.REGISTERMODULE_VCODEVERIFY_BACK);
            } else if (fromType == 3) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
