/*
 * Maps one row of the routePoint table: a generated id, the int routeId of its route, the
 * coordinates and a dmpValue text, with getters and setters for routeId and the coordinates.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * One point of a route's track, stored by routeId; the server sends them inside a route.
 */
@DatabaseTable(tableName = "routePoint")
public class MobileRoutePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert, with no accessor in this class.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * A plain int link to a route row with no foreign key, so a route's points are found by
	 * querying on this column.
	 */
	@DatabaseField
	private int routeId;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	/** "1" once the route has been visited. */
	@DatabaseField
	private String dmpValue;

	public MobileRoutePoint() {
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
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
}
