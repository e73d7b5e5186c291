/*
 * Shows a full-screen publishing popup with six compose-style buttons, plus a close button and a
 * background area that both dismiss it. Each button's touches go through onTouch, which shares the
 * isInViewBefore flag with the move and up helpers to tint and scale the button as the finger
 * enters or leaves it. A release inside the button waits for the scale-up animation to end, then
 * onViewClick builds a Bundle with group or share-target extras and the chosen write style, starts
 * StatusNewAct and posts the dismissal to run afterwards. recycle detaches the held background
 * drawable.
 */
package com.norlavex.client.ui.view.custompopupwindow;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 描述：首页发布操作弹窗
 */
public class HomeOperationPopupWindow extends PopupWindow implements View.OnTouchListener{

    public static final int RESULT_CODE_BACK_CANCEL = 101;
    /**
     * Bundle key set to true on every launch from this popup.
     */
    public static final String INTENT_IS_FROM_OPERATION = "intent_is_from_operation";
    /**
     * Bundle key for the StatusWriteType value picked by the tapped button.
     */
    public static final String INTENT_WRITE_STYLE = "intent_write_style";

    /**
     * 判断是否是在操作
     */
    public static boolean isHomeOperation = false;

    private Context context;
    private Drawable surfaceBackBg;
    /**
     * True while the current gesture counts as inside the touched button; one flag serves all six
     * buttons.
     */
    private boolean isInViewBefore;
    /**
     * Resolved once in initLayout and used as the multiply tint for a pressed button's icon.
     */
    private int halfTransparentWhiteColor;
    private String mGroupId;
    private String shareTargetName;
    private String shareTargetLogoUrl;
    /**
     * Set only by the three-argument share constructor; it adds share-target extras when no group
     * id is present.
     */
    private boolean isWeChat;

    public HomeOperationPopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public HomeOperationPopupWindow(Context context, String targetName, String logoUrl) {
        // initLayout has already run before these fields are set, which works because they are
        // only read when a button is clicked.
        this(context);
        this.shareTargetName = targetName;
        this.shareTargetLogoUrl = logoUrl;
        isWeChat = true;
    }

    public HomeOperationPopupWindow(Context context, String groupId, String targetName, String logoUrl) {
        this(context);
        this.mGroupId = groupId;
        this.shareTargetName = targetName;
        this.shareTargetLogoUrl = logoUrl;
    }

    public HomeOperationPopupWindow(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        halfTransparentWhiteColor = context.getResources().getColor(R.color.half_transparent_white);
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_home_operation, null);
        setContentView(layout);

        // 背景图单独持有，便于在recycle()中释放
        surfaceBackBg = ContextCompat.getDrawable(context, R.drawable.app_pic_home_operation_bg);
        // View.setBackground exists only from API 16, so older devices go through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.findViewById(R.id.layout_content).setBackground(surfaceBackBg);
        } else {
            layout.findViewById(R.id.layout_content).setBackgroundDrawable(surfaceBackBg);
        }
        // Being focusable lets the back key dismiss the popup, and outside-touchable lets taps
        // beyond the content dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        this.setAnimationStyle(R.style.home_operation_popupwindow);
        // A non-null background is what lets PopupWindow handle outside touches and back presses
        // on older Android versions; the empty ColorDrawable draws nothing.
        this.setBackgroundDrawable(new ColorDrawable());
        update();

        initViewsEvent(layout);
    }

    private void initViewsEvent(View layout) {
        layout.findViewById(R.id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (isShowing())
                    dismiss();
            }
        });
        layout.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (isShowing())
                    dismiss();
            }
        });
        // All six buttons share this object's onTouch, and their ids must match the cases in
        // onViewClick for a launch to happen.
        layout.findViewById(R.id.tv_style_text).setOnTouchListener(this);
        layout.findViewById(R.id.tv_style_pic).setOnTouchListener(this);
        layout.findViewById(R.id.tv_style_camera).setOnTouchListener(this);
        layout.findViewById(R.id.tv_style_location).setOnTouchListener(this);
        layout.findViewById(R.id.tv_style_notice).setOnTouchListener(this);
        layout.findViewById(R.id.tv_style_plan).setOnTouchListener(this);
    }

    /**
     * Clears the drawable's callback so it no longer points back at its view, then drops this
     * window's reference; the view still keeps the drawable as its background.
     */
    public void recycle() {
        if (surfaceBackBg != null) {
            surfaceBackBg.setCallback(null);
            surfaceBackBg = null;
        }
    }

    public void show(View view) {
        // With NO_GRAVITY and offset 0,0 the full-screen popup sits at the top-left; the view only
        // supplies the window to attach to.
        showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    public void onViewClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_IS_FROM_OPERATION, true);
        // A non-empty group id wins and adds group id, name, icon and share target; otherwise the
        // isWeChat flag adds only share target and icon, and with neither, only the operation flag
        // and write style go in.
        if (!VerifyTools.isEmpty(mGroupId)) {
            bundle.putString("groupid", mGroupId);
            bundle.putString("groupname", shareTargetName);
            bundle.putString("shareTarget", shareTargetName);
            bundle.putString("groupIcon", shareTargetLogoUrl);
        } else if (isWeChat) {
            bundle.putString("shareTarget", shareTargetName);
            bundle.putString("groupIcon", shareTargetLogoUrl);
        }

        if (isShowing()) {
            // The dismissal is posted to the current thread's looper, so it runs after this method
            // has started the activity rather than in the middle of it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
        // Each button maps to one StatusWriteType; any other view id falls to default and launches
        // nothing, though the dismissal is still queued.
        switch (v.getId()) {
            case R.id.tv_style_text:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_TEXT);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            case R.id.tv_style_pic:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_PIC);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            case R.id.tv_style_camera:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_VIDEO);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            case R.id.tv_style_location:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_LOCATION);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            case R.id.tv_style_notice:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_NOTICE);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            case R.id.tv_style_plan:
                bundle.putSerializable(INTENT_WRITE_STYLE, StatusWriteType.STATUS_WRITE_STYLE_PLAN);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
                break;
            default:
                break;
        }
    }

    // 监听触摸事件，处理背景色变黑
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        // Returning true consumes the whole gesture, which is needed for this view to get MOVE and
        // UP. ACTION_CANCEL undoes the pressed look without a click.
        switch (event.getAction()) {
            // Each touched view must be a TextView with a top compound drawable at index 1, or the
            // tint calls fail; on press the icon is multiplied by the cached color, the button
            // scales down and the gesture is marked inside.
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).getCompoundDrawables()[1].setColorFilter(halfTransparentWhiteColor, PorterDuff.Mode.MULTIPLY);
                Animation animDown = AnimationUtils.loadAnimation(context, R.anim.scale_home_operation_down);
                v.startAnimation(animDown);
                isInViewBefore = true;
                break;
            case MotionEvent.ACTION_MOVE:
                actionMoveWithAnim(v, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                actionUpWithAnim(v, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_CANCEL:
                ((TextView) v).getCompoundDrawables()[1].clearColorFilter();
                // The scale-up replays only if the button was still shown pressed, so a finger
                // that already slid out does not trigger a second scale-up.
                if (isInViewBefore)
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_home_operation_up));
                isInViewBefore = false;
                break;
        }
        return true;
    }

    // 如果在点击事件松开时在View内部，则执行点击方法
    private void actionUpWithAnim(final View v, float currentX, float currentY) {
        ((TextView) v).getCompoundDrawables()[1].clearColorFilter();
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        // Bounds are strict: with the view at screen position 100, 200 and 80 by 60 in size, a
        // release at raw 150, 230 is inside, while one at x 100 or x 180 lies on an edge and
        // counts as outside.
        if (currentX > location[0] && currentX < location[0] + v.getWidth() && currentY > location[1] && currentY < location[1] + v.getHeight()) {
            Animation animUp = AnimationUtils.loadAnimation(context, R.anim.scale_home_operation_up);
            animUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The click runs only once the scale-up ends; a release outside gets no
                    // animation here because leaving the button already played one in
                    // actionMoveWithAnim.
                    onViewClick(v);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(animUp);
        }
    }

    // 在MOVE事件时处理背景色变化，历史位置在View的外部，移动到内部，处理背景变黑，动画
    private void actionMoveWithAnim(View v, float currentX, float currentY) {
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        boolean isCurrentInner = false;
        if (currentX > location[0] && currentX < location[0] + v.getWidth() && currentY > location[1] && currentY < location[1] + v.getHeight())
            isCurrentInner = true;
        // Only a change of side starts an animation, so a stream of MOVE events inside the button
        // does not restart the scale-down each time.
        if (isCurrentInner && !isInViewBefore) {// 由外部移到内部
            ((TextView) v).getCompoundDrawables()[1].setColorFilter(halfTransparentWhiteColor, PorterDuff.Mode.MULTIPLY);
            Animation animDown = AnimationUtils.loadAnimation(context, R.anim.scale_home_operation_down);
            v.startAnimation(animDown);
            isInViewBefore = true;
        } else if (!isCurrentInner && isInViewBefore) {// 由内部移到外部
            ((TextView) v).getCompoundDrawables()[1].clearColorFilter();
            Animation animUp = AnimationUtils.loadAnimation(context, R.anim.scale_home_operation_up);
            v.startAnimation(animUp);
            isInViewBefore = false;
        }
    }

}
