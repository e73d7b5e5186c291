package com.norlavex.client.data;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.norlavex.client.network.exception.WeiboException;

import org.json.JSONObject;

/**
 * Any subclass can turn itself into JSON through toJson.
 */
public class BaseType {

    public String toJson() {
        Gson gson = new Gson();
        // The instanceof test holds for any non-null Gson, so serialization always goes through
        // NBSGsonInstrumentation.
        return gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, this) : gson.toJson(this);
    }

    /**
     * Fills the fields from the server's JSON; each parsed type overrides it.
     */
    protected void constructJson(JSONObject json) throws WeiboException {
    }
}
