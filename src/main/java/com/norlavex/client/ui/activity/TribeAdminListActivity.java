/*
 * Lists the admin users passed in at launch and opens a user's profile when a row is tapped.
 * startTribeAdminListActivity stores the list under "admin_user". onCreate binds the views, and
 * initViewsValue then adds a header, reads the list back and attaches the adapter. Click positions
 * are shifted by the header count so they index the same list.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.norlavex.client.R;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.UserListAdapter;
import com.norlavex.client.util.ActivityIntentTools;

import java.io.Serializable;
import java.util.List;

public class TribeAdminListActivity extends SwipeBackFragmentActivity {

    @InjectView(R.id.lv_tribe_admin)
    ListView lvTribeAdmin;

    private List<User> adminUsers;
    private UserListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tribe_admin_list;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("管理员");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    public static void startTribeAdminListActivity(Context context, List<User> users) {
        Bundle args = new Bundle();
        // The cast only succeeds if the List object passed in is itself Serializable, such as an
        // ArrayList.
        args.putSerializable("admin_user", (Serializable) users);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, TribeAdminListActivity.class, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initViewsValue();
    }

    private void initViewsValue() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.fag_timeline_item_null_header, null);
        headerView.findViewById(R.id.timeline_item_null_header_ll).setVisibility(View.VISIBLE);
        // The header is added before setAdapter and is not selectable, so it offsets every row
        // position by one.
        lvTribeAdmin.addHeaderView(headerView, null, false);
        adminUsers = (List<User>) getIntent().getSerializableExtra("admin_user");
        mAdapter = new UserListAdapter(this, lvTribeAdmin, adminUsers);
        lvTribeAdmin.setAdapter(mAdapter);
    }

    @OnItemClick(R.id.lv_tribe_admin)
    public void onUserItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // With one header row, tapping position 1 maps to adminUsers.get(1 - 1), the first admin.
        ActivityIntentTools.gotoUserInfoActivity(TribeAdminListActivity.this, adminUsers.get(i - lvTribeAdmin.getHeaderViewsCount()));
    }

}
