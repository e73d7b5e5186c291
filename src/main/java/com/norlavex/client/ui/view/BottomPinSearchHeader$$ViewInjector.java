/*
 * Binds and unbinds the views of BottomPinSearchHeader. inject first runs SearchHeader's injector,
 * then finds each required view by id and casts it into its field. reset clears the parent's
 * fields first and then nulls both of its own.
 */
package com.norlavex.client.ui.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class BottomPinSearchHeader$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BottomPinSearchHeader target, Object source) {
    SearchHeader$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.txt_local, "field 'tvPined'");
    target.tvPined = (TextView) view;
    view = finder.findRequiredView(source, R.id.loadingLayout, "field 'llLoading'");
    target.llLoading = (LinearLayout) view;
  }

  public static void reset(BottomPinSearchHeader target) {
    SearchHeader$$ViewInjector.reset(target);
    target.tvPined = null;
    target.llLoading = null;
  }
}
