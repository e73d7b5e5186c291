package com.norlavex.client.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

/**
 * Plays a BaseAnimator effect on a view: AnimPlayer.with(context, ShakeAnimator.class)
 * .duration(500).playOn(view). The effects read sizes from the target view, so the context is
 * not needed for that.
 */
public class AnimPlayer {
    private static final long DEFAULT_DURATION = 1000;

    private final Class<? extends BaseAnimator> mAnimatorClass;
    private BaseAnimator.OriginStatus mOriginStatus;
    private Animator.AnimatorListener mListener;
    private Interpolator mInterpolator;
    private long mDuration = DEFAULT_DURATION;
    private long mDelay;

    private AnimPlayer(Class<? extends BaseAnimator> animatorClass) {
        mAnimatorClass = animatorClass;
    }

    public static AnimPlayer with(Context context, Class<? extends BaseAnimator> animatorClass) {
        return new AnimPlayer(animatorClass);
    }

    public AnimPlayer originStatus(BaseAnimator.OriginStatus originStatus) {
        mOriginStatus = originStatus;
        return this;
    }

    public AnimPlayer withListener(Animator.AnimatorListener listener) {
        mListener = listener;
        return this;
    }

    public AnimPlayer interpolate(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    public AnimPlayer duration(long duration) {
        mDuration = duration;
        return this;
    }

    public AnimPlayer delay(long delay) {
        mDelay = delay;
        return this;
    }

    /**
     * Resets the target through the origin status and starts the effect on it.
     */
    public AnimatorComposer playOn(View target) {
        BaseAnimator animator;
        try {
            animator = mAnimatorClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        animator.setTarget(target).setDuration(mDuration).setStartDelay(mDelay);
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        if (mListener != null) {
            animator.addAnimatorListener(mListener);
        }
        if (mOriginStatus != null) {
            mOriginStatus.reset(target);
        }
        animator.start();
        return new AnimatorComposer(animator);
    }

    /**
     * Handle on an effect that playOn started.
     */
    public static class AnimatorComposer {
        private final BaseAnimator mAnimator;

        private AnimatorComposer(BaseAnimator animator) {
            mAnimator = animator;
        }

        /**
         * Plays the effect again unless it is still running.
         */
        public void start() {
            if (!mAnimator.isRunning()) {
                mAnimator.start();
            }
        }
    }
}
