/*
 * Shows the locally saved drafts as list rows and lets the user resend one. getView recycles the
 * row view, builds a title from the draft's mode and target, marks the content line with a picture
 * or camera icon by attachment type, formats the creation time, and wires a resend button.
 * setTitle chooses between the group name and two fixed targets by comparing the draft's network
 * with the one HttpManager currently reports. Resending goes through StatusUtil and is refused
 * while its static canNextDraftResend flag is false.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 本地草稿列表的适配器
 */
public class DraftAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Draft> mDrafts;
    /**
     * One Date instance is shared by every bind to hold the draft's creation time. It starts at
     * epoch 0 and is overwritten before each use.
     */
    private Date mDate = new Date(0);

    public DraftAdapter(Context mContext, ArrayList<Draft> mDrafts) {
        this.mContext = mContext;
        this.mDrafts = mDrafts;
    }

    @Override
    public int getCount() {
        // Not null-checked, so the list passed to the constructor must be non-null.
        return mDrafts.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so they change whenever the list is reordered or shrunk.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates only when there is no recycled row. No holder is kept, so a recycled row's
        // views are looked up again by ID on every bind.
        if(convertView==null){
            LayoutInflater mInflater=LayoutInflater.from(mContext);
            convertView=mInflater.inflate(R.layout.status_draft_item,null);
        }
        final Draft draft = mDrafts.get(position);

        TextView titleTextView = (TextView) convertView.findViewById(R.id.status_draft_item_title);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.status_draft_item_time);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.status_draft_item_content);
        TextView resendTextView = (TextView) convertView.findViewById(R.id.tv_status_draft_item_resend);
        // Modes 0 and 3 share the "发送到" prefix, while modes 1 and 2 each pass their own prefix to
        // setTitle.
        switch (draft.getMode()) {
            case 0:
            case 3:
                setTitle(titleTextView, "发送到", draft);
                break;
            case 1:
                setTitle(titleTextView, "回复到", draft);
                break;
            case 2:
                setTitle(titleTextView, "转发到", draft);
                break;
        }
        // Photos take priority over video, so a draft with both shows only the picture icon. The
        // final branch clears the drawable so a recycled row does not keep the previous draft's
        // icon.
        if (draft.getPhotoAttachments() != null && draft.getPhotoAttachments().size() > 0) {
            contentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_icon_draft_picture, 0, 0, 0);
        } else if (draft.getVideoAttachments() != null && draft.getVideoAttachments().size() > 0) {
            contentTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_icon_draft_camera, 0, 0, 0);
        } else {
            contentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mDate.setTime(draft.getCreateAt());
        // The pattern comes from Utils.getDatePattern for the same millisecond value, and a new
        // SimpleDateFormat is built on each bind.
        timeTextView.setText(new SimpleDateFormat(Utils.getDatePattern(mDate.getTime())).format(mDate));
        contentTextView.setText(draft.getContent());
        //为重发按钮设置点击监听
        resendTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // When the flag is false, the tap only shows a long toast saying a draft is
                // already being sent; nothing is queued.
                if (StatusUtil.canNextDraftResend) {
                    StatusUtil.sendStatusFromDraft(draft);
                } else {
                    ToastUtils.showMessage("已有草稿正在发送", Toast.LENGTH_LONG);
                }
            }
        });
        return convertView;
    }

    private void setTitle(TextView tvTitle, String prefix, Draft draft) {
        // With no group ID, the target is the hall when the draft's network matches the current
        // one (ignoring case) and the "微信社区" label otherwise. With a group ID it is the group name
        // plus "部落", so prefix "回复到" and group "A" give "回复到A部落".
        if (VerifyTools.isEmpty(draft.getGroupID())) {
            if (HttpManager.getInstance().getNetwork().equalsIgnoreCase(draft.getNetwork())) {
                tvTitle.setText(prefix + "大厅");
            } else {
                tvTitle.setText(prefix + "微信社区");
            }
        } else {
            tvTitle.setText(prefix + draft.getGroupName() + "部落");
        }
    }

}
