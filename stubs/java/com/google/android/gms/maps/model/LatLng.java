package com.google.android.gms.maps.model;

/**
 * Stands in for Google Play services' LatLng (com.google.android.gms.maps.model), of which the
 * code uses the constructor and the two fields: a point in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
