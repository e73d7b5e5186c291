/*
 * Binds the admin ListView into TribeAdminListActivity and forwards each item click to
 * onUserItemClick with all four arguments unchanged; reset clears the field but does not remove
 * the listener from the view.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class TribeAdminListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.TribeAdminListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_tribe_admin, "field 'lvTribeAdmin' and method 'onUserItemClick'");
    target.lvTribeAdmin = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // The position still counts header rows, and the activity subtracts them itself.
          target.onUserItemClick(p0, p1, p2, p3);
        }
      });
  }

  public static void reset(com.norlavex.client.ui.activity.TribeAdminListActivity target) {
    target.lvTribeAdmin = null;
  }
}
