/*
 * Builds a bottom menu of five buttons whose labels, icons and ids come from parallel arrays
 * indexed by the TYPE_ constants. Each click highlights the pressed button, giving it the selected
 * colour and its "down" icon, then passes the index to the registered listener. Index 0 is
 * highlighted when the view is built, without notifying the listener.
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

public class MyInfoFooterMenuView extends LinearLayout {

    public static final int TYPE_FOCUS = 0;
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_STATUS = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_FAVOURITE = 4;

    /**
     * Must match the length of every array below; index i in each array describes the same button,
     * and the TYPE_ constants are these indices.
     */
    private final int COUNT = 5;
    private final int[] ITEM_STRS = new int[]{R.string.footer_menu_focus, R.string.footer_menu_friend, R.string.footer_menu_weibo, R.string.footer_menu_topic, R.string.footer_menu_favourite};
    private final int[] ICON_RID_NORMAL = new int[]{R.drawable.user_btn_follows_normal, R.drawable.user_btn_fans_normal, R.drawable.user_btn_weibo_normal, R.drawable.user_btn_topic_normal, R.drawable.user_btn_collect_normal};
    private final int[] ICON_RID_DOWN = new int[]{R.drawable.user_btn_follows_down, R.drawable.user_btn_fans_down, R.drawable.user_btn_weibo_down, R.drawable.user_btn_topic_down, R.drawable.user_btn_collect_down};
    /**
     * A button's place in this array, not its id's name, decides which TYPE_ index, label and
     * icons it gets.
     */
    private final int[] ITEM_IDS = new int[]{R.id.footer_menu_item_status, R.id.footer_menu_item_msg, R.id.footer_menu_item_work, R.id.footer_menu_item_college, R.id.footer_menu_item_app};
    private FooterMenuItemButton[] mTypeBtns;

    private Context mContext;

    /**
     * Keeps the layout params given by the XML, while the one-argument constructor sets
     * MATCH_PARENT for both sides.
     */
    public MyInfoFooterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
        initLayout();
    }

    public MyInfoFooterMenuView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        initLayout();
    }

    private void initLayout() {
        mTypeBtns = new FooterMenuItemButton[COUNT];
        for (int i = 0; i < COUNT; i++) {
            mTypeBtns[i] = (FooterMenuItemButton) findViewById(ITEM_IDS[i]);

            mTypeBtns[i].setText(ITEM_STRS[i]);
            final int position = i;
            mTypeBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // The highlight is updated before the listener runs, so the listener sees the
                    // new selection.
                    showCurrentItemList(position);
                    if (mMenuItemListener != null) {
                        mMenuItemListener.onMenuItemClick(position);
                    }
                }
            });
        }
        // Starts with TYPE_FOCUS selected.
        showCurrentItemList(0);
    }

    /**
     * pos must be from 0 to 4, or the array lookup throws; the same holds for the accessors below.
     */
    public View getItemMenuView(int pos) {
        return mTypeBtns[pos];
    }

    public void hideItemMenuViewByPos(int pos){
        mTypeBtns[pos].setVisibility(View.GONE);
    }

    public void showItemMenuViewByPos(int pos){
        mTypeBtns[pos].setVisibility(View.VISIBLE);
    }
    
    public View getItemChildLayout(int pos) {
        return mTypeBtns[pos].getItemDetailsLayout();
    }

    public ImageView getItemIconView(int pos) {
        return mTypeBtns[pos].getIconView();
    }

    public interface MenuItemListener {
        public void onMenuItemClick(int pos);
    }

    private MenuItemListener mMenuItemListener = null;

    public void setOnMenuItemListener(MenuItemListener listener) {
        mMenuItemListener = listener;
    }

    ///////////////二次封装/////////////
    private int mCurrentItem = 0;

    /**
     * Exactly one button gets the selected colour and "down" icon. A value outside 0 to 4 leaves
     * all five normal but is still stored.
     */
    public void showCurrentItemList(int currentItem) {
        this.mCurrentItem = currentItem;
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

}
