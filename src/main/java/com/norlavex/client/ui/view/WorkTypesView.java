/*
 * Shows three work type buttons, keeps one highlighted and notifies a TypeItemListener when the
 * selection changes. initLayout looks up and labels the buttons, highlights the to-do button and
 * then attaches click handlers. Each handler compares the tapped type with mCurrentItem. If they
 * differ, it calls showCurrentItemList to repaint all three buttons and store the new type, and
 * then fires the matching callback.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ExpandAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class WorkTypesView extends LinearLayout {

	public final static int TYPE_TODO = 0;
	public final static int TYPE_DONE = 1;
	public final static int TYPE_IGNORE = 2;

	private TimelineTypeButton mTypeBtnTodo;
	private TimelineTypeButton mTypeBtnDone;
	private TimelineTypeButton mTypeBtnIgnore;
	private TypeItemListener mTypeItemListener = null;
	private Handler mHandler;
	public static final int ANIMATION_DURATION = 200;
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;
	/**
	 * The click handlers compare taps against this to ignore the selected button, so it should
	 * change only through showCurrentItemList.
	 */
	private int mCurrentItem = TYPE_TODO;
	private Context mContext;

	public WorkTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_work_type, this);
		initLayout();
	}

	/**
	 * Sets MATCH_PARENT width and height itself, as no layout attributes are supplied when the
	 * view is built in code.
	 */
	public WorkTypesView(Context context) {
		super(context);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_work_type, this);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		initLayout();
	}

	private void initLayout() {
		mHandler = new Handler();
		mTypeBtnTodo = (TimelineTypeButton) findViewById(R.id.dialog_work_type_todo);
		mTypeBtnDone = (TimelineTypeButton) findViewById(R.id.dialog_work_type_done);
		mTypeBtnIgnore = (TimelineTypeButton) findViewById(R.id.dialog_work_type_ignore);

		mTypeBtnTodo.setText(R.string.work_type_todo);
		mTypeBtnDone.setText(R.string.work_type_done);
		mTypeBtnIgnore.setText(R.string.work_type_ignore);

		// Runs before the handlers exist and calls no listener, so construction only sets the
		// highlight and mCurrentItem to the to-do state.
		showCurrentItemList(TYPE_TODO);

		initListener();
	}

	private void initListener() {
		mTypeBtnTodo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// expand is called on every tap, before the check for an unchanged selection.
				expand(ANIMATION_DURATION);
				// Example: with Done selected, tapping Done only logs under the "dialog" tag and
				// fires no callback, while tapping To-do repaints the buttons, sets mCurrentItem
				// to 0 and calls onTodoClick.
				if (mCurrentItem == TYPE_TODO) {
					DebugTool.info("dialog", "已在未处理");
				} else {
					showCurrentItemList(TYPE_TODO);
					if (mTypeItemListener != null) {
						mTypeItemListener.onTodoClick();
					}
				}
			}
		});

		mTypeBtnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_DONE) {
					DebugTool.info("dialog", "已在已处理");
				} else {
					showCurrentItemList(TYPE_DONE);
					if (mTypeItemListener != null) {
						mTypeItemListener.onDoneClick();
					}
				}
			}
		});

		mTypeBtnIgnore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_IGNORE) {
					DebugTool.info("dialog", "已在忽略");
				} else {
					showCurrentItemList(TYPE_IGNORE);
					if (mTypeItemListener != null) {
						mTypeItemListener.onIgnoreClick();
					}
				}

			}
		});
	}

	public void initExpandAnimationListener(
			ExpandAnimation.KDAnimationListener animationListener) {
		mAnimationListener = animationListener;
	}

	public void expand(int duration) {
	}

	/**
	 * Replaces any earlier listener; with null, selections still repaint but no one is notified.
	 */
	public void initTypeItemListener(TypeItemListener listener) {
		mTypeItemListener = listener;
	}

	public interface TypeItemListener {
		public void onTodoClick();

		public void onDoneClick();

		public void onIgnoreClick();

		public void onDismissListener();
	}

	/**
	 * An unknown code is stored as given while the to-do button is shown; for example 5 stores 5,
	 * so a later tap on To-do is not treated as a repeat and still fires onTodoClick.
	 */
	public void showCurrentItemList(int type) {
		mCurrentItem = type;

		switch (type) {
		case TYPE_TODO:
			showTodoList();
			break;
		case TYPE_DONE:
			showDoneList();
			break;
		case TYPE_IGNORE:
			showIgnoreList();
			break;
		default:
			showTodoList();
			break;
		}
	}

	/**
	 * Each show method sets all three buttons explicitly instead of resetting first, so adding a
	 * type means updating every one of them.
	 */
	private void showTodoList() {
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnIgnore.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_down);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_normal);
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_normal);
	}

	private void showDoneList() {
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnIgnore.setTextColor(mContext.getResources()
				.getColor(R.color.timeline_types_text_normal));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_normal);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_down);
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_normal);
	}

	private void showIgnoreList() {
		mTypeBtnTodo.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDone.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnIgnore
				.setTextColor(mContext.getResources().getColor(
						R.color.timeline_types_text_selected));

		mTypeBtnTodo.setIconResource(R.drawable.work_list_todo_normal);
		mTypeBtnDone.setIconResource(R.drawable.work_list_complete_normal);
		// The selected Ignore icon uses the press drawable, while the other two buttons use their
		// down drawables when selected.
		mTypeBtnIgnore.setIconResource(R.drawable.work_list_ignore_press);
	}
}
