package com.norlavex.client.ui.view.custompopupwindow;

/**
 * 描述：弹窗按钮Bean
 */
public abstract class ActionItem {

}
