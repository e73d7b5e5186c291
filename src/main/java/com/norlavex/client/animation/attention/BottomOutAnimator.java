package com.norlavex.client.animation.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norlavex.client.animation.BaseAnimator;

/**
 * Slides the view down out of place by one screen height.
 */
public class BottomOutAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        float distance = target.getResources().getDisplayMetrics().heightPixels;
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationY", 0, distance));
    }
}
