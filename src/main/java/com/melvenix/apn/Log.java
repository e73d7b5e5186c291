package com.melvenix.apn;

import com.norlavex.client.util.KLog;

/**
 * Logging of the push package; hands on to the app's KLog.
 */
public class Log {

    public static void d(String tag, String msg) {
        KLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        KLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        KLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        KLog.e(tag, msg, e);
    }
}
