/*
 * Feeds a ListView of statuses and hands each row's layout and binding to a TimelineItemView. That
 * view is created once per inflated row and stored under the tag_baseview tag. Deleting a status
 * removes it from the local status database and from the list. On the favorites page,
 * un-favoriting removes it from the list on the main thread. isWeChat and weChatName are handed to
 * an item view only when it is created, so setWeChatParams should run before rows are inflated.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.baseview.impl.TimelineItemView;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.StatusUtil;

import java.util.List;

public class UserTimelineAdapter extends BaseAdapter {

    private List<Status> mDatas;

    private Context mContext;

    private LayoutInflater mInflater;

    private boolean isGroup = false;

    private String mShareTarget;
    // 微聊类型参数
    private boolean isWeChat = false;
    private String weChatName, weChatDomainName, weChatNetworkId;

    private AbstractDataHelper<Status> mDataHelper = null;

    /*
     * 是否是收藏列表页面
     */
    private boolean isFavoritePage = false;

    /**
     * Leaves isGroup false; the share target is only stored.
     */
    public UserTimelineAdapter(Context ctx, List<Status> mDatas, AbstractDataHelper<Status> dataHelper, String shareTarget) {
        this.mDatas = mDatas;
        mContext = ctx;
        mDataHelper = dataHelper;
        mShareTarget = shareTarget;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Leaves the share target null and sets group mode for the item views created later.
     */
    public UserTimelineAdapter(Context ctx, List<Status> mDatas, AbstractDataHelper<Status> dataHelper, boolean isGroup) {
        this.mDatas = mDatas;
        mContext = ctx;
        mDataHelper = dataHelper;
        mInflater = LayoutInflater.from(mContext);
        this.isGroup = isGroup;
    }

    public void setIsFavoritePage(boolean isFavoritePage) {
        this.isFavoritePage = isFavoritePage;
    }

    /**
     * The network id comes before the domain name in the parameter order, while the fields are
     * assigned in a different order.
     */
    public void setWeChatParams(boolean isWeChat, String weChatName, String weChatNetworkId, String weChatDomainName) {
        this.isWeChat = isWeChat;
        this.weChatName = weChatName;
        this.weChatDomainName = weChatDomainName;
        this.weChatNetworkId = weChatNetworkId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TimelineItemView timelineItemView = null;
        if (convertView == null) {
            View convertViewTmp = mInflater.inflate(R.layout.fag_timeline_item, null);
            // Both branches build the same item view and differ only in the group flag passed to
            // it.
            if (isGroup) {
                timelineItemView = new TimelineItemView(mContext, convertViewTmp, R.layout.fag_timeline_item, true, mDataHelper, isWeChat, weChatName);
            } else {
                timelineItemView = new TimelineItemView(mContext, convertViewTmp, R.layout.fag_timeline_item, false, mDataHelper, isWeChat, weChatName);
            }
            // The delete listener is set once per inflated view. It removes the Status it is
            // handed, not a position, so it stays correct after the view is recycled.
            timelineItemView.setStatusItemDeleteListener(new StatusUtil.StatusItemDeleteListener() {
                @Override
                public void onDialogDeleteOK(Status status) {
                    DebugTool.info("onDialogDeleteOK", "onDialogDeleteOK == ");
                    // The deletion goes through a new publicTimeline StatusDataHelper, not the
                    // helper given to this adapter.
                    StatusDataHelper db = new StatusDataHelper(mContext, StatusCategory.publicTimeline);
                    db.delete(status);
                    // List.remove(Object) drops the first element equal to the status, then the
                    // list is redrawn.
                    mDatas.remove(status);
                    UserTimelineAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onDialogDeleteFailed(Status status) {
                }
            });
            convertViewTmp.setTag(R.id.tag_baseview, timelineItemView);
            convertView = convertViewTmp;
        } else {
            timelineItemView = (TimelineItemView) convertView.getTag(R.id.tag_baseview);
        }
        // The network id and domain are refreshed on every bind, unlike the chat flag and name,
        // which stay as they were at creation.
        timelineItemView.setWechatNetworkIdAndDomain(weChatNetworkId, weChatDomainName);
        Status status = mDatas.get(position);
        // On the favorites page, an item that is un-favorited is removed from the list at
        // once. Set on every bind, so it removes the status this row shows. It is called off the
        // main thread with the flag as it was before the change.
        timelineItemView.setStatusItemFavoriteOrNotListener(new StatusUtil.StatusItemFavoriteOrNotListener() {
            @Override
            public void onDialogFavoriteOrNotOK(boolean isFavorite) {
                DebugTool.info("onDialogFavoriteOrNotOK", "onDialogFavoriteOrNotOK == " + isFavorite);
                if (isFavoritePage && isFavorite) {
                    // The list change and notifyDataSetChanged are posted to the main looper
                    // because adapter data must change on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mDatas.remove(status);
                            UserTimelineAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The row returned is whatever getDataView gives back after binding this status.
        return timelineItemView.getDataView(status);
    }

    public void setDataSet(List<Status> datas) {
        // Adopts the argument only when no list exists; otherwise the current list is refilled in
        // place and observers are not notified.
        if (mDatas == null) {
            mDatas = datas;
        } else {
            this.mDatas.clear();
            this.mDatas.addAll(datas);
        }
    }

}
