/*
 * Holds the logged-in user. Gson fills it from the login result and LitePal stores it as a row,
 * and the accessors hold no logic. Renaming a field therefore changes both the JSON key it is read
 * from and the column it is written to.
 */
package com.wellevex.bokexia.model;

import org.litepal.crud.DataSupport;

/**
 * 登录用户。登录接口的 result 由 Gson 按字段名映射到这里，并经 LitePal 保存为 account 表，
 * 所以字段名即服务端的键名和表的列名。privatekey 为数字串，也用作消息和配置的 userid。
 */
public class Account extends DataSupport {
    /**
     * LitePal fills id when the row is saved; there is no setter.
     */
    private int id;
    private String mobile;
    private String nickname;
    private String realname;
    private String sex;
    private String img;
    private String driverlicence;
    /**
     * privatekey is kept as the string received; code that needs it as an int userid must parse it
     * first.
     */
    private String privatekey;
    private String token;
    /**
     * 是否已绑定车牌，0 为未绑定
     */
    private int isbindcar;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDriverlicence() {
        return driverlicence;
    }

    public void setDriverlicence(String driverlicence) {
        this.driverlicence = driverlicence;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    /**
     * token has no setter, so its value comes only from Gson or from the stored row.
     */
    public String getToken() {
        return token;
    }

    /**
     * isbindcar likewise has no setter and is filled only by Gson or LitePal.
     */
    public int getIsbindcar() {
        return isbindcar;
    }
}
