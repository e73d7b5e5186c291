package com.norlavex.client.location;

/**
 * 定位管理类
 */
public interface LocationManager {

    /**
     * 开始定位
     */
    public void startLocation();

    /**
     * 结束定位
     */
    public void stopLocation();

    /**
     * 是否已经在执行定位
     */
    public boolean isStarted();

    /**
     * 设置回调
     */
    public void setLocationCallback(LocationCallback callback);
}
