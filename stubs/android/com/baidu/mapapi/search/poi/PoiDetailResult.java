// Stand-in for the Baidu map SDK's PoiDetailResult: the place detail answer; no detail searches are made,
// so it is never delivered.
package com.baidu.mapapi.search.poi;

/**
 * The answer to a place detail search.
 */
public class PoiDetailResult {
}
