/*
 * Holds a coupon's id, amount, park name, expiry time and state, and extends LitePal's DataSupport
 * so it can be stored locally. Identity is the coupon id alone, because equals and hashCode ignore
 * every other field.
 */
package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

public class CouponInfo extends DataSupport{
    private String couponid;
    private int couponmoney;
    private String parkname;
    private String expiretime;
    private int state;

    /**
     * Sets only the id and the amount; park name and expiry stay null and state stays 0 until
     * their setters run.
     */
    public CouponInfo(String couponid,int couponmoney){
        this.couponid = couponid;
        this.couponmoney = couponmoney;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public void setCouponmoney(int couponmoney) {
        this.couponmoney = couponmoney;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCouponid() {
        return couponid;
    }

    public int getCouponmoney() {
        return couponmoney;
    }

    public String getParkname() {
        return parkname;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CouponInfo that = (CouponInfo) o;
        // couponid must be non-null here because it is dereferenced; coupons with id "A1" and
        // amounts 5 and 10 are equal.
        return couponid.equals(that.couponid);
    }

    @Override
    public int hashCode() {
        // Hashes only the id so it agrees with equals, which also needs a non-null id.
        return couponid.hashCode();
    }
}
