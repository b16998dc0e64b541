/*
 * A weighted link between two key point IDs, used both ways.
 */
package com.wellevex.bokexia.search;

public class tLine {
    public int StartPoint;
    public int StopPoint;
    public int Weight;
}
