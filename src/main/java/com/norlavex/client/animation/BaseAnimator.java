package com.norlavex.client.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * One animation effect on a view, run as an AnimatorSet. Subclasses fill the set in prepare.
 */
public abstract class BaseAnimator {
    private final AnimatorSet mAnimatorSet = new AnimatorSet();

    /**
     * Adds the effect's animators for the target to getAnimatorAgent().
     */
    protected abstract void prepare(View target);

    protected AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public BaseAnimator setTarget(View target) {
        prepare(target);
        return this;
    }

    public BaseAnimator setDuration(long duration) {
        mAnimatorSet.setDuration(duration);
        return this;
    }

    public BaseAnimator setStartDelay(long delay) {
        mAnimatorSet.setStartDelay(delay);
        return this;
    }

    /**
     * Applies to the animators already added, so call it after setTarget.
     */
    public BaseAnimator setInterpolator(Interpolator interpolator) {
        mAnimatorSet.setInterpolator(interpolator);
        return this;
    }

    public BaseAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorSet.addListener(listener);
        return this;
    }

    public void start() {
        mAnimatorSet.start();
    }

    public boolean isRunning() {
        return mAnimatorSet.isRunning();
    }

    /**
     * Puts the target in the state the effect starts from, before the effect (and its delay).
     */
    public interface OriginStatus {
        void reset(View target);
    }
}
