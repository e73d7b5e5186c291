/*
 * Abstract base for screens built as a LinearLayout hosted by an Activity. Each constructor calls
 * setLayoutRid and then initLayout, so subclasses supply their content first and do further setup
 * second. Because this runs inside the superclass constructor, subclass field initializers have
 * not run yet. The stored Context is cast to Activity to finish the screen or set its result. Only
 * RESULT_OK results are forwarded to onMyActivityResult. The shared onClick listener passes each
 * clicked view's id to clickListener.
 */
package com.norlavex.client.ui.layoutframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.TitleBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public abstract class BaseLayout extends LinearLayout {

    protected Context context;
    /**
     * Request code whose RESULT_OK answer also closes this host with RESULT_OK, passing success up
     * one more screen.
     */
    public final int MY_REQUEST_CODE = 888;

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutRid();
        initLayout();
    }

    public BaseLayout(Context context) {
        super(context);
        this.context = context;
        setLayoutRid();
        // Built from code with no XML attributes, so the layout fills its parent by default.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        initLayout();
    }

    public void initView(String title) {
    }

    /**
     * Hides the right button, clears the title and makes the left button close the host Activity.
     * The right button gets a listener that only records the click.
     */
    public void initTopView(TitleBar topLayout) {
        topLayout.setRightBtnIcon(R.drawable.selector_common_btn_more);
        topLayout.setTopTitle("");
        topLayout.setRightBtnStatus(View.INVISIBLE);
        topLayout.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
        topLayout.setTopRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
            }
        });
    }

    public void onCreateOptionsMenu(Menu menu) {

    }

    public void onOptionsItemSelected(MenuItem item) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other non-OK results never reach onMyActivityResult.
        if (resultCode == Activity.RESULT_OK) {
            onMyActivityResult(requestCode, resultCode, data);
        }
    }

    public void onMyActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MY_REQUEST_CODE:
                ((Activity) context).setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    public abstract void setLayoutRid();

    public void initLayout() {
    }

    public void onDestroy() {
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public void finish() {
        ((Activity) context).finish();
    }

    public boolean isCanBack() {
        return true;
    }

    public String getTopTitle() {
        return "";
    }

    /**
     * Subclasses can attach this one listener to many views and branch on the id in clickListener.
     */
    public OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            clickListener(v.getId());
        }
    };

    public abstract void clickListener(int id);
}
