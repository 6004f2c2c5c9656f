/*
 * Shows an osmdroid map with the user's position arrow, a compass and a scale bar, and draws every
 * stored navigation route on it. getRoadAsync reads the routes from DataAccessLayer. It adds one
 * marker overlay per POI right away and starts an UpdateRoadTask per route to build a Road in the
 * background. Each task then draws the road and fits the map to that route's points through
 * displayAllPointsInScreen and fitMapToMarkers. GPSTracker feeds fixes into locationChanged and
 * the orientation sensor feeds onSensorChanged; both turn the arrow and, in tracking mode, rotate
 * the map. The POI and road visibility states, the tracking flag and the map view are restored
 * from the saved Bundle.
 */
package com.pribenor.changoapp.navigate;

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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.record.CustomMapView;
import com.pribenor.changoapp.record.GPSTracker;
import com.pribenor.changoapp.record.GpsTrackerInterface;
import com.pribenor.changoapp.route.MyScaleBarOverlay;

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
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * GPSTracker calls back into this activity through GpsTrackerInterface, the orientation sensor
 * through SensorEventListener, and the two hide/show buttons through OnClickListener.
 */
public class NavigateActivity extends CommonBaseActivity implements GpsTrackerInterface, View.OnClickListener, SensorEventListener {

	protected CustomMapView map;

	private DefaultResourceProxyImpl myResourceProxy;
	private GPSTracker gps;
	protected Sensor mOrientation;
	protected SensorManager mSensorManager;
	protected LocationManager locationManager;

	private MyItemizedOverlay myOverlays;
	private RelativeLayout mapRelativeInnerContainer;

	private Handler handler;

	protected PathOverlay roadOverlay;
	private DirectedLocationOverlay myDirectionOverlay;
	private MyLocationOverlay myLocationOverlay;

	private MyScaleBarOverlay mScaleBarOverlay;

	/**
	 * Index of the last POI in the route being drawn, set in getRoadAsync before its markers are
	 * made so putMyItemizedOverlay can give it the stop icon.
	 */
	private int lastPoi;

	/**
	 * Rebuilt empty at the start of each getRoadAsync call, then filled with the route points of
	 * every visible route.
	 */
	private ArrayList<GeoPoint> totalGeoPoints;

	private ActivityPoiState activityPoiState;
	private ActivityRoadState activityRoadState;

	/**
	 * Only ever set to true here, so only the first fit in this activity's life changes the zoom;
	 * later fits just animate to the new centre.
	 */
	private boolean isZoomToSpan;

	/**
	 * Last GPS bearing in degrees, taken only while moving at 0.1 km/h or more; tracking mode
	 * rotates the map by its negative so the heading points up.
	 */
	protected float mAzimuthAngleSpeed = 0.0f;

	public static enum ActivityPoiState {
		POI_VISIBLE, POI_INVISIBLE
	}

	public static enum ActivityRoadState {
		ROAD_VISIBLE, ROAD_INVISIBLE
	}

	/**
	 * Counts UpdateRoadTask runs that have been started but not finished: addTask follows execute
	 * and removeTask ends onPostExecute.
	 */
	private int numOfTasks = 0;

	public void addTask() {
		numOfTasks++;
	}

	public void removeTask() {
		numOfTasks--;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.navigate_page, savedInstanceState, R.id.navigateRootContainer, true);

		try {
			// Created before initializemap because both the map view and the scale bar overlay
			// receive this proxy.
			myResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mapRelativeInnerContainer = (RelativeLayout) findViewById(R.id.mapRelativeInnerContainer);
		initializemap();

		((Button) findViewById(R.id.hideshow_poi_button)).setOnClickListener(this);
		((Button) findViewById(R.id.myposition)).setVisibility(View.GONE);

		((Button) findViewById(R.id.hideshow_track_button)).setOnClickListener(this);

		// Must exist before getlocation, because enableManagers takes its LocationManager from
		// this tracker.
		gps = new GPSTracker(NavigateActivity.this, this);
		getlocation(savedInstanceState);
		setHideShowButtonState(savedInstanceState);
		// Same Bundle keys that onSaveInstanceState writes: arrow location, zoom level and map
		// centre.
		if (savedInstanceState != null) {
			myDirectionOverlay.setLocation((GeoPoint) savedInstanceState.getParcelable("location"));
			map.getController().setZoom(savedInstanceState.getInt("zoom_level"));
			map.getController().setCenter((GeoPoint) savedInstanceState.getParcelable("map_center"));
		}
		trackModeOnOff();
		// Tracking mode starts off, and only a restored true value turns it on and updates the
		// button and map rotation.
		mTrackingMode = false;
		if (savedInstanceState != null) {
			mTrackingMode = savedInstanceState.getBoolean("tracking_mode");
			updateUIWithTrackingMode();
		}

		
		if (savedInstanceState != null) {
			getAppHeader().setVisibility(savedInstanceState.getInt("header_state"));
		}

		appHeaderBackButtonClick();
		
		// The scale bar writes its distance text into the scaleDistance TextView as well as
		// drawing on the map.
		mScaleBarOverlay = new MyScaleBarOverlay(this, myResourceProxy, (TextView)findViewById(R.id.scaleDistance));
		map.getOverlays().add(this.mScaleBarOverlay);
	}

	private void initializemap() {
		// The container is emptied first, so it only ever holds the map view created here.
		mapRelativeInnerContainer.removeAllViews();
		map = new CustomMapView(NavigateActivity.this, 256, myResourceProxy);
		map.setTileSource(TileSourceFactory.MAPNIK);
		map.setBuiltInZoomControls(false);
		map.setMultiTouchControls(true);
		map.setClickable(false);
		// Tiles are downloaded only when the session's online-map option allows it.
		map.setUseDataConnection(new SessionManager(NavigateActivity.this).getOnlineMapOption());

		this.myLocationOverlay = new MyLocationOverlay(NavigateActivity.this, this.map);
		this.myLocationOverlay.enableCompass();
		this.myLocationOverlay.setCompassCenter(35, 55);

		this.myDirectionOverlay = new DirectedLocationOverlay(NavigateActivity.this);
		// osmdroid draws overlays in list order, so the arrow added here lies beneath the location
		// overlay added next.
		this.map.getOverlays().add(myDirectionOverlay);
		this.map.getOverlays().add(this.myLocationOverlay);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mapRelativeInnerContainer.addView(map, params);
		map.invalidate();
	}

	/**
	 * Both states default to visible on a fresh start. The button backgrounds must match the
	 * states because onClick flips a state by reading it. This runs before onResume's
	 * getRoadAsync, which reads both states.
	 */
	private void setHideShowButtonState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			setActivityPoiState((ActivityPoiState) savedInstanceState.getSerializable("poi_state"));
			setActivityRoadState((ActivityRoadState) savedInstanceState.getSerializable("road_state"));
		} else {
			setActivityPoiState(ActivityPoiState.POI_VISIBLE);
			setActivityRoadState(ActivityRoadState.ROAD_VISIBLE);
		}
		if (this.getActivityPoiState() == ActivityPoiState.POI_VISIBLE) {
			findViewById(R.id.hideshow_poi_button).setBackgroundResource(R.drawable.poi_on_navigate);
		} else {
			findViewById(R.id.hideshow_poi_button).setBackgroundResource(R.drawable.poi_off);
		}
		if (this.getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE) {
			findViewById(R.id.hideshow_track_button).setBackgroundResource(R.drawable.bottom_menu_routes_navigate);
		} else {
			findViewById(R.id.hideshow_track_button).setBackgroundResource(R.drawable.route_off);
		}
	}

	/**
	 * Paired with onPause: each resume registers the orientation listener again after pause
	 * removed it. If the tracker has no LocationManager, a new tracker is made and its manager is
	 * used.
	 */
	private void enableManagers() {
		this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		this.locationManager = gps.locationManager;
		if (this.locationManager == null) {
			this.gps = new GPSTracker(this, this);
			this.locationManager = gps.locationManager;
		}
		this.mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor reports azimuth in degrees in values[0], which onSensorChanged
		// reads.
		this.mOrientation = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		this.mSensorManager.registerListener(this, this.mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void trackModeOnOff() {
		findViewById(R.id.buttonTrackingMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTrackingMode = !mTrackingMode;
				updateUIWithTrackingMode();
			}
		});
	}

	protected boolean mTrackingMode;

	private void showMyPosition() {
		findViewById(R.id.myposition).setVisibility(View.GONE);
	}

	/**
	 * On a fresh start the last GPS fix is used, and the network fix if there is none. A fix
	 * places the arrow through locationChanged and centres the map on it at zoom 18. With no fix
	 * the arrow is disabled and only the zoom is set.
	 */
	private void getlocation(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			if (this.locationManager == null) {
				this.enableManagers();
			}
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				locationChanged(location);
				map.getController().setZoom(18);
				map.getController().setCenter(new GeoPoint(location));
			} else {
				this.myDirectionOverlay.setEnabled(false);
				map.getController().setZoom(18);
			}
		} else {
			this.myDirectionOverlay.setLocation((GeoPoint) savedInstanceState.getParcelable("location"));
			this.map.getController().setZoom(savedInstanceState.getInt("zoom_level"));
			this.map.getController().setCenter((GeoPoint) savedInstanceState.getParcelable("map_center"));
		}
	}

	/**
	 * If the back button is visible on the first run, the button is hidden and one more run is
	 * scheduled; that run finds it invisible and ends the chain.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (findViewById(R.id.back_button_on_map).getVisibility() == View.VISIBLE) {
				findViewById(R.id.back_button_on_map).setVisibility(View.INVISIBLE);
				handler.postDelayed(this, 5000);
			}
		}
	};

	private void appHeaderBackButtonClick() {
		findViewById(R.id.back_button_on_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Location updates stop before the parent tab activity switches back to the
				// previous tab.
				stopGPRS();
				((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
			};
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every key written here except "road" is read back in onCreate, getlocation or
		// setHideShowButtonState.
		outState.putParcelable("location", myDirectionOverlay.getLocation());
		outState.putBoolean("tracking_mode", mTrackingMode);
		outState.putSerializable("poi_state", this.getActivityPoiState());
		outState.putSerializable("road_state", this.getActivityRoadState());
		outState.putParcelable("road", mRoad);
		outState.putInt("zoom_level", map.getZoomLevel());
		GeoPoint mapCenter = (GeoPoint) map.getMapCenter();
		outState.putParcelable("map_center", mapCenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app header stays hidden while the map is shown; the floating back button takes its
		// place.
		getAppHeader().setVisibility(View.GONE);

		// The routes are drawn afresh, as the hide/show buttons do, since the navigation routes may
		// have changed meanwhile. The direction overlay is re-enabled, because onPause disabled it
		// through stopGPRS.
		map.getOverlays().clear();
		this.myDirectionOverlay.setEnabled(true);
		getRoadAsync();
		// Markers were already added by getRoadAsync; the fixed overlays go on top of them. Road
		// overlays arrive later from UpdateRoadTask at index 0, so they lie beneath everything.
		map.getOverlays().add(this.myLocationOverlay);
		map.getOverlays().add(mScaleBarOverlay);
		map.getOverlays().add(this.myDirectionOverlay);
		this.map.invalidate();
		
		if (findViewById(R.id.back_button_on_map).getVisibility() == View.VISIBLE) {
			hideHeader(5000);
		} else {
			findViewById(R.id.back_button_on_map).setVisibility(View.VISIBLE);
		}
		// A finger lift shows the back button again; returning false leaves the touch to the map's
		// own pan and zoom handling.
		map.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
					findViewById(R.id.back_button_on_map).setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Recreated here so enableManagers always has a tracker.
		if (gps == null) {
			gps = new GPSTracker(this, this);
		}
		enableManagers();
	}

	/**
	 * Schedules the back-button runnable on a new Handler.
	 */
	private void hideHeader(long i) {
		handler = new Handler();
		handler.postDelayed(runnable, 5000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Failures are swallowed so onPause still reaches the sensor unregister below.
		try {
			stopGPRS();
			this.gps.stopUsingGPS();
		} catch (Exception e) {
		}
		// the compass starts again with the managers on resume
		this.mSensorManager.unregisterListener(this);
	}

	/**
	 * Turns off the arrow, the location overlay's position, compass and follow modes, and the GPS
	 * updates; used by onPause and by the back button.
	 */
	private void stopGPRS() {
		this.myDirectionOverlay.setEnabled(false);
		this.myLocationOverlay.disableMyLocation();
		this.myLocationOverlay.disableCompass();
		this.myLocationOverlay.disableFollowLocation();
		this.gps.stopUsingGPS();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map's cached tiles when the activity goes away.
		map.getTileProvider().clearTileCache();

		try {
			this.myLocationOverlay.disableMyLocation();
			this.myLocationOverlay.disableCompass();
			this.gps.stopUsingGPS();
		} catch (Exception e) {
		}
	}

	/**
	 * Each POI gets its own overlay holding one item, so myOverlays keeps only the last one made.
	 * With three POIs, lastPoi is 2: index 0 gets the start icon, 1 the middle and 2 the stop.
	 * With a single POI, index 0 passes the first test and gets the start icon.
	 */
	public void putMyItemizedOverlay(MobilePoi poi, int poiIndex) {
		ArrayList<OverlayItem> myItemizedOverlayMarkers = new ArrayList<OverlayItem>();
		GeoPoint geopoint = new GeoPoint(poi.getLatitude(), poi.getLongitude());
		OverlayItem overlayitem = new OverlayItem("", "", geopoint);
		myItemizedOverlayMarkers.add(overlayitem);
		Drawable drawable = null;
		if (poiIndex == 0 || poiIndex == lastPoi) {
			if (poiIndex == 0)
				drawable = getResources().getDrawable(R.drawable.poi_start);
			else
				drawable = getResources().getDrawable(R.drawable.poi_stop);
		} else {
			drawable = getResources().getDrawable(R.drawable.poi_middle);
		}
		myOverlays = new MyItemizedOverlay(NavigateActivity.this, myItemizedOverlayMarkers, poi);
		// Bottom-centre hotspot puts the pin's tip on the POI coordinate.
		overlayitem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		overlayitem.setMarker(drawable);
		myOverlays.addItem(overlayitem);
		map.getOverlays().add(myOverlays);
		map.invalidate();
	}

	/**
	 * On, the map rotates by the negative bearing and the screen stays awake; off, the map turns
	 * north-up and the screen may sleep. In both cases the map animates to the arrow if the
	 * location overlay is enabled and a location is known.
	 */
	void updateUIWithTrackingMode() {
		if (mTrackingMode) {
			findViewById(R.id.buttonTrackingMode).setBackgroundResource(R.drawable.position);
			if (this.locationManager != null) {
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					// The toast warns that the position may be inaccurate when there is no GPS
					// fix, only a network one or none.
					Toast.makeText(getApplicationContext(), getString(R.string.location_not_accurate), Toast.LENGTH_LONG).show();
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			findViewById(R.id.buttonTrackingMode).setBackgroundResource(R.drawable.btn_tracking_on);
			if (this.myLocationOverlay.isEnabled() && this.myDirectionOverlay.getLocation() != null) {
				map.getController().animateTo(this.myDirectionOverlay.getLocation());
			}
			map.setMapOrientation(-mAzimuthAngleSpeed);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(true);
			map.setMapMoved(false);
		} else {
			findViewById(R.id.buttonTrackingMode).setBackgroundResource(R.drawable.btn_tracking_off);
			if (this.myLocationOverlay.isEnabled() && this.myDirectionOverlay.getLocation() != null) {
				map.getController().animateTo(this.myDirectionOverlay.getLocation());
			}
			map.setMapOrientation(0.0f);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(false);
			map.setMapMoved(false);
		}
	}

	/**
	 * A new overlay is built only when the road's status equals 2; otherwise whatever roadOverlay
	 * already holds is inserted. Index 0 keeps the road beneath the markers and position overlays.
	 */
	void updateUIWithRoad(Road road) {
		if (road != null) {
			if (road.mStatus == 2)
				roadOverlay = RoadManager.buildRoadOverlay(road, map.getContext());
			map.getOverlays().add(0, roadOverlay);
			map.invalidate();
		}
	}

	/**
	 * Markers are added at once on the main thread. Roads appear later, when each route's
	 * UpdateRoadTask finishes. Callers clear or re-add the other overlays around this call.
	 */
	public void getRoadAsync() {
		totalGeoPoints = new ArrayList<GeoPoint>();
		List<MobileRoute> lst = DataAccessLayer.getInstance().getRoutesByType("navigationRoute");
		for (MobileRoute route : lst) {
			MobilePoi poi;

			if (this.getActivityPoiState() == ActivityPoiState.POI_VISIBLE) {
				List<MobilePoi> allPois = DataAccessLayer.getInstance().getPois(route.getRouteId());
				if (allPois != null) {
					// For a list of three POIs this gives 2; the index loop below compares against
					// it.
					lastPoi = allPois.size() - 1;
					for (int i = 0; i < allPois.size(); i++) {
						poi = allPois.get(i);
						putMyItemizedOverlay(poi, i);
					}
				}
			}
			if (this.getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE) {
				ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
				List<MobileRoutePoint> allRoutePoints = DataAccessLayer.getInstance().getRoutePoint(route.getRouteId());
				for (int i = 0; i < allRoutePoints.size(); i++) {
					MobileRoutePoint mobileRoutePoint = allRoutePoints.get(i);
					waypoints.add(new GeoPoint(mobileRoutePoint.getLatitude(), mobileRoutePoint.getLongitude()));
					totalGeoPoints.add(new GeoPoint(mobileRoutePoint.getLatitude(), mobileRoutePoint.getLongitude()));
				}
				mRoad = null;
				if (waypoints.size() > 0) {
					// A task starts only for a route with at least one point, so
					// displayAllPointsInScreen never receives an empty list.
					new UpdateRoadTask().execute(waypoints);
					this.addTask();
				}

				if (mRoad != null) {
					roadOverlay = RoadManager.buildRoadOverlay(mRoad, map.getContext());
					map.getOverlays().add(roadOverlay);
				}
				if (lst.size() == 0) {
					map.getOverlays().remove(myOverlays);
					map.getOverlays().remove(roadOverlay);
				}
				map.invalidate();
			}
		}
	}

	protected Road mRoad;

	/**
	 * Builds the Road off the main thread straight from the waypoint list, with no RoadManager
	 * query. onPostExecute runs on the main thread, where overlays may be changed.
	 */
	private class UpdateRoadTask extends AsyncTask<Object, Void, Road> {
		private ArrayList<GeoPoint> waypoints;

		@Override
		protected Road doInBackground(Object... params) {
			waypoints = (ArrayList<GeoPoint>) params[0];
			return new Road(waypoints);
		}

		@Override
		protected void onPostExecute(Road result) {
			mRoad = result;
			updateUIWithRoad(result);

			// The fit waits one second on a main-thread Handler and uses this task's own
			// waypoints, so with several routes each fit centres on its own route.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					displayAllPointsInScreen(waypoints);
				}
			}, 1000);
			removeTask();
		}

	}

	/**
	 * Both buttons clear every overlay, flip their state and redraw through getRoadAsync. They
	 * then re-add the location, scale bar and arrow overlays in the same order onResume uses.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hideshow_poi_button) {
			map.getOverlays().clear();
			map.getOverlays().remove(roadOverlay);
			if (this.getActivityPoiState() == ActivityPoiState.POI_VISIBLE) {
				findViewById(R.id.hideshow_poi_button).setBackgroundResource(R.drawable.poi_off);
				this.setActivityPoiState(ActivityPoiState.POI_INVISIBLE);
			} else {
				this.setActivityPoiState(ActivityPoiState.POI_VISIBLE);
				findViewById(R.id.hideshow_poi_button).setBackgroundResource(R.drawable.poi_on_navigate);
			}
			getRoadAsync();
			map.getOverlays().add(this.myLocationOverlay);
			map.getOverlays().add(mScaleBarOverlay);
			map.getOverlays().add(this.myDirectionOverlay);
			map.invalidate();
		}

		if (v.getId() == R.id.hideshow_track_button) {
			map.getOverlays().clear();
			map.getOverlays().remove(roadOverlay);
			if (this.getActivityRoadState() == ActivityRoadState.ROAD_VISIBLE) {
				findViewById(R.id.hideshow_track_button).setBackgroundResource(R.drawable.route_off);
				this.setActivityRoadState(ActivityRoadState.ROAD_INVISIBLE);
			} else {
				this.setActivityRoadState(ActivityRoadState.ROAD_VISIBLE);
				findViewById(R.id.hideshow_track_button).setBackgroundResource(R.drawable.bottom_menu_routes_navigate);
			}
			getRoadAsync();
			map.getOverlays().add(this.myLocationOverlay);
			map.getOverlays().add(mScaleBarOverlay);
			map.getOverlays().add(this.myDirectionOverlay);
			map.invalidate();
		}
	}

	/**
	 * Takes the bounding box in microdegrees. For points (45.0, 9.0) and (45.2, 9.4) it gives
	 * north 45200000, south 45000000, east 9400000 and west 9000000.
	 */
	private void displayAllPointsInScreen(List<GeoPoint> waypoint) {

		int north = Integer.MIN_VALUE, south = Integer.MAX_VALUE, east = Integer.MIN_VALUE, west = Integer.MAX_VALUE;
		int i = 0;
		while (i < waypoint.size()) {
			int lat = waypoint.get(i).getLatitudeE6();
			int lng = waypoint.get(i).getLongitudeE6();

			north = Math.max(lat, north);
			south = Math.min(lat, south);
			east = Math.max(lng, east);
			west = Math.min(lng, west);
			i++;
		}
		fitMapToMarkers(north, south, east, west);
	}

	/**
	 * The centre is the midpoint of the box and the span is its height and width. The example box
	 * gives centre (45100000, 9200000) and span 200000 by 400000.
	 */
	public void fitMapToMarkers(final int maxLatitude, final int minLatitude,
			final int maxLongitude, final int minLongitude) {
		Log.d("B4A", "MapView has height of " + map.getHeight());

		// A height of 0 means layout has not run yet, and a span cannot be fitted to a view with
		// no size, so the fit waits for the first layout.
		if (map.getHeight() > 0) {
			// layout already happened
			Log.d("B4A", "Debug #1a");

			if (!isZoomToSpan) {
				// osmdroid measures the span where the map stands, so it is centred first
				map.getController().setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
				 map.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
				isZoomToSpan = true;
			}
			map.getController( ).animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));

			map.invalidate();
		} else {

			ViewTreeObserver vto1 = map.getViewTreeObserver();
			vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					Log.d("B4A", "Debug #2a");

					if (!isZoomToSpan) {
						map.getController().setCenter(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
						map.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
						isZoomToSpan = true;
					}
					map.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));

					ViewTreeObserver vto2 = map.getViewTreeObserver();
					// The listener is removed after its first call so the fit runs only once per
					// request.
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

	/**
	 * Drops network fixes that arrive shortly after a GPS fix so the arrow does not jump between
	 * providers.
	 */
	private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
	long mLastTime = 0; // milliseconds
	/**
	 * Last GPS speed in km/h; onSensorChanged uses the compass only while this stays under 0.1.
	 */
	double mSpeed = 0.0;

	@Override
	public void locationStatusChanged(String provider, int status, Bundle extras) {
	}

	private Location currentLocation;

	@Override
	public void locationChanged(Location pLoc) {
		// Fixes are accepted unless NetworkLocationIgnorer rejects a network fix at this time.
		long currentTime = System.currentTimeMillis();
		if (!mIgnorer.shouldIgnore(pLoc.getProvider(), currentTime)) {
			if (pLoc != null) {
				currentLocation = pLoc;
			}

			myDirectionOverlay.setLocation(new GeoPoint(currentLocation));
			myDirectionOverlay.setAccuracy((int) pLoc.getAccuracy());

			if (currentLocation != null && pLoc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				// Converts m/s to km/h. At 5 m/s this gives 18 km/h, so the GPS bearing turns the
				// arrow; at 0.02 m/s it gives 0.072 km/h, so the bearing is kept and the compass
				// takes over.
				mSpeed = pLoc.getSpeed() * 3.6;
				if (mSpeed >= 0.1) {
					mAzimuthAngleSpeed = pLoc.getBearing();
					myDirectionOverlay.setBearing(mAzimuthAngleSpeed);
				}
			}

			// Tracking mode follows the fix and keeps the heading up; otherwise the map only
			// redraws with the moved arrow.
			if (mTrackingMode && currentLocation != null) {
				map.getController().animateTo(new GeoPoint(currentLocation));
				map.setMapOrientation(-mAzimuthAngleSpeed);
			} else {
				map.invalidate();
			}
		}
	}

	@Override
	public void displayGPSSettingsDialog() {

	}

	/**
	 * Static, so the last applied compass azimuth is shared by every instance of this activity.
	 */
	static float mAzimuthOrientation = 0.0f;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Passes the sensor's reported accuracy level to the arrow overlay and redraws.
		myDirectionOverlay.setAccuracy(accuracy);
		map.invalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			if (mSpeed < 0.1) { // When speed is under 0.1 km/h we orient with the
								// compass
								// else we orient with the velocity vector
				float azimuthOrientation = event.values[0];

				// Changes of 2 degrees or less are ignored to stop jitter: from 90, a reading of
				// 91.5 is skipped and 93 is applied. Going from 359 to 1 differs by 358, so it is
				// applied.
				if (Math.abs(azimuthOrientation - mAzimuthOrientation) > 2.0f) { // Filtrating
					mAzimuthOrientation = azimuthOrientation;
					this.myDirectionOverlay.setBearing(mAzimuthOrientation);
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
}
