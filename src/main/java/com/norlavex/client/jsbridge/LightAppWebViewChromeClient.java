package com.norlavex.client.jsbridge;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the light-app web view; the platform defaults handle dialogs, titles and
 * progress.
 */
public class LightAppWebViewChromeClient extends WebChromeClient {

    public LightAppWebViewChromeClient() {
    }
}
