/*
 * Shows four timeline type buttons, keeps exactly one of them highlighted, and reports taps to a
 * registered TypeItemListener. Both constructors inflate the layout into this view and then call
 * initLayout, which looks up the buttons, sets their labels, highlights the company button and
 * attaches the click handlers. Each tap goes through showCurrentItemList. Its show methods first
 * call reset to paint every button normal and then paint the chosen one selected, and only after
 * that does the matching listener callback run.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.util.ExpandAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 微博下拉列表
 */
public class TimelineTypesView extends LinearLayout {

	/**
	 * Type codes accepted by showCurrentItemList; any other value falls back to the company
	 * highlight.
	 */
	public final static int TYPE_COMPANY = 0;
	public final static int TYPE_FOLLOW = 1;
	public final static int TYPE_DISCUSSION = 2;
	public final static int TYPE_BULLETIN = 3;

	private TimelineTypeButton mTypeBtnCompany;
	private TimelineTypeButton mTypeBtnFollow;
	private TimelineTypeButton mTypeBtnDiscussion;
	private TimelineTypeButton mTypeBtnBulletin;
	private TypeItemListener mTypeItemListener = null;
	private Handler mHandler;
	public static final int ANIMATION_DURATION = 200;
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;
	/**
	 * Holds the last value passed to showCurrentItemList exactly as given, so an unknown code such
	 * as 7 is kept even though the company button is the one shown.
	 */
	private int mCurrentItem = TYPE_COMPANY;
	private Context mContext;

	public TimelineTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_timeline_type,
				this);
		initLayout();
	}

	/**
	 * Unlike the XML constructor, this one sets MATCH_PARENT width and height itself, since no
	 * layout attributes are supplied when the view is built in code.
	 */
	public TimelineTypesView(Context context) {
		super(context);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_timeline_type,
				this);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		initLayout();
	}

	/**
	 * Must run after the layout is inflated, because every findViewById here expects the four
	 * buttons to exist; a layout missing one of these ids leaves a null field, and the setText
	 * call on it fails.
	 */
	private void initLayout() {
		mHandler = new Handler();
		mTypeBtnCompany = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_company);
		mTypeBtnFollow = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_follow);
		mTypeBtnDiscussion = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_discussion);
		mTypeBtnBulletin = (TimelineTypeButton) findViewById(R.id.dialog_timeline_type_btn_bulletin);

		mTypeBtnCompany.setText(R.string.timeline_type_company);
		mTypeBtnFollow.setText(R.string.timeline_type_follow);
		mTypeBtnDiscussion.setText(R.string.timeline_type_topic);
		mTypeBtnBulletin.setText(R.string.timeline_type_bulletin);

		// Sets the initial state to company; no callback fires here because showCurrentItemList
		// only restyles buttons.
		showCurrentItemList(TYPE_COMPANY);

		initListener();
	}

	/**
	 * Every handler restyles and notifies even when its button is already selected, so tapping the
	 * highlighted button again still fires its callback; a null listener only skips the
	 * notification.
	 */
	private void initListener() {
		mTypeBtnCompany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showCurrentItemList(TYPE_COMPANY);
				if (mTypeItemListener != null) {
					mTypeItemListener.onCompanyClick();
				}
			}
		});

		mTypeBtnFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showCurrentItemList(TYPE_FOLLOW);
				if (mTypeItemListener != null) {
					mTypeItemListener.onFollowClick();
				}
			}
		});

		mTypeBtnDiscussion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showCurrentItemList(TYPE_DISCUSSION);
				if (mTypeItemListener != null) {
					mTypeItemListener.onDiscussionClick();
				}
			}
		});

		mTypeBtnBulletin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showCurrentItemList(TYPE_BULLETIN);
				if (mTypeItemListener != null) {
					mTypeItemListener.onBulletinClick();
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
	 * Replaces any earlier listener; passing null stops callbacks without affecting highlighting.
	 */
	public void initTypeItemListener(TypeItemListener listener) {
		mTypeItemListener = listener;
	}

	/**
	 * Gets one callback per button, invoked after that button has been highlighted.
	 */
	public interface TypeItemListener {
	
		public void onCompanyClick();

		public void onFollowClick();

		public void onDiscussionClick();

		public void onBulletinClick();
		
		public void onDismissListener();
	}

	/**
	 * Example: type 2 stores 2, reset paints all four buttons normal, and then the discussion
	 * button gets the selected color and its down icon.
	 */
	public void showCurrentItemList(int type) {
		mCurrentItem = type;
		switch (type) {
		case TYPE_COMPANY:
			showCompanyList();
			break;
		case TYPE_FOLLOW:
			showFollowList();
			break;
		case TYPE_DISCUSSION:
			showDiscussionList();
			break;
		case TYPE_BULLETIN:
			showBulletinList();
			break;
		default:
			showCompanyList();
			break;
		}
	}

	
	/**公司动态*/
	private void showCompanyList() {
		reset();
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));
		mTypeBtnCompany
				.setIconResource(R.drawable.status_list_activities_down);
	}

	private void showFollowList() {
		reset();

		mTypeBtnFollow.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));

		mTypeBtnFollow.setIconResource(R.drawable.status_list_follows_down);
	}

	private void showDiscussionList() {
		reset();

		mTypeBtnDiscussion.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));

		mTypeBtnDiscussion.setIconResource(R.drawable.status_list_discuss_down);
	}

	private void showBulletinList() {
		reset();

		mTypeBtnBulletin.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_selected));

		mTypeBtnBulletin.setIconResource(R.drawable.status_list_notice_down);
	}

	/**
	 * Clears every button to the normal color and icon; each show method calls this first, so
	 * exactly one button ends up selected whatever the previous state was.
	 */
	private void reset() {
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnFollow.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnDiscussion.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnBulletin.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnCompany
		.setIconResource(R.drawable.status_list_activities_normal);
		mTypeBtnFollow.setIconResource(R.drawable.status_list_follows_nomal);
		mTypeBtnDiscussion
				.setIconResource(R.drawable.status_list_discuss_normal);
		mTypeBtnBulletin.setIconResource(R.drawable.status_list_notice_normal);
	}

}
