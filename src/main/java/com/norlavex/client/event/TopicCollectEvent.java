/*
 * Event carrying one read-only flag, set at construction and exposed through isAttented().
 */
package com.norlavex.client.event;

public class TopicCollectEvent {

    public TopicCollectEvent(boolean isAttented){
        this.isAttented = isAttented;
    }

    private boolean isAttented;

    public boolean isAttented() {
        return isAttented;
    }
}
