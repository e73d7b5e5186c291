/*
 * Shows a web page whose URL and title come from the intent. The WebView has JavaScript, DOM
 * storage and app cache on and file access off. On API 17 and up, the activity itself is exposed
 * to page script as mobile_join. The back key steps through the WebView's history before leaving
 * the screen.
 */
package com.norlavex.client.ui.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.VerifyTools;

public class Invite2JoinCircleActivity extends SwipeBackFragmentActivity {

    private WebView webview;
    private String webUrl;
    /**
     * Extra keys that parseArgument reads for the page URL and the title.
     */
    public static final String INTENT_WEB_URL_FROM = "intent_url_from";
    public static final String INTENT_WEB_TITLE_FROM = "intent_title_from";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = (WebView) findViewById(R.id.wv_join_to_invite);
        initWebViewParams();
        // parseArgument must run before loadUrl because it is what sets webUrl. A missing URL
        // extra leaves webUrl null when it is loaded.
        parseArgument();
        webview.loadUrl(webUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_to_join;
    }

    @SuppressLint("NewApi") private void initWebViewParams() {
        WebSettings settings = webview.getSettings();
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setDomStorageEnabled(true);
        // App cache capped at 10 MB (1024 * 1024 * 10 = 10485760 bytes).
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // From API 11 on, the on-screen zoom buttons are hidden while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            settings.setDisplayZoomControls(false);
        }
        // The JavaScript bridge is registered only on API 17 and up. Older versions get no bridge
        // at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webview.addJavascriptInterface(this, "mobile_join");
        }
        // A plain WebViewClient keeps link navigation inside this WebView. The plain
        // WebChromeClient lets pages use basic browser UI such as JavaScript dialogs.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
    }

    private void parseArgument() {
        webUrl = getIntent().getStringExtra(INTENT_WEB_URL_FROM);
        // The title is applied only when a URL was given. A null or empty title becomes an empty
        // string.
        if (null != webUrl) {
            String title = getIntent().getStringExtra(INTENT_WEB_TITLE_FROM);
            mTitleBar.setTopTitle(VerifyTools.isEmpty(title) ? "" : title);
        }
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history. Otherwise it falls through
        // to the default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
