/*
 * Event without fields; posting it is the whole signal, carrying no data.
 */
package com.norlavex.client.event;

/**
 * 微博提交成功的Event
 */
public class StatusSendSuccessEvent {

    public StatusSendSuccessEvent() {
    }
}
