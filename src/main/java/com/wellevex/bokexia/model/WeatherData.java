/*
 * Holds four weather text values, two for day and two for night, in private fields with plain
 * setters and getters, without parsing or defaults.
 */
package com.wellevex.bokexia.model;

public class WeatherData {
	private String day1;
	private String day2;
	private String night1;
	private String night2;
	public void setDay1(String day1) {
		this.day1 = day1;
	}
	public void setDay2(String day2) {
		this.day2 = day2;
	}
	public void setNight1(String night1) {
		this.night1 = night1;
	}
	public void setNight2(String night2) {
		this.night2 = night2;
	}
	public String getDay1() {
		return day1;
	}
	public String getDay2() {
		return day2;
	}
	public String getNight1() {
		return night1;
	}
	public String getNight2() {
		return night2;
	}
}
