/*
 * Binds the contact-invite fragment's two views. inject finds the recycler and the search header
 * by id in the source and casts them onto the target's fields, and reset sets both fields back to
 * null.
 */
package com.norlavex.client.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.SearchHeader;

public class InviteContactFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InviteContactFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted field name goes into that error
    // message.
    view = finder.findRequiredView(source, R.id.rv_contact, "field 'rvContact'");
    target.rvContact = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.sh_search, "field 'shSearch'");
    target.shSearch = (SearchHeader) view;
  }

  public static void reset(InviteContactFragment target) {
    target.rvContact = null;
    target.shSearch = null;
  }
}
