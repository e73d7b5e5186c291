package com.norlavex.client.event;

/**
 * Posted when a count of a status changes (e.g. it was favorited or unfavorited).
 */
public class StatusCountEvent {

    public static final int TYPE_FAVORITE = 1;

    public static final int SOURCE_FROM_CUSTOM_FAVOR = 1;

    private String statusId;
    private int type;
    private int source;

    public StatusCountEvent(String statusId, int type, int source) {
        this.statusId = statusId;
        this.type = type;
        this.source = source;
    }

    public String getStatusId() {
        return statusId;
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }
}
