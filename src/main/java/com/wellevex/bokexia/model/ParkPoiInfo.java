/*
 * Carries one parking point of interest: its coordinates plus a name and an address string, set
 * and read through plain setters and getters with no checks and no defaults beyond Java's 0.0 and
 * null.
 */
package com.wellevex.bokexia.model;

public class ParkPoiInfo {
	private double lat;//纬度
	private double lng;//经度
	private String parkname;//停车名称
	private String parkadr;//停车地址
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	public void setParkadr(String parkadr) {
		this.parkadr = parkadr;
	}
	public double getLat() {
		return lat;
	}
	public double getLng() {
		return lng;
	}
	public String getParkname() {
		return parkname;
	}
	public String getParkadr() {
		return parkadr;
	}
}
