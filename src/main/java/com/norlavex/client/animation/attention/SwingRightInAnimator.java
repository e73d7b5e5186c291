package com.norlavex.client.animation.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norlavex.client.animation.BaseAnimator;

/**
 * Slides the view in from one screen width to the right, swinging a little past its place.
 */
public class SwingRightInAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        float width = target.getResources().getDisplayMetrics().widthPixels;
        float swing = target.getResources().getDisplayMetrics().density * 10;
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", width, -swing, swing / 2, 0));
    }
}
