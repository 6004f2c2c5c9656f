/*
 * Static helpers that check which location providers are enabled on a LocationManager and choose a
 * provider to request updates from.
 */
package com.pribenor.changoapp;

import android.location.Criteria;
import android.location.LocationManager;

public class LocationHelper {
	// Object tag
	public static final String LOCATION_OBJECT = "Location";

	/**
	 * Tells whether at least one of the GPS or network providers is enabled.
	 * A null manager counts as having a provider.
	 * 
	 * @param manager
	 * @return false only if both providers are disabled
	 */

	public static Boolean hasProvider(LocationManager manager) {
		// user has to make atleast one of the providers to true
		if ((manager != null)
				&& (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				&& (!manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			// Reached only with a non-null manager whose GPS and network providers are both off.
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the bestprovider available to track users loccation
	 * 
	 * @param manager
	 * @return the name of the best enabled provider
	 */
	public static String getBestProvider(LocationManager manager) {
		if ((manager != null)
				&& (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				&& (!manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
		}
		// Neither power nor accuracy is constrained, so any enabled provider qualifies, and the
		// true flag limits the choice to enabled ones.
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		return manager.getBestProvider(criteria, true);
	}
}
