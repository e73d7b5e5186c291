package com.norlavex.client.ui.view.custompopupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：自定义弹窗基类。Keeps the action items and the click listener; a subclass builds the
 * content view and fills its list in populateActions, which show runs when items were added.
 */
public abstract class CustomPopupWindow extends PopupWindow {

    protected Context context;
    protected List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    /** True when items were added since the list was last filled. */
    protected boolean mIsDirty;
    protected OnActionItemClickListener onActionItemClickListener;

    public CustomPopupWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomPopupWindow(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        init();
    }

    /** Focusable with a background, so a touch outside or the back key closes it. */
    private void init() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public abstract void populateActions();

    public void addAction(ActionItem item) {
        if (item != null) {
            mActionItems.add(item);
            mIsDirty = true;
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    /** Shows the popup below the anchor, filling the list first when items changed. */
    public void show(View anchor) {
        if (mIsDirty) {
            populateActions();
        }
        showAsDropDown(anchor);
    }
}
