package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * Asks for a remark on a check-in at the chosen place (extra mobile_sign_feature_name) and hands
 * it back as mobile_sign_remark. Cancel returns nothing.
 */
public class MobileSignAddRemarkDialog extends Activity {

    private EditText etRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sign_add_remark);
        ((TextView) findViewById(R.id.tv_sign_feature_name))
                .setText(getIntent().getStringExtra("mobile_sign_feature_name"));
        etRemark = (EditText) findViewById(R.id.et_sign_remark);

        findViewById(R.id.btn_sign_remark_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("mobile_sign_remark", etRemark.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.btn_sign_remark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
