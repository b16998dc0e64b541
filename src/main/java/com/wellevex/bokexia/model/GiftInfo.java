/*
 * Holds one gift's id, amount, description and view URL as plain fields with unchecked setters and
 * getters.
 */
package com.wellevex.bokexia.model;

/**
 *  礼品信息
 */
public class GiftInfo {
    private String giftid;
    /**
     * An int amount with no unit defined here; it stays 0 until setMoney is called.
     */
    private int money;
    private String giftdesc;
    private String viewurl;

    public void setGiftid(String GiftId){
        this.giftid = GiftId;
    }

    public  void setMoney(int Money){
        this.money = Money;
    }

    public void setGiftdesc(String GiftDesc){
        this.giftdesc = GiftDesc;
    }

    public void setViewurl(String ViewUrl){
        this.viewurl = ViewUrl;
    }

    public String getGiftid(){
        return this.giftid;
    }

    public int getMoney(){
        return this.money;
    }

    public String getGiftdesc(){
        return this.giftdesc;
    }

    public  String getViewurl(){
        return this.viewurl;
    }


}
