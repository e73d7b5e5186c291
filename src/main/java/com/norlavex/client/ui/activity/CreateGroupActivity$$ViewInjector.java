/*
 * Binds four LinearLayout rows of CreateGroupActivity's layout to its fields and routes each row's
 * click to the matching handler on the activity. inject looks up each required view in source,
 * stores it in the field, then attaches a listener that forwards to the handler. reset nulls the
 * same four fields. The fields are assigned directly, so they cannot be private in
 * CreateGroupActivity.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class CreateGroupActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CreateGroupActivity target, Object source) {
        View view;
        // The description names the field and method, and ButterKnife puts it in the exception it
        // throws when the id is missing.
        view = finder.findRequiredView(source, R.id.ll_group_department, "field 'llDepartment' and method 'onDepartmentClick'");
        target.llDepartment = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        // p0 is the clicked row itself, cast the same way as the field.
                        target.onDepartmentClick(
                                (LinearLayout) p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_group_project, "field 'llProject' and method 'onProjectClick'");
        target.llProject = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onProjectClick(
                                (LinearLayout) p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_group_interest, "field 'llInterest' and method 'onInterestClick'");
        target.llInterest = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onInterestClick(
                                (LinearLayout) p0
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.ll_group_friend, "field 'llFriend' and method 'onFriendClick'");
        target.llFriend = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onFriendClick(
                                (LinearLayout) p0
                        );
                    }
                });
    }

    /**
     * Clears only the field references; the click listeners stay attached to the views.
     */
    public static void reset(CreateGroupActivity target) {
        target.llDepartment = null;
        target.llProject = null;
        target.llInterest = null;
        target.llFriend = null;
    }
}
