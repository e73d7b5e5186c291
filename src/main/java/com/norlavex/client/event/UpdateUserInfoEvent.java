/*
 * Event with an int type, with constants 0 for photo updates and 1 for name updates.
 */
package com.norlavex.client.event;

public class UpdateUserInfoEvent {
    public static final int UPDATE_USER_PHOTO = 0;
    public static final int UPDATE_USER_NAME = 1;

    public int type;
    public UpdateUserInfoEvent(int type) {
        this.type = type;
    }
}
