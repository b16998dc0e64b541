package com.wellevex.bokexia.common;

/**
 * Addresses of the operator's server. The "wellevex.server" setting (a system property) names the
 * server's root; by default it is the backend on this machine.
 */
public class Constants {
    private static final String SERVER = System.getProperty("wellevex.server", "http://localhost:8866/");

    // Root of the api/*Api.java paths.
    public static final String ServiceURL = SERVER + "api/";
    // Root of the floor-map paths (NA_GetMapBaseApi, NA_GetMapDetailApi).
    public static final String ServiceURL_MAP = SERVER + "map/";
    // Page of a shared coupon (QRcodeUtils).
    public static final String CouponURL = SERVER + "coupon/share";
    // Page of a car park's fees (ParkMap_FeeActivity).
    public static final String PARK_FEE_URL = SERVER + "park/fee";
}
