package com.norlavex.client.jsbridge;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call from the page to the app. The page loads a URL of the form
 * jsbridge://METHOD?callbackId=ID&params=JSON (params URL-encoded); any other URL is no call and
 * leaves the method null.
 */
public class LightAppNativeRequest {

    private static final String SCHEME = "jsbridge";

    private LightAppActivity context;
    private String method;
    private String callbackId;
    private JSONObject params = new JSONObject();

    public LightAppNativeRequest() {
    }

    public void parse(String url) throws JSONException {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return;
        }
        method = uri.getHost();
        callbackId = uri.getQueryParameter("callbackId");
        String json = uri.getQueryParameter("params");
        if (json != null) {
            params = new JSONObject(json);
        }
    }

    public LightAppActivity getContext() {
        return context;
    }

    public void setContext(LightAppActivity context) {
        this.context = context;
    }

    public String getMethod() {
        return method;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public JSONObject getParams() {
        return params;
    }
}
