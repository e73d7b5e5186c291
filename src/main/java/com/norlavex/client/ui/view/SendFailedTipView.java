/*
 * Shows a banner with two icon actions. Each constructor inflates layout_send_failed_tip into this
 * RelativeLayout and then calls initLayout. initLayout sets full-width, wrap-height params and a
 * half-transparent black background, finds the two icons and attaches their listeners. The
 * draft-box icon starts StatusDraftActivity and hides the banner. The close icon cancels the
 * status notification and hides the banner. Hiding only sets GONE, so the view stays in its parent
 * and can be shown again.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.activity.StatusDraftActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.NotificationUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SendFailedTipView extends RelativeLayout{

    /**
     * This is the constructing Context, used both for the background color resource and to start
     * the draft activity.
     */
    private final Context mContext;

    private ImageView ivTipClose;
    private ImageView ivEnterDraftBox;

    public SendFailedTipView(Context context) {
        super(context);
        mContext = context;
        // Inflation must come before initLayout, because initLayout finds both icons among the
        // children added here.
        LayoutInflater.from(context).inflate(R.layout.layout_send_failed_tip, this);
        initLayout();
    }

    public SendFailedTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_send_failed_tip, this);
        initLayout();
    }

    public SendFailedTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_send_failed_tip, this);
        initLayout();
    }

    private void initLayout() {
        // These params are set while the view is not yet attached, so a parent that adds it with
        // its own params replaces them.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent_black));
        ivTipClose = (ImageView) findViewById(R.id.iv_close_tip);
        ivEnterDraftBox = (ImageView) findViewById(R.id.iv_enter_draft_box);
        initViewsEvent();
    }

    /**
     * This method is public, so calling it again simply replaces both listeners with equivalent
     * ones.
     */
    public void initViewsEvent() {
        ivEnterDraftBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The activity is started before the banner hides itself, and the notification is
                // left untouched on this path.
                ActivityIntentTools.gotoActivityNotFinish(mContext, StatusDraftActivity.class);
                setVisibility(GONE);
            }
        });
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                NotificationUtils.cancelStatusNotification();
                setVisibility(GONE);
            }
        });
    }


}
