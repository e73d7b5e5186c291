package com.norlavex.client.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image stretches when the list is pulled down past its top and springs
 * back when the finger is lifted.
 */
public class ParallaxScollListView extends ListView {

	private static final long RESET_DURATION = 300;

	private ImageView mImageView;
	// Laid out height of the image, and the most it may stretch to; -1 until known.
	private int mImageViewHeight = -1;
	private int mDrawableMaxHeight = -1;

	public ParallaxScollListView(Context context) {
		super(context);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Lets the image stretch to zoomRatio times its laid out height. The bounds are taken once,
	 * the first time the image has a height.
	 */
	public void setViewsBounds(double zoomRatio) {
		if (mImageViewHeight == -1 && mImageView.getHeight() > 0) {
			mImageViewHeight = mImageView.getHeight();
			mDrawableMaxHeight = (int) (mImageViewHeight * zoomRatio);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// A pull down at the top of the list grows the image instead of over-scrolling.
		if (mImageView != null && mImageViewHeight > 0 && isTouchEvent && deltaY < 0) {
			int height = Math.min(mImageView.getHeight() - deltaY / 2, mDrawableMaxHeight);
			if (height != mImageView.getHeight()) {
				mImageView.getLayoutParams().height = height;
				mImageView.requestLayout();
			}
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mImageView != null && mImageViewHeight > 0
				&& mImageView.getHeight() > mImageViewHeight) {
			// Shrinks the stretched image back to its laid out height.
			ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mImageViewHeight);
			animator.setDuration(RESET_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mImageView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
					mImageView.requestLayout();
				}
			});
			animator.start();
		}
		return super.onTouchEvent(ev);
	}
}
