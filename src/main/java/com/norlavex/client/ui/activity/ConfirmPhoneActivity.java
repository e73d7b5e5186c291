/*
 * Confirm-number screen with a code input, a "cannot receive" text and an OK button. The base
 * class supplies the layout through getLayoutId, and ButterKnife fills the three fields.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.TitleBar;

public class ConfirmPhoneActivity extends SwipeBackFragmentActivity {

    @InjectView(R.id.et_confirm_phone_vcode)
    protected EditText etVCode;
    @InjectView(R.id.tv_confirm_phone_cannot_receive)
    protected TextView tvCannotReceive;
    @InjectView(R.id.btn_confirm_phone_ok)
    protected Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because injection looks the views up in the activity's window,
        // so the layout must already be in place.
        ButterKnife.inject(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_phone;
    }

    @Override
    protected void initTitleBar() {
        // Hides the right title-bar button and sets the screen title.
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle("确认号码");
    }

}
