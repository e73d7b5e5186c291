/*
 * A top-anchored dialog that shows a TimelineTypesView between a header strip and a footer strip;
 * tapping either strip dismisses it. The header height matches the action bar, plus the status bar
 * on Lollipop and later. The context must be an Activity because initLayout casts it.
 * mTimelineTypesView is only found in onCreate. initTypeItemListener therefore shows the dialog
 * before passing the listener on, and showCurrentItemList needs the dialog to have been shown
 * once.
 */
package com.norlavex.client.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.TimelineTypesView;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class DialogTimelineType extends KdBaseDialog {
    private View headerView;
    private View footerView;
    private TimelineTypesView mTimelineTypesView = null;
    private TimelineTypesView.TypeItemListener mTypeItemListener = null;

    public DialogTimelineType(Context context) {
        super(context);
    }

    public DialogTimelineType(Context context, int theme) {
        super(context, theme);
    }

    public DialogTimelineType(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timeline_top);
        mTimelineTypesView = (TimelineTypesView) findViewById(R.id.dialog_timeline_content);
        // Called after setContentView, because it looks up the header and footer views in this
        // layout.
        initLayout();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        headerView = findViewById(R.id.dialog_timeline_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerView.getLayoutParams();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Example: a 56 px action bar and a 24 px status bar give an 80 px header on API 21
            // and later, and 56 px before.
            int actionBarHeight = ActivityIntentTools.getActionBarHeight((Activity)mContext);
            params.height = actionBarHeight + ActivityIntentTools.getWindowStatusBarHeight((Activity)mContext);
        }else{
            params.height = ActivityIntentTools.getActionBarHeight((Activity)mContext);
        }
        headerView.setLayoutParams(params);

        footerView = findViewById(R.id.dialog_timeline_footer);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the NBSEventTrace tracking call before the dialog is
                // dismissed.
                NBSEventTrace.onClickEvent(v);
                dismiss();

            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                dismiss();

            }
        });

    }

    public void showCurrentItemList(int currentItem) {
        // mTimelineTypesView is null until onCreate has run, so this must follow a show or
        // initTypeItemListener call.
        mTimelineTypesView.showCurrentItemList(currentItem);
    }

    public void initTypeItemListener(TimelineTypesView.TypeItemListener mTypeItemListener){
        // show runs onCreate on the first call, which sets mTimelineTypesView before the listener
        // is handed to it below.
        show();
        this.mTypeItemListener = mTypeItemListener;
        mTimelineTypesView.initTypeItemListener(mTypeItemListener);
        setGravity(Gravity.TOP);
        setWindowAnimations(R.style.dialog_alpha);
    }
}
