/*
 * Builds a bottom panel under a chat input that holds two stacked panes: a paged grid of function
 * icons and a paged grid of emoticons with a delete key, each with a row of page dots. The
 * constructor finds the views, sizes both pagers from the screen width, fills them once, and
 * registers a global layout listener. That listener treats a drop of 100 px or more in the root
 * view's height as the keyboard being open. It hides the panel then, and opens a panel that was
 * requested while the keyboard was up once the height recovers. Function taps come back through
 * onClick and go to the registered item listener with a position across all pages.
 */
package com.norlavex.client.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.adapter.MyPagerAdapter;
import com.norlavex.client.ui.adapter.SessionFunctionPagerAdapter;
import com.norlavex.client.ui.adapter.SmileImageAdapter;
import com.norlavex.client.util.ExpressionUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultExpressionView implements View.OnClickListener {
	private Activity actParentActivity;                      // 父activity
	private FrameLayout lyParentLayout;                      // 本View的父布局
	private LinearLayout mFunctionLayout;                    // 功能栏
	private LinearLayout mExpressionLayout;                  // 表情栏
	private ViewPager mExpressionPager;                      // 表情栏PagerView容器
	private ViewPager mFunctionPager;					     // 功能栏PagerView容器
	private EditText mInputEditText;                         // 编辑栏
	private LinkedHashMap<String, Integer> mFunctionData;    // 功能栏的数据及icon图片
	private View vRootView;

	public MultExpressionView(Activity activity, EditText editText, View rootView, LinkedHashMap<String, Integer> data) {
		this(activity, editText, rootView, 0, data);
	}
	
	/**
	 * The views are looked up in the activity, so its content must already hold these ids.
	 * initLayout runs before the layout listener is added, so the pagers are sized before any
	 * keyboard tracking starts.
	 */
	public MultExpressionView(Activity activity, EditText editText, View rootView, int initHeight, LinkedHashMap<String, Integer> data) {
		actParentActivity = activity;
		mFunctionLayout = (LinearLayout) activity.findViewById(R.id.session_function_item_padlayout);
		mExpressionLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_layout);
		lyParentLayout = (FrameLayout) activity.findViewById(R.id.session_function_item_layout);
		mExpressionPager = (ViewPager) activity.findViewById(R.id.status_new_expression_item_vPager);
		mFunctionPager = (ViewPager) activity.findViewById(R.id.session_function_item_vPager);
		mInputEditText = editText;
		mFunctionData = data;

		initLayout(initHeight);

		this.vRootView = rootView;
		ViewTreeObserver vto = lyParentLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}
	
	/**
	 * Example: a baseline of 1800 px and a measured height of 1000 px while the keyboard is up
	 * differ by 800, so this returns false. A height of 1760 px differs by 40 and counts as the
	 * original.
	 */
	private boolean isEqualsOrg() {
		return (Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight()) < 100);
	}

	// 功能栏的item事件监听
	private AdapterView.OnItemClickListener mFunctionItemClickListener;

	public void setOnFunctionItemClickListener(AdapterView.OnItemClickListener mFunctionItemClickListener) {
		this.mFunctionItemClickListener = mFunctionItemClickListener;
	}
	
	// 功能栏的显示隐藏状态监听
	private ExpressionView.OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

	public void setOnExpressionStatusChangeListener(ExpressionView.OnExpressionStatusChangeListener mOnExpressionStatusChangeListener) {
		this.mOnExpressionStatusChangeListener = mOnExpressionStatusChangeListener;
	}

	/*  ==============  Functional Panes  ============== */
	private final int mFunctionColumn = 4; // 功能栏的列数
	private final int mFunctionHorSpace = 0; // 横向item的间距
	private final int mFunctionVerSpace = 0; // 竖向item的间距
	private final int mFunctionItemPerPage = 8; // 每页显示的功能个数
	private int mFunctionItemW = 0; // 功能栏item宽
	private int mFunctionItemH = 0; // 功能栏item高
	private int mFunctionPages = 0; // 功能页的数量

	/*  ==============  Expression Pane  ============== */
	private final int mExpressionColumn = 7; // 表情栏的列数
	private final int mExpressionHorSpace = 0; // 横向item的间距
	private final int mExpressionVerSpace = 0; // 竖向item的间距
	private final int mExpressionItemPerPage = 21; // 每页显示的表情个数
	private final int mSmilePerPage = 20; // 每页显示的系统表情个数
	private int mExpressionItemW = 0; // 表情栏item宽
	private int mExpressionItemH = 0; // 表情栏item高
	private int mExpressionPages = 0; // 表情页的数量

	/**
	 * Stays 0 until the first layout pass with a measured root height. Until then the layout
	 * listener does nothing. The largest height seen is the baseline.
	 */
	private int mRootViewOrgHeight = 0;         // 布局初始化的高度
	/**
	 * Set by show() when the keyboard is open; the layout listener clears it when it schedules the
	 * delayed show.
	 */
	private boolean mShowTip = false;           // 是否等待键盘收起后显示功能栏
	private boolean mCallBackTip = false; // 延迟显示功能栏后，跳过下一次布局回调
	
	/**
	 * The zero check on the item width makes the sizing and pager filling run only once per
	 * instance. Example for the emoticon pane: a width of 1080 px with no padding gives 1080 / 7 =
	 * 154 px square cells, and 21 / 7 = 3 rows make the pager 462 px tall. The function pane gets
	 * 1080 / 4 = 270 px cells and 8 / 4 = 2 rows, so 540 px.
	 */
	private void initLayout(int initHeight){ 
		if(mExpressionItemW == 0){
			final int menuWidth = actParentActivity.getResources().getDisplayMetrics().widthPixels;
			// A positive initHeight fixes the whole panel's height. With 0 the layout's own height
			// is kept.
			if (initHeight > 0) {
				lyParentLayout.setLayoutParams(new LinearLayout.LayoutParams(
						menuWidth, initHeight));
			}
			//表情部分
			mExpressionItemW = (menuWidth - mExpressionPager.getPaddingLeft() -
					mExpressionPager.getPaddingRight() +
					mExpressionHorSpace) / mExpressionColumn;
			mExpressionItemH = mExpressionItemW;
			int expressionPadHeight = mExpressionItemH * (mExpressionItemPerPage/mExpressionColumn) +
					mExpressionPager.getPaddingTop() +
					mExpressionPager.getPaddingBottom();
			LinearLayout.LayoutParams expressionParams = new LinearLayout.LayoutParams(menuWidth, expressionPadHeight);
			mExpressionPager.setLayoutParams(expressionParams);
			initExpressionPager(createExpressionListView());
			initExpressionDotLayout();
			loadImageDot(0,R.id.status_new_expression_item_imageDot);

			// 功能部分
			mFunctionItemW = (menuWidth - mFunctionPager.getPaddingLeft() -
					mFunctionPager.getPaddingRight() +
					mFunctionHorSpace) / mFunctionColumn;
			mFunctionItemH = mFunctionItemW;
			int padHeight = mFunctionItemH * (mFunctionItemPerPage / mFunctionColumn) +
					mFunctionPager.getPaddingTop() +
					mFunctionPager.getPaddingBottom();
			LinearLayout.LayoutParams funParam = new LinearLayout.LayoutParams(menuWidth, padHeight);
			mFunctionPager.setLayoutParams(funParam);
			initFunctionPager(createFunctionGridView());
			initFunctionDotLayout();
			loadImageDot(0, R.id.session_function_item_imageDot);
		}
	}

	/*  ==============================================
	 *       Util 
	 *  ==============================================*/
	private View.OnClickListener mDeleteClickListener; // Delete Menu Delete Event
	public void setDeleteOnClickListener(View.OnClickListener deleteListener) {
		this.mDeleteClickListener = deleteListener;
	}

	public boolean isShow() {
		return lyParentLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opening the panel always starts on the function pane. Both panes sit in the same frame, so
	 * the other pane is made INVISIBLE, not GONE.
	 */
	private void doShow() {
		lyParentLayout.setVisibility(View.VISIBLE);
		mExpressionLayout.setVisibility(View.INVISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
	}

	private void doHide() {
		lyParentLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Only swaps the two panes. The panel's own visibility is not touched.
	 */
	public void showExpression(){
		mExpressionLayout.setVisibility(View.VISIBLE);
		mFunctionLayout.setVisibility(View.INVISIBLE);
	}
	
	public void hideExpression(){
		mExpressionLayout.setVisibility(View.INVISIBLE);
		mFunctionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows at once if the root is within 100 px of its original height. Otherwise the layout
	 * listener opens the panel after the keyboard closes.
	 */
	public void show() {
		if (isShow())
			return;
		if (isEqualsOrg()) {
			doShow();
			if (mOnExpressionStatusChangeListener != null)
				mOnExpressionStatusChangeListener.onChange(true);
		} else {
			mShowTip = true;
		}
	}

	/**
	 * Notifies the listener even when the panel was already hidden.
	 */
	public void hide() {
		doHide();

		if (mOnExpressionStatusChangeListener != null)
			mOnExpressionStatusChangeListener.onChange(false);
	}

	private ArrayList<View> createExpressionListView() {
		// Rounds up so a partial last page still gets a grid. Example: 45 emoticons at 20 per page
		// give 3 pages. Every name counts, since pages index the full name list.
		mExpressionPages = (int) Math.ceil(ExpressionUtil.smileId.length / (float) mSmilePerPage);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < mExpressionPages; i++) {
			GridView gridView = createGridView(i, mInputEditText);
			gridView.setHorizontalSpacing(mExpressionHorSpace);
			gridView.setVerticalSpacing(mExpressionVerSpace);
			gridView.setNumColumns(mExpressionColumn);
			views.add(gridView);
		}

		return views;
	}

	private ArrayList<View> createFunctionGridView(){
		// Example: 9 function entries at 8 per page give 2 pages. Each page's adapter is handed
		// its own slice of the data map.
		mFunctionPages = (int) Math.ceil(mFunctionData.size() / (float) mFunctionItemPerPage);
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < mFunctionPages; i++) {
			//动态生成一个GridView
			GridView gridView = new GridView(actParentActivity);
			gridView.setHorizontalSpacing(mFunctionHorSpace);
			gridView.setVerticalSpacing(mFunctionVerSpace);
			gridView.setNumColumns(mFunctionColumn);
			gridView.setSelector(actParentActivity.getResources().getDrawable(R.drawable.transparent_background));
			// Each page walks the full ordered map and keeps the entries whose index falls in
			// [i*8, (i+1)*8). For page 1 those are entries 8 to 15. The adapter also gets this
			// instance, which is the click listener whose onClick maps taps back to positions.
			LinkedHashMap<String, Integer> pageData = new LinkedHashMap<String, Integer>();
			int index = 0;
			for (Map.Entry<String, Integer> entry : mFunctionData.entrySet()) {
				if (index >= i * mFunctionItemPerPage && index < (i + 1) * mFunctionItemPerPage)
					pageData.put(entry.getKey(), entry.getValue());
				index++;
			}
			gridView.setAdapter(new SessionFunctionPagerAdapter(actParentActivity, pageData, this));
			views.add(gridView);
		}

		return views;
	}

	private void initFunctionPager(ArrayList<View> listViews) {
		mFunctionPager.setAdapter(new MyPagerAdapter(actParentActivity, listViews));
		mFunctionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				loadImageDot(position,R.id.session_function_item_imageDot);
			}
		});
		// The dot row for the first page is lit separately by initLayout, because selecting item 0
		// here does not raise onPageSelected.
		mFunctionPager.setCurrentItem(0);

	}

	// 创建功能区小圆点布局
	private void initFunctionDotLayout() {
		LinearLayout functionDotLayout = (LinearLayout) actParentActivity.findViewById(R.id.session_function_item_imageDot);
		functionDotLayout.removeAllViews();
		// The dot size comes from the yellow dot drawable's intrinsic width. Each dot gets half
		// that width as margin on both sides, so neighbouring dots are one dot width apart.
		int w = actParentActivity.getResources().getDrawable(
				R.drawable.img_circle_point_yellow_small).getIntrinsicWidth();

		// One dot per page, matching the page count set in createFunctionGridView. Because of
		// that, this must run after the pager views are created.
		ImageView[] imageDotIv = new ImageView[mFunctionPages];
		for (int i = 0; i < mFunctionPages; i++) {
			imageDotIv[i] = new ImageView(actParentActivity);
			LinearLayout.LayoutParams viewFlow = new LinearLayout.LayoutParams(w, w);
			viewFlow.setMargins(w / 2, 0, w / 2, 0);
			imageDotIv[i].setLayoutParams(viewFlow);
			functionDotLayout.addView(imageDotIv[i]);
		}
	}
	
	// 初始化表情栏的ViewPager
	private void initExpressionPager(ArrayList<View> listViews){
		mExpressionPager.setAdapter(new MyPagerAdapter(actParentActivity, listViews));
		mExpressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				loadImageDot(position,R.id.status_new_expression_item_imageDot);
			}
		});
		mExpressionPager.setCurrentItem(0);
	}
	
	/**
	 * 功能区图标及表情区大图标一起使用
	 * <br>当滑动ViewPager时，改变小圆点状态的加载图片方法
	 */
	
	public void loadImageDot(int count, int layout_id){
		LinearLayout functionDotLayout = (LinearLayout) actParentActivity.findViewById(layout_id);

		for (int i = 0; i < functionDotLayout.getChildCount(); i++) {
			if (i == count) {
				((ImageView) functionDotLayout.getChildAt(i)).setImageResource(R.drawable.img_circle_point_yellow_small);
			} else {
				((ImageView) functionDotLayout.getChildAt(i)).setImageResource(R.drawable.img_circle_point_gray_small);
			}
		}
	}

	// 表情栏小圆点
	private void initExpressionDotLayout() {
		LinearLayout functionDotLayout = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
		functionDotLayout.removeAllViews();
		int w = actParentActivity.getResources().getDrawable(
				R.drawable.img_circle_point_yellow_small).getIntrinsicWidth();

		// Uses the page count from createExpressionListView, so it must be called after it.
		ImageView[] imageDotIv = new ImageView[mExpressionPages];
		for (int i = 0; i < mExpressionPages; i++) {
			imageDotIv[i] = new ImageView(actParentActivity);
			LinearLayout.LayoutParams viewFlow = new LinearLayout.LayoutParams(w, w);
			viewFlow.setMargins(w / 2, 0, w / 2, 0);
			imageDotIv[i].setLayoutParams(viewFlow);
			functionDotLayout.addView(imageDotIv[i]);
		}
	}

	// 加载GridView
	private GridView createGridView(final int index, final EditText edit) {
		GridView gridView = new GridView(actParentActivity);

		// A full page holds 20 emoticons. A partial last page holds the remainder. Example: with
		// 45 names, page 2 reaches 3 * 20 = 60 > 45, so it holds 45 % 20 = 5.
		int length = mSmilePerPage;
		if ((index+1) * mSmilePerPage > ExpressionUtil.smileId.length)
			length = ExpressionUtil.smileId.length % mSmilePerPage;
		// One slot more than the emoticons, for the delete key at the end.
		int[] imageResIds = new int[length + 1];
		for(int i=0; i<length; ++i) {
			try {
				// Resolves each name to the value of the R.drawable field with that name through
				// reflection. If a lookup fails, the trace is printed and that slot stays 0.
				imageResIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(ExpressionUtil.smileId[index * mSmilePerPage + i]).get(null).toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		imageResIds[length] = R.drawable.status_btn_delete_normal;
		SmileImageAdapter sia = new SmileImageAdapter(actParentActivity, imageResIds);
		sia.setItemWH(mExpressionItemW, mExpressionItemH);
		gridView.setAdapter(sia);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
			                        int position, long id) {
				// Every cell but the last is an emoticon. The last cell is the delete key and goes
				// to the delete listener if one is set.
				if (position < parent.getAdapter().getCount() - 1) { // 表情
					// The text token comes from the parallel smileText array at the same global
					// index as the icon's name, page * 20 + position.
					String str = ExpressionUtil.smileText[index * mSmilePerPage + position];
					StringBuffer sb = new StringBuffer(edit.getText().toString());
					int editIndex = edit.getSelectionEnd();
					// The token is inserted at the cursor's end position in a plain copy of the
					// current text. The whole text is then turned back into spans for every match
					// of the bracket pattern, and the cursor is placed at the position that
					// getExpressionString returns.
					sb.insert(editIndex, str);
					ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil.getExpressionString(actParentActivity,
					                                                                                       sb.toString(),
					                                                                                       "\\[\\S*?\\]",
					                                                                                       editIndex);
					SpannableString spannableString = expressionSelection.mSpannalbeString;
					edit.setText(spannableString);
					edit.setSelection(expressionSelection.selection);
				} else {
					if (mDeleteClickListener != null)
						mDeleteClickListener.onClick(v);
				}
			}
		});
		return gridView;
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The baseline only grows, so it ends up as the tallest height the root view has had,
			// taken to be the height with the keyboard closed.
			if (mRootViewOrgHeight < vRootView.getMeasuredHeight())
				mRootViewOrgHeight = vRootView.getMeasuredHeight();
			if (mRootViewOrgHeight > 0) {
				if (isEqualsOrg()) {
					if (mShowTip) {
						mShowTip = false;
						// The panel opens 120 ms after the height recovers. mCallBackTip is set
						// before doShow, so the layout pass caused by showing the panel is skipped
						// in the branch below instead of reporting a keyboard change.
						lyParentLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mCallBackTip = true;
								doShow();
								if (mOnExpressionStatusChangeListener != null) {
									mOnExpressionStatusChangeListener.onChange(true);
									mOnExpressionStatusChangeListener.onInputManagerChange(true);
								}
							}
						}, 120);
					} else if (!mCallBackTip) {
						if(mOnExpressionStatusChangeListener != null && !isShow()) {
							mOnExpressionStatusChangeListener.onInputManagerChange(false);
						}
					} else {
						mCallBackTip = false;
					}
				} else {
					doHide();
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onChange(false);
					}
					if(mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onInputManagerChange(true);
					}
				}
			}
		}
	};

	/**
	 * Detaches the layout listener. Only API level 16 exactly uses the newer method name; every
	 * other level uses the older one.
	 */
	@SuppressLint("NewApi")
	public void recycle() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		} else {
			lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
	}

	@Override
	public void onClick(View v) {
		// The click is reported to the NBSEventTrace tracing agent before it is passed on. The tag
		// gives the position on the current page. Example: tag 3 on the second page gives 3 + 1 *
		// 8 = 11.
		NBSEventTrace.onClickEvent(v);
		//调用监听器的回调函数
		if (mFunctionItemClickListener != null) {
			// The clicked view's tag must be an Integer position. A missing tag throws
			// NullPointerException when it is unboxed. The parent is passed as null. The position
			// is offset by the items on the pages before the current one.
			mFunctionItemClickListener.onItemClick(null, v, (Integer)v.getTag() + mFunctionPager.getCurrentItem() * mFunctionItemPerPage, v.getId());
		}
	}
}
