// Stand-in for the AMap 2D map SDK (plain, keeps tests off the network): a marker added to the map.
package com.amap.api.maps2d.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
