package com.norlavex.client.animation.attention;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norlavex.client.animation.BaseAnimator;

/**
 * Slides the view up into place from one screen height below.
 */
public class BottomInAnimator extends BaseAnimator {
    @Override
    protected void prepare(View target) {
        float distance = target.getResources().getDisplayMetrics().heightPixels;
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationY", distance, 0));
    }
}
