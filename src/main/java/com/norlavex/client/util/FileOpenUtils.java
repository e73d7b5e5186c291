package com.norlavex.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file in an app that can view it, chosen by the file name's extension.
 */
public class FileOpenUtils {

	public void openFile(String fileName, File file, Activity activity) {
		String extension = "";
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
		}
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			mimeType = "*/*";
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
