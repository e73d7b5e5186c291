/*
 * Models one vote option and builds it three ways: from an org.json object, from a response
 * holding a "users" array, or through Gson. The Gson path can also read a database row, whose
 * "json" column is merged with separate id columns. The JSON constructor and constructUser fill
 * only id, count and content, while fromCursor is the only builder that sets voteId and status.
 * network is set only by its setter or by Gson.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String voteId;
    public String id;
    public String content;
    public String network;
    public String status;
    public int count;

    public VoteItem() {
    }

    public VoteItem(JSONObject json) {
        constructJson(json);
    }

    @Override
    protected void constructJson(JSONObject json) {
        if (json != null) {
            this.id = json.optString("id");
            this.count = json.optInt("count");
            // The option text arrives under the "name" key here, whereas Gson in fromJson and
            // fromCursor maps the "content" key by field name.
            this.content = json.optString("name");
        }
    }

    public static List<VoteItem> constructUser(String json) throws WeiboException {
        try {
            JSONObject response = NBSJSONObjectInstrumentation.init(json);
            // getJSONArray throws JSONException when "users" is missing or not an array, and the
            // catch below rethrows that as WeiboException.
            JSONArray voteItems = response.getJSONArray("users");
            int length = voteItems.length();
            List<VoteItem> items = new ArrayList<>(length);
            for (int ix = 0; ix < length; ix++) {
                // optJSONObject returns null for a non-object slot, and the constructor then
                // leaves that item's fields at their defaults rather than skipping it, so the list
                // length equals the array length.
                JSONObject voteItem = voteItems.optJSONObject(ix);
                items.add(new VoteItem(voteItem));
            }

            return items;
        } catch (JSONException je) {
            // The raw input is appended to the message so the failing payload shows up in the
            // exception.
            final String msg = je.getMessage() + ":" + json;
            throw new WeiboException(msg, je);
        }
    }

    public static VoteItem fromJson(String json) {
        Gson gson = new Gson();
        return NBSGsonInstrumentation.fromJson(gson, json, VoteItem.class);
    }

    public static VoteItem fromCursor(Cursor cursor) {
        Gson gson = new Gson();
        String cursor_json = cursor.getString(cursor.getColumnIndex("json"));
        VoteItem voteItem = NBSGsonInstrumentation.fromJson(gson, cursor_json, VoteItem.class);

        // Values from the row's own columns overwrite whatever voteId, id and status the stored
        // JSON held.
        String vote_id = cursor.getString(cursor.getColumnIndex("vote_id"));
        String vote_item_id = cursor.getString(cursor.getColumnIndex("vote_item_id"));
        String vote_status = cursor.getString(cursor.getColumnIndex("status"));
        voteItem.setVoteId(vote_id);
        voteItem.setId(vote_item_id);
        voteItem.setStatus(vote_status);
        return voteItem;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
