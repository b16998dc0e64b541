/*
 * Holds one segment of a found route as start and end coordinates.
 */
package com.wellevex.bokexia.search;

public class Line {
	public int startPointX;
	public int startPointY;
	public int endPointX;
	public int endPointY;
}
