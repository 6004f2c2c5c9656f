/*
 * Carries one point of interest with its server id, name, latitude and longitude as doubles, and a
 * list of detail records that each have a poi field of their own.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A point of interest of a route as the server sends it; MobilePoi is its stored copy.
 */
public class Poi extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int poiId;
	private String poiName;
	private double latitude;
	private double longitude;
	/**
	 * Has no setter and no default, so it stays null unless filled in; check it before iterating.
	 */
	private List<PoiDetail> poiDetails;

	public int getPoiId() {
		return poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public List<PoiDetail> getPoiDetails() {
		return poiDetails;
	}
}
