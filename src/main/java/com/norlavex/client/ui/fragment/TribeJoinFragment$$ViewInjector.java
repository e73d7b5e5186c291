/*
 * Binds the three views of a TribeJoinFragment by view id and releases them again. inject looks
 * each required view up through the ButterKnife finder and casts it into the matching target
 * field, and reset nulls the same three fields.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.ui.view.recyclerview.LineRecyclerView;

public class TribeJoinFragment$$ViewInjector {
  /**
   * Every lookup is required, so a missing id fails inside the finder rather than leaving a field
   * null; each cast must match the view type in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.TribeJoinFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lrv_buluo, "field 'lrvBuluo'");
    target.lrvBuluo = (LineRecyclerView) view;
    view = finder.findRequiredView(source, R.id.sh_search, "field 'shSearch'");
    target.shSearch = (SearchHeader) view;
    view = finder.findRequiredView(source, R.id.rl_search_tribe_empty, "field 'rlEmpty'");
    target.rlEmpty = (RelativeLayout) view;
  }

  /**
   * Reached through ButterKnife.reset in onDestroyView; the fields stay null until the next
   * inject.
   */
  public static void reset(com.norlavex.client.ui.fragment.TribeJoinFragment target) {
    target.lrvBuluo = null;
    target.shSearch = null;
    target.rlEmpty = null;
  }
}
