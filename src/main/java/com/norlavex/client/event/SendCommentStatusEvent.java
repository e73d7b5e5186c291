/*
 * Event carrying a Status plus an optional target status id and send type.
 */
package com.norlavex.client.event;

import com.norlavex.client.domain.Status;

/**
 * 通知微博发表页面打开
 */
public class SendCommentStatusEvent {

    public static final int SEND_TYPE_DEFAULT = -1;
    public static final int SEND_TYPE_COMMENT = 0;
    public static final int SEND_TYPE_RELAY = 1;
    public static final int SEND_TYPE_COMMENT_RELAY = 2;
    public static final int SEND_TYPE_RELAY_COMMENT = 3;

    public Status status;
    public String appointedStatusId = "";
    /**
     * The defaults of -1 and an empty id remain when only the Status is given; the three-argument
     * form overwrites both, even with null.
     */
    public int statusType = SEND_TYPE_DEFAULT;

    public SendCommentStatusEvent(Status status) {
        this.status = status;
    }

    public SendCommentStatusEvent(Status status, String statusId, int statusType) {
        this.status = status;
        this.appointedStatusId = statusId;
        this.statusType = statusType;
    }
}
