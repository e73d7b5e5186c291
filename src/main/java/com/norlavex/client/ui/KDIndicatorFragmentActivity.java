/*
 * Tabbed screen with a top tab bar that can be hidden and an underline that follows a ViewPager.
 * onCreate sizes the underline as the screen width divided by getTabViewCount and records the
 * bar's measured height. showTopIndicatorView and hideTopIndicatorView slide the bar by that
 * height. IndicatorPageChangedListener moves the underline while paging and brings a hidden bar
 * back when a page is selected.
 */
package com.norlavex.client.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public abstract class KDIndicatorFragmentActivity extends
		KDShareFragmentActivity {

	/**
	 * Tracks the bar's target state, so repeated show or hide calls change nothing.
	 */
	private boolean isIndicatorLayoutVisible = true;
	protected IndicatorTopView indicatorLayout;
	protected View llLineIndicator;
	private int indicatorHeight = 0;
	private int indicatorMoveWidth = 0;// 每个标签下划线的移动距离

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//滚动的宽度，总视图宽度/几个header
		indicatorMoveWidth = DeviceUtil.getDeviceScreenWidth(this) / getTabViewCount();
		llLineIndicator = findViewById(R.id.ll_line_indicator);
		TextView tvScrollLine = (TextView) findViewById(R.id.tv_scroll_line);
		tvScrollLine.setWidth(indicatorMoveWidth);
		indicatorLayout = (IndicatorTopView) findViewById(R.id.rl_top_tab);
		if (indicatorLayout != null) {
			// Specs of 0 mean unspecified, so the bar reports its natural height before any layout
			// pass has run.
			indicatorLayout.measure(0, 0);
			indicatorHeight = indicatorLayout.getMeasuredHeight();
		}
	}

	public void showTopIndicatorView() {
		if (indicatorLayout != null)
			animateTopIndicator(indicatorLayout, true, true);
	}

	public void hideTopIndicatorView() {
		if (indicatorLayout != null)
			animateTopIndicator(indicatorLayout, false, true);
	}

    /**
     * 上下滑动切换
     * @param view
     * @param visible
     * @param animate 是否已渐变的形式展现
     */
	private void animateTopIndicator(final View view,
			final boolean visible, final boolean animate) {
		if (isIndicatorLayoutVisible != visible) {
			isIndicatorLayoutVisible = visible;
			// A height of zero means the view is not laid out yet, so the move is retried from a
			// pre-draw callback once the view has a size.
			int height = view.getHeight();
			//为了防止绘制view的时候，获取不到高度，所以加在对View对预监听
			if (height == 0) {
				final ViewTreeObserver vto = view.getViewTreeObserver();
				if (vto.isAlive()) {
					vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							ViewTreeObserver currentVto = view
									.getViewTreeObserver();
							if (currentVto.isAlive())
								currentVto.removeOnPreDrawListener(this);
							// The state was set before deferring; the call below must not see it
							// as already reached.
							isIndicatorLayoutVisible = !visible;
							animateTopIndicator(view, visible, animate);
							return true;
						}
					});
					return;
				}
			}

			int translationY = 0;
			if (!visible) {
				// The animated path moves the view to minus this value, so hiding slides it up by
				// its measured height and showing returns it to zero.
				translationY = getIndicatorViewHeight();
			}
			if (animate) {
				ViewPropertyAnimator
						.animate(view)
						.setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(300).translationY(-translationY);
			} else {
				ViewHelper.setTranslationY(view, translationY);
			}

			// On pre-Honeycomb devices the translation changes only the drawing, so clickability
			// is made to follow visibility.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				view.setClickable(visible); // 防止点击事件穿透

			view.requestLayout();
		}
	}

    /**
     * 获取 headerView 的高度
     * @return  headerView 的高度值
     */
	public int getIndicatorViewHeight() {
		return this.indicatorHeight;
	}

    /**
     * 获取总共由几个header
     * @return 多少个header
     */
	abstract protected int getTabViewCount();

    /**
     * viewpager滑动监听,设置底线滑动的位置
     */
	public class IndicatorPageChangedListener implements
			ViewPager.OnPageChangeListener {

        protected IndicatorPageChangedListener(){

        }

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// A negative scroll shifts the line right. For example, page 1 at offset 0.5 with a
			// width of 360 gives -540, halfway between tabs 1 and 2.
			llLineIndicator.scrollTo(-position * indicatorMoveWidth
					- Math.round(indicatorMoveWidth * positionOffset), 0);
		}

		@Override
		public void onPageSelected(int position) {
			indicatorLayout.changeOperationTextViews(position);
			// Selecting a page brings the bar back only when it is hidden and the bar allows
			// vertical scrolling.
			if (indicatorLayout.isCanVerticalScroll()
					&& !isIndicatorLayoutVisible) {
				showTopIndicatorView();
			}
		}
	}

}
