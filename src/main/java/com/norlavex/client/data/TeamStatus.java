/*
 * Holds four public string constants, each equal to its own field name.
 */
package com.norlavex.client.data;

public class TeamStatus {
    public static final String UN_ACTIVED = "UN_ACTIVED";
    public static final String PENDING = "PENDING";
    public static final String ACTIVED = "ACTIVED";
    public static final String HAS_JOINED = "HAS_JOINED";
}
