/*
 * Holds one monthly parking car record: park, car number, paid-up date, space description, user
 * id, sort and balance, fee values, renewal and state flags, a sale id and a list of strings. It
 * implements Android's Parcelable so it can be passed between components. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is what the platform calls to rebuild a single instance or an array.
 */
package com.wellevex.bokexia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MonthlyCarInfo implements Parcelable{

    private String parkcode;
    private String parkname;
    private String carno;
    private String tilldate;
    private String spacedesc;
    private int userid;
    private int monthlysort;
    private int balancemoney;
    private String monthlytimedesc;
    /**
     * overtimefee is a String while monthfee and balancemoney are ints, so they go through
     * different Parcel calls, writeString and writeInt.
     */
    private String overtimefee;
    private int monthfee;
    private int canrenew;
    private int state;
    private String saleid;
    /**
     * May be null. writeStringList records a null list and createStringArrayList reads it back as
     * null, so null survives the round trip.
     */
    private List<String> createdbyapp;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public String getCarno() {
        return carno;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public String getTilldate() {
        return tilldate;
    }

    public void setTilldate(String tilldate) {
        this.tilldate = tilldate;
    }

    public String getSpacedesc() {
        return spacedesc;
    }

    public void setSpacedesc(String spacedesc) {
        this.spacedesc = spacedesc;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getMonthlysort() {
        return monthlysort;
    }

    public void setMonthlysort(int monthlysort) {
        this.monthlysort = monthlysort;
    }

    public int getBalancemoney() {
        return balancemoney;
    }

    public void setBalancemoney(int balancemoney) {
        this.balancemoney = balancemoney;
    }

    public String getMonthlytimedesc() {
        return monthlytimedesc;
    }

    public void setMonthlytimedesc(String monthlytimedesc) {
        this.monthlytimedesc = monthlytimedesc;
    }

    public String getOvertimefee() {
        return overtimefee;
    }

    public void setOvertimefee(String overtimefee) {
        this.overtimefee = overtimefee;
    }

    public int getMonthfee() {
        return monthfee;
    }

    public void setMonthfee(int monthfee) {
        this.monthfee = monthfee;
    }

    public int getCanrenew() {
        return canrenew;
    }

    public void setCanrenew(int canrenew) {
        this.canrenew = canrenew;
    }

    public String getSaleid() {
        return saleid;
    }

    public void setSaleid(String saleid) {
        this.saleid = saleid;
    }

    public List<String> getCreatedbyapp() {
        return createdbyapp;
    }

    public void setCreatedbyapp(List<String> createdbyapp) {
        this.createdbyapp = createdbyapp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.parkcode);
        dest.writeString(this.parkname);
        dest.writeString(this.carno);
        dest.writeString(this.tilldate);
        dest.writeString(this.spacedesc);
        dest.writeInt(this.userid);
        dest.writeInt(this.monthlysort);
        dest.writeInt(this.balancemoney);
        dest.writeString(this.monthlytimedesc);
        dest.writeString(this.overtimefee);
        dest.writeInt(this.monthfee);
        dest.writeInt(this.canrenew);
        dest.writeInt(this.state);
        dest.writeString(this.saleid);
        dest.writeStringList(this.createdbyapp);
    }

    /**
     * Public no-argument constructor; all fields start null or 0.
     */
    public MonthlyCarInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. It is protected, so code
     * outside this package and its subclasses rebuilds instances through CREATOR.
     */
    protected MonthlyCarInfo(Parcel in) {
        this.parkcode = in.readString();
        this.parkname = in.readString();
        this.carno = in.readString();
        this.tilldate = in.readString();
        this.spacedesc = in.readString();
        this.userid = in.readInt();
        this.monthlysort = in.readInt();
        this.balancemoney = in.readInt();
        this.monthlytimedesc = in.readString();
        this.overtimefee = in.readString();
        this.monthfee = in.readInt();
        this.canrenew = in.readInt();
        this.state = in.readInt();
        this.saleid = in.readString();
        // createStringArrayList builds a new ArrayList, so the rebuilt object does not share its
        // list with the one that was written.
        this.createdbyapp = in.createStringArrayList();
    }

    /**
     * Android looks up this public static field named CREATOR to read the class back from a
     * Parcel; without it, unparceling a MonthlyCarInfo fails.
     */
    public static final Parcelable.Creator<MonthlyCarInfo> CREATOR = new Parcelable.Creator<MonthlyCarInfo>() {
        @Override
        public MonthlyCarInfo createFromParcel(Parcel source) {
            return new MonthlyCarInfo(source);
        }

        @Override
        public MonthlyCarInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new MonthlyCarInfo[size];
        }
    };
}
