/*
 * Stacks a full-size GalleryViewPager under a white, padded label centred at the bottom that reads
 * the one-based position over the total. initImageLoader has to come first, because
 * initImageLoaderNameGenerator and showImageList both use the loader it stores. showImageList
 * copies each ImageInfo's url and content type into an ImagePreviewInfo, stores the count and
 * installs a new KDUrlPagerAdapter. The label then follows swipes through the page listener and
 * jumps through setCurrentIndex.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;
import ru.truba.touchgallery.bean.ImagePreviewInfo;

/**
 * A full-screen gallery: a pager of pictures loaded by url and an "n/total" label.
 */
public class KDGalleryView extends FrameLayout {

    private GalleryViewPager mViewPager;
    private TextView mPositionView;
    private ImageLoader mImageLoader;
    private int mCount;

    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new GalleryViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPositionView = new TextView(context);
        mPositionView.setTextColor(Color.WHITE);
        // 12 dp turned into pixels: at density 3 the label gets 36 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mPositionView.setPadding(padding, padding, padding, padding);
        addView(mPositionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Refreshes the label each time a swipe settles on a new page.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    public void initImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Names the disk cache's files with the given generator when the loader is not set up yet; a
     * loader the app has already set up keeps its own configuration.
     */
    public void initImageLoaderNameGenerator(FileNameGenerator generator) {
        if (!mImageLoader.isInited()) {
            mImageLoader.init(new ImageLoaderConfiguration.Builder(getContext())
                    .diskCacheFileNameGenerator(generator)
                    .build());
        }
    }

    public void showImageList(ArrayList<ImageInfo> images) {
        List<ImagePreviewInfo> previews = new ArrayList<ImagePreviewInfo>(images.size());
        for (ImageInfo image : images) {
            ImagePreviewInfo preview = new ImagePreviewInfo();
            preview.setMediaUrl(image.mUrl);
            preview.mContentType = image.mContentType;
            previews.add(preview);
        }
        // Set before showPosition runs, since the label's total comes from it.
        mCount = previews.size();
        mViewPager.setAdapter(new KDUrlPagerAdapter(getContext(), previews, mImageLoader));
        // Labels whichever page the pager reports as current right after the adapter is installed.
        showPosition(mViewPager.getCurrentItem());
    }

    public void setCurrentIndex(int index) {
        // False skips the scroll animation and jumps straight to the page.
        mViewPager.setCurrentItem(index, false);
        showPosition(index);
    }

    private void showPosition(int position) {
        // Position is zero-based, so the first of three pictures reads "1/3".
        mPositionView.setText((position + 1) + "/" + mCount);
    }
}
