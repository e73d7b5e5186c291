package com.norlavex.client.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.VerifyTools;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Shows remote and local images through Universal Image Loader, with a placeholder resource and
 * optional rounded corners, and gives access to its caches.
 */
public class ImageLoaderUtils {

	/** Pixel size asked of the image server when none is given. */
	private static final int DEFAULT_RESIZE = 180;

	/**
	 * The shared loader. It is set up here on first use when the application has not done it, so
	 * display calls never meet an uninitialised loader.
	 */
	public static synchronized ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(new ImageLoaderConfiguration.Builder(MelvenixApplication.getContext())
					.diskCacheFileNameGenerator(diskCacheFileNameGenerator())
					.build());
		}
		return loader;
	}

	/**
	 * Names files after the MD5 of their URL, the same name FileUtils.getMD5Hash gives, so a URL
	 * maps to one name in the disk cache and in the image folder.
	 */
	public static FileNameGenerator diskCacheFileNameGenerator() {
		return new FileNameGenerator() {
			@Override
			public String generate(String imageUri) {
				return FileUtils.getMD5Hash(imageUri);
			}
		};
	}

	/**
	 * The server's image URL scaled to size pixels: "...load?id=abc" gives "...load?id=abc&spec=180".
	 * An empty URL stays empty, so the view shows its empty-URL image.
	 */
	public static String getResizeUrl(String url, int size) {
		if (VerifyTools.isEmpty(url)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "spec=" + size;
	}

	public static String getResizeUrl(String url) {
		return getResizeUrl(url, DEFAULT_RESIZE);
	}

	/**
	 * Shows failRes for a missing or failing image and caches on disk; memory caching and the
	 * loading image are up to the caller.
	 */
	private static DisplayImageOptions.Builder builder(int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(failRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static DisplayImageOptions getImageOptions(int defaultRes) {
		return builder(defaultRes).showImageOnLoading(defaultRes).build();
	}

	public static DisplayImageOptions getMultiImageOptions(boolean cacheInMemory, int loadingRes, int failRes) {
		return builder(failRes).showImageOnLoading(loadingRes).cacheInMemory(cacheInMemory).build();
	}

	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		getImageLoader().displayImage(url, imageView, options);
	}

	public static void displayImage(String url, ImageView imageView, int defaultRes) {
		displayImage(url, imageView, getImageOptions(defaultRes));
	}

	public static void displayImage(String url, ImageView imageView, int loadingRes, int failRes) {
		displayImage(url, imageView, getMultiImageOptions(true, loadingRes, failRes));
	}

	public static void displayImage(String url, ImageView imageView, int loadingRes, int failRes,
			boolean cacheInMemory, boolean cacheOnDisk) {
		displayImage(url, imageView, builder(failRes).showImageOnLoading(loadingRes).cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).build());
	}

	/**
	 * The image with corners rounded by cornerRadius pixels. With showDefaultWhileLoading the view
	 * shows defaultRes until the image arrives; without it the view keeps what it showed.
	 */
	public static void displayImage(String url, ImageView imageView, int defaultRes, boolean showDefaultWhileLoading,
			int cornerRadius) {
		DisplayImageOptions.Builder builder = builder(defaultRes).displayer(new RoundedBitmapDisplayer(cornerRadius));
		if (showDefaultWhileLoading) {
			builder.showImageOnLoading(defaultRes);
		}
		displayImage(url, imageView, builder.build());
	}

	/**
	 * Like the rounded form, decoded for a width x height view. A size of 0 (a view not laid out
	 * yet) leaves the size to the view.
	 */
	public static void displayImage(String url, ImageView imageView, int width, int height, int defaultRes,
			int cornerRadius) {
		DisplayImageOptions options = builder(defaultRes).showImageOnLoading(defaultRes)
				.displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
		ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
		getImageLoader().displayImage(url, new ImageViewAware(imageView), options, size, null, null);
	}

	/**
	 * The placeholder is shown with loadingScaleType, the loaded image with loadedScaleType.
	 */
	public static void displayImage(String url, ImageView imageView, int defaultRes,
			ImageView.ScaleType loadingScaleType, final ImageView.ScaleType loadedScaleType) {
		imageView.setScaleType(loadingScaleType);
		getImageLoader().displayImage(url, imageView, getImageOptions(defaultRes), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				((ImageView) view).setScaleType(loadedScaleType);
			}
		});
	}

	/**
	 * The cached file of the URL, or null when it has not been downloaded.
	 */
	public static File getFileInDiskCache(String url) {
		return DiskCacheUtils.findInCache(url, getImageLoader().getDiskCache());
	}

	/**
	 * A cached bitmap of the URL, from memory or else decoded from the disk cache; null when it is
	 * in neither. Nothing is downloaded.
	 */
	public static Bitmap findBitmapByUri(String url) {
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, getImageLoader().getMemoryCache());
		if (!bitmaps.isEmpty()) {
			return bitmaps.get(0);
		}
		File file = getFileInDiskCache(url);
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
