/*
 * Builds a five-item bottom menu bar from the act_footer_menu layout and keeps one item drawn as
 * selected. ITEM_IDS, ITEM_STRS, ICON_RID_NORMAL and ICON_RID_DOWN are parallel arrays: index i in
 * each matches the TYPE_ constant of the same value and describes the same button. initLayout
 * finds each FooterMenuItemButton by id, labels it, and wires its click to showCurrentItemList
 * followed by the optional MenuItemListener, then selects index 0. The public accessors index
 * straight into mTypeBtns, so they work only after a constructor has run initLayout.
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

public class FooterMenuView extends LinearLayout{
	
	public static final int TYPE_STATUS = 0;
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_WORK = 2;
	public static final int TYPE_COLLEGE = 3;
	public static final int TYPE_APP = 4;

	/**
	 * Loop bound for every per-item array; each resource array must hold at least this many
	 * entries or initLayout throws ArrayIndexOutOfBoundsException.
	 */
	private final int COUNT = 5;

	private Context mContext;

	private final int[] ITEM_STRS = new int[] {
		R.string.footer_menu_status,
		R.string.footer_menu_msg, 
		R.string.footer_menu_work,
		R.string.footer_menu_college, 
		R.string.footer_menu_app };

	private final int[] ICON_RID_NORMAL = new int[] {
		R.drawable.common_btn_status_normal,
		R.drawable.common_btn_message_normal,
		R.drawable.common_btn_work_normal,
		R.drawable.common_btn_college_normal,
		R.drawable.common_btn_app_normal};

	private final int[] ICON_RID_DOWN = new int[] {
		R.drawable.common_btn_status_down, 
		R.drawable.common_btn_message_down, 
		R.drawable.common_btn_work_down,
		R.drawable.common_btn_college_down,
		R.drawable.common_btn_app_down};

	private final int[] ITEM_IDS = new int[] {
		R.id.footer_menu_item_status,
		R.id.footer_menu_item_msg, 
		R.id.footer_menu_item_work,
		R.id.footer_menu_item_college,
		R.id.footer_menu_item_app};

	private FooterMenuItemButton[] mTypeBtns;
	private MenuItemListener mMenuItemListener = null;
	
	private int mCurrentItem = 0;
	
	/**
	 * Used when the view is built in code: besides inflating, it makes the bar fill its parent,
	 * which the XML constructor leaves to the layout attributes.
	 */
	public FooterMenuView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		initLayout();
	}
	
	public FooterMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		initLayout();
	}

	private void initLayout() {
		mTypeBtns = new FooterMenuItemButton[COUNT];

		for (int i = 0; i < COUNT; i++) {

			// The inflated layout must contain a FooterMenuItemButton for each id, otherwise the
			// cast fails or the next line hits a null reference.
			mTypeBtns[i] = (FooterMenuItemButton) findViewById(ITEM_IDS[i]);
			mTypeBtns[i].setText(ITEM_STRS[i]);
			// Each anonymous listener captures its own copy of the index, so button 3 always
			// reports 3.
			final int position = i;
			mTypeBtns[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection is redrawn before the listener runs, so the listener sees the
					// new item already highlighted.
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
	public void setOnMenuItemListener(MenuItemListener listener){
		mMenuItemListener = listener;
	}
	public MenuItemListener getMenuItemListener(){
		return mMenuItemListener;
	}
	/**
	 * Gives the item at currentItem the selected text color and its down icon, and resets every
	 * other item to the normal color and icon; an index outside 0..4 leaves all five in the normal
	 * state.
	 */
	public void showCurrentItemList(int currentItem) {
		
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
	
	public interface MenuItemListener{
		public void onMenuItemClick(int type);
	}
	
}
