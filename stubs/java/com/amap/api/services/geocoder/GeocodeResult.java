// Stand-in for the AMap search SDK (not served in a matching version): a geocoding answer (only passed to the listener type).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
