/*
 * WebViewClient that treats each resource URL a page loads as a possible native bridge request.
 * onLoadResource hands every URL to a fixed thread pool, where process parses it and dispatches by
 * method name to JsBridgeProvider. shouldOverrideUrlLoading sends tel, sms, smsto and mailto links
 * to a VIEW intent. It also closes the activity when back leads onto the first redirect, using the
 * first override URL, the first started page and the back flag set by the activity. onDestroy must
 * be called to stop the pool.
 */
package com.norlavex.client.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlavex.client.jsbridge.provider.JsBridgeProvider;
import com.norlavex.client.util.KLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * LightAppActivity 使用的 WebViewClient
 *
 */

public class LightAppWebViewClient extends WebViewClient {

    /**
     * Read in each constructor, so later changes only affect clients created afterwards.
     */
    public static int NUM_THREADS = 20;
    protected WebView webview;
    protected JsBridgeProvider jsBridge;
    protected ExecutorService executorService;
    protected LightAppActivity lightAppActivity;

    /**
     * Holds the first URL ever passed to shouldOverrideUrlLoading; it is set once and never
     * cleared.
     */
    private String reDirectedUrl = null;
    private boolean isFirstUrl = true;
    private String mFirstUrl = "";
    private boolean mOnKeyBack = false;

    public LightAppWebViewClient(LightAppActivity context) {
        this.lightAppActivity = context;
        this.webview = this.lightAppActivity.getWebView();
        this.jsBridge = new JsBridgeProvider();
        this.executorService = Executors.newFixedThreadPool(NUM_THREADS);
    }

    @Override
    public void onLoadResource(WebView view, final String url) {
        super.onLoadResource(view, url);
        KLog.d("LightAppWebViewClient","onLoadResource url:" + url);

        try {
            // Skips work once the pool is shut down or the activity is finishing. If shutdown
            // happens between this check and execute, the rejection is caught and logged below.
            if (!executorService.isShutdown() && !lightAppActivity.isFinishing()) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        process(url);
                    }
                });
            }
        } catch (Exception e){
            KLog.e("LightAppWebViewClient","LightAppWebViewClient:" + e.getMessage());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        KLog.d("LightAppWebViewClient","shouldOverrideUrlLoading url:" + url);
        boolean handled = true;

        // back pressed onto the first page's redirect: close instead of redirecting again
        if(url != null && url.equals(reDirectedUrl) && mFirstUrl.equals(view.getUrl()) && mOnKeyBack) {
            view.stopLoading();
            lightAppActivity.finish();
            mOnKeyBack = false;
        } else {
            // Any navigation clears the back flag, so it only affects the one directly after
            // goBack.
            mOnKeyBack = false;
            if(reDirectedUrl == null) {
                reDirectedUrl = url;
            }
            if ( url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
                    || url.startsWith("mailto:") ) {
                try {
                    // These schemes return true whether or not the launch succeeds, so the WebView
                    // never loads them itself.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    lightAppActivity.startActivity(intent);
                } catch (Exception e) {
                    KLog.e("LightAppWebViewClient",e.getMessage());
                }
            } else{
                handled = super.shouldOverrideUrlLoading(view, url);
            }
        }

        return handled;
    }

    /**
     * Runs on a pool thread, off the UI thread, with up to NUM_THREADS calls at once. A method
     * name matching none of the six branches does nothing. Parse and handler exceptions go to
     * resp.fail.
     */
    private void process(String reqString){

        LightAppNativeRequest req = new LightAppNativeRequest();
        LightAppNativeResponse resp = new LightAppNativeResponse();

        req.setContext(this.lightAppActivity);

        try {

            req.parse(reqString);

            if("setWebViewTitle".equals(req.getMethod())){
                jsBridge.setWebViewTitle(req,resp);
            } else if("hideWebViewTitle".equals(req.getMethod())){
                jsBridge.hideWebViewTitle(req,resp);
            }  else if("hideOptionMenu".equals(req.getMethod())){
                jsBridge.hideOptionMenu(req,resp);
            }  else if("showOptionMenu".equals(req.getMethod())){
                jsBridge.showOptionMenu(req,resp);
            } else if("disableUseWideViewPort".equals(req.getMethod())){
                jsBridge.disableUseWideViewPort(req,resp);
            } else if("close".equals(req.getMethod())){
                jsBridge.close(req,resp);
            }

        } catch (Exception e) {
            resp.fail(e.getMessage());
        }

        req.getCallbackId();
        resp.encode();

        webview.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }


    public void onDestroy() {
        if(executorService != null) {
            // shutdown lets queued requests finish but rejects new ones.
            executorService.shutdown();
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Only the first page start is recorded; later pages leave mFirstUrl unchanged.
        if(isFirstUrl) {
            mFirstUrl = url;
            isFirstUrl = false;
        }

        super.onPageStarted(view, url, favicon);
        if(mLightAppListener!=null){
            mLightAppListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(mLightAppListener!=null){
            mLightAppListener.onPageFinished(view, url);
        }
    }

    private LightAppListener mLightAppListener;

    public LightAppListener getLightAppListener() {
        return mLightAppListener;
    }

    public void setLightAppListener(LightAppListener mLightAppListener) {
        this.mLightAppListener = mLightAppListener;
    }

    public interface LightAppListener{
        public void onPageStarted(WebView view, String url, Bitmap favicon);
        public void onPageFinished(WebView view, String url);

    }

    public void setOnKeyBackFlag(boolean onKeyBack){
        mOnKeyBack = onKeyBack;
    }

}
