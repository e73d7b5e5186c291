package com.norlavex.client.ui.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line divider under rows whose next row has no section view. Rows that do have one skip
 * the parent's item offset.
 */
public class LineDividerSectionItemDecoration<VH extends RecyclerView.ViewHolder>
        extends LineDividerItemDecoration {

    public static final int NO_SECTION = -1;

    private SectionProvider<VH> provider;
    private DimensionCalculator dimensionCalculator;

    public LineDividerSectionItemDecoration(Context context, SectionItemAdapter<VH> adapter,
                                            int leftDrawablePadding, int rightDrawablePadding) {
        super(context, leftDrawablePadding, rightDrawablePadding);
        provider = new SectionCacheProvider<>(adapter);
        dimensionCalculator = new DimensionCalculator();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth();
        int leftDivider = left + leftDrawablePadding;
        int rightDivider = right - parent.getPaddingRight() - rightDrawablePadding;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The position passed is the next row's adapter position: no divider above a section.
            // The call may also build and cache a section view.
            View section = position == RecyclerView.NO_POSITION ? null : provider.getSection(parent, position + 1);
            if (position != RecyclerView.NO_POSITION && section == null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                // The last visible child's divider runs from the left padding to the full width.
                // The others are inset by the drawable paddings.
                if (i == childCount - 1) {
                    divider.setBounds(left, top, right, bottom);
                }else {
                    divider.setBounds(leftDivider, top, rightDivider, bottom);
                }
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition returns RecyclerView.NO_POSITION for a view without an adapter
        // position. Such views get no offset.
        if (position != RecyclerView.NO_POSITION){
            View section = provider.getSection(parent, position);
            if (section == null) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }
    }

    /**
     * 刷新每一项每一项的Section视图.在实际使用中，在recyclerView的数据源发生变化后，
     * 遍历调用到此。
     */
    public void refreshSection() {
        provider.invalidated();
    }
}
