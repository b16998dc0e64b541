// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap.
package com.baidu.mapapi.map;

/**
 * A thing drawn on the map, made from OverlayOptions by BaiduMap.addOverlay.
 */
public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    /** Takes this off the map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
