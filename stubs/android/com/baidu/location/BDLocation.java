// Stand-in for the Baidu location SDK's BDLocation: one position fix (coordinates, kind of fix, city).
package com.baidu.location;

/**
 * A position fix reported by a LocationClient.
 */
public class BDLocation {
    /** A fix from the offline position data. */
    public static final int TypeOffLineLocation = 66;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String city;
    private final int locType;

    BDLocation(double latitude, double longitude, String city, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city of the position, e.g. "成都市"; null when it is not known. */
    public String getCity() {
        return city;
    }

    /** The kind of fix, one of the Type constants. */
    public int getLocType() {
        return locType;
    }
}
