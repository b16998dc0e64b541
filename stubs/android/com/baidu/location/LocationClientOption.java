// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates; the stand-in
// client keeps it but reports the same set position whatever it says.
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {
    /** How the position is found. */
    public enum LocationMode {
        /** Network and offline data only, no GPS. */
        Battery_Saving
    }

    private LocationMode locationMode;
    private String coorType;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** The coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
