/*
 * Holds an order's number, amount, description and an extra string, all as strings with plain
 * unchecked accessors.
 */
package com.wellevex.bokexia.model;

public class OrderInfo {

    private String orderno;
    /**
     * The amount is a String, so callers must parse it before doing arithmetic; it is null until
     * set.
     */
    private String ordermoney;
    private String description;
    private String extre;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getOrdermoney() {
        return ordermoney;
    }

    public void setOrdermoney(String ordermoney) {
        this.ordermoney = ordermoney;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtre() {
        return extre;
    }

    public void setExtre(String extre) {
        this.extre = extre;
    }
}
