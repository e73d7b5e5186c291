/*
 * Reads a child view's margins into a Rect as left, top, right and bottom. A view whose layout
 * params carry no margins gets an all-zero Rect, so the result is never null.
 */
package com.norlavex.client.ui.view.recyclerview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class DimensionCalculator {
    public Rect getMargins(View child) {
        Rect margins;
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams)layoutParams;
            margins = new Rect(marginLayoutParams.leftMargin, marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        } else {
            // Plain LayoutParams have no margin fields, so every side counts as zero.
            margins = new Rect();
        }
        return margins;
    }
}
