package com.norlavex.client.event;

/**
 * 首页初始化完成
 */
public class HomeMainFinishEvent {
}
