/*
 * Reserves space under every RecyclerView row equal to the divider drawable's intrinsic height and
 * paints the drawable into that gap, so the line never covers a row. The one drawable gets new
 * bounds and is drawn once for each attached child on every pass.
 */
package com.norlavex.client.ui.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlavex.client.R;

/**
 * Draws a one-line divider under every row, inset by the left and right paddings (pixels).
 */
public class LineDividerItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable divider;
    protected int leftDrawablePadding;
    protected int rightDrawablePadding;

    public LineDividerItemDecoration(Context context, int leftDrawablePadding, int rightDrawablePadding) {
        divider = ContextCompat.getDrawable(context, R.drawable.ui_line_divider);
        this.leftDrawablePadding = leftDrawablePadding;
        this.rightDrawablePadding = rightDrawablePadding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal span. Example: width 1080, no list padding, left inset 48 and right inset 0
        // give a line from 48 to 1080.
        int left = parent.getPaddingLeft() + leftDrawablePadding;
        int right = parent.getWidth() - parent.getPaddingRight() - rightDrawablePadding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the row's bottom margin, in the gap that getItemOffsets reserves.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom gets an offset, so the last row has a divider too.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
