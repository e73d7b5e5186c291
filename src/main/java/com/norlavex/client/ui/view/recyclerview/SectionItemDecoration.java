package com.norlavex.client.ui.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a section view above each row that starts a section (its header id differs from the row
 * above), and keeps the section of the topmost row stuck to the top; the next section pushes it
 * up.
 */
public class SectionItemDecoration<VH extends RecyclerView.ViewHolder> extends RecyclerView.ItemDecoration {

    private final SectionItemAdapter<VH> adapter;
    private final SectionProvider<VH> provider;

    public SectionItemDecoration(SectionItemAdapter<VH> adapter) {
        this.adapter = adapter;
        this.provider = new SectionCacheProvider<>(adapter);
    }

    private boolean startsSection(int position) {
        int id = adapter.getHeaderId(position);
        return id != LineDividerSectionItemDecoration.NO_SECTION
                && (position == 0 || id != adapter.getHeaderId(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            View section = provider.getSection(parent, position);
            if (section != null) {
                outRect.top = section.getHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int childCount = parent.getChildCount();
        // Top of the first section view below the topmost row, which limits the stuck one.
        int nextSectionTop = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !startsSection(position)) {
                continue;
            }
            View section = provider.getSection(parent, position);
            if (section != null) {
                int top = child.getTop() - section.getHeight();
                drawSection(c, section, left, top);
                if (i > 0 && nextSectionTop == Integer.MAX_VALUE) {
                    nextSectionTop = top;
                }
            }
        }
        if (childCount == 0) {
            return;
        }
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        while (first > 0 && !startsSection(first)) {
            first--;
        }
        View sticky = provider.getSection(parent, first);
        if (sticky != null) {
            int top = Math.min(parent.getPaddingTop(), nextSectionTop - sticky.getHeight());
            drawSection(c, sticky, left, top);
        }
    }

    private void drawSection(Canvas c, View section, int left, int top) {
        c.save();
        c.translate(left, top);
        section.draw(c);
        c.restore();
    }

    /**
     * Drops the cached section views; call after the adapter's data changed.
     */
    public void refreshSection() {
        provider.invalidated();
    }
}
