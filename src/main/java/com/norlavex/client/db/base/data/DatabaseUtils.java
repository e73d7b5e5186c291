package com.norlavex.client.db.base.data;

/**
 * Shared lock that every helper holds while it works on the app database.
 */
public class DatabaseUtils {

    public static final Object DBLock = new Object();

    private DatabaseUtils() {
    }
}
