/*
 * Reads the active network from ConnectivityManager and answers connectivity questions from it.
 * Every public method treats a missing active network, or one that is not connected, as offline.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：是否连网、是否 WiFi、当前连接类型（ConnectivityManager.TYPE_*，未连网为 -1）。
 */
public class NetWorkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which is why each caller checks for null first.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 没有网络时提示用户
     */
    public static boolean isNetWorkConnectedWithTips(Context context) {
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            // The toast is the only difference from isNetworkConnected; the returned value is the
            // same.
            ToastUtils.showWithShortTime("请检查网络连接是否正常！", context);
        }
        return connected;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A connected mobile network returns false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        // Both a null network and one that exists but is not yet connected end up here.
        return -1;
    }
}
