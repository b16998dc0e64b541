// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener: receives place search answers.
package com.baidu.mapapi.search.poi;

/**
 * Receives the answers of a PoiSearch on the main thread.
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
