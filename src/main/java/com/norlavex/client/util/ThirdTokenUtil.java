/*
 * Builds deep-link URIs that open a companion app for starting, chatting, sharing a status or
 * returning, and appends a third-party token to each. The public launch methods build a URI that
 * ends in "&token=" and pass it to gotoThirdPartApp. That method appends the cached "token|secret"
 * pair from UserPrefs, or first fetches one from the server and caches it when both parts are
 * present. Other helpers split a stored pair, show a leave-app dialog, and hand off to
 * SwitchNetworkActivity when the network is switched.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Status;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ThirdTokenUtil {

	/**
	 * Splits on a literal "|" (escaped, because split takes a regex) and returns the token part
	 * only when there are exactly two parts. For example, "abc|xyz" gives "abc", while "a|b|c" or
	 * a value with no separator gives "". An empty token part is still returned, but only after an
	 * SSO error event is traced.
	 */
	public static String getToken(String tke) {

		if (tke == null)
			return "";

		String[] tokenAndSecret_temp = tke.split("\\|");
		if (tokenAndSecret_temp == null || tokenAndSecret_temp.length != 2)
			return "";
		if (VerifyTools.isEmpty(tokenAndSecret_temp[0])) {
			TrackUtil.traceEvent(MelvenixApplication.getContext(),
					TrackUtil.SSO_ERROR,
					TrackUtil.KD_EVENT_SSO_ERROR_LABEL_TOKEN_EMPTY);
		}

		if (VerifyTools.isEmpty(tokenAndSecret_temp[1])) {
			TrackUtil.traceEvent(MelvenixApplication.getContext(),
					TrackUtil.SSO_ERROR,
					TrackUtil.KD_EVENT_SSO_ERROR_LABEL_SECRET_EMPTY);
		}
		return tokenAndSecret_temp[0];
	}

	/**
	 * Uses the same split rule as getToken but returns both parts, with null instead of "" when
	 * the input is null or does not have exactly two parts.
	 */
	public static String[] getTokenAndSecret(String tke) {

		if (tke == null)
			return null;

		String[] tokenAndSecret_temp = tke.split("\\|");
		if (tokenAndSecret_temp == null || tokenAndSecret_temp.length != 2)
			return null;

		return tokenAndSecret_temp;
	}

	/**
	 * The query ends with "token=" on purpose, because gotoThirdPartApp appends the token straight
	 * after it.
	 */
	public static void startKDdoApp(FragmentActivity activity) {
		String appId = "YOUR_APP_ID";
		String appName = activity.getResources().getString(
				R.string.app_name);
		String networkId = UserPrefs.getCurrentNetworkId();
		String formatSchema = "cloudhub://start" + "?appId=" + appId
				+ "&appName=" + appName + "&networkId=" + networkId
				+ "&token=";
		gotoThirdPartApp(activity, formatSchema);

	}

	/**
	 * This is the same as startKDdoApp, but it puts the current message count from RuntimeConfig
	 * first in the query.
	 */
	public static void startKDdoWithCount(FragmentActivity activity) {
		String appId = "YOUR_APP_ID";
		String appName = activity.getResources().getString(
				R.string.app_name);
		String networkId = UserPrefs.getCurrentNetworkId();
		long count = RuntimeConfig.getCount().getXtMessageCount();
		String formatSchema = "cloudhub://start?count=" + count + "&appId="
				+ appId + "&appName=" + appName + "&networkId=" + networkId
				+ "&token=";
		gotoThirdPartApp(activity, formatSchema);
	}

	/**
	 * Opens a chat with userId in the companion app, building the URI the same way as the other
	 * launchers.
	 */
	public static void sendMessage2KDdo(FragmentActivity activity, String userId) {
		String appId = "YOUR_APP_ID";
		String appName = activity.getResources().getString(
				R.string.app_name);
		String networkId = UserPrefs.getCurrentNetworkId();
		String formatSchema = "cloudhub://chat?userId=" + userId + "&appId="
				+ appId + "&appName=" + appName + "&networkId=" + networkId
				+ "&token=";
		gotoThirdPartApp(activity, formatSchema);
	}

	public static void goBack2KDdo(FragmentActivity activity, String appKey) {
		Uri uri = Uri.parse("melvenix" + appKey +"://");;
		CloudHubDownloadUtil.openApplication(activity, "com.melvenix.client", uri, "http://app-download.example/home/download/index.html");
	}
	
	/**
	 * Opens this app's own package, not the companion one, and passes the token and current
	 * network id in the URI.
	 */
	public static void gotoMyselfApp(FragmentActivity activity, String token) {
		Uri uri = Uri.parse("melvenix://start?token=" + token + "&networkId=" + UserPrefs.getCurrentNetworkId());
		CloudHubDownloadUtil.openApplication(activity, activity.getPackageName(), uri, "http://app-download.example/home/download/index.html");
	}

	/**
	 * Throws UnsupportedEncodingException because every value placed in the query is URL-encoded
	 * as UTF-8.
	 */
	public static void shareStatus2KDdo(FragmentActivity activity, Status status)
			throws UnsupportedEncodingException {
		String appId = "YOUR_APP_ID";
		String appName = URLEncoder.encode(
				activity.getResources().getString(R.string.app_name),
				"UTF-8");
		String networkId = UserPrefs.getCurrentNetworkId();
		String shareType = "3";
		String title = URLEncoder.encode("微博分享", "UTF-8");

		String content = URLEncoder.encode(status.user.screenName
				+ "分享的微博，请点击查看", "UTF-8");
		// The thumbnail stays empty unless the resized avatar is already in the image disk cache.
		String thumbData = "";
		String avatarUrl = ImageLoaderUtils.getResizeUrl(status.user
				.profileImageUrl);
		File file = ImageLoaderUtils.getFileInDiskCache(avatarUrl);
		if (file != null && file.exists()) {
			String filePath = file.getAbsolutePath();
			// The file bytes are Base64-encoded with NO_WRAP so no line breaks are added, then
			// URL-encoded, because Base64 can contain '+', '/' and '='.
			thumbData = URLEncoder.encode(
					Base64.encodeToString(FileUtils.readFile(filePath), Base64.NO_WRAP), "UTF-8");
		}

		String webPageUrl = URLEncoder.encode("melvenix://status?statusId=" + status.id, "UTF-8");
		String formatSchema = "cloudhub://share" + "?appId=" + appId
				+ "&appName=" + appName + "&shareType=" + shareType + "&title="
				+ title + "&content=" + content + "&thumbData=" + thumbData
				+ "&webpageUrl=" + webPageUrl + "&networkId=" + networkId
				+ "&token=";

		gotoThirdPartApp(activity, formatSchema);

	}

	/**
	 * A non-empty cached value is appended as it is stored, which is the combined "token|secret"
	 * string written by getThirdTokenFromServer.
	 */
	private static void gotoThirdPartApp(
			final FragmentActivity activity, final String formatSchema) {
		String token = UserPrefs.getThirdToken();
		if (VerifyTools.isEmpty(token)) {
			getThirdTokenFromServer(activity, formatSchema);
		} else {
			String schema = formatSchema + token;
			Uri uri = Uri.parse(schema);
			CloudHubDownloadUtil.openApplication(activity, "com.melvenix.client", uri, "http://app-download.example/home/download/index.html");
			
		}

	}

	private static void getThirdTokenFromServer(
			final FragmentActivity activity, final String formatSchema) {

		// The dialog is shown before the request starts and is dismissed in both onSuccess and
		// onFail.
		final ProgressDialog progressDialog = new ProgressDialog(activity);

		progressDialog.setMessage(activity.getResources().getString(
				R.string.common_is_getting_data_request));
		progressDialog.show();
		HttpClientKDJsonGetPacket packet = CommonBusinessPacket
				.getThirdToken("YOUR_APP_KEY", RuntimeConfig.getNetwork());

		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDJsonGetPacket packet) {
						progressDialog.dismiss();
						// optString gives "" for a missing key; a pair with an empty part is not
						// cached. The app is opened in that case too.
						String token = packet.mJsonObject
								.optString("oauth_token");
						packet.mJsonObject.optString("userId");
						String tokenSecret = packet.mJsonObject
								.optString("oauth_token_secret");
						boolean complete = !VerifyTools.isEmpty(token)
								&& !VerifyTools.isEmpty(tokenSecret);
						// The combined "token|secret" form is what getToken and getTokenAndSecret
						// later split apart.
						token = token + "|" + tokenSecret;
						if (complete) {
							UserPrefs.setThirdToken(token);
						}
						String schema = formatSchema + token;

						Uri uri = Uri.parse(schema);
						CloudHubDownloadUtil.openApplication(activity, "com.melvenix.client", uri, "http://app-download.example/home/download/index.html");

					}

					@Override
					public void onFail(int Id,
							HttpClientKDJsonGetPacket packet, AbsException e) {
						progressDialog.dismiss();
						if(e != null) {
							e.printStackTrace();
						}
						// The failure toast goes through ToastUtils, so it is not shown while
						// another app is in the foreground.
						ToastUtils.showMessage(activity,
										"获取数据失败，请稍后再试");

					}
				});

	}
	
	/**
	 * 显示离开应用弹窗
	 * @param tipMessage
	 * @param thirdToken
	 */
	public static void showLeaveAppDialog(final FragmentActivity activity, String tipMessage, String thirdToken) {
		// The confirm button opens HomeFragmentActivity, and the cancel button finishes both the
		// current activity and the home activity.
		FlatDialog flatDialog = FlatDialog.newInstance();
		
		flatDialog.title(R.string.btn_dialog_tip).content(tipMessage).confirm("留在部落", new FlatDialog.OnClickListener() {
			
			@Override
			public void onClick(FlatDialog dialog) {
				dialog.dismiss();
				ActivityIntentTools.gotoActivity(activity, HomeFragmentActivity.class);
			}
		}).cancel("返回到云之家", new FlatDialog.OnClickListener() {
			
			@Override
			public void onClick(FlatDialog dialog) {
				dialog.dismiss();
				activity.finish();
				HomeFragmentActivity.finishSelf();
			}
		});
		flatDialog.show(activity);
		
	}
	
	/**
	 * 切换到指定团队
	 * @param activity
	 * @param data 数据
	 * @param networkId
	 */
	public static void switch2AppointedNetwork(Activity activity, Uri data, String networkId) {
		// With no network id, a toast reports that the team does not exist and the screens are
		// closed without switching.
		if(networkId == null) {
			ToastUtils.showMessage(activity, "团队不存在");
			// The instanceof check stops a home activity from being finished here, because
			// HomeFragmentActivity.finishSelf closes it on the next line.
			if(!(activity instanceof HomeFragmentActivity)){
				activity.finish();
			}
			HomeFragmentActivity.finishSelf();
		} else {
			// The circle record looked up for networkId goes into the bundle next to the id for
			// SwitchNetworkActivity.
			NetworkCircleDaoHelper networkCircleDaoHelper = new NetworkCircleDaoHelper(
					"");
			NetworkCircle nwCircle = networkCircleDaoHelper
					.query(networkId);
			Bundle bundle = new Bundle();
			bundle.putSerializable("NETWORK_ID", networkId);
			bundle.putSerializable("NETWORK", nwCircle);
			// The runtime circle is cleared before the switch activity starts.
			RuntimeConfig.setNwCircle(null);

			Intent intent = new Intent(activity,
					SwitchNetworkActivity.class);
			// Any incoming URI is forwarded, so SwitchNetworkActivity receives the same data.
			if(data != null) {
				intent.setData(data);
			}
			intent.putExtras(bundle);
			activity.startActivity(intent);
			if(!(activity instanceof HomeFragmentActivity)){
				activity.finish();
			}
			HomeFragmentActivity.finishSelf();
			
		}
	}
}
