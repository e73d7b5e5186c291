/*
 * Binds the views of the group details layout to GroupDetailsFragment's fields and routes clicks
 * on three rows to the fragment's handlers. inject receives a finder and a source that holds the
 * inflated layout. reset clears the same seven fields that inject set, so the fragment keeps no
 * view references afterwards.
 */
package com.norlavex.client.ui.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class GroupDetailsFragment$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, whose message names the field or method that needs the
     * view. The cast after each lookup assumes the layout element has that widget type.
     */
    public static void inject(ButterKnife.Finder finder, final GroupDetailsFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_group_details_logo, "field 'llGroupDetailsLogo' and method 'onLogoSetClick'");
        target.llGroupDetailsLogo = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                // Each click goes first to NBSEventTrace.onClickEvent and only then to the
                // fragment's handler, so the handler runs after that call returns.
                NBSEventTrace.onClickEvent(p0);
                target.onLogoSetClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_group_details_name, "field 'llGroupDetailsName' and method 'onNameSetClick'");
        target.llGroupDetailsName = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                NBSEventTrace.onClickEvent(p0);
                target.onNameSetClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.group_avatar, "field 'ivGroupAvatar'");
        target.ivGroupAvatar = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tvGroupName'");
        target.tvGroupName = (TextView) view;
        view = finder.findRequiredView(source, R.id.iv_logo_vector_tip, "field 'ivLogoVectorTip'");
        target.ivLogoVectorTip = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_name_vector_tip, "field 'ivNameVectorTip'");
        target.ivNameVectorTip = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_group_details_sticky_switch, "field 'ivStickySwitch'");
        target.ivStickySwitch = (SwitchCompat) view;
        // The settings row is looked up only to attach its listener. No field keeps it, which is
        // why reset has no line for it.
        view = finder.findRequiredView(source, R.id.ll_group_details_setting, "method 'onMoreSettingClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                NBSEventTrace.onClickEvent(p0);
                target.onMoreSettingClick(p0);
            }
        });
    }

    public static void reset(GroupDetailsFragment target) {
        target.llGroupDetailsLogo = null;
        target.llGroupDetailsName = null;
        target.ivGroupAvatar = null;
        target.tvGroupName = null;
        target.ivLogoVectorTip = null;
        target.ivNameVectorTip = null;
        target.ivStickySwitch = null;
    }
}
