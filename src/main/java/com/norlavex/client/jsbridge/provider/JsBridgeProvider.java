/*
 * Implements the JS-callable bridge methods, each forwarding to the page context taken from the
 * request. Title changes are posted with runOnUiThread, while the menu, viewport and close calls
 * go to the context directly on the calling thread. No method uses the response argument.
 */
package com.norlavex.client.jsbridge.provider;

import com.norlavex.client.jsbridge.LightAppNativeRequest;
import com.norlavex.client.jsbridge.LightAppNativeResponse;

import org.json.JSONException;

/**
 * @brief: Bridge 原生方法持有者,
 * 用于向JSBridge注册接口供JS访问执行
 */

public class JsBridgeProvider implements JsBridge {

    /**
     * Key read from the request's JSON params for the new title text.
     */
    public static final String PARAM_TITLE = "title";


    @Override
    public void setWebViewTitle(final LightAppNativeRequest request, LightAppNativeResponse response) throws Exception {
        request.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getString throws JSONException if "title" is missing; it is caught inside run()
                // and only printed, so the title stays unchanged and the caller never sees the
                // error.
                try {
                    request.getContext().getTitleBar().setTopTitle(request.getParams().getString(PARAM_TITLE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void hideWebViewTitle(final LightAppNativeRequest request, LightAppNativeResponse response) {
        request.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding sets an empty title rather than hiding the title bar itself.
                request.getContext().getTitleBar().setTopTitle("");
            }
        });

    }

    @Override
    public void hideOptionMenu(LightAppNativeRequest request, LightAppNativeResponse response) {
        request.getContext().hideOptionMenu();
    }


    @Override
    public void showOptionMenu(LightAppNativeRequest request, LightAppNativeResponse response) {
        request.getContext().showOptionMenu();
    }

    @Override
    public void disableUseWideViewPort(LightAppNativeRequest request, LightAppNativeResponse response) {
        request.getContext().disableUseWideViewPort();
    }

    @Override
    public void close(LightAppNativeRequest request, LightAppNativeResponse response) {
        request.getContext().close();
    }


}
