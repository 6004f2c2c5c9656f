/*
 * Shows one stored route on an osmdroid map and follows the user along it. onCreate reads the
 * route id from the intent, builds the map and its overlays, restores any saved state, then calls
 * getRoadAsync, which loads route points and POIs from DataAccessLayer, builds a Road in an
 * AsyncTask, places one marker overlay per POI and later fits the view to the points. GPS fixes
 * arrive through locationChanged and compass readings through onSensorChanged; both turn and move
 * the direction arrow, and tracking mode makes the map follow and rotate. The POI and road buttons
 * clear every overlay and rebuild them from the two visibility states, while onPause stops GPS and
 * compass and onResume starts them again.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.record.CustomMapView;
import com.pribenor.changoapp.record.GPSTracker;
import com.pribenor.changoapp.record.GpsTrackerInterface;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class NavigatePageActivity extends CommonBaseActivity implements
		View.OnClickListener, GpsTrackerInterface, SensorEventListener {

	/**
	 * Saved as a Serializable in onSaveInstanceState and read back in setHideShowButtonState;
	 * getRoadAsync adds POI markers only in POI_VISIBLE.
	 */
	public enum ActivityPoiState {
		POI_VISIBLE, POI_INVISIBLE
	}

	/**
	 * getRoadAsync starts UpdateRoadTask and draws the road only in ROAD_VISIBLE.
	 */
	public enum ActivityRoadState {
		ROAD_VISIBLE, ROAD_INVISIBLE
	}

	protected CustomMapView map;
	protected LocationManager locationManager;
	private int routeId;
	/**
	 * Holds only the overlay made by the latest putMyItemizedOverlay call; earlier POI overlays
	 * live on only in the map's overlay list.
	 */
	private MyItemizedOverlay myOverlays;
	private DefaultResourceProxyImpl myResourceProxy;

	/**
	 * Null until the first UpdateRoadTask finishes; onPostExecute sets it.
	 */
	protected Road mRoad;

	/**
	 * The drawn road; updateUIWithRoad removes the old one before placing a new one.
	 */
	protected PathOverlay roadOverlay;

	private MyScaleBarOverlay mScaleBarOverlay;
	private ActivityPoiState activityPoiState;
	private ActivityRoadState activityRoadState;
	/**
	 * Index of the last POI, set in getRoadAsync before any marker is placed so
	 * putMyItemizedOverlay can pick the stop marker.
	 */
	private int lastPoi;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.init(R.layout.navigate_page, savedInstanceState,
				R.id.navigateRootContainer, true);

		// This id keys the session record below and every DataAccessLayer query in getRoadAsync
		// and displayAllPointsInScreen.
		routeId = getIntent().getExtras().getInt("routeId");
		SessionManager sharedPref = new SessionManager(this);
		// Marks this route as the one being navigated; the back button and onBackPressed set it
		// back to 0.
		sharedPref.setCurrentNavigationRoute(routeId);

		try {
			myResourceProxy = new DefaultResourceProxyImpl(
					NavigatePageActivity.this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mapRelativeInnerContainer = (RelativeLayout) findViewById(R.id.mapRelativeInnerContainer);
		// Must run before getLocation and the state restore below, which use map,
		// myDirectionOverlay and myLocationOverlay.
		initializemap();

		Button rightButton;
		rightButton = (Button) findViewById(R.id.hideshow_poi_button);
		rightButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.myposition);
		rightButton.setVisibility(View.GONE);

		rightButton = (Button) findViewById(R.id.hideshow_track_button);
		rightButton.setOnClickListener(this);

		// Created before getLocation, which reads gps.locationManager both directly and through
		// enableManagers.
		gps = new GPSTracker(this, this);

		getLocation(savedInstanceState);
		setHideShowButtonState(savedInstanceState);

		// getLocation sets zoom and centre only on a fresh start, so on recreation the saved arrow
		// location, zoom and centre are applied here instead.
		if (savedInstanceState != null) {
			myDirectionOverlay.setLocation((GeoPoint) savedInstanceState
					.getParcelable("location"));

			map.getController().setZoom(
					savedInstanceState.getInt("zoom_level"));
			map.getController().setCenter(
					(GeoPoint) savedInstanceState.getParcelable("map_center"));
		}
		trackkMyPosition();

		mTrackingMode = false;
		// Restoring tracking mode also reapplies button image and map rotation;
		// updateUIWithTrackingMode reads locationManager, which getLocation has set by now.
		if (savedInstanceState != null) {
			mTrackingMode = savedInstanceState.getBoolean("tracking_mode");
			updateUIWithTrackingMode();
		}

		// header
		if (savedInstanceState != null) {
			getAppHeader().setVisibility(savedInstanceState.getInt("header_state"));
		}

		SessionManager shared = new SessionManager(this);
		shared.setSelectedPoiStatus(false);

		appHeaderBackButtonClick();

		// Added after the arrow and location overlays, so it draws over them; it writes the
		// distance into the scaleDistance text view.
		mScaleBarOverlay = new MyScaleBarOverlay(this, myResourceProxy,
				(TextView) findViewById(R.id.scaleDistance));
		map.getOverlays().add(mScaleBarOverlay);

		enableManagers();
		// Runs last because it needs the map and the visibility states set by
		// setHideShowButtonState.
		getRoadAsync();

	}

	// ++++++++++++++++++++++++ header
	private void appHeaderBackButtonClick() {

		// Clears the session route, stops GPS and compass, then closes the screen.
		findViewById(R.id.back_button_on_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SessionManager shared = new SessionManager(NavigatePageActivity.this);
				shared.setCurrentNavigationRoute(0);
				stopGPRS();
				finish();

			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		map.getTileProvider().clearTileCache();
	}

	/**
	 * Discards any earlier map view and builds a fresh one with the direction arrow first and the
	 * compass location overlay above it.
	 */
	private void initializemap() {

		mapRelativeInnerContainer.removeAllViews();

		map = new CustomMapView(this, 256, myResourceProxy);
		map.setTileSource(TileSourceFactory.MAPNIK);

		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(true);
		map.setClickable(false);
		SessionManager manager = new SessionManager(this);
        // When the session option is off the map gets no data connection for tiles.
        boolean useDataConnection = manager.getOnlineMapOption();
        map.setUseDataConnection(useDataConnection);
        
		myLocationOverlay = new MyLocationOverlay(this, map);
		myLocationOverlay.enableCompass();
		myLocationOverlay.setCompassCenter(35, 55);
		myDirectionOverlay = new DirectedLocationOverlay(this);

		map.getOverlays().add(myDirectionOverlay);
		map.getOverlays().add(myLocationOverlay);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mapRelativeInnerContainer.addView(map, params);
		map.invalidate();

	}

	/**
	 * Takes the tracker's location manager and the orientation sensor; on a fresh start it centres
	 * on the last GPS fix, falling back to the last network fix, at zoom 18.
	 */
	private void getLocation(Bundle savedInstanceState) {
		if (locationManager == null)
			enableManagers();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The system LocationManager fetched just above is replaced, so every later read goes
		// through the tracker's manager.
		locationManager = gps.locationManager;

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor reports the azimuth in degrees in values[0], which
		// onSensorChanged uses.
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		if (savedInstanceState == null) {
			// start at current position
			Location loc = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				// Passing the last fix through locationChanged sets the arrow's position and
				// accuracy before the map centres on it.
				locationChanged(loc);
				map.getController().setZoom(18);
				map.getController().setCenter(new GeoPoint(loc));
			} else {
				// Without any fix the arrow stays hidden until onResume enables it again.
				myDirectionOverlay.setEnabled(false);
				map.getController().setZoom(18);
			}
		}
	}

	/**
	 * Sets both visibility states, both visible on a fresh start or the saved values otherwise,
	 * and gives each button the image onClick uses for that state.
	 */
	private void setHideShowButtonState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			setActivityPoiState((ActivityPoiState) savedInstanceState
					.getSerializable("poi_state"));
			setActivityRoadState((ActivityRoadState) savedInstanceState
					.getSerializable("road_state"));
		} else {
			setActivityPoiState(ActivityPoiState.POI_VISIBLE);
			setActivityRoadState(ActivityRoadState.ROAD_VISIBLE);
		}

		if (getActivityPoiState() == ActivityPoiState.POI_VISIBLE)
			findViewById(R.id.hideshow_poi_button).setBackgroundResource(
					R.drawable.poi_on_navigate);
		else
			findViewById(R.id.hideshow_poi_button).setBackgroundResource(
					R.drawable.poi_off);
		if (getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE)
			findViewById(R.id.hideshow_track_button).setBackgroundResource(
					R.drawable.bottom_menu_routes_navigate);
		else
			findViewById(R.id.hideshow_track_button).setBackgroundResource(
					R.drawable.route_off);

	}

	private void trackkMyPosition() {

		Button rightButton;
		rightButton = (Button) findViewById(R.id.buttonTrackingMode);
		// Each tap flips tracking mode and reapplies the UI for the new value.
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mTrackingMode = !mTrackingMode;
				updateUIWithTrackingMode();
			}
		});

	}

	/**
	 * Every key written here is read back in onCreate or setHideShowButtonState, so a renamed key
	 * must change in both places.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("location", myDirectionOverlay.getLocation());

		outState.putBoolean("tracking_mode", mTrackingMode);
		outState.putSerializable("poi_state", getActivityPoiState());
		outState.putSerializable("road_state", getActivityRoadState());

		outState.putInt("zoom_level", map.getZoomLevel());

		// header
		outState.putInt("header_state", getAppHeader().getVisibility());

		GeoPoint p = (GeoPoint) map.getMapCenter();
		outState.putParcelable("map_center", p);

	}

	@Override
	protected void onResume() {

		super.onResume();
		getAppHeader().setVisibility(View.GONE);

		// Undoes the disable done by stopGPRS in onPause or by getLocation when no fix existed.
		myDirectionOverlay.setEnabled(true);

		// A visible back button gets hidden after 5 s; a hidden one is shown again.
		if (findViewById(R.id.back_button_on_map).getVisibility() == View.VISIBLE)
			hideHeader(5000);
		else
			findViewById(R.id.back_button_on_map).setVisibility(View.VISIBLE);

		map.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					findViewById(R.id.back_button_on_map).setVisibility(
							View.VISIBLE);
				}
				// Returning false lets the map still handle the touch for panning and zooming.
				return false;
			}
		});

		// onPause stopped the tracker, which then has no location manager.
		if (gps.locationManager == null)
			gps = new GPSTracker(this, this);
		// The compass turns the arrow while the screen shows; stopGPRS lets it go.
		mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);

		map.invalidate();
	}

	private Handler handler;
	/**
	 * Hides the back button and checks again 5 s later; the loop ends at the first check that
	 * finds the button hidden, so it keeps going only if a map tap showed it again in between.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (findViewById(R.id.back_button_on_map).getVisibility() == View.VISIBLE) {
				findViewById(R.id.back_button_on_map).setVisibility(
						View.INVISIBLE);
				handler.postDelayed(this, 5000);
			}
		}
	};

	/**
	 * The Handler binds to the calling thread's looper, the main thread when called from onResume,
	 * and the first run comes 5000 ms later.
	 */
	private void hideHeader(long time) {
		handler = new Handler();
		handler.postDelayed(runnable, 5000);
	}

	/**
	 * Uses the tracker's location manager and makes a new GPSTracker when the tracker has none;
	 * also refreshes the sensor manager and orientation sensor.
	 */
	private void enableManagers() {

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		locationManager = gps.locationManager;
		if (locationManager == null) {
			gps = new GPSTracker(NavigatePageActivity.this, this);
			locationManager = gps.locationManager;
		}

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

	}

	/**
	 * Turns off the arrow, location overlay, compass and follow mode, stops the tracker and drops
	 * the compass listener; onResume restarts the tracker and the listener.
	 */
	private void stopGPRS() {

		myDirectionOverlay.setEnabled(false);
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableFollowLocation();
		gps.stopUsingGPS();
		mSensorManager.unregisterListener(this);

	}

	protected void onPause() {
		super.onPause();

		stopGPRS();
		// Cleared here as in onCreate, so no POI counts as selected when the screen returns.
		SessionManager shared = new SessionManager(this);
		shared.setSelectedPoiStatus(false);
	}

	/**
	 * 
	 * @param addingModel
	 * @param poiPosition
	 *            index of the poi on the route: 0 gets the start marker,
	 *            the last index the stop marker, all others the middle marker
	 * 
	 * */
	public void putMyItemizedOverlay(MobilePoi addingModel, int poiPosition) {

		Drawable marker;
		// Each call makes a separate one-item overlay and appends it to the map, so n POIs give n
		// overlays.
		final ArrayList<OverlayItem> anotherOverlayItemArray = new ArrayList<OverlayItem>();

		GeoPoint point = new GeoPoint(addingModel.getLatitude(),
				addingModel.getLongitude());

		OverlayItem anotherOverlayItem;
		anotherOverlayItem = new OverlayItem("", "", point);
		anotherOverlayItemArray.add(anotherOverlayItem);
		// With 3 POIs lastPoi is 2, so index 0 gets the start marker, 1 the middle marker and 2
		// the stop marker; a single POI gets the start marker because index 0 is checked first.
		if (poiPosition == 0)
			marker = getResources().getDrawable(R.drawable.poi_start);
		else {
			if (poiPosition == lastPoi)
				marker = getResources().getDrawable(R.drawable.poi_stop);
			else {
				marker = getResources().getDrawable(R.drawable.poi_middle);
			}
		}

		myOverlays = new MyItemizedOverlay(this, anotherOverlayItemArray,
				addingModel);
		// Bottom centre anchors the marker's tip on the POI coordinate.
		anotherOverlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		anotherOverlayItem.setMarker(marker);
		myOverlays.addItem(anotherOverlayItem);
		map.getOverlays().add(myOverlays);
		map.invalidate();

	}

	/**
	 * Tracking on rotates the map by the negative GPS course so the heading points up and keeps
	 * the screen awake; off turns it north-up and lets the screen sleep. Both recentre on the
	 * arrow when the location overlay is enabled and it has a location.
	 */
	public void updateUIWithTrackingMode() {
		if (mTrackingMode) {
			findViewById(R.id.buttonTrackingMode).setBackgroundResource(
					R.drawable.position);

			Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {

				// The toast shows only when no GPS fix is stored.
				Toast.makeText(this,this.getString(R.string.location_not_accurate),Toast.LENGTH_LONG).show();
				loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			}

			findViewById(R.id.buttonTrackingMode).setBackgroundResource(
					R.drawable.btn_tracking_on);

			if (myLocationOverlay.isEnabled()
					&& myDirectionOverlay.getLocation() != null) {

				// tell the map controller to sets us in the center right
				// away:
				map.getController().animateTo(myDirectionOverlay.getLocation());

			}
			// Example: a course of 90 degrees, east, rotates the map by -90 so east points up.
			map.setMapOrientation(-mAzimuthAngleSpeed);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(true);
			map.setMapMoved(false);

		} else {

			findViewById(R.id.buttonTrackingMode).setBackgroundResource(
					R.drawable.btn_tracking_off);

			if (myLocationOverlay.isEnabled()
					&& myDirectionOverlay.getLocation() != null) {
				// tell the map controller to sets us in the center right
				// away:
				map.getController().animateTo(myDirectionOverlay.getLocation());

			}

			map.setMapOrientation(0);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(false);
			map.setMapMoved(false);

		}
	}

	/**
	 * Puts the road at index 0 so it draws beneath every other overlay. Example: [arrow, location,
	 * scale, poi] becomes [road, location, scale, poi, arrow], since the displaced arrow goes to
	 * the end; a displaced older road, being a PathOverlay, is dropped.
	 */
	public void updateUIWithRoad(Road mRoad) {

		List<Overlay> mapOverlays = map.getOverlays();

		if (roadOverlay != null) {
			mapOverlays.remove(roadOverlay);
		}
		if (mRoad != null) {
			if (mRoad.mStatus == Road.STATUS_DEFAULT)
				roadOverlay = RoadManager.buildRoadOverlay(mRoad,
						map.getContext());
			Overlay removedOverlay = map.getOverlays().set(0, roadOverlay);
			// put back the overlay replaced by set, unless it is an old road
			if (removedOverlay instanceof PathOverlay)// let removedOverlay go
														// to GC
				;
			else
				map.getOverlays().add(removedOverlay);
			map.invalidate();
		}

	}

	public void getRoadAsync() {

		// Built from route points only; POIs get markers but do not shape the road.
		ArrayList<GeoPoint> wayPoints = new ArrayList<GeoPoint>();
		List<MobilePoi> pois = DataAccessLayer.getInstance()
				.getPois(routeId);

		List<MobileRoutePoint> routePoints = DataAccessLayer.getInstance()
				.getRoutePoint(routeId);
		for (int i = 0; i < routePoints.size(); i++) {
			MobileRoutePoint tmpRoutePoint = routePoints.get(i);

			GeoPoint tmpPoint = new GeoPoint(tmpRoutePoint.getLatitude(),
					tmpRoutePoint.getLongitude());
			wayPoints.add(tmpPoint);
		}

		if (getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE) {
			new UpdateRoadTask().execute(wayPoints);
			// Non-null only after an earlier task finished, so on toggles the old road shows at
			// once while the new task runs.
			if (mRoad != null) {
				roadOverlay = RoadManager.buildRoadOverlay(mRoad,
						map.getContext());
				map.getOverlays().add(roadOverlay);
			}
		}

		if (getActivityPoiState() == ActivityPoiState.POI_VISIBLE
				&& pois != null) {
			// An empty list gives -1 and the loop below does nothing.
			this.lastPoi = pois.size() - 1; // this variable is used to detect
											// last poi
			for (int i = 0; i < pois.size(); i++) {
				MobilePoi tmpPoi = pois.get(i);

				putMyItemizedOverlay(tmpPoi, i);
			}
		}
		map.invalidate();

	}

	/**
	 * Builds the Road off the main thread; onPostExecute runs on the main thread, stores and draws
	 * the road, then fits the view 1 s later using the waypoints kept in the field.
	 */
	private class UpdateRoadTask extends AsyncTask<Object, Void, Road> {
		private ArrayList<GeoPoint> waypoints;

		protected Road doInBackground(Object... params) {
			waypoints = (ArrayList<GeoPoint>) params[0];

			return new Road(waypoints);
		}

		protected void onPostExecute(Road result) {
			mRoad = result;
			updateUIWithRoad(result);
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				public void run() {
					displayAllPointsInScreen(waypoints);
				}
			};
			handler.postDelayed(runnable, 1000);

		}
	}

	/**
	 * Without route points the POI coordinates are added to the same list, then the bounding box
	 * is taken in microdegrees.
	 */
	private void displayAllPointsInScreen(List<GeoPoint> waypoints) {

		List<MobilePoi> pois = null;
		if (waypoints.size() == 0) {
			pois = DataAccessLayer.getInstance().getPois(routeId);

			for (MobilePoi aPoi : pois) {
				waypoints.add(new GeoPoint(aPoi.getLatitude(), aPoi
						.getLongitude()));
			}
		}
		// Example: points at latitude 48.1 and 48.2 and longitude 11.5 and 11.7 give a latitude
		// range of 48100000 to 48200000 and a longitude range of 11500000 to 11700000.
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		for (int i = 0; i < waypoints.size(); i++) {

			GeoPoint tempGeoPoint = waypoints.get(i);

			int tempMinLatitude = tempGeoPoint.getLatitudeE6();
			int tempMaxLatitude = tempGeoPoint.getLatitudeE6();
			int tempMinLongitude = tempGeoPoint.getLongitudeE6();
			int tempMaxLongitude = tempGeoPoint.getLongitudeE6();

			maxLatitude = Math.max(tempMaxLatitude, maxLatitude);
			minLatitude = Math.min(tempMinLatitude, minLatitude);

			maxLongitude = Math.max(tempMaxLongitude, maxLongitude);
			minLongitude = Math.min(tempMinLongitude, minLongitude);
		}

		fitMapToMarkers(maxLatitude, minLatitude, maxLongitude,
				minLongitude);

	}

	/**
	 * Lets the zoom-to-span happen once per activity instance; later fits only pan to the centre.
	 */
	private boolean isZoomToSpan = false;

	/**
	 * Centre is the midpoint of the box and span its width and height; for the box above the
	 * centre is (48150000, 11600000) and the span 100000 by 200000. A map with zero height defers
	 * the work to the first layout pass.
	 */
	public void fitMapToMarkers(final int maxLatitude, final int minLatitude,
			final int maxLongitude, final int minLongitude) {
		Log.d("B4A", "MapView has height of " + map.getHeight());
		if (map.getHeight() > 0) {
			Log.i("B4A", "Debug #1a");
			if (!isZoomToSpan) {
				// osmdroid measures the span where the map stands, so it is centred first
				map.getController().setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
				map.getController().zoomToSpan(
						Math.abs(maxLatitude - minLatitude),
						Math.abs(maxLongitude - minLongitude));
				isZoomToSpan = true;
			}
			// GeoPoint's int constructor takes microdegree values, matching getLatitudeE6 and
			// getLongitudeE6.
			map.getController().animateTo(
					new GeoPoint((maxLatitude + minLatitude) / 2,
							(maxLongitude + minLongitude) / 2));
			map.invalidate();

			return;
		} else {
			// map not laid out yet: wait for the layout pass
			ViewTreeObserver vto1 = map.getViewTreeObserver();
			vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					Log.i("B4A", "Debug #2a");
					if (!isZoomToSpan) {
						map.getController().setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
						map.getController().zoomToSpan(
								Math.abs(maxLatitude - minLatitude),
								Math.abs(maxLongitude - minLongitude));
						isZoomToSpan = true;
					}
					map.getController().animateTo(
							new GeoPoint((maxLatitude + minLatitude) / 2,
									(maxLongitude + minLongitude) / 2));

					ViewTreeObserver vto2 = map.getViewTreeObserver();
					// Removing the listener makes the deferred fit run only once.
					vto2.removeGlobalOnLayoutListener(this);
					map.invalidate();
				}
			});
		}
	}

	public ActivityPoiState getActivityPoiState() {
		return activityPoiState;
	}

	public void setActivityPoiState(ActivityPoiState activityPoiState) {
		this.activityPoiState = activityPoiState;
	}

	public ActivityRoadState getActivityRoadState() {
		return activityRoadState;
	}

	public void setActivityRoadState(ActivityRoadState activityRoadState) {
		this.activityRoadState = activityRoadState;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// CONSIDER FOR COMPASS AND SPEED
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:

			// Below 0.1 km/h the compass steers the arrow; at higher speed the GPS course set in
			// locationChanged does.
			if (mSpeed < 0.1) {
				float azimuth = event.values[0];

				// Changes of 2 degrees or less are ignored to save redraws; with 10 stored, 11.5
				// is skipped and 13 is applied.
				if (Math.abs(azimuth - mAzimuthOrientation) > 2) {
					mAzimuthOrientation = azimuth;
					myDirectionOverlay.setBearing(mAzimuthOrientation);
					if (mTrackingMode) {
						map.setMapOrientation(-mAzimuthOrientation);
					} else {
						map.invalidate();
					}
				}
			}

			break;
		}
	}

	/**
	 * The tracker's status and settings-dialog callbacks do nothing on this screen.
	 */
	@Override
	public void locationStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void displayGPSSettingsDialog() {
	}

	/**
	 * Lets locationChanged drop network fixes that come shortly after a GPS fix.
	 */
	private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
	private GPSTracker gps;
	private Location currentLocation;
	private DirectedLocationOverlay myDirectionOverlay;
	private MyLocationOverlay myLocationOverlay;

	private RelativeLayout mapRelativeInnerContainer;

	/**
	 * Static, so its value is shared by all instances and carries into a recreated activity.
	 */
	static float mAzimuthOrientation = 0;

	protected Sensor mOrientation;
	protected SensorManager mSensorManager;

	protected boolean mTrackingMode;
	/**
	 * Last GPS course in degrees, used to rotate the map in tracking mode.
	 */
	float mAzimuthAngleSpeed = 0.0f;
	/**
	 * Speed in km/h.
	 */
	private double mSpeed;

	/**
	 * Moves the arrow and its accuracy circle to each accepted fix and, for GPS fixes, updates
	 * speed and course; tracking mode then pans and rotates the map, else the map only redraws.
	 */
	@Override
	public void locationChanged(Location pLoc) {

		long now = System.currentTimeMillis();
		if (mIgnorer.shouldIgnore(pLoc.getProvider(), now))
			return;

		if (pLoc != null) {
			currentLocation = pLoc;
		}

		myDirectionOverlay.setLocation(new GeoPoint(currentLocation));
		myDirectionOverlay.setAccuracy((int) (pLoc.getAccuracy()));

		if (currentLocation != null && (pLoc.getProvider()).equals("gps")) {
			// Example: 2 m/s times 3.6 is 7.2 km/h, above 0.1, so the course is used as the arrow
			// bearing.
			mSpeed = pLoc.getSpeed() * 3.6;
			if (mSpeed >= 0.1) {
				mAzimuthAngleSpeed = pLoc.getBearing();
				myDirectionOverlay.setBearing(mAzimuthAngleSpeed);
			}
		}

		if (mTrackingMode && (currentLocation != null)) {
			map.getController().animateTo(new GeoPoint(currentLocation));
			map.setMapOrientation(-mAzimuthAngleSpeed);

		} else {
			map.invalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		myDirectionOverlay.setAccuracy(accuracy);
		map.invalidate();
	}

	/**
	 * Both buttons clear every overlay, flip their state and image, let getRoadAsync redraw road
	 * and markers from both states, then put location, scale and arrow overlays back on top. When
	 * the new road arrives, the previous road at index 0 is a PathOverlay and is dropped.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.hideshow_poi_button) {
			map.getOverlays().clear();
			map.getOverlays().remove(roadOverlay);
			if (getActivityPoiState() == ActivityPoiState.POI_VISIBLE) {

				findViewById(R.id.hideshow_poi_button).setBackgroundResource(
						R.drawable.poi_off);
				setActivityPoiState(ActivityPoiState.POI_INVISIBLE);
			} else {
				setActivityPoiState(ActivityPoiState.POI_VISIBLE);
				findViewById(R.id.hideshow_poi_button).setBackgroundResource(
						R.drawable.poi_on_navigate);
			}
			getRoadAsync();
			map.getOverlays().add(myLocationOverlay);
			map.getOverlays().add(mScaleBarOverlay);
			map.getOverlays().add(myDirectionOverlay);
			map.invalidate();
		}

		if (v.getId() == R.id.hideshow_track_button) {
			map.getOverlays().clear();
			map.getOverlays().remove(roadOverlay);
			if (getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE) {

				findViewById(R.id.hideshow_track_button).setBackgroundResource(
						R.drawable.route_off);
				setActivityRoadState(ActivityRoadState.ROAD_INVISIBLE);
			} else {
				setActivityRoadState(ActivityRoadState.ROAD_VISIBLE);
				findViewById(R.id.hideshow_track_button).setBackgroundResource(
						R.drawable.bottom_menu_routes_navigate);

			}
			getRoadAsync();
			map.getOverlays().add(myLocationOverlay);

			map.getOverlays().add(mScaleBarOverlay);
			map.getOverlays().add(myDirectionOverlay);
			map.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		
		// super finishes the activity; the session route is reset to 0 afterwards, as the map back
		// button does.
		super.onBackPressed();
		SessionManager sharedPref = new SessionManager(this);
		sharedPref.setCurrentNavigationRoute(0);
	}
}
