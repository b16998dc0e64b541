/*
 * Holds one anti-theft record as plain fields: user name, car number, verifying code, park code
 * and name, entrance and operation times, and an int status. Each field has a setter and a getter
 * with no checks, so any value, null included, is stored as given.
 */
package com.wellevex.bokexia.model;

/**
 * 防盗信息
 */

public class AntiThiefInfo{
    private String username;
    private String carno;
    private String verifyingcode;
    private String parkcode;
    private String parkname;
    /**
     * Entrance and operation times are kept as strings, not parsed, so a caller must convert them
     * before comparing or ordering them.
     */
    private String entrancetime;
    /**
     * A bare int with no named values defined in this class; it stays 0 until setAntithiefstatus
     * is called.
     */
    private int antithiefstatus;
    private String operationtime;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public void setVerifyingcode(String verifyingcode) {
        this.verifyingcode = verifyingcode;
    }

    public void setParkcode(String parkcode) {
        this.parkcode = parkcode;
    }

    public void setParkname(String parkname) {
        this.parkname = parkname;
    }

    public void setEntrancetime(String entrancetime) {
        this.entrancetime = entrancetime;
    }

    public void setAntithiefstatus(int antithiefstatus) {
        this.antithiefstatus = antithiefstatus;
    }

    public void setOperationtime(String operationtime) {
        this.operationtime = operationtime;
    }

    public String getUsername() {
        return username;
    }

    public String getCarno() {
        return carno;
    }

    public String getVerifyingcode() {
        return verifyingcode;
    }

    public String getParkcode() {
        return parkcode;
    }

    public String getParkname() {
        return parkname;
    }

    public String getEntrancetime() {
        return entrancetime;
    }

    public int getAntithiefstatus() {
        return antithiefstatus;
    }

    public String getOperationtime() {
        return operationtime;
    }
}
