package com.wellevex.bokexia.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务: the app's one location client (held by App), shared by the screens that need the
 * user's position. Screens register their listener, set the option and start it; they unregister and
 * stop it when they close.
 */
public class LocationService {
    private LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context context) {
        // One client for every screen. Listeners stay registered until each screen unregisters its
        // own.
        client = new LocationClient(context);
    }

    /**
     * The option screens start from: bd09ll coordinates; screens change it and pass it to
     * setLocationOption.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The same object is returned every time, so a change made by one screen is seen by later
        // callers.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType("bd09ll");
        }
        return mOption;
    }

    public void setLocationOption(LocationClientOption option) {
        // This applies to the shared client, so the last option set holds for every screen.
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * Starts locating; when already started (another screen is using it), asks for a new fix so the
     * newly registered listener gets one too.
     */
    public void start() {
        if (client.isStarted()) {
            // A second start only asks for a fresh fix, so the client is not restarted under other
            // screens.
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stop() {
        // This stops locating for every screen, including ones still registered.
        client.stop();
    }
}
