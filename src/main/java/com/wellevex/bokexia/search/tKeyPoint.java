/*
 * One map key point: coordinates, the ID lines refer to, and labels.
 */
package com.wellevex.bokexia.search;

public class tKeyPoint {
    public int PointX;
    public int PointY;
    public int ID;
    public String Name;
    public String Description;
}
