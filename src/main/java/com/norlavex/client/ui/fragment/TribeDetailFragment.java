/*
 * Shows a read-only summary of one group passed in through the fragment arguments: its image,
 * name, message, member and document counts, and its admins. newInstance stores the group as a
 * Serializable under "group", onCreate reads it back, and onViewCreated fills the views once
 * ButterKnife has injected them in onCreateView. Admin rows are inflated one per user into llAdmin
 * up to MAX_ADMIN_SHOW_SIZE. When there are more admins than that, tapping the tip view opens the
 * full list in TribeAdminListActivity.
 */
package com.norlavex.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.TribeAdminListActivity;
import com.norlavex.client.ui.baseadapter.CommonViewHolder;

import java.util.List;

public class TribeDetailFragment extends KDBaseFragment {

    @InjectView(R.id.iv_icon)
    ImageView ivIcon;
    @InjectView(R.id.tv_company)
    TextView tvCompany;
    @InjectView(R.id.tv_weibo_num)
    TextView tvWeiboNum;
    @InjectView(R.id.tv_tribe_mem_num)
    TextView tvMenNum;
    @InjectView(R.id.tv_tribe_doc_num)
    TextView tvDocNum;
    @InjectView(R.id.ll_admin)
    LinearLayout llAdmin;

    private Group group;
    /**
     * Serves as the row cap in initAdminLayout and as the threshold in onAdminClick: with 7
     * admins, 5 rows are shown and the tip opens the full list; with exactly 5, all are shown and
     * the tip does nothing.
     */
    private final int MAX_ADMIN_SHOW_SIZE = 5;//管理员超出多少个显示<显示多少个>


    public static TribeDetailFragment newInstance(@NonNull Group group) {
        TribeDetailFragment fragment = new TribeDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when the fragment was created without arguments; a bundle without the "group"
        // key still leaves group null.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Can not catch the group");
        }
        group = (Group) getArguments().getSerializable("group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tribe_detail, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String photoUrl = ImageLoaderUtils.getResizeUrl(group.getProfile_image_url(), 180);
        ImageLoaderUtils.displayImage(photoUrl, ivIcon, R.drawable.default_company, false, 12);
        tvCompany.setText(group.getName());
        // These reads require group.getDetail() to be non-null.
        tvWeiboNum.setText(String.valueOf(group.getDetail().getMessageCount()));
        tvMenNum.setText(String.valueOf(group.getDetail().getMemberCount()));
        tvDocNum.setText(String.valueOf(group.getDetail().getDocmentCount()));

        List<User> admins = group.getDetail().getAdmins();
        initAdminLayout(admins);
    }

    @OnClick(R.id.tv_admin_tip)
    public void onAdminClick(View view) {
        // Null or short admin lists ignore the tap, since initAdminLayout already shows every
        // admin in that case.
        if (group.getDetail().getAdmins() != null && group.getDetail().getAdmins().size() > MAX_ADMIN_SHOW_SIZE) {
            TribeAdminListActivity.startTribeAdminListActivity(mActivity, group.getDetail().getAdmins());
        }
    }


    /**
     * 对群管理员的显示
     */
    private void initAdminLayout(List<User> admins) {
        // A null or empty list adds no rows, leaving llAdmin as the layout defines it.
        if (admins == null || admins.size() == 0) {
            return;
        }

        int showSize = admins.size();
        for (int i = 0; i < showSize; i++) {

            // Stops after MAX_ADMIN_SHOW_SIZE rows; returning here ends the method, since nothing
            // follows the loop.
            if (i == MAX_ADMIN_SHOW_SIZE) {
                return;
            }

            // Each row is inflated without a parent, so its root layout params from XML are not
            // applied and llAdmin gives it defaults on addView, in list order.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_circle_member, null);
            ImageView ivCircleUserIcon = CommonViewHolder.get(view, R.id.iv_circle_user_icon);
            TextView tvCircleUserName = CommonViewHolder.get(view, R.id.tv_circle_user_name);

            // getProfileImageURL() must be non-null for each shown admin, as toString is called on
            // it.
            ImageLoaderUtils.displayImage(admins.get(i).getProfileImageURL().toString(), ivCircleUserIcon, R.drawable.common_img_userpic_normal, false, 12);
            tvCircleUserName.setText(admins.get(i).getName());
            llAdmin.addView(view);
        }
    }
}
