/*
 * Gson target with two levels: an outer object holding parks, each park being a RenewParkInfo with
 * a name and an address.
 */
package com.wellevex.bokexia.model;

import java.util.List;

/**
 * 可续费月租的停车场：首页接口返回含 parks 的对象，列表接口只返回停车场列表，由调用方包进
 * parks。字段名即服务端的键名（Gson）。
 */
public class CanRenewParkInfo {
    private List<RenewParkInfo> parks;

    public void setParks(List<RenewParkInfo> parks) {
        this.parks = parks;
    }

    public static class RenewParkInfo {
        /**
         * The nested fields have getters only, so nothing here sets them apart from Gson.
         */
        private String parkname;
        private String address;

        public String getParkname() {
            return parkname;
        }

        public String getAddress() {
            return address;
        }
    }
}
