/*
 * Declares what a request packet gives a connection: timeouts, method, URL, header setup and
 * string save/restore. It also declares the Method enum of GET and POST.
 */
package com.norlavex.client.network.base;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public interface GJOutPacket {
    public abstract int getConnectTimeout();

    public abstract Method getMethod();

    public abstract int getReadTimeOut();

    String getRequestUrl() throws MalformedURLException;

    public abstract boolean restoreKey(String saveString);

    public abstract boolean setRequestProperty(GJHttpBaseConnection connection) throws SocketTimeoutException, IOException;

    public abstract String toKeyString();

    public static enum Method
    {
        GET("GET"),
        POST("POST");

        /**
         * Returns "GET" or "POST", the name GJHttpClient.getMethod hands to the signature code.
         */
        public final String getVaule() {
            return value;
        }

        /**
         * Maps 0 to GET and 1 to POST; any other number, such as 5 or -1, falls back to GET.
         */
        public static Method valueOf(int value) {
            switch(value){
                case 0:
                    return GET;
                case 1:
                    return POST;
            }
            return GET;
        }

        private String value;

        private Method(String value)
        {
            this.value = value;
        }
    }
}
