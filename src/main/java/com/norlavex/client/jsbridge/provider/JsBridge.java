package com.norlavex.client.jsbridge.provider;

import com.norlavex.client.jsbridge.LightAppNativeRequest;
import com.norlavex.client.jsbridge.LightAppNativeResponse;

/**
 * @brief: 原生方法适配器接口,实现后向JSBridge注册,供JS访问并接受字段返回结果
 */
public interface JsBridge {
    /**
     * 修改标题栏标题文本
     *
     * @param request  origin request
     * @param response response
     * @throws Exception invoke js err
     */
    void setWebViewTitle(LightAppNativeRequest request, LightAppNativeResponse response) throws Exception;

    /**
     * 隐藏标题栏(TitleBar)标题文本
     *
     * @param request  origin request
     * @param response response
     */
    void hideWebViewTitle(LightAppNativeRequest request, LightAppNativeResponse response);

    /**
     * 隐藏Menu
     *
     * @param request  origin request
     * @param response response
     */
    void hideOptionMenu(LightAppNativeRequest request, LightAppNativeResponse response);

    /**
     * 显示Menu
     *
     * @param request  origin request
     * @param response response
     */
    void showOptionMenu(LightAppNativeRequest request, LightAppNativeResponse response);

    /**
     * 禁用WebView页面自适应屏幕宽度
     *
     * @param request  origin request
     * @param response response
     */
    void disableUseWideViewPort(LightAppNativeRequest request, LightAppNativeResponse response);

    /**
     * 关闭页面,返回上一页
     *
     * @param request  origin request
     * @param response response
     */
    void close(LightAppNativeRequest request, LightAppNativeResponse response);
}
