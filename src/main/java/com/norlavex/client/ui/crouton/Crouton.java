/*
 * Shows a text bar at the top of an activity's content frame and takes it away after a timed slide
 * in, stay and slide out. show builds the TextView, adds it to android.R.id.content, animates it
 * in and posts mHideRunnable; hide animates it out and posts remove, which detaches the view. The
 * static sShowing tracks the bar on screen, so show first removes any bar still there.
 */
package com.norlavex.client.ui.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A notice bar that slides in at the top of an activity's content, stays for the configured
 * time and slides out again. A new Crouton takes the place of one still shown.
 */
public class Crouton {
    private static final long ANIMATION_DURATION = 300;

    // The crouton on screen, if any
    private static Crouton sShowing;

    private final Activity mActivity;
    private final CharSequence mText;
    private final Style mStyle;
    /**
     * 3000 ms from the builder unless setConfiguration replaces it before show.
     */
    private Configuration mConfiguration = new Configuration.Builder().build();
    private View.OnClickListener mOnClickListener;
    private TextView mView;

    /**
     * A single instance, so remove can cancel the pending hide.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mText = text;
        mStyle = style;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    public Crouton setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public Crouton setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
        return this;
    }

    public void show() {
        // The old bar goes at once, without its slide-out, and its pending hide is cancelled.
        if (sShowing != null) {
            sShowing.remove();
        }
        sShowing = this;
        // 10 dp in pixels; at a display density of 2 this is 20 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mActivity.getResources().getDisplayMetrics());
        mView = new TextView(mActivity);
        mView.setText(mText);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setPadding(padding, padding, padding, padding);
        mView.setBackgroundColor(mStyle.backgroundColorValue);
        mView.setShadowLayer(mStyle.textShadowRadius, mStyle.textShadowDx, mStyle.textShadowDy, Color.BLACK);
        if (mOnClickListener != null) {
            mView.setOnClickListener(mOnClickListener);
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Top gravity within the content frame puts the full-width bar over the top of the
        // activity's layout.
        content.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.startAnimation(slide(-1f, 0f));
        // The stay counts from the end of the slide-in: with the default 3000 ms the hide starts
        // 3300 ms after show.
        mView.postDelayed(mHideRunnable, ANIMATION_DURATION + mConfiguration.durationInMilliseconds);
    }

    private void hide() {
        mView.startAnimation(slide(0f, -1f));
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }, ANIMATION_DURATION);
    }

    private void remove() {
        mView.removeCallbacks(mHideRunnable);
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        // Once a newer bar holds sShowing, an older one never clears it.
        if (sShowing == this) {
            sShowing = null;
        }
    }

    /**
     * Moves by fractions of the bar's own height.
     */
    private static Animation slide(float fromY, float toY) {
        // A Y fraction of -1 is one full bar height up, just out of view above its place, so -1 to
        // 0 slides in and 0 to -1 slides out.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }
}
