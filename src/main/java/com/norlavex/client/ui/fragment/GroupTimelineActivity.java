/*
 * Hosts the timeline fragment for one group, set up from intent extras. onCreate reads the group
 * id, name and a refresh flag, and closes with a toast when the id is missing. It then titles the
 * bar with the group name or a fallback and adds TimeLineFragment with those values. The title
 * bar's right button opens StatusNewAct, passing the group id and name.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 部落动态
 */
public class GroupTimelineActivity extends SwipeBackFragmentActivity {
	/**
	 * Keys callers use for this activity's extras; only the group id is required.
	 */
	public final static String BUNDLE_GROUP_ID = "GroupId";
	public final static String BUNDLE_GROUP_NAME = "GroupName";
	public final static String BUNDLE_IF_NEED_REFRESH = "IfNeedRefresh";

	private String mGroupId = null, mGroupName = null;
	private boolean ifNeedRefresh = false;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        // Temporary title; onCreate replaces it with the group name or the fallback.
        mTitleBar.setTopTitle(StatusCategory.publicTimeline.getDisplayName());
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				Intent intent = new Intent(GroupTimelineActivity.this, StatusNewAct.class); 
				// These keys are separate from the BUNDLE_ constants used for this activity's own
				// extras.
				intent.putExtra("groupid", mGroupId);  
				intent.putExtra("groupname", mGroupName);  
				GroupTimelineActivity.this.startActivity(intent);
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_timeline);
        initTitleBar();
		
        mGroupId = getGroupId(getIntent());
        if(mGroupId == null) {
        	ToastUtils.showMessage(this, "部落不存在了");
        	finish();
        	return;
        }
		mGroupName = getGroupName(getIntent());
		if(mGroupName == null) {
			// A missing name becomes empty, so the right button's intent never carries null, and
			// the fallback title is shown.
			mGroupName = "";
			mTitleBar.setTopTitle("我的部落");
		}else {
			mTitleBar.setTopTitle(mGroupName);
		}
        ifNeedRefresh = getIfNeedRefresh(getIntent());
        
		// On recreation the fragment manager restores the fragment itself, so it is created here
		// only on a fresh start.
		if (savedInstanceState == null) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment timelineFragment = TimeLineFragment.newInstance(mGroupId, mGroupName, ifNeedRefresh);
		ft.replace(R.id.group_timeline, timelineFragment);
        ft.commit();
		}
	}

    @Override
    protected int getLayoutId() {
        return 0;
    }
	private String getGroupId(Intent intent) {
		// A null intent yields null, which onCreate treats as a missing group.
		return intent == null ? null : intent.getStringExtra(BUNDLE_GROUP_ID);
	}
	private String getGroupName(Intent intent) {
		return intent == null ? null : intent.getStringExtra(BUNDLE_GROUP_NAME);
	}
	private boolean getIfNeedRefresh(Intent intent) {
		// Defaults to false when the extra or the intent is absent.
		return intent == null ? false : intent.getBooleanExtra(BUNDLE_IF_NEED_REFRESH, false);
	}
}
