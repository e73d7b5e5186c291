/*
 * Answers connectivity questions from the active network reported by ConnectivityManager and
 * handles a photo file. Any available active network counts as connected, and the CMWAP variant
 * also shows a toast suggesting the CMNET access point. The Wi-Fi checks need both Wi-Fi enabled
 * and an active network of type WIFI. The photo helpers build a file URI inside a directory and
 * decode an image from a URI.
 */
package com.norlavex.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {
	/**
	 * 检查网络设置
	 * 
	 * @param context
	 * @return 返回是否可用
	 */
	public static boolean isNetConnect(Context context) {
		boolean bConnected = true;
		// The mobile-with-cmwap branch and every other available network both give true, so the
		// result depends only on whether an available active network exists. An exception during
		// the lookup also yields true.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (info.getTypeName().equalsIgnoreCase("MOBILE")
							&& StringUtils.hasText(info.getExtraInfo())
							&& info.getExtraInfo().equalsIgnoreCase("cmwap")) {
						bConnected = true;
					} else {
						bConnected = true; // CMNET
					}
				} else {
					bConnected = false;
				}
			} else {
				bConnected = false;
			}
		} catch (Exception e) {
			bConnected = true;

		}
		return bConnected;
	}

	/**
	 * 检查网络设置是否为cmwap
	 * 
	 * @param context
	 * @return 返回是否可用
	 */
	public static boolean isNetConnectCMWAP(Context context) {
		boolean bConnected = true;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					if (info.getTypeName().equalsIgnoreCase("MOBILE")
							&& StringUtils.hasText(info.getExtraInfo())
							&& info.getExtraInfo().equalsIgnoreCase("cmwap")) {
						// A failure while showing the toast is ignored, so the check still returns
						// its result.
						try {
							ToastUtils
									.showMessage(
											"检测到当前接入点为CMWAP，建议进入[移动网络设置]-[>接入点]->选择[CMNET]类型",
											Toast.LENGTH_SHORT);
						} catch (Exception e) {
						}
						bConnected = true;
					} else {
						bConnected = true; // CMNET
					}
				} else {
					bConnected = false;
				}
			} else {
				bConnected = false;
			}
		} catch (Exception e) {
			bConnected = true;

		}
		return bConnected;
	}
	
	/**
	 * 检查wifi网络是否连接(是否是wifi)
	 * 
	 * @param context
	 * @return 返回是否可用
	 */
	public static boolean isWifiNetConnect(Context context) {
		boolean bConnected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// The type name is compared case-sensitively with "WIFI", unlike the case-insensitive
			// "MOBILE" check above.
			if (info != null && info.getTypeName().equals("WIFI") && info.isAvailable()) {
				bConnected = true;
			}
		}
		return bConnected;
	}
	
	 public static boolean isWifiOpen(Context ct) {

	        WifiManager wifi = (WifiManager) ct
	                .getSystemService(Context.WIFI_SERVICE);
	        // A null WifiManager or any failure in isWifiEnabled lands in the catch and gives
	        // false.
	        try {
	            if (wifi.isWifiEnabled()) {
	                if (isWifiNetConnect(ct)) {
	                    return true;
	                }
	            }
	        } catch (Exception e) {
	            return false;
	        }
	        return false;
	    }

	/**
	 * File URI of the photo kept in dir ("<dir>photo.jpg"); the folder is created if missing.
	 */
	public static Uri createPhotoUri(String dir) {
		File folder = new File(dir);
		// The mkdirs result is not checked, so the URI is returned whether the folder already
		// existed, was created, or could not be made.
		folder.mkdirs();
		// Every call with the same dir gives the same photo.jpg path.
		return Uri.fromFile(new File(folder, "photo.jpg"));
	}

	/**
	 * Decodes the image behind a file or content URI; null when it cannot be read.
	 */
	public static Bitmap getPhotoFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// decodeStream returns null when the data is not a decodable image. An unopenable
				// URI throws an IOException, which becomes null, and the finally closes an opened
				// stream on every path.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

}
