package com.norlavex.client.ui.view.PathMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Fan menu: a round main button, and item buttons that fly out of it onto a half circle and
 * back. Item buttons get the ids 100, 101, ... in the order of init's icons.
 */
public class ComposerLayout extends RelativeLayout {

    /** The main button sits at the bottom centre and the items open upwards. */
    public static final int CENTERBOTTOM = 0;

    private static final int ITEM_ID_BASE = 100;

    public interface CollapseListener {
        void collapseDone();
    }

    private ImageButton[] mItems = new ImageButton[0];
    // Offset of each item from the main button when open
    private int[] mOffsetX = new int[0];
    private int[] mOffsetY = new int[0];
    private ImageView mCross;
    private int mDuration;
    private boolean mExpanded = false;

    public ComposerLayout(Context context) {
        super(context);
    }

    public ComposerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the buttons.
     *
     * @param iconRes    icons of the item buttons
     * @param btnBgRes   background of the main button
     * @param btnIconRes icon of the main button, turned while the menu is open
     * @param position   where the main button sits (CENTERBOTTOM)
     * @param radius     distance of the items from the main button, in px
     * @param duration   length of the open/close animation, in ms
     */
    public void init(int[] iconRes, int btnBgRes, int btnIconRes, int position, int radius, int duration) {
        mDuration = duration;
        removeAllViews();
        int count = iconRes.length;
        mItems = new ImageButton[count];
        mOffsetX = new int[count];
        mOffsetY = new int[count];
        for (int i = 0; i < count; i++) {
            // CENTERBOTTOM spreads the items from left (180 degrees) to right (0 degrees)
            double angle = count == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (count - 1);
            mOffsetX[i] = (int) Math.round(radius * Math.cos(angle));
            mOffsetY[i] = -(int) Math.round(radius * Math.sin(angle));

            ImageButton item = new ImageButton(getContext());
            item.setId(ITEM_ID_BASE + i);
            item.setImageResource(iconRes[i]);
            item.setBackgroundResource(0);
            item.setVisibility(View.INVISIBLE);
            addView(item, anchorParams(position));
            mItems[i] = item;
        }

        RelativeLayout main = new RelativeLayout(getContext());
        main.setBackgroundResource(btnBgRes);
        mCross = new ImageView(getContext());
        mCross.setImageResource(btnIconRes);
        RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        crossParams.addRule(CENTER_IN_PARENT);
        main.addView(mCross, crossParams);
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(main, anchorParams(position));
        mExpanded = false;
    }

    private RelativeLayout.LayoutParams anchorParams(int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (position == CENTERBOTTOM) {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
        }
        return params;
    }

    public void setButtonsOnClickListener(View.OnClickListener listener) {
        for (ImageButton item : mItems) {
            item.setOnClickListener(listener);
        }
    }

    /** Opens a closed menu and closes an open one. */
    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        mExpanded = true;
        for (int i = 0; i < mItems.length; i++) {
            ImageButton item = mItems[i];
            // The item stands at its open place; the animation starts it from the main button.
            item.setTranslationX(mOffsetX[i]);
            item.setTranslationY(mOffsetY[i]);
            item.setVisibility(View.VISIBLE);
            item.startAnimation(moveAnimation(-mOffsetX[i], 0, -mOffsetY[i], 0, 0f, 1f));
        }
        mCross.startAnimation(turnAnimation(0f, 45f));
    }

    public void collapse() {
        collapse(null);
    }

    /** Closes the menu; listener, if any, is told once the items are back (at once if closed). */
    public void collapse(final CollapseListener listener) {
        if (!mExpanded || mItems.length == 0) {
            mExpanded = false;
            if (listener != null) {
                listener.collapseDone();
            }
            return;
        }
        mExpanded = false;
        for (int i = 0; i < mItems.length; i++) {
            final ImageButton item = mItems[i];
            Animation back = moveAnimation(0, -mOffsetX[i], 0, -mOffsetY[i], 1f, 0f);
            final boolean last = i == mItems.length - 1;
            back.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    item.setVisibility(View.INVISIBLE);
                    if (last && listener != null) {
                        listener.collapseDone();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            item.startAnimation(back);
        }
        mCross.startAnimation(turnAnimation(45f, 0f));
    }

    private Animation moveAnimation(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(mDuration);
        return set;
    }

    private Animation turnAnimation(float from, float to) {
        RotateAnimation turn = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(mDuration);
        turn.setFillAfter(true);
        return turn;
    }
}
