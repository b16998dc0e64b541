// Stand-in for the Baidu map SDK's PoiResult: the places one search page found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * The answer to a place search.
 */
public class PoiResult {
    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
    }

    /** The places found on this page, or null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
