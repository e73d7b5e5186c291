/*
 * Lists a group's members with avatar, name, admin tag, first phone number and two action buttons.
 * The constructor builds one @ listener and one call listener that all rows share. getView hands
 * each row's data to them through view tags keyed by colleague_tag_name and colleague_tag_mobiles,
 * set on every bind. The @ button leads to chatByAt, which opens StatusNewAct with the name and
 * the group's ID and name. The call button leads to givePhoneCall, which opens the dialer for a
 * single number or offers a bottom dialog of all numbers.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表Adapter
 */
public class GroupMembersAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<User> members;
    /**
     * Created once in the constructor and reused by every row, so they know about the row only
     * through what its view tags hold at tap time.
     */
    private View.OnClickListener ivAtListener, ivCallListener;
    /**
     * Both stay null when the two-argument constructor is used, and are then sent as null in the @
     * bundle.
     */
    private String groupId, groupName;

    public GroupMembersAdapter(Context context, List<User> members, String groupId, String groupName) {
        // Delegates first so the listeners and inflater exist before the group fields are set.
        this(context, members);
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public GroupMembersAdapter(Context context, List<User> members) {
        super();
        this.context = context;
        this.members = members;
        this.mInflater = LayoutInflater.from(context);

        ivAtListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Reads the name that getView stored on the tapped view. The tag is rewritten on
                // every bind, so a recycled view gives the current row's name.
                String name = (String) v.getTag(R.id.colleague_tag_name);
                chatByAt(name);
            }
        };

        ivCallListener = new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                String name = (String) v.getTag(R.id.colleague_tag_name);
                // The tag holds the user's own mobile list, which is set only for users with at
                // least one number.
                List<String> mobiles = (List<String>) v.getTag(R.id.colleague_tag_mobiles);
                givePhoneCall(name, mobiles);
            }
        };
    }

    /**
     * Swaps the list without redrawing, so callers call notifyDataSetChanged afterwards. The list
     * must be non-null because getCount and getView use it unchecked.
     */
    public void setMembers(List<User> members) {
        this.members = members;
    }

    public List<User> getMemebers() {
        return this.members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fag_group_members_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row except the last shows a bottom divider; with 3 members, rows 0 and 1 show it
        // and row 2 hides it.
        if (position != members.size() - 1)
            holder.vMemberBottomLine.setVisibility(View.VISIBLE);
        else
            holder.vMemberBottomLine.setVisibility(View.GONE);

        User user = members.get(position);
        // The avatar URL is resized before loading, with the default user picture as placeholder.
        ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(user.profileImageUrl),
                holder.avatar, R.drawable.common_img_userpic_normal, true, 12);

        // The @ button is only offered when there is a screen name to pass to chatByAt; otherwise
        // it is hidden and the name is cleared.
        if (!VerifyTools.isEmpty(user.screenName)) {
            holder.tvName.setText(user.screenName);
            holder.ivChatByAt.setVisibility(View.VISIBLE);
            holder.ivChatByAt.setTag(R.id.colleague_tag_name, user.screenName);
            holder.ivChatByAt.setOnClickListener(ivAtListener);
        }
        else {
            holder.tvName.setText("");
            holder.ivChatByAt.setVisibility(View.GONE);
        }

        if (user.isAdmin())
            holder.tvAdminTip.setVisibility(View.VISIBLE);
        else
            holder.tvAdminTip.setVisibility(View.GONE);

        // The first number appears in the department text view, so mobiles ["a","b"] show "a"
        // while the call button carries both. Without numbers the button is INVISIBLE rather than
        // GONE, so it still holds its space in the row.
        if (user.getMobiles() != null && user.getMobiles().size() > 0) {
            holder.tvDepartment.setText(user.getMobiles().get(0));
            holder.tvDepartment.setVisibility(View.VISIBLE);
            holder.ivPhoneCall.setVisibility(View.VISIBLE);
            holder.ivPhoneCall.setTag(R.id.colleague_tag_mobiles, user.getMobiles());
            holder.ivPhoneCall.setTag(R.id.colleague_tag_name, user.screenName);
            holder.ivPhoneCall.setOnClickListener(ivCallListener);
        }
        else {
            holder.tvDepartment.setText("");
            holder.tvDepartment.setVisibility(View.GONE);
            holder.ivPhoneCall.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void givePhoneCall(String name, final List<String> mobileNums) {
        // A null name becomes empty text for the dialog header.
        if (name == null)
            name = "";
        // Exactly one number goes straight to ACTION_DIAL, which opens the dialer with the number
        // filled in but does not place the call. An empty number does nothing.
        if (mobileNums.size() == 1) {
            String mobileNumber = mobileNums.get(0);
            if (!VerifyTools.isEmpty(mobileNumber)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + mobileNumber));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // With two or more numbers, each becomes a body item of a bottom dialog. The dialog's
            // header is the name, and its footer is a cancel item built from a string resource.
            List<DialogBottomItem> customItems = new ArrayList<DialogBottomItem>();
            for (int i = 0; i < mobileNums.size(); i++) {
                customItems.add(new DialogBottomItem(mobileNums.get(i)));
            }
            List<DialogBottomItem> headerItems = new ArrayList<DialogBottomItem>(1);
            List<DialogBottomItem> footerItems = new ArrayList<DialogBottomItem>(1);
            headerItems.add(new DialogBottomItem(name));
            footerItems.add(new DialogBottomItem(R.string.home_company_public_cancel));
            final DialogBottom dialogBottom = new DialogBottom(context, headerItems,
                    footerItems);
            dialogBottom.setDialogItemsAndListener(customItems,
                    new DialogBottom.DialogBottomItemListener() {

                        @Override
                        public void onItemClick(DialogBottomItem item) {
                            // Items whose stringId equals RESOURCE_ID_NULL have no string resource
                            // and are dialed using their text. The cancel item is recognized by
                            // its resource ID and only dismisses the dialog.
                            if (item.stringId == DialogBottomItem.RESOURCE_ID_NULL) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + item.itemStr));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if (item.stringId == R.string.home_company_public_cancel) {
                                dialogBottom.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * The bundle flags an @ mention and carries the user name, the group ID, and the group name
     * under both "groupname" and "shareTarget". The current screen stays open behind StatusNewAct.
     */
    private void chatByAt(String name) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status_person_info_at", true);
        bundle.putString("username", name);
        bundle.putString("groupid", groupId);
        bundle.putString("groupname", groupName);
        bundle.putString("shareTarget", groupName);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, StatusNewAct.class, bundle);
    }

    /**
     * Caches each row's views once at inflation so rebinding a recycled row skips findViewById.
     */
    private static class ViewHolder {

        ImageView avatar;
        TextView tvName;
        TextView tvDepartment;
        ImageView ivPhoneCall;
        ImageView ivChatByAt;
        TextView tvAdminTip;
        View vMemberBottomLine;

        public ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.group_members_item_avatar);
            tvName = (TextView) v.findViewById(R.id.group_members_item_tv_name);
            tvDepartment = (TextView) v.findViewById(R.id.tv_group_members_item_department);
            ivPhoneCall = (ImageView) v.findViewById(R.id.iv_phone_call);
            ivChatByAt = (ImageView) v.findViewById(R.id.iv_chat_by_at);
            tvAdminTip = (TextView) v.findViewById(R.id.tv_admin_tip);
            vMemberBottomLine = v.findViewById(R.id.v_member_bottom_line);
        }
    }
}
