/*
 * Gson target for the monthly time-slot offers: an outer object with a default city, a list of
 * cities and a list of parks. Each park is a MonthlyTimeInfo, which is also passed between screens
 * as a Parcel. Besides setParks, the class offers only getters.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 在售的时段月租：首页接口返回默认城市、城市列表和停车场列表；列表接口只返回停车场列表，
 * 由调用方包进 parks。字段名即服务端的键名（Gson）。
 */
public class MonthTimeForSale {
    /**
     * defaultcity and cities stay null when the object is built by wrapping a bare park list
     * through setParks.
     */
    private String defaultcity;
    private List<String> cities;
    private List<MonthlyTimeInfo> parks;

    public String getDefaultcity() {
        return defaultcity;
    }

    public List<String> getCities() {
        return cities;
    }

    public List<MonthlyTimeInfo> getParks() {
        return parks;
    }

    public void setParks(List<MonthlyTimeInfo> parks) {
        this.parks = parks;
    }

    /**
     * 一个停车场的时段月租，经 Intent 的 "info" 传给购买页面，所以是 Parcelable；
     * writeToParcel 与 Parcel 构造的字段顺序必须一致。
     */
    public static class MonthlyTimeInfo implements Parcelable {
        private String saleid;
        private String parkname;
        private String parkaddr;
        private String desc;
        private int monthfee;
        /**
         * 剩余车位数
         */
        private int parklot;
        /**
         * lat and lng are kept as strings; code that needs numbers must parse them.
         */
        private String lat;
        private String lng;

        public String getSaleid() {
            return saleid;
        }

        public String getParkname() {
            return parkname;
        }

        public String getParkaddr() {
            return parkaddr;
        }

        public String getDesc() {
            return desc;
        }

        public int getMonthfee() {
            return monthfee;
        }

        public int getParklot() {
            return parklot;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        /**
         * Reads in exactly the order writeToParcel writes: four strings, two ints, then two
         * strings. Swapping a pair would fill the wrong fields without any error; for example,
         * monthfee and parklot would silently trade values.
         */
        protected MonthlyTimeInfo(Parcel in) {
            saleid = in.readString();
            parkname = in.readString();
            parkaddr = in.readString();
            desc = in.readString();
            monthfee = in.readInt();
            parklot = in.readInt();
            lat = in.readString();
            lng = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Adding a field means writing it here and reading it in the Parcel constructor at the
            // same position.
            dest.writeString(saleid);
            dest.writeString(parkname);
            dest.writeString(parkaddr);
            dest.writeString(desc);
            dest.writeInt(monthfee);
            dest.writeInt(parklot);
            dest.writeString(lat);
            dest.writeString(lng);
        }

        @Override
        public int describeContents() {
            // 0 means the parcelled content holds no file descriptors.
            return 0;
        }

        /**
         * Android finds this object by its public static name CREATOR when it rebuilds the "info"
         * extra from a Parcel.
         */
        public static final Creator<MonthlyTimeInfo> CREATOR = new Creator<MonthlyTimeInfo>() {
            @Override
            public MonthlyTimeInfo createFromParcel(Parcel in) {
                return new MonthlyTimeInfo(in);
            }

            @Override
            public MonthlyTimeInfo[] newArray(int size) {
                // newArray lets arrays of this type be rebuilt from a Parcel.
                return new MonthlyTimeInfo[size];
            }
        };
    }
}
