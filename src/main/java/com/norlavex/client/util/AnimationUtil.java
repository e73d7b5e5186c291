/*
 * Starts view animations with a few fixed setups: a timed translation, clockwise and anticlockwise
 * rotations loaded from XML with a chosen interpolator, an endless fade and an endless 3D spin.
 * Each method builds a fresh animation and starts it on the given view. A new call therefore
 * replaces whatever animation that view was running.
 */
package com.norlavex.client.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.Rotate3DAnimation;

public class AnimationUtil {

    // 头部选择的时候的动画时间
    private static final long MUNE_LEFT_TOP_SELECT_ANIMATION_TIME = 500;

    /**
     * 经过指定的时间转到指定的坐标位置
     * @param view
     * @param from_x 起始X座标
     * @param to_x 结束X座标
     * @param from_y 起始y座标
     * @param to_y 结束y座标动画
     */
    public static int runTranslateAnimation(View view,int from_x,int to_x,int from_y,int to_y) {
        // Runs 500 ms, and fillAfter keeps the view drawn at the end point while its layout
        // position stays put. Returning to_x lets the caller pass it as from_x next time.
        TranslateAnimation animation = new TranslateAnimation(from_x, to_x, from_y, to_y);
        animation.setDuration(MUNE_LEFT_TOP_SELECT_ANIMATION_TIME);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return to_x;
    }

    /**
     *逆时针旋转
     * @param view
     * @param type 插值器类型
     * @param animDur 时间长度(ms) 1s=1000ms
     */
    public static void runAWRolateAnimation(View view,int type,int animDur) {
        // The duration always replaces the one in the XML resource. Type 0 to 3 picks linear,
        // accelerate, decelerate or accelerate-decelerate, and any other type keeps the XML
        // interpolator.
        Animation rolateAnimation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(),R.anim.animation_aw_rotate);
        if(type==0){
            rolateAnimation.setInterpolator(new LinearInterpolator());
        }else if(type==1){
            rolateAnimation.setInterpolator(new AccelerateInterpolator());
        }else if(type==2){
            rolateAnimation.setInterpolator(new DecelerateInterpolator());
        }else if(type==3){
            rolateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        rolateAnimation.setDuration(animDur);
        view.startAnimation(rolateAnimation);
    }
    /**
     * 顺时针旋转
     * @param view
     */
    public static void runCWRolateAnimation(View view,int type,int animDur) {
        // Same type mapping and duration rule as runAWRolateAnimation, using the clockwise
        // resource.
        Animation rolateAnimation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(),R.anim.animation_cw_rotate);
        if(type==0){
            rolateAnimation.setInterpolator(new LinearInterpolator());
        }else if(type==1){
            rolateAnimation.setInterpolator(new AccelerateInterpolator());
        }else if(type==2){
            rolateAnimation.setInterpolator(new DecelerateInterpolator());
        }else if(type==3){
            rolateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        rolateAnimation.setDuration(animDur);
        view.startAnimation(rolateAnimation);
    }

    /**
     * 无限循环的闪烁（淡出）动画
     * @param view
     * @param animDur
     */
    public static void runFlashAnimation(View view,int animDur){
        // Fades from opaque to transparent, then under the default restart mode snaps back to
        // opaque each cycle until the animation is cleared.
        Animation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(animDur);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(alphaAnimation);
    }

    public static void runRotate3DAnimation(View view) {
        // The third and fourth arguments are half the view's current width and height, which are
        // both 0 before layout. Each turn takes 1000 ms and repeats without end.
        final Rotate3DAnimation rotation = new Rotate3DAnimation(0, 359, view.getWidth() / 2, view.getHeight() / 2, 0, false);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setFillAfter(true);
        view.startAnimation(rotation);
    }
}
