/*
 * Version record for one car park's floor map: LitePal stores it as a row, Gson fills it from the
 * offline map list, and the accessors carry no logic.
 */
package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

/**
 * 停车场微地图的版本。已下载的地图保存在 mapversioninfo 表，地图文件名为 parkcode_version；
 * 离线地图列表由 Gson 按字段名解析。
 */
public class MapVersionInfo extends DataSupport {
    /**
     * LitePal fills id when the row is saved; there is no setter.
     */
    private int id;
    private String parkcode;
    private String parkname;
    /**
     * version is a string; together with parkcode it forms the map file name, so parkcode P01 and
     * version 3 give P01_3.
     */
    private String version;

    public int getId() {
        return id;
    }

    public String getParkcode() {
        return parkcode;
    }

    public void setParkcode(String parkcode) {
        this.parkcode = parkcode;
    }

    public String getParkname() {
        return parkname;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
