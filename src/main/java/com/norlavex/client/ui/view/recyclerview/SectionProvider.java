package com.norlavex.client.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface SectionProvider<VH extends RecyclerView.ViewHolder> {

    /**
     * Returns null when no section view applies at the position.
     */
    public View getSection(RecyclerView parent, int position);

    /**
     * This method should be called any time data set changes
     */
    public void invalidated();
}
