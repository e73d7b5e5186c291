/*
 * Binds NoticeActivity's three views from a source and clears them again. inject looks up each id
 * through the Finder with findRequiredView, passing a label naming the target field, casts the
 * view to that field's type and assigns it. reset nulls the same three fields.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

/**
 * Field binding for {@link NoticeActivity}.
 */
public class NoticeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoticeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout_notice, "field 'pullToRefreshLayout'");
    target.pullToRefreshLayout = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.lv_notices, "field 'lvNotices'");
    target.lvNotices = (ListView) view;
    // vNoData is declared as a plain View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.fag_nodata_view, "field 'vNoData'");
    target.vNoData = view;
  }

  public static void reset(NoticeActivity target) {
    target.pullToRefreshLayout = null;
    target.lvNotices = null;
    target.vNoData = null;
  }
}
