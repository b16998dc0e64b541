/*
 * Holds a map position (lat, lng), an integer scale, a boolean type flag and a list of ParkBase
 * entries as one value object with getters and setters. Equality and hashing use only the four
 * scalar fields, so two instances whose park lists differ still compare equal and hash alike.
 */
package com.wellevex.bokexia.model;

import java.util.ArrayList;

public class ParkListInfo {
    private double lat;
    private double lng;
    private int scale;
    private boolean type;
    /**
     * Stays null when the four-argument constructor is used, until setParks is called; getParks
     * hands out this same list reference, so changes made through it show up here.
     */
    private ArrayList<ParkBase> parks;

    public ParkListInfo(double lat, double lng, int scale, boolean type, ArrayList<ParkBase> parks) {
        this.lat = lat;
        this.lng = lng;
        this.scale = scale;
        this.type = type;
        this.parks = parks;
    }

    public ParkListInfo(double lat, double lng, int scale, boolean type) {
        this.lat = lat;
        this.lng = lng;
        this.scale = scale;
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public ArrayList<ParkBase> getParks() {
        return parks;
    }

    public void setParks(ArrayList<ParkBase> parks) {
        this.parks = parks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParkListInfo that = (ParkListInfo) o;

        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches the bit patterns that hashCode hashes.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lng, lng) != 0) return false;
        if (scale != that.scale) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        // Folds the 64-bit pattern into 32 bits; e.g. lat 0.0, lng 0.0, scale 5, type true gives
        // 0, then 0, then 5, then 31*5+1 = 156.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + scale;
        result = 31 * result + (type ? 1 : 0);
        return result;
    }
}
