package com.pribenor.changoapp.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.pribenor.changoapp.R;

/**
 * This class is used to track the GPS and get the latitude, longitude
 * 
 * 
 */
public class GPSTracker {

	private final Context mContext;

	private Location gpsLocation, location, networkLocation;

	public LocationManager locationManager;
	private MyLocationListener mlocListener;

	/**
	 * Updates are requested at most every 1 second or 1 meter. MIN_TIME_BW_UPDATES is also the
	 * "significantly newer" threshold in getBetterLocation, so changing it affects both.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meter
	private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second

	private double latitude;

	private double longitude;
	public static int incrementCount = 0;
	private boolean isNetworkEnabled;
	private GpsTrackerInterface gpsTracker;

	/**
	 * Constructor of GPSTracker class
	 * 
	 * @param context
	 * @param gpsTracker
	 */
	public GPSTracker(Context context, GpsTrackerInterface gpsTracker) {
		this.mContext = context;
		this.gpsTracker = gpsTracker;
		// Must exist before getLocation, which registers this listener with each enabled provider.
		mlocListener = new MyLocationListener();

		// Called last so gpsTracker is already set when listener callbacks start to arrive.
		getLocation();
	}

	/**
	 * This method is used to get user location(latitude,longitude) from Gps or
	 * Network
	 * 
	 * @return
	 */
	private Location getLocation() {
		// Any exception, such as a missing location permission, is printed. The location is then
		// left unchanged, which is null at construction.
		try {
			locationManager = (LocationManager) this.mContext
					.getSystemService(Context.LOCATION_SERVICE);

			// calling method to get location update from Gps if enabled
			gpsLocation = requestUpdatesFromProvider(
					LocationManager.GPS_PROVIDER, R.string.not_support_gps);

			// to get the status of network provider
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// calling method to get location update from Network if enabled
			networkLocation = requestUpdatesFromProvider(
					LocationManager.NETWORK_PROVIDER,
					R.string.not_support_network);

			// if GPS Enabled get lat/long using GPS Services
			if (gpsLocation != null) {
				// GPS is preferred whenever it has a last-known fix. Otherwise the network fix is
				// used, or null if neither has one.
				location = gpsLocation;
			}// otherwise fall back to the Network location
			else if (networkLocation != null) {
				location = networkLocation;
				if (!isNetworkEnabled) {
					enableNetWorkService();
				}

			} else {
				location = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

	/**
	 * This method is to display an alert dialog to enable Network services
	 */
	private void enableNetWorkService() {
		// mContext must be an Activity, because a dialog cannot be shown from other contexts.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.location_manager);
		alert.setMessage(R.string.enable_gps);
		alert.setPositiveButton(R.string.yes_label,
				new DialogInterface.OnClickListener() {
					// Method called on click of Yes button
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(i);
					}
				});
		alert.setNegativeButton(R.string.no_label,
				new DialogInterface.OnClickListener() {
					// Method called on click of No button
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Toast.makeText(
								mContext,
								mContext.getString(R.string.location_not_accurate),
								Toast.LENGTH_LONG).show();
					}
				});
		alert.create().show();
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param newLocation
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 * @return
	 */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		// newLocation must not be null. Times are in milliseconds and accuracy is in meters, where
		// smaller means better.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return newLocation;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		// With a 1000 ms threshold, a fix 1500 ms newer always wins and one 1500 ms older always
		// loses.
		boolean isSignificantlyNewer = timeDelta > MIN_TIME_BW_UPDATES;
		boolean isSignificantlyOlder = timeDelta < -MIN_TIME_BW_UPDATES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than one second since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return newLocation;
			// If the new location is more than one second older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return currentBestLocation;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			// Order matters: more accurate wins outright. A newer fix wins unless it is less
			// accurate. A newer fix from the same provider may still win if it is at most 200 m
			// less accurate.
			return newLocation;
		} else if (isNewer && !isLessAccurate) {
			return newLocation;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return newLocation;
		}
		return currentBestLocation;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * This method is to get the location from the provider(Network or Gps) if
	 * available
	 * 
	 * @param provider
	 * @param notSupportedToastMessage
	 * @return
	 */
	private Location requestUpdatesFromProvider(final String provider,
			int notSupportedToastMessage) {
		Location location = null;
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
					mlocListener);
			// May be null or stale even when the provider is enabled. A disabled provider gets no
			// listener and yields null.
			location = locationManager.getLastKnownLocation(provider);
		}
		return location;
	}

	/**
	 * Stop using GPS listener
	 * 
	 */
	public void stopUsingGPS() {
		// A second call does nothing. After it, the last fix is still returned, but no further
		// updates arrive.
		if (locationManager != null) {
			locationManager.removeUpdates(mlocListener);
			mlocListener = null;
			locationManager = null;
		}
	}

	/**
	 * Function to get (double) latitude
	 * */
	public double getLatitude() {
		// Returns the last cached value, or 0.0 if no fix was ever seen.
		if (location != null) {
			latitude = location.getLatitude();
		}

		return latitude;
	}

	/**
	 * Function to get (double) longitude
	 * */
	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();

		}
		return longitude;
	}

	/**
	 * Function to get user's location
	 * 
	 * @return Location
	 */
	public Location getUserLocation() {
		return location;
	}

	/**
	 * Function to check whether GPS is enabled or not
	 */
	public boolean canGetLocation() {
		// Checks only the GPS provider. It looks up the service afresh, so it still works after
		// stopUsingGPS.
		LocationManager lm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isGPSEnabled;
	}

	// Location Listener
	public class MyLocationListener implements LocationListener {

		/**
		 * This method will be called when user's location changes
		 */
		@Override
		public void onLocationChanged(Location loc) {

			// Every non-null update replaces the current fix, whatever its accuracy or provider.
			if (loc != null) {

				location = loc;
				gpsTracker.locationChanged(loc);

			}
		}

		/**
		 * This method will be called when user's location source is disabled
		 */
		@Override
		public void onProviderDisabled(String provider) {

			// Fires when either registered provider, GPS or network, is disabled.
			gpsTracker.displayGPSSettingsDialog();

		}

		/**
		 * This method will be called when user's location source is enabled
		 */
		@Override
		public void onProviderEnabled(String provider) {

		}

		/**
		 * This method will be called when user's location source have a status
		 * changed
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			gpsTracker.locationStatusChanged(provider, status, extras);

		}
	}
}
