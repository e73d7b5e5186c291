/*
 * Event carrying the id of the group being left.
 */
package com.norlavex.client.event;

/**
 * 退出群组
 */
public class QuitGroupEvent {
    public String groupId;

    public QuitGroupEvent(String groupId) {
        this.groupId = groupId;
    }
}
