/*
 * Connects SearchUserFragment's list, invite button, empty-state panel and tip text to the views
 * with matching ids in the given source, casting each to its field type, and reset sets those same
 * four fields back to null.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class SearchUserFragment$$ViewInjector {
  /**
   * Each lookup passes a label naming the target field, which the finder puts in its error message
   * when the source has no view with that id.
   */
  public static void inject(ButterKnife.Finder finder, final SearchUserFragment target, Object source) {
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

  public static void reset(SearchUserFragment target) {
    target.lvSearchResult = null;
    target.btnInvite = null;
    target.rlEmpty = null;
    target.tvEmptyTips = null;
  }
}
