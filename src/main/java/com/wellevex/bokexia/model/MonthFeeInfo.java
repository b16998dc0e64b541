/*
 * Holds a monthly renewal quote: number of months, amount, park code and name, vehicle number, the
 * paid-up date and supported payment codes. Values are stored unchecked. The amount is a String
 * here, unlike the int amounts in MoneyInfo and MonthlyCarInfo, so callers must parse it before
 * doing arithmetic.
 */
package com.wellevex.bokexia.model;

import java.util.ArrayList;

public class MonthFeeInfo {
    private int renewalmonths;
    private String money;
    private String parkcode;
    private String parkname;
    private String vehicleno;
    private String tilldate;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList. The list is
     * kept as given, not copied, and is null until set.
     */
    private ArrayList<Integer> paysupports;

    public void setParkcode(String parkcode) {
        this.parkcode = parkcode;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTilldate(String tilldate) {
        this.tilldate = tilldate;
    }

    public void setRenewalmonths(int renewalmonths) {
        this.renewalmonths = renewalmonths;
    }

    public String getParkcode() {
        return parkcode;
    }

    public String getParkname() {
        return parkname;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public String getMoney() {
        return money;
    }

    public String getTilldate() {
        return tilldate;
    }

    public int getRenewalmonths() {
        return renewalmonths;
    }

    public ArrayList<Integer> getPaysupports() {
        return paysupports;
    }

    public void setPaysupports(ArrayList<Integer> paysupports) {
        this.paysupports = paysupports;
    }
}
