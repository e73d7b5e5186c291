/*
 * Builds a fade-in effect for AnimPlayer; prepare adds a single alpha animator to the shared set.
 */
package com.norlavex.client.animation.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norlavex.client.animation.BaseAnimator;

/**
 * Fades the view in from transparent.
 */
public class AlphaInAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        // Alpha runs from 0 to 1.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1));
    }
}
