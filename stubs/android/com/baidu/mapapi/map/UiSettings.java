// Stand-in for the Baidu map SDK's UiSettings: the map's controls; the stand-in map keeps the settings
// but draws no compass.
package com.baidu.mapapi.map;

import android.graphics.Point;

/**
 * Settings of the controls shown over the map.
 */
public class UiSettings {
    private boolean compassEnabled;
    private Point compassPosition;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    /** Where the compass sits, in pixels from the map's top left corner. */
    public void setCompassPosition(Point position) {
        this.compassPosition = position;
    }
}
