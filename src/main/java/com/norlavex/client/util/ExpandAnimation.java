package com.norlavex.client.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden view from height 0 to its full height, or closes a shown view to 0 and then
 * hides it. Start it on the view itself.
 */
public class ExpandAnimation extends Animation {
    private final View mView;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final int mOriginalHeight;
    private final int mFullHeight;
    private final boolean mExpand;

    public ExpandAnimation(final View view, int duration, final KDAnimationListener listener) {
        mView = view;
        mLayoutParams = view.getLayoutParams();
        mOriginalHeight = mLayoutParams.height;
        mExpand = view.getVisibility() != View.VISIBLE;
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mFullHeight = view.getMeasuredHeight();
        setDuration(duration);
        if (mExpand) {
            // A hidden view draws nothing, so it is shown at height 0 for the animation to run.
            mLayoutParams.height = 0;
            view.setVisibility(View.VISIBLE);
        }
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mExpand) {
                    mView.setVisibility(View.GONE);
                }
                mLayoutParams.height = mOriginalHeight;
                mView.requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd(mExpand);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float shown = mExpand ? interpolatedTime : 1 - interpolatedTime;
        mLayoutParams.height = (int) (mFullHeight * shown);
        mView.requestLayout();
    }

    /**
     * Told when the view is fully open (expanded true) or closed and hidden.
     */
    public interface KDAnimationListener {
        void onAnimationEnd(boolean expanded);
    }
}
