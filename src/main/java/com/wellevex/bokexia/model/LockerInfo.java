/*
 * Models one lock as a LitePal DataSupport record. It holds ids, owner, names, two encrypted
 * strings, a usage count and a list of ShareUser entries. It also holds Bluetooth details
 * (password, MAC, device object, a selection flag) and a connection status taken from the int
 * constants at the top. The share-user list is filled either through setShareUsers or by
 * getShareUsersFromDb, which reads it from the local database using this record's id.
 */
package com.wellevex.bokexia.model;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LockerInfo extends DataSupport {
    /*状态变量初始设置*/
    public final static int ORIGIN_STATUS = 0x00;
    public final static int SCANNING = 0x01;
    public final static int CONNECTING = 0x02;
    public final static int CONNECTED = 0x03;
    public final static int DISCONNECTED = 0x04;
    public final static int GET_LOCK_INFO = 0x05;
    public final static int OPERATE_RISE = 0x06;
    public final static int OPERATE_DROP = 0x07;

    /**
     * A new instance reports DISCONNECTED (0x04) rather than ORIGIN_STATUS (0x00) until setStatus
     * is called.
     */
    int status = DISCONNECTED;

    //提供属性封装
    private int id;
    private int userid;
    private int shareid;
    /**
     * The class has two separate strings, encrpty and encryptstr. The two-argument constructor
     * fills encryptstr and the three-argument one fills encrpty, so which getter returns the
     * passed value depends on the constructor used.
     */
    private String encrpty;
    private String ownernick;
    private String owner;
    private String lockname;
    private String encryptstr;
    private int usertimes;

    private List<ShareUser> ShareUsers;

    /**
     * The password, MAC, Bluetooth device and selected flag are package-private, so other classes
     * in this package can read or change them without going through the accessors.
     */
    String m_strLockPwd;
    String m_strLockMac;
    /**
     * Stays null until setM_bleDevObject is called.
     */
    BluetoothDevice m_bleDevObject = null;
    boolean booLockSelectedFlag = false;

    public LockerInfo() {

    }

    /**
     * Stores the string in encryptstr, leaving encrpty and the share-user list null.
     */
    public LockerInfo(int shareid, String encrpty) {
        this.shareid = shareid;
        this.encryptstr = encrpty;
    }

    /**
     * Stores the string in encrpty and keeps the given list itself without copying it, so later
     * changes to that list show through getShareUsers.
     */
    public LockerInfo(int shareid, String encrpty, List<ShareUser> shareusers) {
        this.shareid = shareid;
        this.encrpty = encrpty;
        this.ShareUsers = shareusers;
    }

    public int getUsertimes() {
        return usertimes;
    }

    public void setUsertimes(int usertimes) {
        this.usertimes = usertimes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserid() {
        return this.userid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns nothing despite its name. It queries every ShareUser row whose lockerinfo_id column
     * matches this id and replaces the current list with the result. For example, with id 12 the
     * condition becomes lockerinfo_id = "12"; id must already hold the record's database id for
     * the match to mean anything.
     */
    public void getShareUsersFromDb() {
        setShareUsers(DataSupport.where("lockerinfo_id = ?", id + "").find(ShareUser.class));
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getM_strLockPwd() {
        return m_strLockPwd;
    }

    public void setM_strLockPwd(String m_strLockPwd) {
        this.m_strLockPwd = m_strLockPwd;
    }

    public String getM_strLockMac() {
        return m_strLockMac;
    }

    public void setM_strLockMac(String m_strLockMac) {
        this.m_strLockMac = m_strLockMac;
    }

    public boolean isBooLockSelectedFlag() {
        return booLockSelectedFlag;
    }

    public void setBooLockSelectedFlag(boolean booLockSelectedFlag) {
        this.booLockSelectedFlag = booLockSelectedFlag;
    }

    public BluetoothDevice getM_bleDevObject() {
        return m_bleDevObject;
    }

    public void setM_bleDevObject(BluetoothDevice m_bleDevObject) {
        this.m_bleDevObject = m_bleDevObject;
    }

    public int getShareid() {
        return shareid;
    }

    public void setShareid(int shareid) {
        this.shareid = shareid;
    }

    public String getEncrpty() {
        return encrpty;
    }

    public void setEncrpty(String encrpty) {
        this.encrpty = encrpty;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnernick() {
        return ownernick;
    }

    public void setOwnernick(String ownernick) {
        this.ownernick = ownernick;
    }

    public String getLockname() {
        return lockname;
    }

    public void setLockname(String lockname) {
        this.lockname = lockname;
    }

    public String getEncryptstr() {
        return encryptstr;
    }

    public void setEncryptstr(String encryptstr) {
        this.encryptstr = encryptstr;
    }

    /**
     * Returns the stored list itself, which is null if neither setShareUsers nor
     * getShareUsersFromDb has run.
     */
    public List<ShareUser> getShareUsers() {
        return ShareUsers;
    }

    public void setShareUsers(List<ShareUser> shareUsers) {
        this.ShareUsers = shareUsers;
    }

}
