/*
 * Shows four selectable type buttons (all, company, community, team) inflated from a layout and
 * keeps one of them marked as current. mCurrentItem holds the selected TYPE_ constant, and
 * showCurrentItemList both updates it and restyles all four buttons so that only the chosen one
 * gets its highlight text color and pressed icon. Every button click first runs expand, which
 * notifies onDismissListener and starts an ExpandAnimation on this view. Only when the clicked
 * type differs from mCurrentItem is the selection changed and the matching TypeItemListener
 * callback posted through mHandler, to run ANIMATION_DURATION milliseconds later. Both listeners
 * are optional and are set through the init methods.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ExpandAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class NetworkTypesView extends LinearLayout {

	/**
	 * Optional receiver of dismiss and type-change events; every use is guarded by a null check,
	 * so clicks still restyle the buttons when it is unset.
	 */
	private TypeItemListener mTypeItemListener = null;
	/**
	 * Handed unchanged to each new ExpandAnimation built in expand; it stays null until
	 * initExpandAnimationListener is called.
	 */
	private ExpandAnimation.KDAnimationListener mAnimationListener = null;

	private Context mContext;
	private TimelineTypeButton mTypeBtnAll;
	private TimelineTypeButton mTypeBtnCompany;
	private TimelineTypeButton mTypeBtnCommunity;
	private TimelineTypeButton mTypeBtnTeam;

	/**
	 * Holds one of the TYPE_ constants, or whatever value was last given to showCurrentItemList;
	 * the click handlers compare against it to skip repeat selections.
	 */
	private int mCurrentItem = 0;
	/**
	 * Created in initLayout with no Looper argument, so it posts to the looper of the thread that
	 * builds the view.
	 */
	private Handler mHandler;

	/**
	 * Used both as the duration handed to expand and as the postDelayed delay in milliseconds, so
	 * each type callback is posted to run after the same 200 ms that was passed to the animation.
	 */
	public static final int ANIMATION_DURATION = 200;
	/**
	 * Selection ids accepted by showCurrentItemList and stored in mCurrentItem.
	 */
	public static final int TYPE_COMPANY = 0;
	public static final int TYPE_COMMUNITY = 1;
	public static final int TYPE_TEAM = 2;
	public static final int TYPE_ALL = 3;

	public NetworkTypesView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_network_type, this);
		// Only this constructor forces MATCH_PARENT in both directions; the XML constructor leaves
		// sizing to the layout attributes.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initLayout();
	}

	public NetworkTypesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_network_type, this);
		initLayout();
	}

	/**
	 * Looks the four buttons up in the inflated layout, so inflation must happen before this call;
	 * then it labels them, selects the starting state and wires the click handlers.
	 */
	private void initLayout() {
		mHandler = new Handler();
		mTypeBtnAll = (TimelineTypeButton) findViewById(R.id.dialog_network_type_all);
		mTypeBtnCompany = (TimelineTypeButton) findViewById(R.id.dialog_network_type_company);
		mTypeBtnCommunity = (TimelineTypeButton) findViewById(R.id.dialog_network_type_community);
		mTypeBtnTeam = (TimelineTypeButton) findViewById(R.id.dialog_network_type_team);

		mTypeBtnAll.setText(R.string.menu_left_all);
		mTypeBtnCompany.setText(R.string.menu_left_company);
		mTypeBtnCommunity.setText(R.string.menu_left_community);
		mTypeBtnTeam.setText(R.string.menu_left_team);

		// Selection starts on TYPE_ALL, so a first click on All only triggers expand and posts no
		// onALLClick.
		showCurrentItemList(TYPE_ALL);
		initListener();
	}

	private void initListener() {
		mTypeBtnAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// expand runs on every click, including repeats of the current type, so
				// onDismissListener fires even when the selection stays the same.
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_ALL) {
					// Already selected: only a debug message is logged and no type callback is
					// posted.
					DebugTool.info("dialog", "已在全部团队");
				} else {
					// The restyle happens at once, while the listener callback waits for the
					// animation delay below.
					showCurrentItemList(TYPE_ALL);
					if (mTypeItemListener != null) {
						// Deferring the callback by ANIMATION_DURATION lets the animation started
						// by expand above play before the listener reacts.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onALLClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});
		// Same flow as the All button: expand, stop if already on TYPE_COMPANY, otherwise restyle
		// and post onCompanyClick after the delay.
		mTypeBtnCompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_COMPANY) {
					DebugTool.info("dialog", "已在公司");
				} else {
					showCurrentItemList(TYPE_COMPANY);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onCompanyClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});
		// Same flow for TYPE_COMMUNITY, posting onCommunityClick.
		mTypeBtnCommunity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_COMMUNITY) {
					DebugTool.info("dialog", "已在社区");
				} else {
					showCurrentItemList(TYPE_COMMUNITY);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onCommunityClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});
		// Same flow for TYPE_TEAM, posting onTeamClick.
		mTypeBtnTeam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				expand(ANIMATION_DURATION);
				if (mCurrentItem == TYPE_TEAM) {
					DebugTool.info("dialog", "已在团队");
				} else {
					showCurrentItemList(TYPE_TEAM);
					if (mTypeItemListener != null) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTypeItemListener.onTeamClick();
							}
						}, ANIMATION_DURATION);
					}
				}
			}
		});
	}

	/**
	 * Stores the listener only; it takes effect on the next expand call, because each animation is
	 * built fresh there.
	 */
	public void initExpandAnimationListener(
			ExpandAnimation.KDAnimationListener animationListener) {
		this.mAnimationListener = animationListener;
	}

	/**
	 * Notifies onDismissListener before building a new ExpandAnimation for this view with the
	 * given duration and the current mAnimationListener, then starts it; outside callers get the
	 * same dismiss notification as button clicks.
	 */
	public void expand(int duration) {
		if (mTypeItemListener != null) {
			mTypeItemListener.onDismissListener();
		}
		ExpandAnimation expandAni = new ExpandAnimation(this, duration,
				mAnimationListener);
		startAnimation(expandAni);
	}

	public void initTypeItemListener(TypeItemListener listener) {
		this.mTypeItemListener = listener;
	}

	/**
	 * The value is stored before the switch, so an unknown value such as 7 stays in mCurrentItem
	 * while the default branch styles the All button; a later click on All then sees 7 rather than
	 * TYPE_ALL and does post onALLClick.
	 */
	public void showCurrentItemList(int currentItem) {
		this.mCurrentItem = currentItem;
		switch (currentItem) {
			case TYPE_COMPANY:
				showCompanyList();
				break;
			case TYPE_COMMUNITY:
				showCommunityList();
				break;
			case TYPE_TEAM:
				showTeamList();
				break;
			case TYPE_ALL:
				showALLList();
				break;
			default:
				showALLList();
				break;
		}
	}

	/**
	 * Each show method sets all four buttons, so no styling from the previous selection survives;
	 * backgrounds are the same normal drawables in every state, and only text color and icon mark
	 * the selected button, here All.
	 */
	private void showALLList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany
				.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity
				.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(
				R.color.network_all_white_color));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_press);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity
				.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);
	}

	/**
	 * Company selected: its own highlight color and pressed icon on the company button, normal
	 * text color and icons on the other three.
	 */
	private void showCompanyList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany
				.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity
				.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.network_company_blue_color));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_press);
		mTypeBtnCommunity
				.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);
	}

	/**
	 * Community selected: highlight color and pressed icon on the community button only.
	 */
	private void showCommunityList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany
				.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity
				.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(
				R.color.network_community_green_color));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity
				.setIconResource(R.drawable.menu_list_community_press);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_normal);
	}

	/**
	 * Team selected: highlight color and pressed icon on the team button only.
	 */
	private void showTeamList() {
		mTypeBtnAll.setBackgroundResource(R.drawable.menu_list_bg_all_normal);
		mTypeBtnCompany
				.setBackgroundResource(R.drawable.menu_list_bg_company_normal);
		mTypeBtnCommunity
				.setBackgroundResource(R.drawable.menu_list_bg_community_normal);
		mTypeBtnTeam.setBackgroundResource(R.drawable.menu_list_bg_team_normal);

		mTypeBtnAll.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCompany.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnCommunity.setTextColor(mContext.getResources().getColor(
				R.color.timeline_types_text_normal));
		mTypeBtnTeam.setTextColor(mContext.getResources().getColor(
				R.color.network_team_orange_color));

		mTypeBtnAll.setIconResource(R.drawable.menu_list_all_normal);
		mTypeBtnCompany.setIconResource(R.drawable.menu_list_company_normal);
		mTypeBtnCommunity
				.setIconResource(R.drawable.menu_list_community_normal);
		mTypeBtnTeam.setIconResource(R.drawable.menu_list_team_press);
	}

	/**
	 * onDismissListener is called from expand on every click; the other four are called only when
	 * the selection changes, ANIMATION_DURATION ms after the click, through mHandler.
	 */
	public interface TypeItemListener {
		public void onDismissListener();

		public void onCompanyClick();

		public void onCommunityClick();

		public void onTeamClick();

		public void onALLClick();
	}
}
