/*
 * Event carrying the NetworkCircle to switch to; the reference is stored as given.
 */
package com.norlavex.client.event;

import com.norlavex.client.domain.NetworkCircle;

/**
 * 切换部落
 */
public class SwitchCircleEvent {
    public NetworkCircle circle;

    public SwitchCircleEvent(NetworkCircle circle) {
        this.circle = circle;
    }
}
