// Stand-in for the Baidu map SDK's OverlayOptions: what to add to a map.
package com.baidu.mapapi.map;

/**
 * Describes an overlay for BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
    OverlayOptions() {
    }

    /** The overlay these options describe, on the given map. */
    abstract Overlay newOverlay(BaiduMap map);
}
