/*
 * Holds a row of CategoryButtons and makes them behave as a single-choice group.
 * setCategoryButtons adds each button as a child and gives it a reset listener. That listener
 * returns every button in the list to normal before the clicked one selects itself. expand
 * notifies any expand listener and then plays an ExpandAnimation on this view.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norlavex.client.util.ExpandAnimation;

import java.util.List;

/**
 * <ul>
 * <li>Title:CategoryView</li>
 * </ul>
 */
public class CategoryView extends LinearLayout{
    private Context mContext;
    private Handler mHandler;
    private CategoryExpandListener mCategoryExpandListener;

    /**
     * expand passes this value to ExpandAnimation as the animation's duration.
     */
    public static final int ANIMATION_DURATION = 300;

    private ExpandAnimation.KDAnimationListener mAnimationListener = null;

    private List<CategoryButton> mCategoryButtons;

    public CategoryView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initLayout() {
        mHandler = new Handler();
        for (CategoryButton categoryButton : mCategoryButtons){
            categoryButton.setResetListener(new CategoryButton.ResetListener() {
                @Override
                public void reset() {
                    // Reads the mCategoryButtons field at click time, so the most recently set
                    // list is the one that gets reset.
                    for (CategoryButton categoryButton : mCategoryButtons) {
                        categoryButton.reset();
                    }
                }
            });
            addView(categoryButton);
        }
    }

    public void setCategoryButtons(List<CategoryButton> categoryButtons) {
        // Each call adds the list's buttons again. A button that already has a parent makes
        // addView throw IllegalStateException.
        mCategoryButtons = categoryButtons;
        initLayout();
    }

    private void setReset(){

    }

    public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener animationListener) {
        mAnimationListener = animationListener;
    }

    public void expand() {
        if (mCategoryExpandListener != null) {
            mCategoryExpandListener.onExpand();
        }
        ExpandAnimation expandAni = new ExpandAnimation(this, ANIMATION_DURATION, mAnimationListener);
        startAnimation(expandAni);
    }

    public interface CategoryExpandListener {
        void onExpand();
    }
}
