/*
 * Keeps a GPSTracker running for as long as the service lives and re-broadcasts every location it
 * reports. The tracker is created in onCreate and stopped in onDestroy. Each update is sent as an
 * in-package broadcast with action "locationUpdate" and the Location under
 * LocationHelper.LOCATION_OBJECT. Bound clients can get the instance through MyBinder.
 */
package com.pribenor.changoapp;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.pribenor.changoapp.record.GPSTracker;
import com.pribenor.changoapp.record.GpsTrackerInterface;

import org.osmdroid.util.GeoPoint;

/**
 * This service is used to track the location of the user on the device. On
 * each change of the location it broadcasts the user's current location.
 */
public class LocationService extends Service implements GpsTrackerInterface {
	@Override
	public void displayGPSSettingsDialog() {

	}

	/**
	 * Handles to the location manager
	 */
	private GPSTracker gps;
	/**
	 * Remembers the first fix received; nothing else reads it.
	 */
	private GeoPoint prevLocation;
	/**
	 * Binder class for linking the activities to the service
	 */
	public class MyBinder extends Binder {
		/**
		 * Returns the current Location service
		 * 
		 * @return
		 */
		LocationService getService() {
			return LocationService.this;
		}

	}

	// Handler for binding service to a activity.
	private final IBinder mBinder = new MyBinder();

	@Override
	/**
	 * Called when a client binds to the service.
	 */
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	/**
	 * Called on a start of the service
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, so tracking
		// resumes without a new start from a client.
		return START_STICKY;
	}

	@Override
	/**
	 * Called when the service is created.
	 * Starts location tracking here.
	 */
	public void onCreate() {
		super.onCreate();
		// start listening to changes in the users location after creating the
		// service
		initializeLocationManager();
	}

	@Override
	/**
	 * called on a destroy of the service. 
	 * stops GPS tracking.
	 */
	public void onDestroy() {
		super.onDestroy();
		// Relies on onCreate having created gps, since the service is always created before it can
		// be destroyed.
		gps.stopUsingGPS();
	}

	/**
	 * create the GPS tracker and start for location tracking
	 */
	private void initializeLocationManager() {
		// Passing this as the callback routes the tracker's fixes to locationChanged and
		// locationStatusChanged.
		gps = new GPSTracker(getApplicationContext(), this);
	}

	@Override
	public void locationChanged(Location location) {
		if (prevLocation == null) {
			prevLocation = new GeoPoint(location);
		}
		Intent intent;
		// prevLocation is set just above, so this branch always runs and every fix is broadcast.
		if (prevLocation != null) {
			intent = new Intent();
			intent.putExtra(LocationHelper.LOCATION_OBJECT, location);
			intent.setAction("locationUpdate");
			// Limiting the broadcast to this app's package keeps receivers in other apps from
			// getting the user's position.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		} else {
			prevLocation = new GeoPoint(location);
		}
	}

	@Override
	public void locationStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
