/*
 * A horizontal bottom menu of five FooterMenuItemButton views, inflated from view_home_footer_menu
 * and indexed 0 to 4 by the TYPE_ constants. The label, normal icon, pressed icon and view id
 * arrays run parallel to that index, so a change to one needs the same change in all four. A click
 * highlights the tapped item through showCurrentItemList and then reports its position to the
 * listener. A long click only reports the position. The middle item shows no label and never
 * becomes the highlighted item.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 底部菜单view
 *
 */

public class HomeFooterMenuView extends LinearLayout {

    /**
     * Sets the size of mTypeBtns and of every array below. A position outside 0 to COUNT-1 throws
     * in each accessor.
     */
    private final int COUNT = 5;
    public static final int TYPE_HOME = 0;
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_MIDDLE = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_MIME = 4;

	private Context mContext;

	/**五个按钮组件*/
	private FooterMenuItemButton[] mTypeBtns;

	private final int[] ITEM_STRS = new int[] { R.string.footer_menu_index,
			R.string.footer_menu_company, R.string.footer_menu_middle,R.string.footer_menu_message,
			R.string.footer_menu_mine };

	/**
	 * The middle entry is the same selector in both icon arrays, so the middle icon looks the same
	 * whichever item is current.
	 */
	private final int[] ICON_RID_NORMAL = new int[] {
			R.drawable.app_btn_home_normal,
			R.drawable.app_btn_buluo_normal,
			R.drawable.selector_footer_btn_write_weibo,
			R.drawable.app_btn_email_normal,
			R.drawable.app_btn_me_normal
			};

	private final int[] ICON_RID_DOWN = new int[] {
			R.drawable.app_btn_home_down,
			R.drawable.app_btn_buluo_down,
			R.drawable.selector_footer_btn_write_weibo,
			R.drawable.app_btn_email_down,
			R.drawable.app_btn_me_down
			};

	/**
	 * Each id must exist in the inflated layout as a FooterMenuItemButton, or initLayout fails.
	 */
	private final int[] ITEM_IDS = new int[] {
			R.id.footer_menu_item_home,
			R.id.footer_menu_item_circle,
			R.id.footer_menu_item_operation,
			R.id.footer_menu_item_message,
			R.id.footer_menu_item_mine
	         };

	/** 菜单按钮监听接口 */
	public interface HomeMenuItemListener {
		void onMenuItemClick(int position);

		void onMenuItemLongClick(int position);
	}

	/** 菜单监听 */
	private HomeMenuItemListener mMenuItemListener = null;

	public HomeFooterMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_home_footer_menu,
				this);
		initLayout(context);
	}

	public HomeFooterMenuView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_home_footer_menu,
				this);
		// Replaced at once by the MATCH_PARENT width and WRAP_CONTENT height that initLayout sets.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initLayout(context);
	}

	/**
	 * Written by showCurrentItemList, which never stores TYPE_MIDDLE.
	 */
	private int mCurrentItem = 0;
	private void initLayout(Context context) {
		LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(p);

		// The same px5 padding is applied on all four sides.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.px5);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.drawable.common_img_toolbar_bg_normal);

		mTypeBtns = new FooterMenuItemButton[COUNT];
		for (int position = 0; position < COUNT; position++) {
			mTypeBtns[position] = (FooterMenuItemButton) findViewById(ITEM_IDS[position]);
			mTypeBtns[position].setText(ITEM_STRS[position]);
			// Only the label of the middle item is hidden. Its icon and click listeners stay
			// active.
			if(position == TYPE_MIDDLE){
				mTypeBtns[position].getTextView().setVisibility(View.GONE);
			}
			// Final copy of the loop index, so each listener reports its own position.
			final int pos = position;
			mTypeBtns[position].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					// The highlight changes before the listener is called, so a listener that
					// switches the highlight itself has the last word.
					showCurrentItemList(pos);
					if (mMenuItemListener != null) {
						mMenuItemListener.onMenuItemClick(pos);
					}
				}

			});
			mTypeBtns[position].setOnLongClickListener(new OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					if (mMenuItemListener != null) {
						mMenuItemListener.onMenuItemLongClick(pos);
					}
					// Returns true even with no listener set, so a long press is always consumed
					// and no click follows it.
					return true;
				}
				
			});
		}
		// Starts with the home item highlighted.
		showCurrentItemList(TYPE_HOME);
	}

	public View getItemMenuView(int position) {
		return mTypeBtns[position];
	}
	/**
	 * 
	 * <p>
	 * Title: hideItemMenuViewByPos
	 * </p>
	 * <p>
	 * Description: 根据位置隐藏组件
	 * </p>
	 * 
	 * @param pos
	 */
	public void hideItemMenuViewByPos(int pos) {
		// A GONE item takes no space, so the remaining items close up in the row.
		mTypeBtns[pos].setVisibility(View.GONE);
	}

	/**
	 * 
	 * <p>
	 * Title: showItemMenuViewByPos
	 * </p>
	 * <p>
	 * Description: 根据位置显示组件
	 * </p>
	 * 
	 * @param pos
	 */
	public void showItemMenuViewByPos(int pos) {
		mTypeBtns[pos].setVisibility(View.VISIBLE);
	}
	
	public LinearLayout getItemChildLayout(int position) {
		return mTypeBtns[position].getItemDetailsLayout();
	}
	
	/**
	 * 
	 * <p>
	 * Title: getItemIconView
	 * </p>
	 * <p>
	 * Description: 得到菜单图标组件
	 * </p>
	 * 
	 * @param position
	 * @return
	 */
	public ImageView getItemIconView(int position) {
		return mTypeBtns[position].getIconView();
	}

	/**
	 * 
	 * <p>
	 * Title: getItemTextView
	 * </p>
	 * <p>
	 * Description: 得到菜单文字组件
	 * </p>
	 * 
	 * @param position
	 * @return
	 */
	public TextView getItemTextView(int position) {
		return mTypeBtns[position].getTextView();
	}

	/**
	 * 
	 * <p>
	 * Title: setOnMenuItemListener
	 * </p>
	 * <p>
	 * Description: 给菜单组件设置监听器
	 * </p>
	 * 
	 * @param listener
	 */
	public void setOnMenuItemListener(HomeMenuItemListener listener) {
		mMenuItemListener = listener;
	}

	/**
	 * 
	 * <p>
	 * Title: getMenuItemListener
	 * </p>
	 * <p>
	 * Description: 得到菜单组件的监听器
	 * </p>
	 * 
	 * @return
	 */
	public HomeMenuItemListener getMenuItemListener() {
		return mMenuItemListener;
	}
	
	public void showCurrentItemList(int currentItem) {
		// Selecting the middle item leaves the current highlight and mCurrentItem unchanged.
		if (currentItem == TYPE_MIDDLE) {
			return;
		}
		mCurrentItem = currentItem;
		// Redraws every item: the chosen one gets the clicked text colour and its down icon, and
		// all others get the normal colour and icon.
		for (int i = 0; i < COUNT; i++) {
			if (currentItem == i) {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs5_click));
				mTypeBtns[i].setIconResource(ICON_RID_DOWN[i]);
			} else {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
				mTypeBtns[i].setIconResource(ICON_RID_NORMAL[i]);
			}

		}
	}
}
