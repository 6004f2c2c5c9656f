/*
 * Callback interface through which GPSTracker's location listener forwards new fixes,
 * provider-disabled notices and provider status changes.
 */
package com.pribenor.changoapp.record;

import android.location.Location;
import android.os.Bundle;

/**
 *  This interface handles location changes
 * 
 *
 */
public interface GpsTrackerInterface {
	
	public void	displayGPSSettingsDialog();
	public void	locationChanged(Location loc);
	public void locationStatusChanged(String provider, int status, Bundle extras) ;

}
