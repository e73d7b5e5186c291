/*
 * Shows an agreement page in a WebView. startActiity passes a title and url as extras, and
 * onCreate finds the views, picks the url, applies the WebView settings and loads the page. With a
 * url extra, the given title is used and the page padding is removed; without one, a fixed
 * agreement page and the default title are used. Back, from the title bar or the key, steps back
 * through web history before closing the screen.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 协议
 */
public class MelveNixAgreementActivity extends SwipeBackFragmentActivity {

    public static final String INTENT_TITLE_FROM = "intent_title_from";
    public static final String INTENT_URL_FROM = "intent_url_from";

    private WebView webView;
    private LinearLayout parent_bg_layout;
    private String webUrl;
    /**
     * Fallback page loaded when no url extra is passed in.
     */
    private final String WEIBO_USE_AGREEMENT_URL = "http://agreement-host.example/public/cloudhome/client-agreement.html";


    /**
     * The bundle keys are the same constants that initViewsValue reads back.
     */
    public static void startActiity(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_TITLE_FROM, title);
        bundle.putString(INTENT_URL_FROM, url);

        ActivityIntentTools.gotoActivityNotFinishWithBundle(context,
                MelveNixAgreementActivity.class, bundle);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are found first because initViewsValue pads parent_bg_layout and loadUrl uses
        // webView.
        initFindViews();
        initViewsValue();

        loadUrl();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_melvenix_agreement;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // initViewsValue also sets the title in both of its branches.
        getTitleBar().setTopTitle("使用协议");
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Matches onKeyDown, so both back paths step through page history before closing
                // the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else
                    finish();
            }
        });
    }

    private void initFindViews() {

        parent_bg_layout = (LinearLayout) findViewById(R.id.parent_bg_layout);
        webView = (WebView) findViewById(R.id.melvenix_agreement_webview);

    }

    private void initViewsValue() {
        webUrl = getIntent().getStringExtra(INTENT_URL_FROM);

        // A null url selects the fallback. The title extra is read only when a url was passed, and
        // may itself be null.
        if (webUrl != null) {
            String title = getIntent().getStringExtra(INTENT_TITLE_FROM);
            getTitleBar().setTopTitle(title);
            parent_bg_layout.setPadding(0, 0, 0, 0);
        } else {
            getTitleBar().setTopTitle("使用协议");
            webUrl = WEIBO_USE_AGREEMENT_URL;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed while there is history, keeping the activity open; with no history,
        // the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadUrl() {
        // Settings are applied before loadUrl so the first page loads with them.
        setWebViewParams();
        webView.loadUrl(webUrl);
        // Both overrides only call the base WebViewClient, so links open inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // 加载资源
                super.onLoadResource(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * 设置webview的参数
     */
    private void setWebViewParams() {
        WebSettings webSettings = webView.getSettings();
        // Text is never drawn below 8; 16 and 13 are the default sizes for proportional and
        // fixed-width fonts.
        webSettings.setMinimumFontSize(8);
        webSettings.setMinimumLogicalFontSize(8);
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            //WebView在3.0系统(SDK-11)之后增加了getSettings().setDisplayZoomControls(false);以隐藏原生的缩放控件
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

}
