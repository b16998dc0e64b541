/*
 * Public-field record of one temporary monthly item with a balance text. Every field starts as ""
 * rather than null.
 */
package com.wellevex.bokexia.model;

public class MonthlyTempItemInfo_New {
    public String Index = "";
    public String VehicleNo = "";
    public String ParklotCode = "";
    public String ParklotName = "";
    public String EndTime = "";
    public String SpaceDesc = "";
    public String InternalUserID = "";
    public String MonthlySort = "";
    public String CreatedByApp = "";
    public String BalanceMoney = "";
}
