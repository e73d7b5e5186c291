/*
 * Shows a web page in a WebView with an editable address bar and watches navigation for
 * user-activation links. The start URL comes from the "url" extra. When a followed link, or a
 * long-pressed anchor chosen from the context menu, contains the activation path in plain or
 * percent-encoded form, the text after the x parameter becomes the code. go() then passes that
 * code with the email and FromType extras to ACT_Registered_Edit_UserInfo under request 888, and
 * an OK result from it closes this screen with OK as well. Page errors and the failure title both
 * post message 0 to one handler that resets the loading UI, and a second handler hides the
 * notification bar four seconds after setup.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ToastUtils;

import java.lang.reflect.Field;

public class ACT_Goto_Email_View extends KDBaseActivity
{
    EditText url_edit;
    Button go;
    View layout;
    View notification_layout;
    /**
     * Holds the start URL from the intent, then is overwritten with each long-pressed link by the
     * context-menu listener, so the menu click acts on the last pressed link.
     */
    String url;
    /**
     * Starts empty and is set from an activation link just before go() sends it on.
     */
    String code = "";
    String email = "";
    /**
     * Read from the "FromType" extra with default 0 and forwarded unchanged in go().
     */
    private int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goto_email_view);

        // The view fields must be assigned first, because initViewsValue and initViewsEvent use
        // them and would hit null fields otherwise.
        initFindViews();
        initViewsValue();
        initViewsEvent();

    }

    /**
     * Driven by onProgressChanged, shown when a page starts and hidden when it finishes.
     */
    ProgressBar pb;

    /**
     * 查找控件，并在4s后隐藏通知栏
     */
    public void initFindViews()
    {
        layout = findViewById(R.id.layout);
        notification_layout = findViewById(R.id.notificationBar_layout);
        url_edit = (EditText) findViewById(R.id.url);
        go = (Button) findViewById(R.id.go);
        webview = (WebView) findViewById(R.id.wv_detail);
        pb = (ProgressBar) findViewById(R.id.loading);
        // The handler field is initialized when the activity is constructed, before onCreate, so
        // it already exists here and receives message 0 after 4000 ms.
        mNotificationHandler.sendEmptyMessageDelayed(0, 4000);
    }


    /**
     * Only message 0 does anything; it hides the notification bar posted from initFindViews.
     */
    private Handler mNotificationHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // 4s后隐藏提示bar
                    notification_layout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Replaces the WebView's private zoom controller with one whose controls are hidden, so pinch
     * zoom stays on without the on-screen buttons. This depends on the private field name. If
     * reflection fails, the buttons stay and the page loads as usual.
     */
    public void setZoomControlGone(View view)
    {
        Field mZoomButtonsController;
        try
        {
            mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            ZoomButtonsController zoomButtonsController = new ZoomButtonsController(view);
            zoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try
            {
                mZoomButtonsController.set(view, zoomButtonsController);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initViewsEvent()
    {
        go.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String urlStr = url_edit.getText().toString();
                webview.loadUrl(urlStr);

            }
        });
    }



    private WebView webview;

    public void initViewsValue()
    {

        url = getIntent().getStringExtra("url");
        email = getIntent().getStringExtra("Email");
        fromType = getIntent().getIntExtra("FromType", 0);
        url_edit.setText(url);
        // Wide viewport together with overview mode fits the page to the screen width, and
        // built-in zoom turns on pinch zoom whose buttons setZoomControlGone then removes.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        setZoomControlGone(webview);
        webview.loadUrl(url);
        webview.setWebViewClient(new HelloWebViewClient());
        // Taking focus away from the address field lets the page receive key input; returning
        // false leaves the touch to the WebView so scrolling and clicks still work.
        webview.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                url_edit.setFocusable(false);
                webview.requestFocus();
                return false;
            }
        });

        webview.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onRequestFocus(WebView view)
            {
                super.onRequestFocus(view);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // A title equal to the fixed failure title is treated like a load error and routed
                // to the shared failure message.
                if (title.equals("找不到网页"))
                {
                    handler.sendEmptyMessage(0);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {

                // newProgress runs from 0 to 100 and is copied straight to the bar.
                pb.setProgress(newProgress);
            }
        });
        webview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                // For anchors getExtra gives the link URL; it is kept in the url field so the menu
                // click below can read it.
                url = result.getExtra();
                android.view.MenuItem.OnMenuItemClickListener handler = new android.view.MenuItem.OnMenuItemClickListener()
                {

                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            // Id 0 is the only item added below, and its branch repeats the
                            // activation check from shouldOverrideUrlLoading.
                            case 0:
                                url_edit.setText(url);
                                if (url.contains("space/c/user-activate/index"))
                                {
                                    // For a link ending in "?x=ab12", indexOf finds the "?" and
                                    // adding 3 skips the three marker characters, so code becomes
                                    // "ab12"; anything after it in the URL stays in code.
                                    code = url.substring(url.indexOf("?x=") + 3);
                                    go();
                                }
                                else if (url.contains("space%2fc%2fuser-activate%2findex"))
                                {
                                    // The encoded marker "%3fx%3d" is seven characters long, hence
                                    // the offset of 7.
                                    code = url.substring(url.indexOf("%3fx%3d") + 7);
                                    go();
                                }
                                else
                                {
                                    webview.loadUrl(url);
                                }
                                break;
                        }
                        return true;
                    }
                };
                int type = result.getType();
                // Only the four anchor hit types get a menu entry, and only when the link is an
                // activation link.
                if (type == WebView.HitTestResult.ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                {
                    if (url.contains("space/c/user-activate/index") || url.contains("space%2fc%2fuser-activate%2findex"))
                    {
                        Intent i = new Intent();
                        // Group 0, id 0 and order 0; the id is what case 0 in the listener
                        // matches.
                        android.view.MenuItem item = menu.add(0, 0, 0, "激活用户").setOnMenuItemClickListener(handler);
                        item.setIntent(i);
                        menu.setHeaderTitle(result.getExtra());
                    }


                }
            }
        });
    }


    /**
     * Keeps every navigation inside this WebView and switches between the progress bar and the Go
     * button while pages load.
     */
    private class HelloWebViewClient extends WebViewClient
    {


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Shares the failure path with the failure-title check in onReceivedTitle.
            handler.sendEmptyMessage(0);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error)
        {
            handler.cancel();// 证书无效时取消加载
        }


        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event)
        {
            super.onUnhandledKeyEvent(view, event);
        }


        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            return super.shouldOverrideKeyEvent(view, event);
        }


        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The progress bar and the Go button are shown alternately: the bar during a load, the
            // button once the page has finished.
            pb.setVisibility(View.GONE);
            go.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            pb.setVisibility(View.VISIBLE);
            go.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }


        /**
         * Always returns true; each URL is either sent to go() or loaded here by view.loadUrl, so
         * the WebView never navigates on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The address bar reflects every followed URL, activation links included.
            url_edit.setText(url);
            if (url.contains("space/c/user-activate/index"))
            {
                code = url.substring(url.indexOf("?x=") + 3);
                go();
            }
            else if (url.contains("space%2fc%2fuser-activate%2findex"))
            {
                code = url.substring(url.indexOf("%3fx%3d") + 7);
                go();
            }
            else
            {
                view.loadUrl(url);
            }

            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView's history and only closes the screen when there is none;
        // other keys return false without reaching super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webview.canGoBack())
        {
            finish();
            return true;
        }
        return false;

    }

    /**
     * The bundle keys "code" and "Email" are the ones ACT_Registered_Edit_UserInfo reads, and
     * request code 888 is matched in onActivityResult.
     */
    private void go()
    {
        DebugTool.info("WebView", "跳 转至写资料");
        Bundle bundle = new Bundle();
        bundle.putInt("FromType", fromType);
        bundle.putString("Email", email);
        bundle.putString("code", code);
        ActivityIntentTools.gotoActivityForResultWithBundle(this, ACT_Registered_Edit_UserInfo.class, bundle, 888);
    }

    /**
     * Posting message 0 here runs the UI reset inside handleMessage on the handler's thread
     * instead of directly inside the WebView callbacks.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Shared failure path for page errors and the failure title.
                case 0:
                    pb.setVisibility(View.GONE);
                    go.setVisibility(View.VISIBLE);
                    // Stops whatever is still loading after a failure is reported.
                    webview.stopLoading();
                    ToastUtils.showMessage("页面装载失败", Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK returns here and leaves this screen open.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            // 激活成功
            case 888:
                // Successful activation ends this screen with OK so the caller sees the same
                // result.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
}
