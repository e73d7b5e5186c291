package com.norlavex.client.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.norlavex.client.domain.Picture;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImagePreviewInfo;

/**
 * Decoding, rotating, compressing and storing photos, and finding their files.
 */
public class ImageUtils {

	/** Longest side and JPEG quality of photos prepared for sending: on Wi-Fi near the original. */
	private static final int WIFI_MAX_SIDE = 1600;
	private static final int WIFI_QUALITY = 90;
	private static final int MOBILE_MAX_SIDE = 1024;
	private static final int MOBILE_QUALITY = 75;
	private static final int THUMB_SIDE = 240;

	/**
	 * The bitmap turned clockwise by degree. The source is left as it is.
	 */
	public static Bitmap rotate(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Clockwise rotation recorded in the photo's EXIF data; 0 when there is none.
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Records a rotation of 0, 90, 180 or 270 degrees in the JPEG's EXIF orientation.
	 */
	public static void savePictureDegree(String path, int degree) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (degree == 90) {
			orientation = ExifInterface.ORIENTATION_ROTATE_90;
		} else if (degree == 180) {
			orientation = ExifInterface.ORIENTATION_ROTATE_180;
		} else if (degree == 270) {
			orientation = ExifInterface.ORIENTATION_ROTATE_270;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		} catch (IOException e) {
			DebugTool.error("savePictureDegree " + path, e);
		}
	}

	/**
	 * A frame of the video; kind is MediaStore.Images.Thumbnails.MINI_KIND (1) or MICRO_KIND.
	 * Null when the video cannot be read.
	 */
	public static Bitmap createVideoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	/**
	 * Writes the bitmap as JPEG to path, first turned by degree. Quality depends on Wi-Fi. Returns
	 * false when nothing could be written.
	 */
	public static boolean saveImageBitmap(boolean isWifi, Bitmap bitmap, int degree, String path) {
		if (bitmap == null) {
			return false;
		}
		if (degree % 360 != 0) {
			bitmap = rotate(degree, bitmap);
		}
		return compressTo(bitmap, isWifi ? WIFI_QUALITY : MOBILE_QUALITY, path);
	}

	/**
	 * Writes the bitmap as a full-quality JPEG to path. Returns the path, or null on failure.
	 */
	public static String saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		return compressTo(bitmap, 100, path) ? path : null;
	}

	private static boolean compressTo(Bitmap bitmap, int quality, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			DebugTool.error("compress to " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					DebugTool.error("close " + path, e);
				}
			}
		}
	}

	/**
	 * Prepares a photo for sending: a new JPEG in the image folder, turned upright and no larger
	 * than the Wi-Fi or mobile limit. The source is not changed. Returns the new path, or null when
	 * the photo cannot be read or written.
	 */
	public static String saveImageFile(boolean isWifi, String path) {
		int maxSide = isWifi ? WIFI_MAX_SIDE : MOBILE_MAX_SIDE;
		Bitmap bitmap = Utils.getSmallBitmap(path, maxSide, maxSide);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		String target = FileUtils.IMAGE_PATH + getFileNameFromUrl(path + System.nanoTime()) + ".jpg";
		return saveImageBitmap(isWifi, bitmap, readPictureDegree(path), target) ? target : null;
	}

	/**
	 * A copy of the photo sized for sending over any network; see saveImageFile.
	 */
	public static String getSuitablePath(String path) {
		return saveImageFile(false, path);
	}

	/**
	 * The photo decoded at about screen size, not rotated.
	 */
	public static Bitmap getSuitableBigBitmap(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Utils.getSmallBitmap(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * The photo decoded at thumbnail size, not rotated.
	 */
	public static Bitmap getSuitableThumbBitmap(Context context, String path) {
		return Utils.getSmallBitmap(path, THUMB_SIDE, THUMB_SIDE);
	}

	/**
	 * Local file name for an image URL: the MD5 of the URL, as the image loader names its files.
	 */
	public static String getFileNameFromUrl(String url) {
		return FileUtils.getMD5Hash(url);
	}

	/**
	 * File path of an image URI given as text: a file URI or plain path as is, a content URI
	 * through the media store. Null when the provider has no file for it.
	 */
	public static String getPath(Context context, String uri) {
		return getRealPathFromURI(context, Uri.parse(uri));
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Uri target = uri;
		String selection = null;
		String[] selectionArgs = null;
		// A media picker document ("image:42") is looked up as media store row 42; another
		// provider's document is asked for its own file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] parts = DocumentsContract.getDocumentId(uri).split(":");
			if (parts.length < 2) {
				return null;
			}
			target = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			selectionArgs = new String[] { parts[1] };
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(target, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The bitmap as Base64 JPEG text on one line.
	 */
	public static String bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, WIFI_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 image data; null when it is not an image.
	 */
	public static Bitmap string2Bitmap(String data) {
		try {
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Preview entries for the image viewer: the original picture, its thumbnail, type and
	 * rotation. Null when there is nothing to show.
	 */
	public static List<ImagePreviewInfo> convertPicturesToImageInfos(List<Picture> pictures) {
		if (pictures == null || pictures.isEmpty()) {
			return null;
		}
		List<ImagePreviewInfo> infos = new ArrayList<ImagePreviewInfo>(pictures.size());
		for (Picture picture : pictures) {
			ImagePreviewInfo info = new ImagePreviewInfo();
			info.setMediaUrl(picture.original_pic);
			info.setOriginalUrl(picture.original_pic);
			info.setMediaThumbUrl(picture.thumbnail_pic);
			info.mContentType = picture.contentType;
			info.setRotateDegree(picture.picDegree);
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Puts a sent local photo into the image loader's disk cache under each of its server URLs, so
	 * the sent picture shows without being downloaded again. Empty URLs are skipped.
	 */
	public static void saveCacheFile(String localPath, String originalUrl, String bmiddleUrl, String thumbnailUrl) {
		DiskCache cache = ImageLoaderUtils.getImageLoader().getDiskCache();
		for (String url : new String[] { originalUrl, bmiddleUrl, thumbnailUrl }) {
			if (VerifyTools.isEmpty(url)) {
				continue;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(localPath);
				cache.save(url, in, null);
			} catch (IOException e) {
				DebugTool.error("saveCacheFile " + localPath, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						DebugTool.error("close " + localPath, e);
					}
				}
			}
		}
	}

	/**
	 * Moves a taken photo into the system camera album (DCIM/Camera) and has the media scanner
	 * index it. Returns the new path; the old one when the move fails.
	 */
	public static String moveToMyAlbum(Context context, String path) {
		File source = new File(path);
		File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM
				+ File.separator + "Camera");
		album.mkdirs();
		File target = new File(album, source.getName());
		if (!source.renameTo(target)) {
			if (!FileUtils.copyFile(source, target)) {
				return path;
			}
			source.delete();
		}
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(target));
		context.sendBroadcast(scan);
		return target.getAbsolutePath();
	}

	public static String moveToAlbum(Context context, String path) {
		return moveToMyAlbum(context, path);
	}
}
