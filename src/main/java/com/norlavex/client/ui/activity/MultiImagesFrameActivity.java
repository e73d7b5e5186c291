/*
 * Shows a list of pictures as a swipeable full-screen pager opened at a chosen position, with an
 * "n/total" counter and buttons that save the current image to the camera album or toggle its
 * zoom. The launchers put the picture list and the start index into the intent. onCreate binds the
 * views, converts the pictures into preview infos for the pager adapter, and then listens for page
 * changes. currentIndex, kept up to date by that listener, picks the entry of showingPictures that
 * save and open act on. Both actions look for the image under the app image directory first and
 * then in the image loader's disk cache, and copy it to a file ending in .gif or .jpg.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.util.GJFileUtil;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImagePreviewInfo;

public class MultiImagesFrameActivity extends KDBaseActivity {
    private static final String IMAGE_GIF = "image/gif";
    private static final String IMAGE_UNKNOW = "image/*";
    private KDUrlPagerAdapter mPagerAdapter;
    @InjectView(R.id.gvp_previewer)
    protected GalleryViewPager mViewPager;
    @InjectView(R.id.tv_image_position)
    protected TextView tvImagePosition;
    /**
     * Index into showingPictures of the page on screen; it starts as the clicked position and
     * changes on every page selection.
     */
    private int currentIndex = 0;
    /**
     * Shared by the adapter, the counter text and the save and open actions; it stays unset if the
     * conversion returned null.
     */
    private List<ImagePreviewInfo> showingPictures;

    public static void launchActivityCompat(Activity activity, List<Picture> pictures, int clickPosition, View sharedElement) {
        Intent intent = new Intent();
        intent.setClass(activity, MultiImagesFrameActivity.class);
        // The extra keys must match those read in initViewValue, and the cast throws
        // ClassCastException if the list implementation is not Serializable.
        intent.putExtra("intent_pictures_info", (Serializable) pictures);
        intent.putExtra("intent_click_position", clickPosition);
        // The transition name is the resource id turned into decimal text, the same string
        // onCreate gives the pager, so the shared element pairs with it.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement, String.valueOf(R.string.compat_transition_person_info_icon));
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void launchActivityCompat(Activity activity, List<Picture> pictures, int clickPosition, Pair<View, String>... views) {
        Intent intent = new Intent();
        intent.setClass(activity, MultiImagesFrameActivity.class);
        intent.putExtra("intent_pictures_info", (Serializable) pictures);
        intent.putExtra("intent_click_position", clickPosition);
        // Unlike the overload above, the caller supplies every view and transition-name pair
        // itself.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, views);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Opens the activity without any shared-element transition, passing the same two keys through
     * a bundle.
     */
    public static void launchActivity(Context context, List<Picture> pictures, int clickPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_pictures_info", (Serializable) pictures);
        bundle.putInt("intent_click_position", clickPosition);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, MultiImagesFrameActivity.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimage);
        ButterKnife.inject(this);
        // Has to run after inject, because mViewPager is null until then.
        ViewCompat.setTransitionName(mViewPager, String.valueOf(R.string.compat_transition_person_info_icon));
        initViewValue();
        initViewEvent();
    }


    private void initViewValue() {
        // Defaults to 0 when no position was passed.
        currentIndex = getIntent().getIntExtra("intent_click_position", 0);
        List<Picture> pictures = (List<Picture>) getIntent().getSerializableExtra("intent_pictures_info");
        showingPictures = ImageUtils.convertPicturesToImageInfos(pictures);
        // Nothing can be shown without a converted list, so the activity closes; onCreate still
        // goes on to initViewEvent afterwards.
        if (showingPictures == null) {
            finish();
        } else {
            mPagerAdapter = new KDUrlPagerAdapter(this, showingPictures, ImageLoader.getInstance());
            mViewPager.setAdapter(mPagerAdapter);
            // Keeps up to two pages loaded on each side of the current one, so nearby images are
            // ready when the user swipes.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setCurrentItem(currentIndex);
            setPositionIndex(currentIndex);
        }
    }

    private void initViewEvent() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i;
                setPositionIndex(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setPositionIndex(int currentIndex){
        // The arithmetic runs before the concatenation, so index 0 of 5 pictures shows "1/5".
        tvImagePosition.setText(currentIndex + 1 + "/" + showingPictures.size());
    }

    //保存到相册--------------------------------------------
    @OnClick(R.id.iv_image_save)
    public void onSaveClick(View v) {
        // The copy goes to external storage, so without a writable card the method stops before it
        // touches the file.
        if (!Utils.chekSDCardExist()) {
            ToastUtils.showMessage(this, "检测到sd卡不存在或只读，无法保存图片");
            return;
        }
        ImagePreviewInfo image = showingPictures.get(currentIndex);
        if (image != null) {
            String type = image.mContentType;
            // The file name comes from the disk cache's name generator, so it matches the name the
            // cached copy was stored under.
            String saveName = ImageLoaderUtils.diskCacheFileNameGenerator().generate(image.mMediaUrl);
            if (!TextUtils.isEmpty(saveName)) {
                String url = saveToGallery(saveName, type, image.mMediaUrl);
                // saveToGallery returns an empty string on any failure, so an empty result means
                // nothing was saved.
                if (!TextUtils.isEmpty(url)) {
                    ToastUtils.showMessage(this, "已保存到系统相册");
                } else {
                    ToastUtils.showMessage(this, "保存失败");
                }
            } else {
                ToastUtils.showMessage(this, "保存失败");
            }
        } else {
            ToastUtils.showMessage(this, "保存失败");
        }

    }



    //放大、缩小原图
    @OnClick(R.id.iv_open_style)
    public void onScaleBtnClick() {

        // The pager may not have a current image view yet, for example before the first page is
        // laid out.
        if (mViewPager.mCurrentImageView != null)
        mViewPager.mCurrentImageView.toggleScale();
    }

    //打开原图---------------------------------------
    public void onOpenClick(View v) {
        ImagePreviewInfo image = showingPictures.get(currentIndex);
        if (image != null) {
            String saveName = ImageLoaderUtils.diskCacheFileNameGenerator().generate(image.mMediaUrl);
            String type = image.mContentType;
            // On this manufacturer the image is first copied into the camera album and opened from
            // there; if saveName is empty, nothing happens and no message appears.
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (!TextUtils.isEmpty(saveName)) {
                    String url = saveToGallery(saveName, type, image.mMediaUrl);
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(url)), IMAGE_UNKNOW);
                        startActivity(intent);
                    } else {
                        ToastUtils.showMessage(this, "打开原图失败");
                    }
                }
            } else {
                try {
                    // On other devices the copy is written next to the source file and keeps the
                    // source's name.
                    File temp = createNewFile(saveName, type, image.mMediaUrl);
                    if (temp != null && temp.exists()) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(temp), IMAGE_UNKNOW);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showMessage(this, "打开原图失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(this, "打开原图失败");
                }
            }
        } else {
            ToastUtils.showMessage(this, "打开原图失败");
        }
    }

    private File createNewFile(String saveName, String type, String orginalImageUrl) throws Exception {

        // The app image directory is tried first; the disk cache is only the fallback.
        String cachePath = FileUtils.IMAGE_PATH + saveName;
        File file = new File(cachePath);
        if (file == null || !file.exists()) {
            file = DiskCacheUtils.findInCache(orginalImageUrl, ImageLoaderUtils.getImageLoader().getDiskCache());
            if (file != null) cachePath = file.getAbsolutePath();
        }
        File temp = null;
        // The match is exact and case-sensitive here, while copyToMyAlbum ignores case.
        if(!TextUtils.isEmpty(type) && type.equals(IMAGE_GIF))
        temp = new File(cachePath + ".gif");
        else temp = new File(cachePath + ".jpg");
        // A copy that already exists is reused as it is, so repeated opens do not copy the file
        // again.
        if (temp == null || !temp.exists()) {
            // A failed copy leaves no partial file that would later be reused as a complete one.
            if (!FileUtils.copyFile(file, temp)) {
                temp.delete();
                throw new IOException("copying " + file + " failed");
            }
            return temp;
        } else {
            return temp;
        }
    }

    /**
     * Returns the path of the album copy, or an empty string when no source file is found, the
     * copy fails or an exception is caught.
     */
    public String saveToGallery(String saveName, String contentType, String orginalImageUrl) {
        String url = "";
        try {
            String cachePath = FileUtils.IMAGE_PATH + saveName;
            File file = new File(cachePath);
            if (file == null || !file.exists()) {
                file = DiskCacheUtils.findInCache(orginalImageUrl, ImageLoaderUtils.getImageLoader().getDiskCache());
            }
            if (file != null && file.exists()) {
                url = copyToMyAlbum(this, file, contentType, saveName);
            }
        } catch (OutOfMemoryError oe) {
            // Running out of memory produces a message instead of crashing the activity.
            ToastUtils.showMessage(this, "当前内存不足，无法操作");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * The name stays the same for the same URL, so saving the same image again targets the same
     * path in DCIM/Camera.
     */
    private String copyToMyAlbum(Context context, File file, String contenType, String saveName) {
        String createFileName = "";
        if (contenType != null && contenType.equalsIgnoreCase(IMAGE_GIF))
            createFileName = saveName + ".gif";
        else
            createFileName = saveName + ".jpg";

        String fromPath = file.getAbsolutePath();
        String sdcardPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + createFileName;
        boolean isCopySuccess = GJFileUtil.copyFiles(fromPath, sdcardPath, true);

        if (!isCopySuccess) {
            // A failed copy is reported to callers as an empty path.
            sdcardPath = "";
        } else {
            File destFile = new File(sdcardPath);
            // The broadcast asks the media scanner to index the new file, so it shows up in the
            // system gallery.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(destFile));
            context.sendBroadcast(intent);
        }
        return sdcardPath;
    }
}
