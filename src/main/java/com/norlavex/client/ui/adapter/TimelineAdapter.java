/*
 * Binds timeline statuses from a Cursor into list rows that show new and old items differently.
 * newView inflates the row layout and attaches a TimelineItemView, which it builds from the group
 * flag and WeChat values held in this adapter. bindRowView reads a Status from the cursor and
 * fetches that item view from the row's tag, rebuilding it if it is missing. It then marks the row
 * new or not by comparing the cursor position with newCount, and hands the status to the item
 * view. Call the group and WeChat setters before rows are created, because newView copies those
 * values into each item view when it builds it. The animation hooks give a decelerating
 * interpolator, a 600 ms duration and a 100 ms start delay, and initAnimation returns null.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.baseadapter.AnimationBaseCursorAdapter;
import com.norlavex.client.ui.baseview.impl.TimelineItemView;
import com.norlavex.client.util.DebugTool;

import java.util.List;

public class TimelineAdapter extends AnimationBaseCursorAdapter {
    public Activity mActivity;

    private LayoutInflater mLayoutInflater; 

    /**
     * setDataSet keeps the first list it receives as this field and later refills that same
     * object, so the caller's original list is cleared and overwritten by each later call.
     */
    private List<Status> mDatas;

    /**
     * Number of leading rows treated as new; bindRowView flags positions 0 to newCount-1.
     */
    private int newCount;

    private boolean ifInGroup = false;
    
    private boolean isWeChat = false;
    
    private AbstractDataHelper<Status> mDataHelper = null;
    
    /**
     * 微信id
     */
    private String wechatNetworkId;
    
    /**
     * 微信网络的reqUri
     */
    private String wechatDomainName;
    
    /**
     * 微信网络的name
     */
    private String wechatName;
    
    
    public TimelineAdapter(Activity activity, ListView listView, AbstractDataHelper<Status> dataHelper) {
        // The base adapter starts with a null cursor, so getItem falls through to the superclass
        // until mCursor is set.
        super(activity, listView, null, false);
        mActivity = activity;
        mDataHelper = dataHelper;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    public void setIfInGroup(boolean ifInGroup) {
        this.ifInGroup = ifInGroup;
    }
    
    public void setWeChat(boolean isWeChat){
    	this.isWeChat=isWeChat;
    }
    
    public void setWeChatParams(String wechatName, String wechatNetworkId,String wechatDomainName){
    	this.wechatName=wechatName;
        this.wechatNetworkId=wechatNetworkId;
        this.wechatDomainName=wechatDomainName;
    }
    
    public void setDataSet(List<Status> statuses) {
        if(mDatas == null) {
            mDatas = statuses;
        } else {
            mDatas.clear();
            mDatas.addAll(statuses);
        }
    }
    
    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }
    
    @Override
    public Object getItem(int position) {
        if(mCursor != null) {
            // Moves the shared cursor itself, so any later read of mCursor sees this position
            // rather than the one it had before.
            mCursor.moveToPosition(position);
            return Status.fromCursor(mCursor);
        }
        return super.getItem(position);
    }

    @Override
    protected Interpolator initInterpolator() {
        return new DecelerateInterpolator();
    }

    @Override
    protected long initAnimDuration() {
        return 600;
    }

    @Override
    protected long initStartDelay() {
        return 100;
    }

    @Override
    protected AnimPlayer initAnimation(View view, int index) {
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent; the list attaches the returned view itself.
        View view = mLayoutInflater.inflate(R.layout.fag_timeline_item, null);
        
        // Group mode and the WeChat values are copied into the item view here, so changing them
        // later does not reach rows that were already created.
        TimelineItemView itemView = new TimelineItemView(mActivity, view, R.layout.fag_timeline_item, this.ifInGroup, mDataHelper, this.isWeChat,this.wechatName);
        itemView.setWechatNetworkIdAndDomain(this.wechatNetworkId, this.wechatDomainName);
        view.setTag(R.id.tag_baseview, itemView);
        
        return view;
    }

    @Override
    protected void bindRowView(View view, Context context, Cursor cursor) {
        // Measures only how long Status.fromCursor takes and logs it.
        long startTime = System.currentTimeMillis();
        Status status = Status.fromCursor(cursor);
        long endTime = System.currentTimeMillis();
        DebugTool.info("Time", "耗时 ："+(endTime - startTime));
        
        TimelineItemView itemView = (TimelineItemView) view.getTag(R.id.tag_baseview);
        if(itemView == null) {
        	DebugTool.info("Time", "itemView == null");
            try {
                // This fallback passes false for group mode instead of ifInGroup, so rebuilt rows
                // never get group mode even when the adapter is set to it.
                itemView = new TimelineItemView(mActivity, view, R.layout.fag_timeline_item, false, mDataHelper, this.isWeChat, this.wechatName);
                itemView.setWechatNetworkIdAndDomain(this.wechatNetworkId, this.wechatDomainName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	DebugTool.info("BaseView", "itemView != null -> " + itemView.toString());
        }
        
        itemView.setAdapter(this);
        
        // With newCount 3, positions 0, 1 and 2 satisfy 2 >= position and are new, while position
        // 3 gives 2 < 3 and is old. With newCount 0 the left side is -1, so no row is new.
        if((newCount - 1) < cursor.getPosition()) { 
            itemView.setIsNew(false);
        } else {
            itemView.setIsNew(true);
        }
        
        // Runs last, so the adapter reference and the new flag are already set when the item view
        // renders the status.
        itemView.getDataView(status);
    }
}
