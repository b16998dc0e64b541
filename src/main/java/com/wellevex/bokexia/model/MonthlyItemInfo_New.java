/*
 * Public-field record of one monthly item. Each String starts as "", the List starts as an empty
 * ArrayList and isOperator starts as false, so no field begins null.
 */
package com.wellevex.bokexia.model;

import java.util.ArrayList;
import java.util.List;

public class MonthlyItemInfo_New {
    public String Index = "";
    public String VehicleNo = "";
    public String ParklotCode = "";
    public String ParklotName = "";
    public String EndTime = "";
    public String SpaceDesc = "";
    public String InternalUserID = "";
    public String MonthlySort = "";
    public List<String> List = new ArrayList();
    public String CreatedByApp = "";
    public boolean isOperator = false;
}
