// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to what the map shows.
package com.baidu.mapapi.map;

/**
 * A change of the map status, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
public abstract class MapStatusUpdate {
    MapStatusUpdate() {
    }

    /** The status after this change is made to the given one (before the zoom limits). */
    abstract MapStatus applyTo(MapStatus current);
}
