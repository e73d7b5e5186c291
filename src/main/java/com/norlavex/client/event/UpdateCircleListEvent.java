/*
 * Event without data; subscribers react to its type alone.
 */
package com.norlavex.client.event;

/**
 * 更新部落列表
 */
public class UpdateCircleListEvent {

    public UpdateCircleListEvent() {
    }
}
