/*
 * Base activity for screens built around one WebView. onCreate inflates the subclass layout, finds
 * the WebView by the subclass id, creates the client, and enables JavaScript and zoom. It also
 * prefixes the user agent with an app token, the Android release, the brand and the model. The
 * client is told about back presses and is shut down together with the activity.
 */
package com.norlavex.client.jsbridge;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * 公用界面 WebView Activity
 *
 */

public abstract class LightAppActivity extends SwipeBackFragmentActivity  {
	
	private LightAppWebViewClient webViewClient;
	protected WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		webview = (WebView) findViewById(getWebViewId());
		// This must come after webview is assigned, because the client's constructor reads
		// getWebView().
		webViewClient = getWebViewClient();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(this.webViewClient);
		webview.setWebChromeClient(new LightAppWebViewChromeClient());
		String userAgent = "Qing/0.9.0;Android " + Build.VERSION.RELEASE + ";" + Build.BRAND + ";" + Build.MODEL + ";" + webview.getSettings().getUserAgentString();
		webview.getSettings().setUserAgentString(userAgent);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// setDisplayZoomControls exists only from API 11, so older devices keep the zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.getSettings().setDisplayZoomControls(false);
		}
		initViewsEvent();
	}

	public abstract int getWebViewId();
	
	public void close(){
		finish();
	}
	
	public void disableUseWideViewPort(){
		if(webview != null){
			webview.getSettings().setUseWideViewPort(false);
		}
	}
	
	public void hideOptionMenu(){
		this.mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	public void showOptionMenu(){
		this.mTitleBar.setRightBtnStatus(View.VISIBLE);
	}
	
	public WebView getWebView(){
		return webview;
	}
	
	/**
	 * Subclasses may override this; it is called once in onCreate and the result is kept.
	 */
	public LightAppWebViewClient getWebViewClient(){
		return new LightAppWebViewClient(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the client's thread pool so no bridge requests are queued afterwards.
		webViewClient.onDestroy();
	}
	
	/** 
     * 监听返回--是否退出程序 
     */  
   @Override  
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
       // With history available, back navigates inside the page. The flag lets the client finish
       // the activity if this step lands on the first redirect.
       if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) { 
    	   if(webViewClient!= null){
    		   webViewClient.setOnKeyBackFlag(true);
    	   }
           webview.goBack();
           return true;  
       }  
       return super.onKeyDown(keyCode, event);  
   }  

   
   private void initViewsEvent(){
	   webViewClient.setLightAppListener(new LightAppWebViewClient.LightAppListener() {
		   
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

		});
	   
   }
}
