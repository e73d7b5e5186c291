package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * The gallery's pager. mCurrentImageView is the picture of the page on screen; the pager adapter
 * sets it when a page becomes the current one.
 */
public class GalleryViewPager extends ViewPager {

    public TouchImageView mCurrentImageView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
