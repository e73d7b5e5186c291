/*
 * Binds the view with id list_annex to the activity's lv_annex field through ButterKnife's
 * required-view lookup when inject runs; reset sets that field back to null.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class DownloadedAnnexActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.DownloadedAnnexActivity target, Object source) {
        View view = finder.findRequiredView(source, R.id.list_annex, "field 'lv_annex'");
        target.lv_annex = (ListView) view;
    }

    public static void reset(com.norlavex.client.ui.activity.DownloadedAnnexActivity target) {
        target.lv_annex = null;
    }
}
