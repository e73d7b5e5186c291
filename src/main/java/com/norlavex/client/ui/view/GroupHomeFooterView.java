/*
 * Builds the five-item footer bar of a group home screen and keeps one item drawn as selected,
 * with index i of ITEM_IDS, ITEM_STRS and both icon arrays matching the TYPE_GROUP_ constant of
 * the same value. initLayout finds each FooterMenuItemButton, labels it, hides the middle item's
 * label, and wires each click to showCurrentItemList and then the optional
 * GroupHomeMenuItemListener, before selecting index 0. The middle item is an action button rather
 * than a tab: showCurrentItemList ignores it, so tapping it notifies the listener with 2 but
 * leaves the highlight where it was. Accessors index mTypeBtns directly and need initLayout to
 * have run.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;

public class GroupHomeFooterView extends LinearLayout {
	
	public static final int TYPE_GROUP_STATUS	= 0;
	public static final int TYPE_GROUP_MEMBER	= 1;
	public static final int TYPE_GROUP_MIDDLE 	= 2;
	public static final int TYPE_GROUP_TOPIC	= 3;
	public static final int TYPE_GROUP_SETTING	= 4;
	

	private Context mContext;
	
	/**
	 * Loop bound for the four parallel arrays, which must each hold at least this many entries.
	 */
	private final int COUNT = 5;
	private final int[] ITEM_STRS = new int[] {
		R.string.group_footer_status, 
		R.string.group_footer_member, 
		R.string.group_footer_middle,
		R.string.group_footer_topic,
		R.string.group_footer_setting
	};
	

	/**
	 * The middle entry uses the same drawable here and in ICON_RID_DOWN, so it looks the same
	 * selected or not.
	 */
	private final int[] ICON_RID_NORMAL = new int[] {
		R.drawable.common_btn_cloud_normal,
		R.drawable.common_btn_member_normal,
		R.drawable.common_btn_write_weibo,
		R.drawable.common_btn_topic_normal,
		R.drawable.common_btn_setting_normal
	};

	private final int[] ICON_RID_DOWN = new int[] {
		R.drawable.common_btn_cloud_down, 
		R.drawable.common_btn_member_down,
		R.drawable.common_btn_write_weibo,
		R.drawable.common_btn_topic_down,
		R.drawable.common_btn_setting_down
	};

	private final int[] ITEM_IDS = new int[] {
		R.id.footer_menu_item_home,
		R.id.footer_menu_item_circle, 
		R.id.footer_menu_item_operation,
		R.id.footer_menu_item_message,
		R.id.footer_menu_item_mine
	};

	private FooterMenuItemButton[] mTypeBtns;

	private GroupHomeMenuItemListener mMenuItemListener = null;
	
	private int mCurrentItem = 0;
	
	/**
	 * The XML constructor inflates view_home_footer_menu, while the code constructor below
	 * inflates act_footer_menu and forces fill-parent layout params; whichever layout is inflated
	 * must contain every id in ITEM_IDS for initLayout to succeed.
	 */
	public GroupHomeFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_home_footer_menu, this);
		initLayout();
	}
	
	public GroupHomeFooterView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		initLayout();
	}
	
	private void initLayout() {
		mTypeBtns = new FooterMenuItemButton[COUNT];

		for (int i = 0; i < COUNT; i++) {

			mTypeBtns[i] = (FooterMenuItemButton) findViewById(ITEM_IDS[i]);
			mTypeBtns[i].setText(ITEM_STRS[i]);
			// The middle item shows only its icon; its label is set but hidden.
			if (i == TYPE_GROUP_MIDDLE) {
				mTypeBtns[i].getTextView().setVisibility(View.GONE);
			}
			final int position = i;
			mTypeBtns[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For the middle item this call changes nothing, yet the listener below still
					// receives 2.
					showCurrentItemList(position);
					if(mMenuItemListener!=null){
						mMenuItemListener.onMenuItemClick(position);
					}
				}
			});
		}

		showCurrentItemList(0);
	}
	
	public View getItemMenuView(int position){
		return mTypeBtns[position];
	}
	public void hideItemMenuViewByPos(int pos){
		mTypeBtns[pos].setVisibility(View.GONE);
	}
	public void showItemMenuViewByPos(int pos){
		mTypeBtns[pos].setVisibility(View.VISIBLE);
	}
	public LinearLayout getItemChildLayout(int position) {
		return mTypeBtns[position].getItemDetailsLayout();
	}

	public ImageView getItemIconView(int position ) {
		return mTypeBtns[position].getIconView();
	}

	public TextView getItemTextView(int position) {
		return mTypeBtns[position].getTextView();
	}
	public void setOnMenuItemListener(GroupHomeMenuItemListener listener){
		mMenuItemListener = listener;
	}
	public GroupHomeMenuItemListener getMenuItemListener(){
		return mMenuItemListener;
	}
	/**
	 * Returns early for TYPE_GROUP_MIDDLE so that item is never highlighted; e.g. with item 3
	 * selected, calling with 2 leaves item 3 selected and mCurrentItem at 3. Any other index gets
	 * the selected color and down icon while the rest are reset to normal.
	 */
	public void showCurrentItemList(int currentItem) {
		if (currentItem == TYPE_GROUP_MIDDLE)
			return;
		mCurrentItem = currentItem;
		for (int i = 0; i < COUNT; i++) {
			
			if (currentItem == i) {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
				mTypeBtns[i].setIconResource(ICON_RID_DOWN[i]);
			} else {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
				mTypeBtns[i].setIconResource(ICON_RID_NORMAL[i]);
			}
		}
	}
	
	public interface GroupHomeMenuItemListener{
		public void onMenuItemClick(int type);
	}
	
}
