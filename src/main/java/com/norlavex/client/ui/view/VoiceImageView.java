/*
 * Draws a filled rectangle over the image, rising from the bottom padding edge by the set
 * percentage of the height inside the paddings; each new percentage asks for a redraw.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlavex.client.R;

/**
 * Volume meter of the recorder dialog: a bar filled from the bottom to the given percentage.
 */
public class VoiceImageView extends ImageView {

    private int mPercentage = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VoiceImageView(Context context) {
        this(context, null);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill colour read once here; the constructor with one argument reaches it through this
        // one.
        mPaint.setColor(getResources().getColor(R.color.green));
    }

    /**
     * 0 to 100; values outside are clamped.
     */
    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Multiplying before dividing keeps integer precision. Example: height 100 with 10 px top
        // and bottom padding gives 80; at 50 the top is 100 - 10 - 40 = 50, so the bar fills 50 to
        // 90.
        int top = getHeight() - getPaddingBottom() - height * mPercentage / 100;
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), mPaint);
    }
}
