package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A gallery page's picture, fitted to the page, that toggles between its fitted size and a
 * zoomed view of its middle, by toggleScale() or a tap.
 */
public class TouchImageView extends ImageView {

    private static final float ZOOM_SCALE = 2f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScale();
            }
        });
    }

    /** Zooms in around the centre, or back to the fitted size when zoomed. */
    public void toggleScale() {
        float scale = getScaleX() > 1f ? 1f : ZOOM_SCALE;
        setScaleX(scale);
        setScaleY(scale);
    }
}
