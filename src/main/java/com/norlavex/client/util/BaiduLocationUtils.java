/*
 * Wraps a location client that reports a fix or a timeout failure to a caller-supplied Callback.
 * The constructor builds the client on the application context and registers the inner listener.
 * startLocation applies the options, records the start time and starts the client, which then
 * delivers fixes every five seconds. The listener reports success on a GPS, network or cached fix,
 * or failure once thirty seconds have passed, and stops the client in both cases.
 */
package com.norlavex.client.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位工具类
 *
 */
public class BaiduLocationUtils {

    /**
     * 百度定位类
     */

    public LocationClient mLocationClient = null;

    /**
     * 百度定位回调类
     */
    private MyLocationListenner mylistener = new MyLocationListenner();

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * Receives the result of a location run; both methods are called from the inner listener.
     */
    public interface Callback {
        public void locationSuccess(BDLocation location);

        public void locationFail(int code, String errorMessage);
    }

    Callback cb;

    public BaiduLocationUtils(Context context, Callback cb) {
        this.context = context;
        this.cb = cb;
        initLocationClient();
    }

    /**
     * Start time in milliseconds, reset by each startLocation call and compared with
     * MaxLocationTime by the listener.
     */
    long first_time = 0;
    /**
     * Timeout in milliseconds; the first fix delivered after it has passed is reported as a
     * failure, whatever its type.
     */
    private long MaxLocationTime = 30000;

    /**
     * 开启定位服务
     */
    public boolean startLocation() {
        setLocationOption();
        first_time = System.currentTimeMillis();
        mLocationClient.start();
        return true;
    }

    /**
     * 停止定位服务
     */
    public void stopLocation() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    public boolean isStarted() {
        return mLocationClient.isStarted();
    }

    /**
     * 初始化定位服务
     */
    private void initLocationClient() {
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(mylistener);
    }

    /**
     * 设置定位参数
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度
        option.setProdName(context.getPackageName());
        option.setCoorType("gcj02");// 设置返回的定位结果坐标系
        // With a 5000 ms span the client keeps delivering fixes until stopLocation is called, and
        // each delivery gives the timeout check a chance to run.
        option.setScanSpan(5000);// 设置扫描间隔，单位是毫秒
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The timeout is only checked when a fix arrives, so with a 5000 ms span a failure is
            // reported on the first delivery after 30000 ms, for example one arriving 32000 ms
            // after start.
            if ((System.currentTimeMillis() - first_time) > MaxLocationTime) {
                // Error code passed to locationFail: the fix's type, or 0 when no location object
                // arrived.
                int location_state = 0;
                if (location != null) {
                    location_state = location.getLocType();
                }
                cb.locationFail(location_state, "定位失败");
                stopLocation();

            } else {
                if (location != null) {
                    // Any other fix type within the time limit is dropped without a callback, and
                    // the client waits for the next scan.
                    if (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation
                            || location.getLocType() == BDLocation.TypeCacheLocation) {
                        cb.locationSuccess(location);
                        stopLocation();
                    }
                }
            }
        }
    }

}
