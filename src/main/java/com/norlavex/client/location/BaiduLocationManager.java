package com.norlavex.client.location;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * LocationManager on the Baidu location client; fixes are handed on as KDLocation.
 */
public class BaiduLocationManager implements LocationManager {

    private final BaiduLocation baiduLocation;
    private LocationCallback callback;

    public BaiduLocationManager(Context context) {
        baiduLocation = new BaiduLocation(context, new BaiduLocation.Callback() {
            @Override
            public void locationSuccess(BDLocation location) {
                KDLocation kdLocation = new KDLocation("baidu");
                kdLocation.setLatitude(location.getLatitude());
                kdLocation.setLongitude(location.getLongitude());
                callback.locationSuccess(kdLocation);
            }

            @Override
            public void locationFail(int code, String errorMessage) {
                callback.locationFail(code, errorMessage);
            }
        });
    }

    @Override
    public void startLocation() {
        baiduLocation.startLocation();
    }

    @Override
    public void stopLocation() {
        baiduLocation.stopLocation();
    }

    @Override
    public boolean isStarted() {
        return baiduLocation.isStarted();
    }

    @Override
    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }
}
