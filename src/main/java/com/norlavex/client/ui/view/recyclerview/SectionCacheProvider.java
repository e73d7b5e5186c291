/*
 * Builds, measures and caches the views that sit above each section of a list. A section is a run
 * of positions that share a header id from SectionItemAdapter. sections maps a position to its
 * view, and id2Pois maps each header id to the first position that built a view for it. Both maps
 * keep positions from the time they were filled, so invalidated must be called after the data set
 * changes.
 */
package com.norlavex.client.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class SectionCacheProvider<VH extends RecyclerView.ViewHolder> implements SectionProvider<VH>{
    private SparseArray<View> sections;
    /**
     * Keys are header ids and values are positions, so each id builds its view only once until the
     * cache is cleared.
     */
    private SparseArray<Integer> id2Pois;
    private SectionItemAdapter<VH> adapter;

    public SectionCacheProvider(SectionItemAdapter<VH> adapter) {
        this.sections = new SparseArray<>();
        this.id2Pois = new SparseArray<>();
        this.adapter = adapter;
    }

    @Override
    public View getSection(RecyclerView parent, int position) {
        View section = sections.get(position);
        // A header id of NO_SECTION gets no view built for it.
        Integer id = adapter.getHeaderId(position);
        // A view is built only for the first position seen with a given id. Later positions with
        // that id return what is cached at their own position, or, where they start a section
        // (the row above has another id), the view cached for the first position with that id.
        if (id != LineDividerSectionItemDecoration.NO_SECTION && id2Pois.get(id) == null) {
            VH viewHolder = adapter.onCreateSectionViewHolder(parent, id);
            adapter.onBindSectionViewHolder(viewHolder, position);
            section = viewHolder.itemView;
            // Views without layout params are given wrap_content in both directions, so the
            // measure specs below have sizes to read.
            if (section.getLayoutParams() == null){
                section.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The width is exact to the parent and the height unspecified, so the section takes
            // its natural height. getChildMeasureSpec then removes the parent's padding and
            // applies the view's own sizes.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            final int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), section.getLayoutParams().width);
            final int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), section.getLayoutParams().height);

            section.measure(childWidth, childHeight);

            // The view is laid out at the origin with its measured size; its position is not set
            // here.
            section.layout(0, 0, section.getMeasuredWidth(), section.getMeasuredHeight());
            sections.append(position, section);
            id2Pois.append(id, position);
        }
        if (section == null && id2Pois.get(id) != null
                && (position == 0 || adapter.getHeaderId(position - 1) != id)) {
            section = sections.get(id2Pois.get(id));
        }
        return section;
    }

    @Override
    public void invalidated() {
        sections.clear();
        id2Pois.clear();
    }
}
