/*
 * Hosts a WebView that opens the URL passed in the intent and lets the page pick and send images.
 * Every navigation goes through loadUrlWithUserAgent, which adds the user's token to the user
 * agent only for pages on the same host as the first URL. Page file inputs are sent to an image
 * picker, and the chosen file goes back through whichever chooser callback is pending. Script
 * calls to pickImage open a multi-image chooser instead: each chosen image is encoded as Base64 in
 * the background and passed to the page's uploadPicture function. The back key walks the page
 * history before leaving the screen.
 */
package com.norlavex.client.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norlavex.client.R;
import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.KLog;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * WebView
 * */
public class UserCommunityActivity extends SwipeBackFragmentActivity {

	private WebView webview;
	
	private ProgressBar progressbar;
	
	private String webUrl;
	
	/** The user agent as it is, and with the user's token for the host of the page the app opened */
	private String plainUserAgent, ownHostUserAgent;
	
	public static final String INTENT_WEB_TITLE_FROM = "intent_title_from";
	public static final String INTENT_WEB_URL_FROM = "intent_url_from";
	
	/**
	 * Pending callback from the older openFileChooser path; it is answered once and then set to
	 * null.
	 */
	protected ValueCallback<Uri> mUploadFileCallBack;
	/**
	 * Pending callback from onShowFileChooser; it is answered once, with a file or null, and then
	 * set to null.
	 */
	protected ValueCallback<Uri[]> mUploadFileCallBack_v500;
	
	/**
	 * Request codes that tell onActivityResult whether the result answers a page file input or a
	 * pickImage call from script.
	 */
	public static final int INTENT_WEB_GET_PHOTO = 1;
	public static final int INTENT_WEB_GET_PHOTO_JS = 2;
	
	/**
	 * Current multi-image selection: it is passed to the chooser as the starting state and
	 * replaced when the chooser returns.
	 */
	private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment> ();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    webview = (WebView)findViewById(R.id.wv_join_to_invite);
	    progressbar = (ProgressBar)findViewById(R.id.progressbar);
	    // Settings must come first, because the two user agents are read from them, and
	    // parseArgument must set webUrl before the load compares hosts against it.
	    initWebViewParams();
	    parseArgument();
 		loadUrlWithUserAgent(webUrl);
	}
	
	/**
	 * 返回内容界面的layout
	 * @return int
	 * */
	protected int getLayoutId() {
		return R.layout.activity_invite_to_join;
	}
	
	private void initWebViewParams() {
		int minFontSize = 8;
		int minLogicalFontSize = 8;
		int defaultFontSize = 16;
		int defaultFixedFontSize = 13;
		WebSettings settings = webview.getSettings();
		settings.setMinimumFontSize(minFontSize);
		settings.setMinimumLogicalFontSize(minLogicalFontSize);
		settings.setDefaultFontSize(defaultFontSize);
		settings.setDefaultFixedFontSize(defaultFixedFontSize);
		settings.setDomStorageEnabled(true);
		// Ten megabytes, 10 × 1024 × 1024 = 10,485,760 bytes.
		settings.setAppCacheMaxSize(1024*1024*10);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		
		// Read before any change, so this is the WebView's default agent.
		plainUserAgent = settings.getUserAgentString();
		ownHostUserAgent = "";
		if(HttpManager.getInstance().getAuthConsumer() != null){
			ownHostUserAgent = "sendUser:" + HttpManager.getInstance().getAuthConsumer().getToken() + ";"
					+ plainUserAgent;
		}
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// On API 11 and later the on-screen zoom buttons are hidden while pinch zoom stays on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			settings.setDisplayZoomControls(false);
		}
		// Exposes this activity's JavascriptInterface methods, such as pickImage, to page scripts
		// under the name user_community.
		webview.addJavascriptInterface(this, "user_community");
		initWebViewClient();
	}
	
	private void parseArgument() {
		//标题
		String titleFrom = getIntent().getStringExtra(INTENT_WEB_TITLE_FROM);
		// An empty or missing title extra leaves the bar blank, which matches what initTitleBar
		// sets.
		mTitleBar.setTopTitle(VerifyTools.isEmpty(titleFrom)?"":titleFrom);
		//http网址
		webUrl = getIntent().getStringExtra(INTENT_WEB_URL_FROM);
	}
	
	/**
	 * 
	 * 添加监听
	 * */
	private void initWebViewClient(){
		webview.setWebChromeClient(new CustomWebChromeClient() {

			/**
			 * 设置下载的进度
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressbar.setProgress(newProgress);
				// The bar is hidden once loading reaches 100 and is never made visible again.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				}
			}

			// The two- and three-argument forms ignore the accept type and capture hint and
			// forward to the one-argument form.
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				openFileChooser(uploadFile);
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
				openFileChooser(uploadFile);
			}
			
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Answers any earlier request that is still open with null before the new callback
				// replaces it.
				if (null != mUploadFileCallBack_v500) {
					mUploadFileCallBack_v500.onReceiveValue(null);
				}
				mUploadFileCallBack_v500 = filePathCallback;
				selectPicFile(INTENT_WEB_GET_PHOTO);
				// True tells the WebView that the app will answer filePathCallback, which
				// onActivityResult or cancelFileUpload does.
				return true;
			}
			
			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				mUploadFileCallBack = uploadFile;
				selectPicFile(INTENT_WEB_GET_PHOTO);
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				KLog.d("LightAppWebViewClient", "onLoadResource url:" + url);
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				KLog.d("LightAppWebViewClient", "shouldOverrideUrlLoading url:" + url);
				// Returning true after loading the URL here makes every link go through the host
				// check, so the token agent is never kept when the page moves to another host.
				loadUrlWithUserAgent(url);
				return true;
			}
		});
	}
	
	/**
	 * Loads the page with the user's token in the user agent only when it is on the host of the page
	 * the app opened
	 * */
	private void loadUrlWithUserAgent(String url) {
		String host = Uri.parse(url).getHost();
		boolean ownHost = host != null && host.equalsIgnoreCase(Uri.parse(webUrl).getHost());
		webview.getSettings().setUserAgentString(ownHost ? ownHostUserAgent : plainUserAgent);
		webview.loadUrl(url);
	}
	
	/**************************************
	 * 添加webview控制
	 * ****************************************/
	
	static class CustomWebChromeClient extends WebChromeClient {

		@SuppressWarnings("unused")
		private static String TAG = "CustomWebChromeClient";

		/**
		 * Logs the alert text and then falls back to the default alert handling.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
			if (null != message) {
				Log.i(TAG, message);
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks the console message as handled after it is logged.
			Log.d(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
			// Always denies location access, and with retain false the denial is not remembered
			// for the origin.
			callback.invoke(origin, false, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	/*************************************
	 * 供网页 JS 调用的方法
	 * ***************************************/

	@JavascriptInterface
	public void pickImage() {
		// Called by page script; the chosen images come back to onActivityResult under
		// INTENT_WEB_GET_PHOTO_JS.
		selectMultiImage(INTENT_WEB_GET_PHOTO_JS);
	}
	
	/** 处理图片并上传 */
	private void processImageAndUpload( ) {
		
		int attachmentSize = mAttachments.size();
		// Starts one background task per attachment, so the page gets one uploadPicture call per
		// image, in the order the tasks finish.
		for(int i = 0;i<attachmentSize ;i++){
			final String imagePath = mAttachments.get(i).getMediaThumbUrl();
			//异步执行获取图片二进制数据
			KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
				private String finalBase64ImageData = "";
				
				@Override
				public void success(Object data) {
					// run replaces the empty start value with the encoder's result, which is null
					// when the image can't be read or encoded, so such images are skipped.
					if (null != finalBase64ImageData) {
						// The WebView may only be touched on the UI thread, so the script call is
						// posted to it.
						webview.post(new Runnable() {
							@Override
							public void run() {
								String ret = "javascript:uploadPicture('" + finalBase64ImageData + "')";
								try {
									webview.loadUrl(ret);
								} catch (OutOfMemoryError e) {
								}
							}
						});
					}
				}
				
				@Override
				public void run(Object data) throws AbsException {
					finalBase64ImageData = processImageAndUpload(imagePath);
				}
				
				@Override
				public void fail(Object data, AbsException exception) {

				}
			});
		}
		
	}
	
	/**
	 * Returns null when the path is null, when no bitmap can be decoded, or when encoding runs out
	 * of memory.
	 */
	private String processImageAndUpload(String imagePath) {
		String finalBase64ImageData = null;
		if (null != imagePath) {
			Bitmap bitmap = ImageUtils.getSuitableThumbBitmap(this, imagePath);
			if (null != bitmap) {
				try {
					finalBase64ImageData = ImageUtils.bitmap2String(bitmap);
				} catch (OutOfMemoryError e) {
				}
				// Recycled whether or not encoding succeeded, since the Base64 string no longer
				// needs the pixels.
				bitmap.recycle();
			}
		}
		return finalBase64ImageData;
	}
	
	@SuppressLint("NewApi")
	private int getBitmapSize(Bitmap bitmap) {
		int bitmapSize;
		// Picks a byte count by API level: before API 12 it is row bytes × height, for example 400
		// × 100 = 40,000. Up to API 18 it uses getByteCount, and later getAllocationByteCount,
		// which can be larger when a bitmap reuses a bigger buffer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			bitmapSize = bitmap.getByteCount();
		} else {
			bitmapSize = bitmap.getAllocationByteCount();
		}
		return bitmapSize;
	}
	
	/**
	 * 处理选图界面的返回结果
	 * */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_WEB_GET_PHOTO_JS:
			if (resultCode == Activity.RESULT_OK) {
				// The multi-image chooser returns its selection under this key; with no list,
				// nothing is uploaded.
				Serializable img_array = data.getSerializableExtra("intent_result_img_key");
				if(img_array == null){
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<StatusAttachment> modelArray = (ArrayList<StatusAttachment>) img_array;
				mAttachments.clear();
				mAttachments.addAll(modelArray);
				processImageAndUpload();
			}
			break;
		case INTENT_WEB_GET_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				final String picPath = ImageUtils.getRealPathFromURI(this, data.getData());
				if(!VerifyTools.isEmpty(picPath)){
					// If no page request is waiting, the picked file has nobody to go to.
					if (mUploadFileCallBack == null && mUploadFileCallBack_v500 == null) {
						return ;
					}
					
					// run does nothing, so success hands the file Uri to the pending callback,
					// checking the older callback before the newer one; a failure answers null
					// instead.
					TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
						private String tempPath;

						@Override
						public void success(String data) {
							File filet = new File(picPath);
							if (null != mUploadFileCallBack) {
								mUploadFileCallBack.onReceiveValue(Uri.fromFile(filet));
								mUploadFileCallBack = null;
							} else if (null != mUploadFileCallBack_v500) {
								mUploadFileCallBack_v500.onReceiveValue(new Uri[] {Uri.fromFile(filet)});
								mUploadFileCallBack_v500 = null;
							}
						}
						
						@Override
						public void run(String data) throws AbsException {
							
						}
						
						@Override
						public void fail(String data, AbsException exception) {
							cancelFileUpload();
						}
					},this);
				}else{
					// An unreadable path answers the request with null so the page can ask again.
					cancelFileUpload();
					webview.requestFocus();
				}
			}else{
				cancelFileUpload();
			}
		}
	}
	
	/**
	 * Answers both kinds of pending request with null and clears them, so the next chooser request
	 * starts fresh.
	 */
	private void cancelFileUpload() {
		if (null != mUploadFileCallBack) {
			mUploadFileCallBack.onReceiveValue(null);
			mUploadFileCallBack = null;
		}
		if (null != mUploadFileCallBack_v500) {
			mUploadFileCallBack_v500.onReceiveValue(null);
			mUploadFileCallBack_v500 = null;
		}
	}
	
	/**
	 * 返回键优先在网页内后退
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while the WebView has history; otherwise it is handled as
		// usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle("");
	}
	
	/**
	 * 选择文件
	 * */
	private void selectPicFile(int requestCode) {
		Intent intent = Utils.getPicFromSDCard(this);
		// Nothing is started when no picker intent is returned.
		if(null != intent) {
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 启动多选界面
	 * 
	 */
	private void selectMultiImage(int requestCode) {
		StatusUtil.openMultiImageChoose(this, requestCode, mAttachments, false);
	}

	/**
	 * 获取文件URI
	 * 
	 * @param model
	 * @return
	 */
	public Uri getFileUri(StatusAttachment model) {
		// Returns a file Uri for the attachment's media path only if that file exists on disk,
		// else null.
		File file = new File(model.getMediaUrl());
		if(file.exists()){
			return Uri.fromFile(file);
		}else{
			return null;
		}
	}
}
