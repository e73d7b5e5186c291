/*
 * A FrameLayout that lets one wrapped view be dragged to the right from the left edge with
 * ViewDragHelper, draws a fading gradient shadow along its left side, and reports progress to a
 * SwipeListener. The drag callback stores the view's offset in swipeViewLeft and swipeViewTop and
 * its progress in swipePercent. onLayout reuses that offset so relayouts keep the dragged
 * position, and drawChild uses the percent to fade the shadow. On release the view settles back to
 * 0 or out to its full width, driven frame by frame through computeScroll, and onSwipeFinish fires
 * when the helper goes idle past 90 percent.
 */
package com.norlavex.client.ui.widget.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    /**
     * This is set while onLayout positions the child, so requestLayout calls triggered by that
     * layout are dropped instead of scheduling another pass.
     */
    private boolean inLayout = false;
    private int swipeViewLeft = 0;
    private int swipeViewTop = 0;
    private float swipePercent = 0;

    private Rect rect = new Rect();
    private SwipeListener swipeListener = null;
    private SwipeState swipeState = SwipeState.IDLE;

    private final int screenWidth;
    private final View swipeView;
    private final ViewDragHelper swipeHelper;

    private static final int FULL_ALPHA = 255;

    // 左侧阴影相关
    private int shadowWidth;
    private GradientDrawable shadow;

    public SwipeLayout(Context context, View swipeView) {
        super(context);
        this.swipeView = swipeView;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // A sensitivity of 1f keeps ViewDragHelper's normal touch slop; SwipeCallback decides
        // which touches capture the view.
        swipeHelper = ViewDragHelper.create(this, 1f, new SwipeCallback());
        swipeView.setId(R.id.slide_view);

        shadowWidth = getResources().getDimensionPixelSize(
                R.dimen.shadow_width);
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                getResources().getColor(R.color.start_shadow_color),
                getResources().getColor(R.color.center_shadow_color),
                getResources().getColor(R.color.end_shadow_color) });
        shadow.setShape(GradientDrawable.RECTANGLE);
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        inLayout = true;
        // Only swipeView is positioned, at the offset last reported by onViewPositionChanged and
        // at its measured size; after a swipe to left 400 it spans x 400 to 400 plus its width.
        swipeView.layout(swipeViewLeft, swipeViewTop, swipeViewLeft
                        + swipeView.getMeasuredWidth(), swipeViewTop
                        + swipeView.getMeasuredHeight());
        inLayout = false;
    }

    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child,
                                long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == swipeView) {
            // 绘制阴影
            swipeView.getHitRect(rect);
            // The shadow is a strip shadowWidth wide just left of the view's hit rect. It is fully
            // opaque at percent 0 and fades as the view moves; at percent 0.5 the alpha is (int)
            // 127.5 = 127.
            shadow.setBounds(rect.left - shadowWidth, rect.top, rect.left,
                    rect.bottom);
            shadow.setAlpha((int) ((1 - swipePercent) * FULL_ALPHA));
            shadow.draw(canvas);
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;
        try {
            // Exceptions from the helper are swallowed here, so the event is simply not
            // intercepted.
            shouldIntercept = swipeHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            // ignored
        }
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean touchable = false;
        try {
            swipeHelper.processTouchEvent(event);
            touchable = true;
        } catch (IllegalArgumentException e) {
            // When the helper rejects the event with this exception, normal FrameLayout handling
            // decides whether the event is consumed.
            touchable = super.onTouchEvent(event);
        }
        return touchable;
    }

    @Override
    public void computeScroll() {
        // This runs on each draw; while the settle started in onViewReleased still has distance to
        // cover, another animation frame is requested.
        if (swipeHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setSwipeListener(@NonNull SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public static enum SwipeState {
        DRAGGING, IDLE, SETTLING
    }

    public static interface SwipeListener {
        void onSwipeStart();

        void onSwipe(Float percent, SwipeState swipeState);

        void onSwipeFinish();
    }

    private class SwipeCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the view tagged slide_view in the constructor is captured, and only for a
            // pointer that started at the left edge; onSwipeStart fires on every successful
            // capture.
            boolean enabled = child.getId() == R.id.slide_view
                    && swipeHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT,
                    pointerId);
            if (enabled && swipeListener != null) {
                swipeListener.onSwipeStart();
            }
            return enabled;
        }

        /**
         * For example, with a width of 1080 a proposed left of -30 becomes 0 and 1200 becomes
         * 1080.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // 限制滑动的范围，最小为0代表不能左滑出去，最大为swipeView的宽度，代表不能右滑跑出swipeView
            return Math
                    .max(0, Math.min(left, swipeView.getMeasuredWidth()));
        }

        /**
         * A positive range lets ViewDragHelper treat the child as horizontally draggable during
         * its touch-slop check, even when the child is clickable.
         */
        @Override
        public int getViewHorizontalDragRange(View child) {
            // 这里设置滑动范围为整个屏幕
            return screenWidth;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            switch (state) {
                case ViewDragHelper.STATE_IDLE:
                    swipeState = SwipeState.IDLE;
                    break;
                case ViewDragHelper.STATE_DRAGGING:
                    swipeState = SwipeState.DRAGGING;
                    break;
                case ViewDragHelper.STATE_SETTLING:
                    swipeState = SwipeState.SETTLING;
                    break;
            }
            // swipePercent peaks at width / (width + shadowWidth), for example 1080 / 1100 ≈ 0.98.
            // A view settled fully open therefore passes the 0.9 test once the state turns IDLE,
            // while one settled back at 0 does not.
            if (swipePercent > 0.9f && swipeState == SwipeState.IDLE
                    && swipeListener != null) {
                swipeListener.onSwipeFinish();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                                          int dx, int dy) {
            swipeViewLeft = left;
            swipeViewTop = top;
            // A redraw is needed because the shadow drawn in drawChild follows the view's
            // position.
            invalidate();
            // The denominator includes the shadow width, so the percent never reaches 1; at left
            // 550 with width 1080 and shadow 20 it is 0.5. The state passed is whatever the last
            // drag-state callback stored.
            swipePercent = Math.abs((float) left
                    / (swipeView.getWidth() + shadowWidth));
            if (swipeListener != null) {
                swipeListener.onSwipe(swipePercent, swipeState);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = swipeView.getLeft();
            int width = swipeView.getMeasuredWidth();

            // The default target is 0, closed. Velocity is checked before position: an xvel above
            // half the width opens the view, and a leftward speed above it closes the view. With
            // width 1080 (threshold 540), xvel 800 opens and xvel -600 closes. A slow release
            // opens at left 600 and closes at left 300.
            int position = 0;
            int threshold = width / 2;

            // 根据速度、距离判断
            if (xvel > threshold) {
                position = width;
            } else if (xvel < 0 && Math.abs(xvel) > threshold) {
                position = 0;
            } else if (left > threshold) {
                position = width;
            }

            /**
             * 调用该方法进行滑动，如果返回值不为false需要调用computeScroll(),并
             * 在该函数中调用continueSettling()方法进行滑动直到返回值为false。
             */
            swipeHelper.settleCapturedViewAt(position, swipeView.getTop());
            // The redraw triggers computeScroll, which keeps the settle running until
            // continueSettling returns false.
            invalidate();
        }
    }
}
