/*
 * The viewer is chosen from the name's extension only, never from the file's bytes, and the first
 * match wins in this order: text, then an image MIME type, then a system view intent.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.norlavex.client.domain.Picture;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.ReadTxtFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens a downloaded file by the file name's extension: text in ReadTxtFileActivity, images in
 * MultiImagesFrameActivity, anything else in an app that can view it.
 */
public class FileOpenUtils {

	public void openFile(String fileName, File file, Activity activity) {
		String extension = "";
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			// Only the text after the last dot counts, lower-cased with a fixed locale:
			// "Scan.Final.JPG" gives "jpg", and a name without a dot leaves the extension empty.
			extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			// An unknown extension falls back to the wildcard type so any app may still offer to
			// open the file.
			mimeType = "*/*";
		}
		if ("txt".equals(extension)) {
			Intent intent = new Intent(activity, ReadTxtFileActivity.class);
			intent.putExtra("filePath", file.getAbsolutePath());
			intent.putExtra("fileName", fileName);
			activity.startActivity(intent);
			return;
		}
		if (mimeType.startsWith("image/")) {
			Picture picture = new Picture();
			// All three sizes point at the same local file URI, so the image viewer shows this
			// file whatever size it asks for.
			picture.original_pic = picture.bmiddle_pic = picture.thumbnail_pic = Uri.fromFile(file).toString();
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			pictures.add(picture);
			MultiImagesFrameActivity.launchActivity(activity, pictures, 0);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMessage(activity, "没有可以打开此文件的应用");
		}
	}
}
