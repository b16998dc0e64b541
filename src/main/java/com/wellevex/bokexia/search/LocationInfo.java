/*
 * A position in a car park read from a QR code and stored by LitePal. The constructor takes the
 * code's fields, while type is set afterwards to mark whether the point is the car or the owner.
 * compareTo decides whether two points are the same place by comparing the car park code, then the
 * floor, then the network point.
 */
package com.wellevex.bokexia.search;

import org.litepal.crud.DataSupport;

/**
 * 寻车的位置点：停车场二维码上的楼层、描述、路网点号 pid、停车场代码和元素号。type 为 1 时是
 * 爱车的位置，为 2 时是车主当前的位置；保存在 locationinfo 表。二维码 JSON 内容由 Gson 按字段名解析。
 */
public class LocationInfo extends DataSupport implements Comparable<LocationInfo> {
    private String fn;
    private String des;
    private int pid;
    private String parkcode;
    private int elementid;
    /**
     * type is not set by the five-argument constructor, so it stays 0 until setType is called.
     */
    private int type;

    /**
     * LitePal 从表中读出记录时使用
     */
    public LocationInfo() {
    }

    public LocationInfo(String fn, String des, int pid, String parkcode, int elementid) {
        this.fn = fn;
        this.des = des;
        this.pid = pid;
        this.parkcode = parkcode;
        this.elementid = elementid;
    }

    public String getFn() {
        return fn;
    }

    public String getDes() {
        return des;
    }

    public int getPid() {
        return pid;
    }

    public String getParkcode() {
        return parkcode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 同一停车场、同一楼层、同一路网点时为 0，即同一位置
     */
    @Override
    public int compareTo(LocationInfo another) {
        // String.valueOf turns null into "null", so two null park codes compare as equal instead
        // of throwing.
        int result = String.valueOf(parkcode).compareTo(String.valueOf(another.parkcode));
        if (result == 0) {
            result = String.valueOf(fn).compareTo(String.valueOf(another.fn));
        }
        if (result == 0) {
            // The sign of the difference orders the points; for example, pid 5 against pid 12
            // gives -7.
            result = pid - another.pid;
        }
        // des and elementid are not compared, so two points that differ only in those still count
        // as the same location.
        return result;
    }
}
