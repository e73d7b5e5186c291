package com.norlavex.client.ui.baseadapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.util.DebugTool;

/**
 * 列表项首次显示时播放动画的CursorAdapter
 * 
 * 
 */
public abstract class AnimationBaseCursorAdapter extends CursorAdapter {
		
	/**
	 * 1000 ms here, twice the GeneralBaseAdapter default.
	 */
	protected static final long ANIM_DEFAULT_DURATION = 1000;
	protected static final Interpolator ANIM_DEFAULT_INTERPOLATOR = new LinearInterpolator();
	private static final long INITIAL_DELAY_MILLIS = 100;

	/**
	 * Holds the last position that has been animated.
	 */
	private int previousPosition;

	/**
	 * A sparse array to save the positions that have already been animated.
	 */
	private SparseBooleanArray positionsMapper;

	private long animDuration;
	private Interpolator mInterpolator;
	protected int width;
	protected int height;
	private long startDelay;
	private ListView mListView;

	// Timestamp of the first animation, -1 until an animation has started
	private long mAnimationStartMillis;

	/**
	 * initValues runs after the CursorAdapter constructor but before the subclass constructor
	 * body, so the abstract init* methods cannot rely on subclass fields.
	 */
	public AnimationBaseCursorAdapter(Context context, ListView listView,
			Cursor cursor) {
		super(context, cursor);
		initValues(context, listView, cursor);
	}

	public AnimationBaseCursorAdapter(Context context, ListView listView,
			Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		initValues(context, listView, cursor);
	}

	private void initValues(Context context, ListView listView, Cursor cursor) {
		mListView = listView;
		// -1 lets position 0 pass the "position > previousPosition" check.
		previousPosition = -1;
		mAnimationStartMillis = -1;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// The ListView must already be assigned, and the three init* hooks are called exactly once
		// here.
		defineInterpolator();
		defineDuration();
		defineInitialDelay();
	}

	/**
	 * Define the interpolator to be used for the animation. By default the
	 * {@link LinearInterpolator} is used.
	 */
	private void defineInterpolator() {
		Interpolator interpolator = this.initInterpolator();
		if (interpolator == null) {
			interpolator = ANIM_DEFAULT_INTERPOLATOR;
		}
		mInterpolator = interpolator;
	}

	/**
	 * Define the duration of the animation by the subclass.
	 */
	private void defineDuration() {
		long time = this.initAnimDuration();
		if (time == 0L) {
			time = ANIM_DEFAULT_DURATION;
		}
		this.animDuration = time;
	}

	/**
	 * Define the initial delay to be added to the animation.
	 */
	private void defineInitialDelay() {
		long delay = this.initStartDelay();
		if (delay == 0L) {
			delay = INITIAL_DELAY_MILLIS;
		}
		this.startDelay = delay;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Row content is bound before the animation starts, so the animated view already shows
		// this row's data.
		this.bindRowView(view, context, cursor);
		playAnimation(view, cursor);
	}

	private void playAnimation(View view, Cursor cursor) {
		if (cursor == null) {
			return;
		}
		// CursorAdapter moves the cursor to the row being bound, so its position is the list
		// position.
		int position = cursor.getPosition();
		// Created lazily on the first bind. The count is only an initial capacity; the array grows
		// for later positions.
		if (positionsMapper == null) {
			final int count = cursor.getCount();
			positionsMapper = new SparseBooleanArray(count);
		}
		if (view != null) {
			if (!positionsMapper.get(position)
					&& position > previousPosition) {
				// item has not been animated yet and the scroll position
				// increased
				animateViewIfNecessary(position, view);
				positionsMapper.put(position, true);

			}
		}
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
		// Set after animateView so the delay is computed from the previous animated position.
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
		// Same count as the list adapter: last visible 9, first 0 and 1 header gives 8.
		int numberOfItems = mListView.getLastVisiblePosition()
				- mListView.getFirstVisiblePosition()
				- mListView.getHeaderViewsCount();
		if (numberOfItems + 1 < previousPosition) {
			// Beyond the first screen only the initial delay is used
			delay = startDelay;
		} else {
			// With previousPosition 2, duration 1000 and startDelay 100, the item targets 3100 ms
			// after the first timestamp. Unlike the list adapter, no 70% shift is applied.
			long delaySinceStart = (previousPosition + 1) * animDuration;
			delay = (mAnimationStartMillis + startDelay + delaySinceStart)
					- System.currentTimeMillis();
			DebugTool.info("delay", "" + delay);
		}
		// Targets already in the past play immediately.
		return Math.max(0, delay);
	}

	/**
	 * Returning 0 selects the 1000 ms default.
	 */
	protected abstract long initAnimDuration();

	/**
	 * Returning null selects LinearInterpolator.
	 */
	protected abstract Interpolator initInterpolator();

	/**
	 * Returning null binds the row without animation.
	 */
	protected abstract AnimPlayer initAnimation(View v, int position);

	protected abstract void bindRowView(View view, Context context, Cursor cursor);

	/**
	 * Returning 0 selects INITIAL_DELAY_MILLIS.
	 */
	protected abstract long initStartDelay();

}
