// Stand-in for the Baidu navigation SDK's BaiduNaviManager: there is no navigation engine here. Init
// succeeds at once (there is nothing to load), and every route plan is reported as failed, so no
// navigation ever starts.
package com.baidu.navisdk.adapter;

import android.app.Activity;

import java.util.List;

/**
 * The in-app navigation engine.
 */
public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    private String nativeLibraryPath;

    private BaiduNaviManager() {
    }

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initSuccess();

        void initStart();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    public void setNativeLibraryPath(String path) {
        this.nativeLibraryPath = path;
    }

    /**
     * Starts the engine with its files under sdcardDir/appFolderName and tells the listener: start,
     * then success. The last argument, a voice player, is not used.
     */
    public void init(Activity activity, String sdcardDir, String appFolderName, NaviInitListener listener,
            Object ttsCallback) {
        // onAuthResult is never called here, though the navigation SDK reports its key check
        // through it.
        listener.initStart();
        inited = true;
        listener.initSuccess();
    }

    /**
     * Plans a route through the nodes (start first, end last) and hands over to the guide screen when
     * done. No route can be planned here: the listener is told the plan failed, and false is returned.
     */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, RoutePlanListener listener) {
        listener.onRoutePlanFailed();
        return false;
    }
}
