package com.norlavex.client.animation.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norlavex.client.animation.BaseAnimator;

/**
 * Shakes the view sideways, e.g. to point at a wrong input.
 */
public class ShakeAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
    }
}
