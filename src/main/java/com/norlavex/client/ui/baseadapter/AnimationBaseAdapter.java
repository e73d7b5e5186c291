package com.norlavex.client.ui.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ListView;

import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.util.DebugTool;

import java.util.List;

/**
 * 列表项首次显示时播放动画的BaseAdapter
 * 
 *
 */
public abstract class AnimationBaseAdapter extends GeneralBaseAdapter {
	
	private ListView mListView;
	private long startDelay;
	
	// Timestamp of the first animation, -1 until an animation has started
	private long mAnimationStartMillis;
	
	/**
	 * initAnimDuration, initInterpolator and initStartDelay run from the superclass constructor.
	 * They run before mListView is set and before any subclass field or constructor body, so their
	 * implementations must not depend on instance state.
	 */
	public AnimationBaseAdapter(Context context, ListView listView, List<? extends Object> data) {
        super(context, data);
        mListView = listView;
        mAnimationStartMillis = -1;
    }
	
	@Override
	protected void defineDuration() {
		long time = this.initAnimDuration();
		if (time == 0L) {
			time = ANIM_DEFAULT_DURATION;
		}
		this.animDuration = time;
	}
	
	@Override
    protected void defineInterpolator() {
        Interpolator interpolator = this.initInterpolator();
		if (interpolator == null) {
			interpolator = ANIM_DEFAULT_INTERPOLATOR;
		}
		mInterpolator = interpolator;
    }
	
	@Override
    protected void defineInitialDelay() {
        long time = this.initStartDelay();
		if (time == 0L) {
			time = ANIM_INITIAL_DELAY;
		}
		this.startDelay = time;
    }
	
	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		rowView = getRowView(position, convertView, parent);
        rowView.setVisibility(View.VISIBLE);
        if (rowView != null) {
			// Only rows never animated before and lying below the last animated row are animated,
			// so scrolling back up replays nothing.
			if (!positionsMapper.get(position)
					&& position > previousPosition) {
				animateViewIfNecessary(position, rowView);
				positionsMapper.put(position, true);
			}
		}
        return rowView;
	}


	/**
	 * Animate the view and remember its position as the last animated one.
	 * 
	 * @param position
	 *            the position of the item
	 * @param view
	 */
	private void animateViewIfNecessary(int position, View view) {
		animateView(view, position);// view with animation on scrolling view
		// Updated after animateView so that calculateAnimationDelay still sees the previously
		// animated position, not the current one.
		previousPosition = position;
	}
	
	/**
	 * Use the animation player to play animation on the view
	 * 
	 * @param target
	 *            target view on list view to be animated
	 * @param position
	 *            The position of the target item according to the list
	 */
	private void animateView(View target, int position) {
		AnimPlayer animPlayer = initAnimation(target, position);
        if (animPlayer != null) {
        	if (mAnimationStartMillis == -1) {
      		  // animation will start, now lets make a time stamp
      		  mAnimationStartMillis = System.currentTimeMillis();
      		}
            
            long delay = calculateAnimationDelay();
            
            animPlayer.interpolate(mInterpolator).duration(animDuration)
	                    .delay(delay).playOn(target);
        }
	}
	
	/**
	 * Calculate the delay time according to current position.
	 * 
	 * @return the delay in milliseconds, never negative
	 */
	private long calculateAnimationDelay() {
		long delay;
		// Visible rows minus one minus headers: first visible 0, last visible 9 and 1 header gives
		// 8.
		int numberOfItems = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
		if (numberOfItems + 1 < previousPosition) {
	        // Beyond the first screen only the initial delay is used
	        delay = startDelay;
	    } else {
	        // Items of the first screen are staggered one after another
			  long delaySinceStart = (previousPosition + 1) * animDuration;
			  // Schedules each first-screen item one duration after the one before, measured from
			  // the first timestamp. With previousPosition 2, duration 500 and startDelay 100, the
			  // target is 1600 ms after that timestamp.
			  delay = (mAnimationStartMillis + startDelay + delaySinceStart) - System.currentTimeMillis();
			  // Shifts every target 70% of a duration earlier, 350 ms for a 500 ms duration.
			  delay = (long) ((delay) - (animDuration * 0.7));
			  DebugTool.info("delay", "" + delay);
	    }
		// A target already passed gives a negative value, so it plays at once.
		return Math.max(0, delay);
	}

	/**
	 * Returning 0 selects ANIM_DEFAULT_DURATION.
	 */
	protected abstract long initAnimDuration();

	/**
	 * Returning null selects the linear default.
	 */
	protected abstract Interpolator initInterpolator();
	
	/**
	 * Returning 0 selects ANIM_INITIAL_DELAY.
	 */
	protected abstract long initStartDelay();
	
	/**
	 * Returning null skips the animation for this row, and previousPosition still advances.
	 */
	protected abstract AnimPlayer initAnimation(View v, int position);
	
	protected abstract View getRowView(int position, View convertView, ViewGroup parent);

}
