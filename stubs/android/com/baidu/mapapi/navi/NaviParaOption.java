// Stand-in for the Baidu map SDK's NaviParaOption: start and end of a navigation in the Baidu Map app.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

/**
 * Where a navigation goes from and to.
 */
public class NaviParaOption {
    private String startName, endName;
    private LatLng startPoint, endPoint;

    public NaviParaOption startName(String startName) {
        this.startName = startName;
        return this;
    }

    public NaviParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public NaviParaOption endName(String endName) {
        this.endName = endName;
        return this;
    }

    public NaviParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }
}
