// Stand-in for the Baidu map SDK's GeoCodeResult: the answer to an address search; no such searches are
// made, so it is never delivered.
package com.baidu.mapapi.search.geocode;

/**
 * The answer to a geocoding (address to point).
 */
public class GeoCodeResult {
}
