/*
 * Shows a row of up to four menu buttons, keeps the chosen one highlighted and reports taps by
 * position to a TopDownListItemListener. Labels and icons come from the protected arrays and from
 * size, which subclasses may replace in initValues. initLayout calls that hook before binding the
 * buttons, and the constructor reaches it only after this class's field initializers have run, so
 * the replacements win.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TopDownListView extends LinearLayout {

	public final static int TYPE_STATUS = 0;
	public final static int TYPE_MESSAGE = 1;
	public final static int TYPE_WORK = 2;
	public final static int TYPE_COLLEGE = 3;
	public final static int TYPE_APP = 4;

	/**
	 * Number of ids in ITEM_IDS and length of mTypeBtns; the label and icon arrays hold five
	 * entries, so only the first four are ever read.
	 */
	private final int COUNT = 4;
	/**
	 * How many buttons get a label and take part in highlighting; it must not exceed COUNT or the
	 * length of the label and icon arrays, or an index lookup fails.
	 */
	protected int size = COUNT;
	protected int[] ITEM_STRS = new int[] { R.string.footer_menu_status,
			R.string.footer_menu_message, R.string.to_do,
			R.string.footer_menu_college, R.string.footer_menu_app };

	protected int[] ICON_RID_NORMAL = new int[] {
			R.drawable.common_btn_status_normal,
			R.drawable.common_btn_message_normal,
			R.drawable.common_btn_work_normal,
			R.drawable.common_btn_college_normal,
			R.drawable.common_btn_app_normal };

	protected int[] ICON_RID_DOWN = new int[] {
			R.drawable.common_btn_status_down,
			R.drawable.common_btn_message_down,
			R.drawable.common_btn_work_down,
			R.drawable.common_btn_college_down, R.drawable.common_btn_app_down };

	private final int[] ITEM_IDS = new int[] { R.id.dialog_top_btn1,
			R.id.dialog_top_btn2, R.id.dialog_top_btn3, R.id.dialog_top_btn4 };

	private Context mContext;

	private TimelineTypeButton[] mTypeBtns;

	private TopDownListItemListener mItemListener = null;

	public TopDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_top_downlist, this);
		initLayout();
	}

	public TopDownListView(Context context) {
		super(context);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.dialog_top_downlist, this);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		initLayout();
	}

	protected void initValues() {
		
	}

	private void initLayout() {
		initValues();
		mTypeBtns = new TimelineTypeButton[COUNT];
		
		// All four buttons get a click handler even when size is smaller; position is copied into
		// a final local so each handler reports its own index.
		for(int i = 0; i < COUNT; i++) {
			mTypeBtns[i] = (TimelineTypeButton) findViewById(ITEM_IDS[i]);
			// subclasses may define fewer items than buttons
			if (i < size) {
				mTypeBtns[i].setText(ITEM_STRS[i]);
			}
			
			final int position = i;
			mTypeBtns[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					showCurrentItemList(position);
					if (mItemListener != null) {
						mItemListener.onTopDownListItemClick(position);
					}
				}
			});
		}

		showCurrentItemList(TYPE_STATUS);
	}

	/**
	 * position must be 0 to 3, otherwise the array access throws ArrayIndexOutOfBoundsException;
	 * the same holds for the other position-based methods.
	 */
	public View getItemMenuView(int position) {
		return mTypeBtns[position];
	}
	
	public void hideItemMenuViewByPos(int pos) {
		mTypeBtns[pos].setVisibility(View.GONE);
	}
	
	public void showItemMenuViewByPos(int pos) {
		mTypeBtns[pos].setVisibility(View.VISIBLE);
	}

	public LinearLayout getItemChildLayout(int position) {
		return mTypeBtns[position].getItemDetailsLayout();
	}

	public ImageView getItemIconView(int position) {
		return mTypeBtns[position].getIconView();
	}

	public void setOnTopDownListItemListener(TopDownListItemListener listener) {
		mItemListener = listener;
	}

	public interface TopDownListItemListener {
		public void onTopDownListItemClick(int pos);
	}

	/**
	 * Example with size 4 and type 1: button 1 gets the selected color and ICON_RID_DOWN[1], while
	 * buttons 0, 2 and 3 get the normal color and icons; a type outside 0 to size-1 leaves every
	 * styled button normal.
	 */
	private void showCurrentItemList(int type) {
		for(int i = 0; i < size; i++) {
			if(type == i) {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
				mTypeBtns[i].setIconResource(ICON_RID_DOWN[i]);
			} else {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
				mTypeBtns[i].setIconResource(ICON_RID_NORMAL[i]);
			}
		}
	}
}
