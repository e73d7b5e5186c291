/*
 * Hosts one of several tribe fragments in a single container, chosen from the request_type extra
 * that each static starter writes. The starters differ in their extras and in how they launch. The
 * Fragment-based add and invite starters use startActivityForResult with request codes 0 and
 * TYPE_INVITE; the others use plain startActivity. onCreate maps the type to a fragment and sets
 * the title for detail and invite. Any other value, including a missing extra read as -1, falls
 * back to the create fragment.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.ContactFragment;
import com.norlavex.client.ui.fragment.TribeCreateFragment;
import com.norlavex.client.ui.fragment.TribeDetailFragment;
import com.norlavex.client.ui.fragment.TribeJoinFragment;

public class TribeOperatorActivity extends SwipeBackFragmentActivity {
    /**
     * 加好友
     */
    private static final int TYPE_ADD = 2;
    /**
     * 邀请好友列表
     */
    public static final int TYPE_INVITE = 4;
    /**
     * 圈子详情页
     */
    private static final int TYPE_TRIBE_DETAIL = 3;

    /**
     * 加好友
     */
    public static void start4Add(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(),
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_ADD);
        // Request code 0 here and TYPE_INVITE (4) in start4Invite give the calling fragment
        // distinct codes for the two flows.
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * 加好友
     */
    public static void start4Add(Context context) {
        Intent intent = new Intent(context,
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_ADD);
        // Started from a plain Context, so the caller receives no result.
        context.startActivity(intent);
    }

    /**
     * 邀请好友
     */
    public static void start4Invite(Fragment fragment, Group group, boolean fromHome) {
        Intent intent = new Intent(fragment.getActivity(),
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_INVITE);
        intent.putExtra("group", group);
        intent.putExtra("from_home", fromHome);
        fragment.startActivityForResult(intent, TYPE_INVITE);
    }

    /**
     * 邀请好友
     */
    public static void start4Invite(Context context, Group group, boolean fromHome) {
        Intent intent = new Intent(context,
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_INVITE);
        intent.putExtra("group", group);
        intent.putExtra("from_home", fromHome);
        context.startActivity(intent);
    }

    /**
     * 从微信页邀请好友
     */
    public static void start4WeiXinInvite(Fragment fragment, String network, String team){
        // Only network and team are set, with no group or from_home; onCreate relies on network or
        // team being non-null to choose the network-based fragment.
        Intent intent = new Intent(fragment.getActivity(),
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_INVITE);
        intent.putExtra("network", network);
        intent.putExtra("team", team);
        fragment.startActivity(intent);
    }

    /**
     * 从微信页邀请好友
     */
    public static void start4WeiXinInvite(Context context, String network, String team){
        Intent intent = new Intent(context,
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_INVITE);
        intent.putExtra("network", network);
        intent.putExtra("team", team);
        context.startActivity(intent);
    }

    /**
     * tribe detail
     */
    public static void start4TribeDetail(Context context, Group group) {
        Intent intent = new Intent(context,
                TribeOperatorActivity.class);
        intent.putExtra("request_type", TYPE_TRIBE_DETAIL);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra yields -1, which matches no type and reaches the create branch.
        int request_type = intent.getIntExtra("request_type", -1);
        KDBaseFragment fragment;
        // The add branch sets no title here, so the title bar keeps its default.
        if (request_type == TYPE_ADD) {
            fragment = TribeJoinFragment.newInstance();
        } else if (request_type == TYPE_TRIBE_DETAIL) {
            mTitleBar.setTopTitle(R.string.tribe_detail);
            Group group = (Group) intent.getSerializableExtra("group");
            fragment = TribeDetailFragment.newInstance(group);
        } else if (request_type == TYPE_INVITE) {
            mTitleBar.setTopTitle(R.string.group_new_invite_hint);
            Group group = (Group) intent.getSerializableExtra("group");
            String network = intent.getStringExtra("network");
            String team = intent.getStringExtra("team");
            boolean fromHome = intent.getBooleanExtra("from_home", false);
            // The group-based fragment is used only when both strings are null; if either is set,
            // for example network set and team null, newInstance(network, null) is used.
            if (null == network && null == team) {
                fragment = ContactFragment.newInstance(group, fromHome);
            }else{
                fragment = ContactFragment.newInstance(network, team);
            }
        } else {
            fragment = TribeCreateFragment.newInstance();
        }
        // The fragment is given its parent activity before it is added to fl_container.
        fragment.onShowInParentActivity(this);
        addAndShowFragment(fragment, R.id.fl_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_tribe_operator;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right button is hidden for every request type.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
