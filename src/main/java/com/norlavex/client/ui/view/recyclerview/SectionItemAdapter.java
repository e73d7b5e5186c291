/*
 * Supplies section views to SectionCacheProvider. getHeaderId groups adjacent positions into
 * sections, and the create and bind methods build one view for each new id.
 */
package com.norlavex.client.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface SectionItemAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * SectionCacheProvider passes the header id as viewType.
     */
    VH onCreateSectionViewHolder(ViewGroup parent, int viewType);

    void onBindSectionViewHolder(VH holder, int position);

    int getHeaderId(int position);
}
