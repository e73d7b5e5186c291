/*
 * Builds its content from a GroupVerifyLayout rather than a layout resource. onCreate reads a
 * GroupInfo and three int options from the intent, then passes them to the layout's initValues. It
 * lets the layout set up the top view and then adds it to layoutContent.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.ui.layout.GroupVerifyLayout;

/**
 * <p>
 * Title:GroupVerifyActivity
 * </p>
 * <p>
 * Description:请求加入之前进入的页面，用户可以修改验证消息
 */

public class GroupVerifyActivity extends FrameActivity {

    private GroupInfo mGroupInfo;
    private int position;
    private int typeJoinCancel;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new GroupVerifyLayout(this);
        initGroupInfo(getIntent());
        ((GroupVerifyLayout) contentLayout).initValues(mGroupInfo, position,
                typeJoinCancel, fromType);
        contentLayout.initTopView(topView);
        layoutContent.addView(contentLayout);
    }

    private void initGroupInfo(Intent intent) {
        // A null intent calls finish() but leaves every field at its default. onCreate still goes
        // on to pass those defaults to the layout.
        if (null == intent) {
            finish();
        } else {
            mGroupInfo = (GroupInfo) intent
                    .getSerializableExtra("GroupInfo");
            // Position is -1 when absent. fromType and typeJoinCancel default to 0.
            position = intent.getIntExtra("Position", -1);
            fromType = intent.getIntExtra("FromType", 0);
            typeJoinCancel = intent.getIntExtra("Join_cancel", 0);
        }
    }
}
