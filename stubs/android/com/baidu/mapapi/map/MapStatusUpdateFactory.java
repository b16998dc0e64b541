// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes the map status changes the app asks for.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Makes map status changes.
 */
public class MapStatusUpdateFactory {
    /** Show the given status. */
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus applyTo(MapStatus current) {
                return status;
            }
        };
    }

    /** Move the centre to a point, keeping the zoom. */
    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate() {
            @Override
            MapStatus applyTo(MapStatus current) {
                return new MapStatus(target, current.zoom);
            }
        };
    }

    /** Zoom in one level. */
    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate() {
            @Override
            MapStatus applyTo(MapStatus current) {
                return new MapStatus(current.target, current.zoom + 1);
            }
        };
    }

    /** Zoom out one level. */
    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate() {
            @Override
            MapStatus applyTo(MapStatus current) {
                return new MapStatus(current.target, current.zoom - 1);
            }
        };
    }
}
