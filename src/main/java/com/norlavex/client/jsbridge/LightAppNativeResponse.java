package com.norlavex.client.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's answer to a page call: {"success":true} or {"success":false,"error":"..."}.
 */
public class LightAppNativeResponse {

    private boolean success = true;
    private String error;

    public LightAppNativeResponse() {
    }

    public void fail(String error) {
        this.success = false;
        this.error = error;
    }

    public String encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            if (error != null) {
                json.put("error", error);
            }
        } catch (JSONException e) {
            // keys are plain strings, put cannot fail here
        }
        return json.toString();
    }
}
