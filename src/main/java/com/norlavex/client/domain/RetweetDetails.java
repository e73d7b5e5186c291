package com.norlavex.client.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The short form of the post a status forwards: its id, text and author's screen name. A status
 * holds one only when it is a forward.
 */
public class RetweetDetails implements Serializable {

    private static final long serialVersionUID = -3513742815420463258L;

    public String retweetId = "";
    public String retweetText = "";
    public String retweetScreenName = "";

    public RetweetDetails(JSONObject json) {
        if (json != null) {
            retweetId = json.optString("id");
            retweetText = json.optString("text");
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                retweetScreenName = user.optString("screen_name");
            }
        }
    }

    @Override
    public String toString() {
        return "RetweetDetails [id=" + retweetId + ", text=" + retweetText + ", screenName="
                + retweetScreenName + "]";
    }
}
