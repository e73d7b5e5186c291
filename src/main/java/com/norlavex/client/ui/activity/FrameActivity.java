/*
 * Base screen that sets a layout with a title bar and a linear content area. It forwards back-key,
 * activity-result and destroy handling to the BaseLayout in contentLayout. Nothing here assigns
 * that field, so while it stays null the back key is swallowed and the other two forwards are
 * skipped.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDBaseFragmentActivity;
import com.norlavex.client.ui.layoutframe.BaseLayout;
import com.norlavex.client.ui.view.TitleBar;

public class FrameActivity extends KDBaseFragmentActivity {

    protected LinearLayout layoutContent; // 用户自定义区域

    protected BaseLayout contentLayout = null;
    protected TitleBar topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.frame_activity);

        topView = (TitleBar) findViewById(R.id.topview);
        // Both views are looked up only after setContentView, because findViewById searches the
        // layout that was just set.
        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
    }


    /**
     * 初始化TopView
     */
    public void initTitleBar() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键只有在内容区域允许返回时才交给父类处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentLayout != null && contentLayout.isCanBack()) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Returning true consumes the key, so with no layout, or with one that refuses,
                // back does nothing.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (contentLayout != null)
            contentLayout.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(contentLayout != null)
        contentLayout.onDestroy();
    }
}
