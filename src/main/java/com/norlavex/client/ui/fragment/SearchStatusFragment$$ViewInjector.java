/*
 * Binds the four views that SearchStatusFragment needs from a root view into its fields, and
 * clears them again. inject looks up each id with finder.findRequiredView, whose description
 * string names the field it fills, and casts the view to that field's type. reset sets all four
 * fields to null.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class SearchStatusFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchStatusFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_search_module, "field 'lvSearchResult'");
    target.lvSearchResult = (ListView) view;
    view = finder.findRequiredView(source, R.id.btn_empty_invite, "field 'btnInvite'");
    target.btnInvite = (Button) view;
    view = finder.findRequiredView(source, R.id.rl_search_user_empty, "field 'rlEmpty'");
    target.rlEmpty = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.user_empty, "field 'tvEmptyTips'");
    target.tvEmptyTips = (TextView) view;
  }

  public static void reset(SearchStatusFragment target) {
    target.lvSearchResult = null;
    target.btnInvite = null;
    target.rlEmpty = null;
    target.tvEmptyTips = null;
  }
}
