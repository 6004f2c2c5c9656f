/*
 * Maps one row of the poi table through ORMLite: every field with @DatabaseField is a column.
 * distanceToCurrentLocation has no annotation, so it lives only in memory and reads 0 after a row
 * is loaded.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored copy of a point of interest of a route; its descriptions refer to it by poiId.
 */
@DatabaseTable(tableName = "poi")
public class MobilePoi {

	/**
	 * The database fills it on insert, so a new object's id stays 0 until it is created.
	 */
	@DatabaseField(generatedId = true)
	private int poiId;

	/**
	 * A plain int rather than a foreign object, so ORMLite does no joins; a route's POIs are found
	 * by querying on this column.
	 */
	@DatabaseField
	private int routeId;

	@DatabaseField
	private String poiName;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	@DatabaseField
	private int localIndex;

	/** Worked out for the nearest-POI check; not stored. */
	private double distanceToCurrentLocation;

	/**
	 * ORMLite builds objects through this no-argument constructor when reading rows.
	 */
	public MobilePoi() {
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocalIndex() {
		return localIndex;
	}

	public void setLocalIndex(int localIndex) {
		this.localIndex = localIndex;
	}

	public double getDistanceToCurrentLocation() {
		return distanceToCurrentLocation;
	}

	public void setDistanceToCurrentLocation(double distanceToCurrentLocation) {
		this.distanceToCurrentLocation = distanceToCurrentLocation;
	}
}
