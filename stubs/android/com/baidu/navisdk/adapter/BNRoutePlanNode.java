// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: one point of a route to plan.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * A route point: coordinates, name, description and the coordinate system they are in.
 */
public class BNRoutePlanNode implements Serializable {
    /** The coordinate system of a node. */
    public enum CoordinateType {
        /**
         * Only GCJ02 here, unlike the SDK's fuller enum.
         */
        GCJ02
    }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
            CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }
}
