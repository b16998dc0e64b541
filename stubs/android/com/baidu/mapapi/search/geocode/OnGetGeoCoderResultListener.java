// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener: receives geocoding answers.
package com.baidu.mapapi.search.geocode;

/**
 * Receives the answers of a GeoCoder on the main thread.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
