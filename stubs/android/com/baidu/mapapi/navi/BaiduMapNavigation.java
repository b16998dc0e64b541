// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands a navigation to the Baidu Map app. There is
// no such app here, so it never starts one and answers false.
package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * Navigation in the Baidu Map app.
 */
public class BaiduMapNavigation {
    /** Returns whether the Baidu Map app was started: never, here. */
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        return false;
    }
}
