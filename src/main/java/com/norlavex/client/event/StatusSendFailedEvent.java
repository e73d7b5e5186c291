/*
 * Event reporting a failed send, tagged with a caller-supplied int type.
 */
package com.norlavex.client.event;

public class StatusSendFailedEvent {
    public int type;
    public StatusSendFailedEvent(int type) {
        this.type = type;
    }
}
