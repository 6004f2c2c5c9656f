/*
 * ORMLite row for table "routeDetails" holding only a route id, set and read through its
 * accessors.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "routeDetails")
public class MobileRouteDetails {
	
	@DatabaseField
	private int routeId;

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

}
