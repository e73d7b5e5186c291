package com.norlavex.client.event;

/**
 * 关闭Activity
 */
public class CloseActivityEvent {

}
