package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * ListView refreshed by pulling down past its top. While pulled, an optional header image
 * (setParallaxImageView) stretches; releasing after a long enough pull starts a refresh, shown
 * by an optional SmoothProgressBar, and calls the OnRefreshListener. The owner ends it with
 * refreshComplete() or setRefreshing(false).
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // Pull needed to start a refresh, in dp
    private static final int REFRESH_PULL_DP = 60;
    private static final long RESET_DURATION = 300;

    private OnRefreshListener mOnRefreshListener;
    private SmoothProgressBar mSmoothProgressBar;
    private ImageView mImageView;
    // Resting and largest height of the header image; -1 until it has been laid out
    private int mImageViewHeight = -1;
    private int mMaxImageViewHeight = -1;
    private boolean mRefreshing = false;
    // Distance pulled past the top in the current touch
    private int mPullDistance = 0;
    // Finger position at the previous touch event
    private float mLastMotionY;
    private final int mRefreshPull;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshPull = (int) (REFRESH_PULL_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setSmoothProgressBar(SmoothProgressBar progressBar) {
        mSmoothProgressBar = progressBar;
        mSmoothProgressBar.setVisibility(mRefreshing ? View.VISIBLE : View.INVISIBLE);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Fixes the header image's resting height once it is laid out; the image may stretch to
     * zoomRatio times that height.
     */
    public void setViewsBounds(double zoomRatio) {
        if (mImageView != null && mImageViewHeight == -1 && mImageView.getHeight() > 0) {
            mImageViewHeight = mImageView.getHeight();
            mMaxImageViewHeight = (int) (mImageViewHeight * zoomRatio);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (mSmoothProgressBar != null) {
            if (refreshing) {
                mSmoothProgressBar.setVisibility(View.VISIBLE);
                mSmoothProgressBar.progressiveStart();
            } else {
                mSmoothProgressBar.progressiveStop();
                mSmoothProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A finger pulling down at the top of the list
        if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
            mPullDistance = Math.min(mPullDistance - deltaY / 2, getMaxPull());
            if (hasImageBounds()) {
                mImageView.getLayoutParams().height = mImageViewHeight + mPullDistance;
                mImageView.requestLayout();
            }
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = mLastMotionY - ev.getY();
            mLastMotionY = ev.getY();
            // A finger moving back up undoes the pull
            if (dy > 0 && mPullDistance > 0) {
                mPullDistance = Math.max(mPullDistance - Math.round(dy / 2), 0);
                if (hasImageBounds()) {
                    mImageView.getLayoutParams().height = mImageViewHeight + mPullDistance;
                    mImageView.requestLayout();
                }
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mPullDistance > 0 && mPullDistance >= Math.min(mRefreshPull, getMaxPull()) && !mRefreshing) {
                setRefreshing(true);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
            mPullDistance = 0;
            if (hasImageBounds() && mImageView.getHeight() > mImageViewHeight) {
                ResetAnimation reset = new ResetAnimation(mImageView.getHeight());
                reset.setDuration(RESET_DURATION);
                mImageView.startAnimation(reset);
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean hasImageBounds() {
        return mImageView != null && mImageViewHeight > 0;
    }

    // With a header image the pull is bounded by its stretch room, else by twice the refresh pull
    private int getMaxPull() {
        return hasImageBounds() ? mMaxImageViewHeight - mImageViewHeight : 2 * mRefreshPull;
    }

    /**
     * Shrinks the stretched header image back to its resting height.
     */
    private class ResetAnimation extends Animation {
        private final int mFromHeight;

        ResetAnimation(int fromHeight) {
            mFromHeight = fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mImageView.getLayoutParams().height =
                    (int) (mFromHeight - (mFromHeight - mImageViewHeight) * interpolatedTime);
            mImageView.requestLayout();
        }
    }
}
