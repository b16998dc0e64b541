// Stand-in for the Umeng analytics SDK's MobclickAgent: page and event statistics are not sent or
// recorded anywhere; every call returns at once.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Usage statistics of the app's screens and events (recorded nowhere).
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
