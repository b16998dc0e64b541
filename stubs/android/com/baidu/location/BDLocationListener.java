// Stand-in for the Baidu location SDK's BDLocationListener: receives position fixes.
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
