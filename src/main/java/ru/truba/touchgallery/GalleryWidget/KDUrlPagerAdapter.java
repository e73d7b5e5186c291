/*
 * Each page is built on demand as a fresh TouchImageView that fills the container and is handed to
 * the ImageLoader with the url at that position and one shared set of display options. The view
 * itself is the page key, which isViewFromObject and destroyItem rely on, and setPrimaryItem hands
 * the current view to the container.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.bean.ImagePreviewInfo;

/**
 * One page per picture: its media url is loaded with the given ImageLoader into a
 * TouchImageView. Pages are meant for a GalleryViewPager, whose current picture this keeps.
 */
public class KDUrlPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ImagePreviewInfo> mImages;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public KDUrlPagerAdapter(Context context, List<ImagePreviewInfo> images, ImageLoader imageLoader) {
        mContext = context;
        mImages = images;
        mImageLoader = imageLoader;
        // Shared by every page: images are kept in memory and on disk and turned by their EXIF
        // orientation.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // The list is held, not copied, so the page count follows it.
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageLoader.displayImage(mImages.get(position).getMediaUrl(), imageView, mOptions);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view, so it is removed directly; coming back to this position builds and
        // loads a new view.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The container is cast, so this adapter works only inside a GalleryViewPager, whose
        // mCurrentImageView then tracks the page on screen.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentImageView = (TouchImageView) object;
    }
}
