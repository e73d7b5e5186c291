/*
 * Binds ContactFragment's views from a layout source. inject looks up each required view by id,
 * stores it in the fragment's matching field, and attaches listeners that pass list-item clicks,
 * grid-item clicks and invite-button clicks to the fragment's handler methods. reset clears the
 * same four fields, so the fragment keeps no views after its view is torn down. inject must run
 * before any code reads those fields.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class ContactFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.ContactFragment target, Object source) {
    View view;
    // findRequiredView resolves the id against source. The string names the field and method the
    // view serves, so a missing view can be reported.
    view = finder.findRequiredView(source, R.id.nearest_listview, "field 'lvContacts' and method 'onPersonListItemClicked'");
    target.lvContacts = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onPersonListItemClicked(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.gridView_header, "field 'mGridView' and method 'onSelectPeopleItemclicked'");
    target.mGridView = (GridView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onSelectPeopleItemclicked(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (HorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.finish, "field 'btnInvite' and method 'onBtnInviteClick'");
    target.btnInvite = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The click is handed to NBSEventTrace before the fragment's own handler runs.
          NBSEventTrace.onClickEvent(p0);
          target.onBtnInviteClick();
        }
      });
  }

  /**
   * Nulls each field that inject set, but leaves the listeners on the views.
   */
  public static void reset(com.norlavex.client.ui.fragment.ContactFragment target) {
    target.lvContacts = null;
    target.mGridView = null;
    target.scrollView = null;
    target.btnInvite = null;
  }
}
