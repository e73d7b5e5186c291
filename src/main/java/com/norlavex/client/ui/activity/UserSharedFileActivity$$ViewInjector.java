/*
 * Binds UserSharedFileActivity's list view. inject finds the required view with id lrv_files in
 * the source and stores it in lrvFiles; reset sets that field back to null.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.recyclerview.LineRecyclerView;

public class UserSharedFileActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.UserSharedFileActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lrv_files, "field 'lrvFiles'");
    target.lrvFiles = (LineRecyclerView) view;
  }

  public static void reset(com.norlavex.client.ui.activity.UserSharedFileActivity target) {
    target.lrvFiles = null;
  }
}
