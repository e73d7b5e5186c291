// Stand-in for the AMap 2D map SDK (plain, keeps tests off the network): builds marker icons.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
