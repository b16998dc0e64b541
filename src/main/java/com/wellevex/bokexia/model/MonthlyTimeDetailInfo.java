/*
 * Holds the detail of one monthly parking offer: lat and lng strings, a long now value, a deadline
 * string, a max count, a sale id, park code, name and address, a description, fees and supported
 * payment codes. It is a plain holder, where setters store values unchecked and no field is
 * derived from another.
 */
package com.wellevex.bokexia.model;

import java.util.ArrayList;

public class MonthlyTimeDetailInfo {

    /**
     * lat and lng are strings here, unlike the doubles in ParkBase, so callers must parse them
     * before numeric use.
     */
    private String lat;
    private String lng;
    /**
     * now is a long while deadline is a string, and no format or unit is fixed here for either, so
     * comparing them needs conversion by the caller.
     */
    private long now;
    private String deadline;
    private int maxnum;
    private String saleid;
    private String parkcode;
    private String parkname;
    private String desc;
    /**
     * monthfee and startfee are ints while overtimefee is a string, and this class does not
     * combine them into any total.
     */
    private int monthfee;
    private String overtimefee;
    private int startfee;
    private String parkaddr;

    public String getParkaddr() {
        return parkaddr;
    }

    public void setParkaddr(String parkaddr) {
        this.parkaddr = parkaddr;
    }

    public int getStartfee() {
        return startfee;
    }

    public void setStartfee(int startfee) {
        this.startfee = startfee;
    }

    public String getOvertimefee() {
        return overtimefee;
    }

    public void setOvertimefee(String overtimefee) {
        this.overtimefee = overtimefee;
    }

    /**
     * This is an ordinary field even though it is declared between methods. Its ArrayList type
     * means setPaysupports accepts no other List type, and it stays null until set.
     */
    private ArrayList<Integer> paysupports;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMonthfee() {
        return monthfee;
    }

    public void setMonthfee(int monthfee) {
        this.monthfee = monthfee;
    }

    public ArrayList<Integer> getPaysupports() {
        return paysupports;
    }

    public void setPaysupports(ArrayList<Integer> paysupports) {
        this.paysupports = paysupports;
    }
}
