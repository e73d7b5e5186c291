/*
 * Assigns each compose style an integer code from 0 to 5, which AppPrefs appends to a preference
 * key to keep one flag per style.
 */
package com.norlavex.client.data;

public enum StatusWriteType {

    STATUS_WRITE_STYLE_TEXT(0), STATUS_WRITE_STYLE_PIC(1), STATUS_WRITE_STYLE_VIDEO(2), STATUS_WRITE_STYLE_LOCATION(
            3), STATUS_WRITE_STYLE_NOTICE(4), STATUS_WRITE_STYLE_PLAN(5);

    private int type;

    StatusWriteType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
