package com.norlavex.client.ui.baseadapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter whose getView always goes through getAnimatedView. It holds the animation state
 * shared by subclasses.
 */
public abstract class GeneralBaseAdapter extends BaseAdapter {
	
	/**
	 * Default duration of the item animation
	 */
	protected static final long ANIM_DEFAULT_DURATION = 500;
	
	/**
	 * Default initial delay of the item animation
	 */
	protected static final long ANIM_INITIAL_DELAY = 100;

	protected static final Interpolator ANIM_DEFAULT_INTERPOLATOR = new LinearInterpolator();
	
	protected View rowView;

	/**
	 * Count the size of data
	 */
	protected int size;

	/**
	 * Holds the last position that has been animated.
	 */
	protected int previousPosition;

	/**
	 * A sparse array to save the positions that have already been animated.
	 */
	protected SparseBooleanArray positionsMapper;

	protected long animDuration;
	protected Interpolator mInterpolator;
	protected int width;
	protected int height;
	
	/**
	 * Null data counts as size 0. size is taken once here and does not follow later list changes.
	 */
	protected GeneralBaseAdapter(Context context, List<? extends Object> data) {
        this.size = 0;
        if (data != null) {
            this.size = data.size();
        }

		// -1 lets position 0 be animated first.
		previousPosition = -1;
		// size is only an initial capacity; later positions still fit.
		positionsMapper = new SparseBooleanArray(size);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		// These overrides run inside this constructor, before subclass fields are initialized.
		defineInterpolator();
		defineDuration();
		defineInitialDelay();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.getAnimatedView(position, convertView, parent);
    }
     
    /**
	 * Define the duration of the animation by the subclass.
	 */
    protected abstract void defineDuration();
     
    /**
	 * Define the interpolator to be used for the animation. By default the
	 * {@link LinearInterpolator} is used.
	 */
    protected abstract void defineInterpolator();

	/**
	 * Define the initial delay to be added to the animation.
	 */
    protected abstract void defineInitialDelay();
    
    protected abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
	
}
