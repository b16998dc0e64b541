// Stand-in for the Baidu map SDK's GeoCoder: finds the address of a point from the stand-ins' own small
// place list (PlaceList) and answers the listener on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding between points and addresses.
 */
public class GeoCoder {
    /** Known places within this many metres are listed as near the point. */
    private static final double NEAR = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the point's address to the listener with the known places within 1 km, nearest first.
     * The address is that of the nearest of those places; with none, the point's city (or "" outside
     * the known cities). Returns true: the search is started.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PlaceList.Place> near = PlaceList.near(option.location, NEAR);
        List<PoiInfo> pois = new ArrayList<>();
        for (PlaceList.Place place : near) {
            pois.add(place.toPoiInfo());
        }
        String address;
        if (!near.isEmpty()) {
            address = near.get(0).address;
        } else {
            String city = PlaceList.cityOf(option.location);
            address = city != null ? city : "";
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, address, pois);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
