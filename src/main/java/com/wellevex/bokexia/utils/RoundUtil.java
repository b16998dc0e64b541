/*
 * Snaps a raw sensor orientation in degrees to the nearest multiple of 90. It keeps the previous
 * value until the device has turned clearly past the midpoint between quarter turns. It also maps
 * the display's Surface rotation constant to degrees.
 */
package com.wellevex.bokexia.utils;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * 方向换算：把传感器角度取整到 0/90/180/270（带滞后，避免在边界来回跳），以及屏幕当前旋转角度。
 */
public class RoundUtil {
    /**
     * 越过 45 度边界后还要再多转这么多度才改变方向
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance is measured around the circle, so 350 against a history of 0 is 10 degrees,
            // not 340, and the result stays 0.
            dist = Math.min(dist, 360 - dist);
            // With the hysteresis the threshold is 50. From a history of 0, an orientation of 49
            // stays 0, while 50 rounds to (50+45)/90*90 = 90.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Adding 45 before integer division rounds to the nearest quarter turn, and the modulo
            // folds 360 back to 0: 330 gives 375/90*90 = 360, which becomes 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0, and any other value, gives 0.
                return 0;
        }
    }
}
