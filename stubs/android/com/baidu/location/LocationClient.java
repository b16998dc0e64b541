// Stand-in for the Baidu location SDK's LocationClient: no device is asked. Each start or request
// reports, on the main thread, a network fix at the position that the system properties
// "wellevex.lat" / "wellevex.lng" give (default: central Hangzhou), with the city of the nearest
// place in the stand-ins' place list.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device and reports the fixes to its listeners.
 */
public class LocationClient {
    private static final String DEFAULT_LAT = "30.2741";
    private static final String DEFAULT_LNG = "120.1551";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * Kept only; the SDK's client follows the mode and coordinate type set.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating and reports a first fix. */
    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Reports a new fix while started. */
    public void requestLocation() {
        if (started) {
            report();
        }
    }

    /** Posts a fix at the set position to the listeners registered when it is delivered. */
    private void report() {
        double lat = Double.parseDouble(System.getProperty("wellevex.lat", DEFAULT_LAT));
        double lng = Double.parseDouble(System.getProperty("wellevex.lng", DEFAULT_LNG));
        final BDLocation location = new BDLocation(lat, lng, PlaceList.cityOf(new LatLng(lat, lng)),
                BDLocation.TypeNetWorkLocation);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
