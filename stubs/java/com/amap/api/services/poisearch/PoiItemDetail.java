// Stand-in for the AMap search SDK (not served in a matching version): details of a point of interest (only passed to the listener type).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
