/*
 * Portrait activity with no title bar that shows a list of images in a gallery view, starting at a
 * chosen one. Callers use the static launcher, which puts the list and start index into the
 * Intent. onCreate reads them back and finishes on invalid input. Otherwise it gives the gallery
 * view an image loader, a file-name generator, the list and the index.
 */
package ru.truba.touchgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.norlavex.client.lib.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;

public class KDGalleryActivity extends Activity {
    private static final String PARAM_PICTURES = "extra_images";
    private static final String CLICK_POSITION = "extra_currentindex";

    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private int mCurrentIndex;

    /**
     * index is the position in datas to show first; an index outside the list makes the activity
     * finish at once.
     */
    public static void actionViewImageGallery(Context context, ArrayList<ImageInfo> datas, int index) {
        Intent intent = new Intent(context, KDGalleryActivity.class);
        intent.putExtra(PARAM_PICTURES, datas);
        intent.putExtra(CLICK_POSITION, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_touchablegallery);
        mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(PARAM_PICTURES);
        // Yields -1 when the extra is absent, which the check below rejects.
        mCurrentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
        // Example: with 3 images, index 3 fails size <= index and the activity finishes, as it
        // does for a null entry at the index.
        if (mImageList == null || mCurrentIndex < 0 || mImageList.size() <= mCurrentIndex || mImageList.get(mCurrentIndex) == null) {
            finish();
            return;
        }
        KDGalleryView kdGalleryView = (KDGalleryView) findViewById(R.id.gallery);
        kdGalleryView.initImageLoader(ImageLoader.getInstance());
        kdGalleryView.initImageLoaderNameGenerator(new Md5FileNameGenerator());
        kdGalleryView.showImageList(mImageList);
        kdGalleryView.setCurrentIndex(mCurrentIndex);

    }


}
