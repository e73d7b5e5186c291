package com.norlavex.client.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location run on the Baidu location client: started by startLocation, it reports the first
 * usable fix (GPS, network or cached) or, 30 s after the start, a failure, and then stops.
 */
public class BaiduLocation {

    public interface Callback {
        void locationSuccess(BDLocation location);

        void locationFail(int code, String errorMessage);
    }

    /** Fixes are asked for every 5 s. */
    private static final int SCAN_SPAN = 5000;
    private static final long MAX_LOCATION_TIME = 30000;
    /** Type of a cached fix. */
    private static final int TYPE_CACHE_LOCATION = 65;

    private final Context context;
    private final Callback callback;
    private final LocationClient locationClient;
    private long startTime;

    public BaiduLocation(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onLocation(location);
            }
        });
    }

    /**
     * Starts a run with a fresh 30 s window. Always true: the client takes the request.
     */
    public boolean startLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setProdName(context.getPackageName());
        option.setCoorType("gcj02");
        option.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(option);
        startTime = System.currentTimeMillis();
        locationClient.start();
        return true;
    }

    public void stopLocation() {
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    public boolean isStarted() {
        return locationClient.isStarted();
    }

    private void onLocation(BDLocation location) {
        if (System.currentTimeMillis() - startTime > MAX_LOCATION_TIME) {
            stopLocation();
            callback.locationFail(location == null ? 0 : location.getLocType(), "定位失败");
        } else if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == TYPE_CACHE_LOCATION)) {
            stopLocation();
            callback.locationSuccess(location);
        }
        // any other result inside the window: wait for the next fix
    }
}
