/*
 * Screen for picking a kind of group to create, showing four rows whose views and clicks are bound
 * by ButterKnife. A department row tap opens a dialog that outside touches do not close; the other
 * three handlers do nothing. Any dialog still showing is dismissed in onDestroy.
 */
package com.norlavex.client.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackActivity;
import com.norlavex.client.ui.fragment.ChooseGroupTypeFragment;

public class CreateGroupActivity extends SwipeBackActivity {
    @InjectView(R.id.ll_group_department)
    protected LinearLayout llDepartment;
    @InjectView(R.id.ll_group_project)
    protected LinearLayout llProject;
    @InjectView(R.id.ll_group_interest)
    protected LinearLayout llInterest;
    @InjectView(R.id.ll_group_friend)
    protected LinearLayout llFriend;

    /**
     * Holds the dialog from the latest department tap; each tap replaces it with a new one.
     */
    private Dialog dialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_group);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.inject(this);
    }

    @Override
    protected void initTitleBar() {
        // super sets the default icons first; this then sets the title and hides the right button.
        super.initTitleBar();
        getTitleBar().setTopTitle(R.string.create_group_title);
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initFragment() {
        Fragment fragment = new ChooseGroupTypeFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.ll_create_group_root, fragment);
        ft.commit();
    }

    @OnClick(R.id.ll_group_department)
    public void onDepartmentClick(LinearLayout linearLayout) {
        dialog = new Dialog(this, R.style.create_group_dialog);
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_create_group, null);
        dialog.setContentView(dialogView);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @OnClick(R.id.ll_group_project)
    public void onProjectClick(LinearLayout linearLayout) {
    }

    @OnClick(R.id.ll_group_interest)
    public void onInterestClick(LinearLayout linearLayout) {
    }

    @OnClick(R.id.ll_group_friend)
    public void onFriendClick(LinearLayout linearLayout) {
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is destroyed keeps its window from outliving the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
