// Stand-in for the Baidu navigation SDK's VDeviceAPI: the engine's device hooks; the stand-in engine has
// no network callback to release.
package com.baidu.navisdk.vi;

/**
 * Device hooks of the navigation engine.
 */
public class VDeviceAPI {
    /** Releases the engine's network change callback: nothing is registered here. */
    public static void unsetNetworkChangedCallback() {
    }
}
