/*
 * Binds the list view with id lv_group_members into the activity's lvMembers field when injected,
 * and sets that field back to null on reset.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class GetGroupContactListActivity$$ViewInjector {
	
	public static void inject(ButterKnife.Finder finder, GetGroupContactListActivity target, Object source) {
		View view;

		view = finder.findRequiredView(source, R.id.lv_group_members, "field 'lvMembers'");
        target.lvMembers = (ListView) view;
	}

	public static void reset(GetGroupContactListActivity target) {
		target.lvMembers = null;
	}
}
