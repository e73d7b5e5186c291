package com.norlavex.client.network.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands each connection its own client, since the connection sets its timeouts on the client's
 * parameters.
 */
public class HttpClientHelper {

    public static HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * Client for the intranet test hosts, which are reached the same way.
     */
    public static HttpClient getTestHttpClient() {
        return new DefaultHttpClient();
    }
}
