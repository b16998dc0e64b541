/*
 * Holds one car park's code, id, fee summary, mark text, owner, coordinates, name, address and lot
 * counts, and implements Serializable so it can be written with Java serialization. Identity rests
 * on parkid alone, because equals and hashCode ignore every other field, so hash-based collections
 * treat parks with the same id as one entry.
 */
package com.wellevex.bokexia.model;

import java.io.Serializable;

public class ParkBase implements Serializable{
	
	private int parkcode;
	private int parkid;
    private String parkfeesummary;
    private String markdesc;
    private int parkowner;
    private double lat;
	private double lng;
    private String parkname;
    private String parkadr;
    /**
     * The lot count and idle lot count are strings, so they need parsing before comparison or
     * arithmetic.
     */
    private String lotcount;
    private String idlelotcount;

	public ParkBase() {
	}

	/**
	 * Sets only parkid, which is enough to build a lookup key: new ParkBase(7) equals any other
	 * ParkBase whose parkid is 7.
	 */
	public ParkBase(int parkid) {
		this.parkid = parkid;
	}

	public int getParkcode() {
		return parkcode;
	}
	public void setParkcode(int parkcode) {
		this.parkcode = parkcode;
	}
	public void setParkid(int parkid) {
        this.parkid = parkid;
    }

    public void setParkfeesummary(String parkfeesummary) {
        this.parkfeesummary = parkfeesummary;
    }

    public void setMarkdesc(String markdesc) {
        this.markdesc = markdesc;
    }

    public void setParkowner(int parkowner) {
        this.parkowner = parkowner;
    }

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

    public void setLotcount(String lotcount) {
        this.lotcount = lotcount;
    }

    public void setIdlelotcount(String idlelotcount) {
        this.idlelotcount = idlelotcount;
    }

    public int getParkid() {
        return parkid;
    }

    public String getParkfeesummary() {
        return parkfeesummary;
    }

    public String getMarkdesc() {
        return markdesc;
    }

    public int getParkowner() {
        return parkowner;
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

    public String getLotcount() {
        return lotcount;
    }

    public String getIdlelotcount() {
        return idlelotcount;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ParkBase parkBase = (ParkBase) o;
		// Compares parkid only, so two parks with parkid 7 but different names or parkcode values
		// are equal.
		return parkid == parkBase.parkid;
	}

	@Override
	public int hashCode() {
		// Returns parkid itself as the hash, which agrees with equals; parkid 7 hashes to 7.
		return parkid;
	}
}
