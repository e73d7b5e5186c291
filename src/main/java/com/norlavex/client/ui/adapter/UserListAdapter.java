/*
 * Lists users in rows that show an avatar, a name, an optional department and a verification
 * badge, and the animation base class fades each row in. getRowView reuses a CommonMemberHolder
 * stored as the view tag. It hides the divider on the last row, fills the row through
 * setUserItemInfos and opens the user's profile on click. The badge depends on the isWeChat flag,
 * a global default-network flag and the home activity's current network. A flag change reaches
 * only rows bound after it.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.AlphaInAnimator;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.baseadapter.AnimationBaseAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class UserListAdapter extends AnimationBaseAdapter {

    private Context mContext;
    private List<User> mUsers;
    private LayoutInflater mInflater;
    private boolean isWeChat;

    public UserListAdapter(Context context, ListView listView, List<User> users) {
        super(context, listView, users);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUsers = users;
    }

    public UserListAdapter(Context context, ListView listView, List<User> users, boolean isWeChat) {
        this(context, listView, users);
        // Delegates to the three-argument constructor, then sets the chat flag, which only changes
        // how badges are chosen.
        this.isWeChat = isWeChat;
    }

    public void setIsWeChat(boolean isWeChat) {
        this.isWeChat = isWeChat;
    }

    public void setDataSet(List<User> users) {
        // With no list yet, the argument is adopted. Otherwise the existing list is cleared and
        // refilled in place, so the list passed to the constructor changes as well. Observers are
        // not notified here.
        if (mUsers == null) mUsers = users;
        else {
            mUsers.clear();
            mUsers.addAll(users);
        }
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of reading when no list is held.
        return mUsers != null ? mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected Interpolator initInterpolator() {
        return new LinearInterpolator();
    }

    @Override
    protected long initAnimDuration() {
        return 100;
    }

    @Override
    protected long initStartDelay() {
        return 100;
    }

    @Override
    protected AnimPlayer initAnimation(final View view, int position) {
        // Each row gets an alpha-in animator whose origin status sets the row view's alpha to 0,
        // so the fade starts from fully transparent.
        return AnimPlayer.with(mContext, AlphaInAnimator.class).originStatus(new BaseAnimator.OriginStatus() {
            @Override
            public void reset(View target) {
                ViewHelper.setAlpha(view, 0);
            }
        });
    }

    private void setUserItemInfos(CommonMemberHolder holder, User user) {
        // The badge is hidden first, so a recycled row loses the badge of the user it showed
        // before. If both rules below match, the orange badge wins because it is applied last.
        holder.vipIcon.setVisibility(View.GONE);
		/*User认证显示图标:分两类1:网络为默认网络且该user在该默认网络中被认证显示团队认证图标*/
        if (MelvenixApplication.isDefaultNetwork && user.getTeamUser()) {
            holder.vipIcon.setBackgroundResource(R.drawable.icon_v_blue_small);
            holder.vipIcon.setVisibility(View.VISIBLE);
        }
        /*2:微聊网络中,该user被设为COMMUNITY认证显示COMMUNITY图标或当前网络为属于合作网络显示COMMUNITY认证图标*/
        if (isWeChat) {
            if (user.isCommunityUser()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setBackgroundResource(R.drawable.icon_v_orange_small);
            }
        } else {//先判断是否为合作网络.判断是否为合作网络的同时并判断当前网络中是否设置了该用户为COMMUNITY认证用户
            // Outside chat, the orange badge needs the static home activity and its current
            // network to exist, and the network type to equal COMMUNITY in any case.
            if (HomeFragmentActivity.mHomeFragmentActivity != null && HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork() != null) {
                if ("COMMUNITY".equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork().getType()) && user.isCommunityUser()) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setBackgroundResource(R.drawable.icon_v_orange_small);
                }
            }
        }
        //头像
        String urlString = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);
        // The profile image URL is resized to 180 and then loaded, with the default portrait used
        // as the placeholder.
        ImageLoaderUtils.displayImage(urlString, holder.avatar, R.drawable.common_img_userpic_normal, false, 12);
        // An empty name is set to "" so a recycled row does not keep the previous user's name.
        if (!VerifyTools.isEmpty(user.getScreenName())) {
            holder.tvName.setText(user.getScreenName());
        } else {
            holder.tvName.setText("");
        }

        // The department line collapses when the department is empty, so the row shrinks to the
        // name only.
        if (!VerifyTools.isEmpty(user.department)) {
            holder.tvDepartment.setText(user.department);
            holder.tvDepartment.setVisibility(View.VISIBLE);
        } else {
            holder.tvDepartment.setText("");
            holder.tvDepartment.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getRowView(final int position, View convertView, ViewGroup parent) {
        CommonMemberHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_member_item, null);
            holder = new CommonMemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonMemberHolder) convertView.getTag();
        }
        // Only the last row hides its divider; every other row turns it back on, since recycled
        // views may have hidden it.
        if (position == mUsers.size() - 1) {
            holder.vBottomLine.setVisibility(View.GONE);
        } else {
            holder.vBottomLine.setVisibility(View.VISIBLE);
        }
        //设置数据
        setUserItemInfos(holder, mUsers.get(position));
        //设置点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the networkbench event tracer before navigating.
                NBSEventTrace.onClickEvent(v);
                // A new listener is set on every bind, so the position it captured belongs to the
                // user this row currently shows.
                ActivityIntentTools.gotoUserInfoActivity(mContext, mUsers.get(position));
            }
        });
        return convertView;
    }
}
