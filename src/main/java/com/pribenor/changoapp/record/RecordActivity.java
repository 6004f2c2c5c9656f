/*
 * Records a route while the user walks it, on an osmdroid map. Location fixes from GPSTracker
 * reach locationChanged. While the state is RECORDING and the route already has at least one POI,
 * each fix is appended to mobileRoutePoints, viaPoints and the roadPath polyline. The record,
 * pause, POI, cancel and route-toggle buttons all go through onClick, which moves the
 * MapRecordingState and creates or deletes the route row through DataAccessLayer. Stopping a
 * recording hands the points to EditRouteDetailsActivity, and an OK result clears everything. The
 * overlay list is rebuilt often, and index swaps keep roadPath near the bottom; state survives
 * recreation through string keys shared by onSaveInstanceState and restoreState.
 */
package com.pribenor.changoapp.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorJoiner;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.DataWrapper;
import com.pribenor.changoapp.mobileentity.MobileBalance;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.navigate.MyItemizedOverlay;
import com.pribenor.changoapp.route.EditPOIPageActivity;
import com.pribenor.changoapp.route.EditRouteDetailsActivity;
import com.pribenor.changoapp.route.MyScaleBarOverlay;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.bonuspack.overlays.MapEventsOverlay;
import org.osmdroid.bonuspack.overlays.MapEventsReceiver;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * The activity is its own listener for map events, GPS callbacks, sensor events and every button,
 * so each callback reads and writes the same fields on the UI thread, apart from the worker half
 * of locationChanged.
 */
@SuppressWarnings("deprecation")
public class RecordActivity extends CommonBaseActivity implements MapEventsReceiver, GpsTrackerInterface,
		SensorEventListener, OnClickListener {
	// Recording state
	public enum MapRecordingState {
		/**
		 * NOT_STARTED moves to RECORDING through the record button. RECORDING and PAUSE swap
		 * through the pause button, and stopping with at least one POI also lands in PAUSE.
		 * clearRecording returns to NOT_STARTED. No code in this class sets STOP directly; it is
		 * only read by the button, header and restore logic.
		 */
		NOT_STARTED, PAUSE, RECORDING, STOP
	}

	// Activity Recorded Route State
	public enum ActivityRecRouteState {
		/**
		 * Decides whether getRecRoadAsync draws the recorded POIs and puts roadPath back on the
		 * map.
		 */
		RECORDED_ROUTE_VISIBLE, RECORDED_ROUTE_INVISIBLE
	}

	// Activity Navigation Route State
	public enum ActivityNavigationRouteState {
		/**
		 * Decides whether getRoadAsync loads and draws the navigation routes and their POIs.
		 */
		NAVIGATION_ROUTE_VISIBLE, NAVIGATION_ROUTE_INVISIBLE
	}

	public enum MapRoataionState {
		CURRENT_POSITION_WITH_ROTATION, CURRENT_POSITION_WITHOUT_ROTATION, DISABLE_MAP_ROTATION
	}

	/**
	 * User Balance Details API
	 */
	private int GET_USER_DETAIL=100;
	/**
	 * Set from the first fix and then from fixes in locationChanged; that method uses it only as a
	 * non-null guard before adding points and reading GPS speed.
	 */
	private GeoPoint prevLocation;
	/**
	 * Copy of the last long-pressed map point, stored by longPressHelper.
	 */
	GeoPoint tempClickedGeoPoint;
	protected MapView customMapview;
	protected String source;
	protected String dest;
	/**
	 * Navigation road overlay built by getRoadAsync from mRoad.
	 */
	protected PathOverlay roadOverlay;
	/**
	 * Result of an UpdateRoadTask started with the tag "asycRoad"; getRoadAsync resets it to null
	 * before each start.
	 */
	protected Road mRoad;
	/**
	 * Result of an UpdateRoadTask started with the tag "asycRecRoad".
	 */
	protected Road recRoad;
	/**
	 * Every fix recorded in this session, in order; saved as "viapoints" and replayed into
	 * roadPath by restoreState. A new list is made on each start from NOT_STARTED.
	 */
	protected ArrayList<GeoPoint> viaPoints;
	/**
	 * Latest accepted fix, null until the first one arrives; the record and POI buttons refuse to
	 * act while it is null.
	 */
	private Location currentLocation;
	private Button recordButton;
	private Button addPoiButton;
	private Button pauseButton;
	private RelativeLayout mapRelativeInnerContainer;
	/**
	 * In-memory recorded points, wrapped in a DataWrapper and passed to EditRouteDetailsActivity
	 * when the recording stops; insertRoutePointInDatabase only appends to this list.
	 */
	private ArrayList<MobileRoutePoint> mobileRoutePoints;
	/**
	 * Bundle key under which currentLocation is saved and checked.
	 */
	private static final String CURRENT_LOCATION = "currentLocation";
	/**
	 * Dialog id handled by onCreateDialog for the POI edit/delete popup.
	 */
	static final int POI_EDIT_DIALOG = 101;
	/**
	 * Id returned by DataAccessLayer for the route row of this recording; 0 means no row exists
	 * yet. It is set on the first start and reset to 0 by clearRecording.
	 */
	private int currentRouteId;
	/**
	 * Wall-clock start of recording in ms, stored as the route's created string.
	 */
	private long startTime;
	/**
	 * No line in this class assigns it, so a new route row gets the default 0 as its duration.
	 */
	private long duration;
	/**
	 * Read and written only through the getter and setter, so every state check in this class goes
	 * through them.
	 */
	private MapRecordingState mapRecordingState;
	private ActivityRecRouteState activityRecRouteState;
	private ActivityNavigationRouteState activityNavigationRouteState;
	/**
	 * Polyline of the recorded fixes. The code keeps it at overlay index 0 so it draws beneath
	 * markers and other overlays.
	 */
	private PathOverlay roadPath;
	/**
	 * Arrow at the current fix; its location, accuracy and bearing come from locationChanged and
	 * the orientation sensor.
	 */
	private DirectedLocationOverlay myDirectionOverlay;
	/**
	 * Used only by isTrackingMode and setTrackingMode; map rotation and screen-on follow
	 * mTrackingMode instead.
	 */
	private boolean isTrackingMode;
	private MyLocationOverlay myLocationOverlay;
	private GPSTracker gps;
	private LocationManager locationManager;
	/**
	 * Request code used to start EditRouteDetailsActivity and matched in onActivityResult.
	 */
	public static final int REDIRECT_TO_SAVE_ROUTE = 100;
	/**
	 * Toggled by the tracking button. When true, the map is rotated by the heading and the screen
	 * is kept on.
	 */
	private boolean mTrackingMode;
	/**
	 * Holds only the most recent overlay made by putMyItemizedOverlay; earlier ones stay on the
	 * map without a reference.
	 */
	private MyItemizedOverlay myOverlays;
	private DefaultResourceProxyImpl myResourceProxy;
	protected Sensor mOrientation;

	protected SensorManager mSensorManager;
	/**
	 * Static, so the last accepted compass azimuth is shared by every instance of this activity;
	 * onSensorChanged compares new readings against it.
	 */
	static float mAzimuthOrientation = 0f;
	/**
	 * Bearing from the last GPS fix at 0.1 km/h or more; tracking mode rotates the map by its
	 * negative.
	 */
	float mAzimuthAngleSpeed = 0.0f;
	/**
	 * osmdroid helper that reports network fixes arriving shortly after a GPS fix, so they can be
	 * dropped.
	 */
	private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();
	long mLastTime = 0; // milliseconds
	/**
	 * Speed in km/h from the last GPS fix. Below 0.1 the compass drives the bearing; at 0.1 or
	 * above the GPS bearing does.
	 */
	double mSpeed = 0.0; // km/h
	/**
	 * Scale bar that writes its distance text into the scaleDistance view; created in each
	 * onResume.
	 */
	private MyScaleBarOverlay mScaleBarOverlay;

	/**
	 * init must run first, because every findViewById below depends on the layout it inflates. The
	 * balance request is skipped with no network, and the map is then built from scratch or from
	 * saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.record_screen, savedInstanceState, R.id.headerContainer, true);
		if(Utils.isNetworkAvailable(RecordActivity.this))
		{
			getBalanceDetails();
		}
		initializeMapView(savedInstanceState);

	}
	/*
	 * Get Balance Details
	 */
	private void getBalanceDetails() {
		// The answer comes back through processResponse with reqId GET_USER_DETAIL.
		int userId = new SessionManager(RecordActivity.this).getUserId();
		WebManager.getInstance().getBalancePageDetails(this, userId, GET_USER_DETAIL,false);
		
	}

	/**
	 * Only a fresh start sets the defaults: navigation route shown, recorded route hidden. On
	 * recreation restoreState reads both states from the bundle instead.
	 */
	private void setHideShowButtonState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			setActivityNavigationRouteState(ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE);
			findViewById(R.id.hideshow_navigation_route_button).setBackgroundResource(R.drawable.navigation_top);

			setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_INVISIBLE);
			findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_off);
		}
	}

	/**
	 * Each tap flips mTrackingMode and immediately reapplies rotation, centring and screen-on
	 * through updateUIWithTrackingMode.
	 */
	private void setTrackingButton() {
		findViewById(R.id.buttonTrackingMode).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mTrackingMode = !mTrackingMode;
				updateUIWithTrackingMode();

			}
		});

	}

	/**
	 * Runs after onCreate, so the buttons, roadPath and map view that restoreState touches already
	 * exist.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);

	}

	/**
	 * Builds a new MapView on each create. Click handlers and button states come first because
	 * later steps read the states they set. The MapView is added to the layout only at the end,
	 * after its overlays and GPSTracker are ready.
	 */
	private void initializeMapView(Bundle savedInstanceState) {
		renderClick();
		setTrackingButton();
		setHideShowButtonState(savedInstanceState);
		try {
			myResourceProxy = new DefaultResourceProxyImpl(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mapRelativeInnerContainer = (RelativeLayout) this.findViewById(R.id.mapRelativeInnerContainer);
		// Clears any map view from an earlier create so two maps are not stacked in the container.
		mapRelativeInnerContainer.removeAllViews();
		// 256 is the tile size in pixels passed to the MapView.
		customMapview = new MapView(this, 256, myResourceProxy);
		customMapview.setClickable(false);
		customMapview.getOverlays().clear();
		customMapview.setUseDataConnection(true);
		customMapview.setTileSource(TileSourceFactory.MAPNIK);
		// Starts every create as NOT_STARTED; onRestoreInstanceState overwrites this later when a
		// bundle exists.
		setMapRecordingState(MapRecordingState.NOT_STARTED);
		customMapview.setBuiltInZoomControls(false);
		customMapview.setMultiTouchControls(true);
		// Gives the map long-press and single-tap callbacks, routed to longPressHelper and
		// singleTapUpHelper.
		MapEventsOverlay overlay = new MapEventsOverlay(this, this);
		customMapview.getOverlays().add(overlay);
		// Path colour and a 4-pixel stroke for the recorded route.
		roadPath = new PathOverlay(Color.parseColor("#ffa500"), this);
		Paint pPaint = roadPath.getPaint();
		pPaint.setStrokeWidth(4);
		roadPath.setPaint(pPaint);
		customMapview.getOverlays().add(roadPath);
		// Puts roadPath at index 0 and moves the displaced overlay to the end. Worked case:
		// [events, roadPath] becomes [roadPath, roadPath] after the set, then [roadPath, roadPath,
		// events] after the add.
		Overlay removedOverlay = customMapview.getOverlays().set(0, roadPath);
		customMapview.getOverlays().add(removedOverlay);
		myLocationOverlay = new MyLocationOverlay(RecordActivity.this, customMapview);
		customMapview.getOverlays().add(myLocationOverlay);
		// On a fresh start the navigation state was just set to visible, so the navigation routes
		// are drawn immediately.
		if (getActivityNavigationRouteState() == ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE) {
			getRoadAsync();
			
		}
		// The activity is both the context and the GpsTrackerInterface callback; enableManagers
		// later borrows this tracker's locationManager.
		gps = new GPSTracker(this, this);
		
		appHeaderBackButtonClick();
		myDirectionOverlay = new DirectedLocationOverlay(this);

		viaPoints = new ArrayList<GeoPoint>();
		mobileRoutePoints = new ArrayList<MobileRoutePoint>();
		// currentLocation is normally still null this early, so fixes usually arrive only later
		// through the tracker or getlocation.
		if (currentLocation != null) {
			locationChanged(currentLocation);
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mapRelativeInnerContainer.addView(customMapview, layoutParams);
		// Must follow the creation of myDirectionOverlay, because both of its branches use it.
		getlocation(savedInstanceState);

	}
	@Override
	public <T> void processResponse(T response,int reqId) {
		if (response != null) {
			if (reqId == GET_USER_DETAIL) {
				if (response instanceof MobileRouteResponse) {
					MobileRouteResponse mRouteResponse = (MobileRouteResponse) response;
					boolean res = mRouteResponse.isSuccess();
					//// Manage success ////
					if (res) {
						try {
							MobileBalance b=mRouteResponse.getMobileBalanceFromMessage();
							if (b.getPremium_message()!=null && b.getPremium_message().equals("")) {
								new SessionManager(RecordActivity.this).setUserType(false);
							}else{
								new SessionManager(RecordActivity.this).setUserType(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * A fresh start seeds the map from the last known GPS fix, or else the network fix, and hides
	 * the arrow if there is neither. A restore puts back the arrow position, zoom and centre from
	 * the bundle.
	 */
	private void getlocation(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			if (locationManager == null) {
				enableManagers();
			}
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				locationChanged(location);
			} else {
				// currentLocation not available
				myDirectionOverlay.setEnabled(false);
			}

		} else {
			// Restore activity from saved state
			myDirectionOverlay.setLocation((GeoPoint) savedInstanceState.getParcelable("location"));

			// A missing key gives getInt 0, which sets zoom level 0.
			customMapview.getController().setZoom(savedInstanceState.getInt("zoom_level"));
			customMapview.getController().setCenter((GeoPoint) savedInstanceState.getParcelable("map_center"));

		}
		customMapview.invalidate();
	}

	/**
	 * Going back is refused only while RECORDING; PAUSE is allowed here, unlike onBackPressed.
	 * Inside the tab host, a route row that was started but not saved is deleted before returning
	 * to the previous tab.
	 */
	private void appHeaderBackButtonClick() {
		getAppHeaderBackButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getMapRecordingState() == MapRecordingState.RECORDING) {
					Utils.showAlertDialog(RecordActivity.this,
							getResources().getString(R.string.stop_recording_before_you_go_back));
				} else {
					stopGPRS();
					gps.stopUsingGPS();
					if (getParent() != null) {
						if (currentRouteId != 0) {
							DataAccessLayer.getInstance().deleteRoute(DataAccessLayer.getInstance().getRoute(currentRouteId));
						}
						((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
					} else {
						finish();
					}

				}

			}
		});

	}

	/**
	 * The system LocationManager is fetched and then replaced by the tracker's. If the tracker has
	 * none, a new GPSTracker is created and its manager used instead. The orientation sensor is
	 * looked up on every call.
	 */
	private void enableManagers() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager = gps.locationManager;
		if (locationManager == null) {
			gps = new GPSTracker(this, this);
			locationManager = gps.locationManager;
		}
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * Hides the arrow and turns off the location, compass and follow features, then stops GPS
	 * updates in the tracker.
	 */
	private void stopGPRS() {
		myDirectionOverlay.setEnabled(false);
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableFollowLocation();
		gps.stopUsingGPS();

	}

	/**
	 * Re-enables the arrow and refreshes the managers before turning the compass and
	 * follow-location back on.
	 */
	private void startGPRS() {
		myDirectionOverlay.setEnabled(true);
		enableManagers();
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableFollowLocation();

	}

	/**
	 * Reads back what onSaveInstanceState stored, using the same keys, so the two methods must
	 * change together. It needs recordButton, pauseButton, roadPath and customMapview already
	 * built by initializeMapView.
	 */
	public void restoreState(Bundle savedInstanceState) {
		currentRouteId = savedInstanceState.getInt("current_route_id");
		setMapRecordingState((MapRecordingState) savedInstanceState.getSerializable("recording_state"));
		setActivityNavigationRouteState((ActivityNavigationRouteState) savedInstanceState
				.getSerializable("navRoute_state"));
		setActivityRecRouteState((ActivityRecRouteState) savedInstanceState.getSerializable("recRoute_state"));
		// Button captions follow the restored state; STOP and PAUSE set only one of the two
		// buttons.
		if (getMapRecordingState() == MapRecordingState.NOT_STARTED) {
			recordButton.setText(getString(R.string.record));
			pauseButton.setText(getString(R.string.pause));
		}
		if (getMapRecordingState() == MapRecordingState.RECORDING) {
			recordButton.setText(getString(R.string.stop));
			pauseButton.setText(getString(R.string.pause));
		}

		if (getMapRecordingState() == MapRecordingState.PAUSE) {
			pauseButton.setText(getString(R.string.restore));
		}
		if (getMapRecordingState() == MapRecordingState.STOP) {
			recordButton.setText(getString(R.string.start));
		}

		// Either value may be null if the bundle lacks the key; the rebuild below checks viaPoints
		// for that.
		viaPoints = savedInstanceState.getParcelableArrayList("viapoints");
		mobileRoutePoints = (ArrayList<MobileRoutePoint>) savedInstanceState.getSerializable("route_points");

		// roadPath is rebuilt point by point from the saved fixes, so the path survives recreation
		// without the database.
		roadPath.clearPath();
		if (viaPoints != null && viaPoints.size() > 0) {

			for (Iterator<GeoPoint> iterator = viaPoints.iterator(); iterator.hasNext();) {
				GeoPoint geoPoint = iterator.next();

				roadPath.addPoint(geoPoint);
				// Off the map whether shown or hidden: a visible route is put back once by
				// getRecRoadAsync below, a hidden one stays off.
				customMapview.getOverlays().remove(roadPath);
			}

		}

		// Overlays are re-added in this order: recorded POIs and roadPath first, then navigation
		// routes.
		if (getActivityRecRouteState() == ActivityRecRouteState.RECORDED_ROUTE_VISIBLE) {
			findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_on);
			getRecRoadAsync();
		} else {
			findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_off);
		}
		if (getActivityNavigationRouteState() == ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE) {
			findViewById(R.id.hideshow_navigation_route_button).setBackgroundResource(R.drawable.navigation_top);
			getRoadAsync();
		} else {
			findViewById(R.id.hideshow_navigation_route_button).setBackgroundResource(R.drawable.navigation_routes_off);
		}

		// The arrow position is restored directly from the "location" parcel, whether or not a
		// current location was saved.
		myDirectionOverlay.setLocation((GeoPoint) savedInstanceState.getParcelable("location"));

		// Restore activity from saved state
		if (savedInstanceState.getParcelable(CURRENT_LOCATION) != null) {
			Location location = new Location(CURRENT_LOCATION);

			GeoPoint p = savedInstanceState.getParcelable("location");
			final double lat = (p.getLatitudeE6() / 1E06);
			final double lng = (p.getLongitudeE6() / 1E06);

			location.setLatitude(lat);
			location.setLongitude(lng);
		}
		// Zoom and centre are applied last so earlier overlay work cannot move the camera.
		customMapview.getController().setZoom(savedInstanceState.getInt("zoom_level"));
		customMapview.getController().setCenter((GeoPoint) savedInstanceState.getParcelable("map_center"));

		prevLocation = (GeoPoint) savedInstanceState.getParcelable("preLocation");
		mTrackingMode = savedInstanceState.getBoolean("tracking_mode");
		
		// False after the first fix has zoomed the map, which keeps a restore from re-zooming to
		// level 15.
		ismapZoomSet = savedInstanceState.getBoolean("ismapZoomSet");

		updateUIWithTrackingMode();
	}

	/**
	 * The activity is the single click listener for all of these buttons; onClick tells them apart
	 * by view id.
	 */
	private void renderClick() {
		recordButton = (Button) findViewById(R.id.record_button);
		recordButton.setOnClickListener(this);
		addPoiButton = (Button) findViewById(R.id.poi_button);
		addPoiButton.setOnClickListener(this);
		pauseButton = (Button) findViewById(R.id.pause_button);
		pauseButton.setOnClickListener(this);
		((Button) findViewById(R.id.hideshow_navigation_route_button)).setOnClickListener(this);
		((Button) findViewById(R.id.hideshow_rec_route_button)).setOnClickListener(this);
		// The my-location button is hidden on this screen.
		findViewById(R.id.myLocationButt).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
	}

	/**
	 * Every key written here is read back by restoreState or getlocation; renaming one on only one
	 * side loses that value.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		// Save the current location if you have it
		// Generally onLocationChanged() handles this

		outState.putParcelable("location", myDirectionOverlay.getLocation());
		outState.putParcelable(CURRENT_LOCATION, currentLocation);
		outState.putParcelable("preLocation", prevLocation);
		outState.putBoolean("tracking_mode", mTrackingMode);
		outState.putBoolean("ismapZoomSet", ismapZoomSet);
		// Saved so restoreState can redraw roadPath without the database.
		outState.putParcelableArrayList("viapoints", viaPoints);
		outState.putSerializable("route_points", mobileRoutePoints);
		outState.putParcelable("road", mRoad);

		outState.putInt("zoom_level", customMapview.getZoomLevel());
		outState.putInt("current_route_id", currentRouteId);
		outState.putSerializable("recording_state", getMapRecordingState());
		outState.putSerializable("recRoute_state", getActivityRecRouteState());
		outState.putSerializable("navRoute_state", getActivityNavigationRouteState());

		// The map centre is saved so the camera returns to the same place after recreation.
		GeoPoint mapCenter = (GeoPoint) customMapview.getMapCenter();

		outState.putParcelable("map_center", mapCenter);
		MapTileProviderBase tileProvider = customMapview.getTileProvider();
		// The tile source ordinal is stored under "tile_provider".
		int tileProviderOrdinal = tileProvider.getTileSource().ordinal();

		outState.putInt("tile_provider", tileProviderOrdinal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A saved route clears the map and the recording, and returns to the previous tab. The
		// cast assumes the activity is hosted in ChangoMainTabActivtiy.
		case REDIRECT_TO_SAVE_ROUTE: // Return From EditActivity
			// Only RESULT_OK counts as a save; any other result leaves the recording paused and
			// the map untouched.
			if (resultCode == Activity.RESULT_OK) {
				clearRecording();
				customMapview.getOverlays().clear();
				customMapview.invalidate();
				((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
				
				// The automatic POI description service, unregistered when recording starts, is
				// registered again only if the session flag is on.
				SessionManager sm=new SessionManager(RecordActivity.this);
				if (sm.getautoPoiDesc()) {
					registerService();
				}

			}
			break;
		}
	}

	/**
	 * Once the route is saved or deleted, the next Record starts a new one.
	 */
	private void clearRecording() {
		// The route row is not deleted here. The cancel handler deletes it before calling this,
		// and after a save the row is kept.
		setMapRecordingState(MapRecordingState.NOT_STARTED);
		currentRouteId = 0;
		mobileRoutePoints.clear();
		roadPath.clearPath();
		setButtonAccordingToRecordState();
	}

	/**
	 * Reports only whether the network location provider is switched on, not whether a network
	 * connection exists.
	 */
	public static boolean isNetworkEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * With a network connection, a missing GPS only shows a toast; without one, enableGPS may
	 * offer the settings dialog. The overlays are then re-attached, because setHeaderState and the
	 * route toggles may have cleared the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.networkStatus(RecordActivity.this)) {
			if (!Utils.isGpsEnable(RecordActivity.this)) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.enable_gps),
						Toast.LENGTH_LONG).show();
			}

		} else {
			enableGPS(RecordActivity.this);
		}
		// Called on each resume, so the managers and the orientation sensor are fetched again
		// every time.
		enableManagers();

		myDirectionOverlay.setEnabled(true);

		mScaleBarOverlay = new MyScaleBarOverlay(RecordActivity.this, myResourceProxy,
				(TextView) findViewById(R.id.scaleDistance));
		customMapview.getOverlays().add(mScaleBarOverlay);
		myLocationOverlay.enableCompass();
		customMapview.getOverlays().add(myLocationOverlay);
		// The arrow is removed before being added so it appears once even after several resumes.
		if (myDirectionOverlay != null)
			customMapview.getOverlays().remove(myDirectionOverlay);
		customMapview.getOverlays().add(myDirectionOverlay);
		setHeaderState();
		// When the state is NOT_STARTED, setHeaderState has just cleared the list and dropped the
		// scale bar added above, so it is added again here.
		customMapview.getOverlays().add(mScaleBarOverlay);
		setButtonAccordingToRecordState();
		customMapview.invalidate();

	}

	/**
	 * The app header is hidden in every state except NOT_STARTED. In NOT_STARTED the recorded
	 * route is forced hidden and the overlay list is rebuilt from the location overlays and the
	 * navigation routes.
	 */
	private void setHeaderState() {
		if (getMapRecordingState() == MapRecordingState.RECORDING || getMapRecordingState() == MapRecordingState.STOP
				|| getMapRecordingState() == MapRecordingState.PAUSE) {
			getAppHeader().setVisibility(View.GONE);
		} else {
			getAppHeader().setVisibility(View.VISIBLE);
		}

		if (getMapRecordingState() == MapRecordingState.NOT_STARTED) {
			setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_INVISIBLE);
			findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_off);
			customMapview.getOverlays().clear();
			customMapview.getOverlays().add(myLocationOverlay);
			customMapview.getOverlays().add(myDirectionOverlay);
			getRecRoadAsync();
			getRoadAsync();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees cached tiles and stops location updates when the activity is destroyed.
		customMapview.getTileProvider().clearTileCache();
		stopGPRS();
	}

	/**
	 * Both branches recentre on the arrow if the location overlay is on and a fix exists. Tracking
	 * mode rotates the map against the GPS bearing and keeps the screen on; otherwise the map
	 * returns to north-up.
	 */
	void updateUIWithTrackingMode() {
		if (mTrackingMode) {

			findViewById(R.id.buttonTrackingMode).setBackgroundResource(R.drawable.btn_tracking_on);
			if (myLocationOverlay.isEnabled() && myDirectionOverlay.getLocation() != null)
				customMapview.getController().animateTo(myDirectionOverlay.getLocation());
			customMapview.setMapOrientation(-mAzimuthAngleSpeed);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(true);
		} else {

			findViewById(R.id.buttonTrackingMode).setBackgroundResource(R.drawable.btn_tracking_off);
			if (myLocationOverlay.isEnabled() && myDirectionOverlay.getLocation() != null)
				customMapview.getController().animateTo(myDirectionOverlay.getLocation());
			customMapview.setMapOrientation(0);
			findViewById(R.id.buttonTrackingMode).setKeepScreenOn(false);
		}
	}

	/**
	 * Returning true consumes the long press after storing the point.
	 */
	@Override
	public boolean longPressHelper(IGeoPoint p) {

		tempClickedGeoPoint = new GeoPoint((GeoPoint) p);
		return true;

	}

	/**
	 * Returning false leaves single taps to other overlays such as the POI markers.
	 */
	@Override
	public boolean singleTapUpHelper(IGeoPoint p) {
		return false;
	}


	/**
	 * The sensor's int accuracy status is passed straight to the arrow as its accuracy.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		myDirectionOverlay.setAccuracy(accuracy);
		customMapview.invalidate();

	}

	/**
	 * The compass sets the heading only when GPS speed is under 0.1 km/h, where GPS bearing is not
	 * used. Readings within 2 degrees of the last are ignored. With 90 stored, 91.5 is dropped and
	 * 93 is taken; 359 against 1 differs by 358 and is taken.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			if (mSpeed < 0.1) {
				float newAzimuth = event.values[0];
				if (Math.abs(newAzimuth - mAzimuthOrientation) > 2) {
					mAzimuthOrientation = newAzimuth;
					myDirectionOverlay.setBearing(mAzimuthOrientation);
					if (mTrackingMode) {
						customMapview.setMapOrientation(-mAzimuthOrientation);
					} else {
						customMapview.invalidate();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the header after the delay rather than only hiding it. If the header is already
	 * hidden when the timer fires, it is shown again.
	 */
	private void hideHeader(long milisec) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (getAppHeader().getVisibility() == View.VISIBLE)
					getAppHeader().setVisibility(View.GONE);
				else
					getAppHeader().setVisibility(View.VISIBLE);

			}

		}, milisec);

	}

	/**
	 * A single handler for every button, dispatched by view id. Most branches change the recording
	 * state and then call setButtonAccordingToRecordState so that enabled buttons match the state.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.record_button) {

			if (getMapRecordingState() == MapRecordingState.NOT_STARTED) {
				// Without a fix, recording does not start; location is switched on and the user is
				// told to wait.
				if (currentLocation == null) {
					startGPRS();
					Toast.makeText(getApplicationContext(), getString(R.string.location_not_retrived), Toast.LENGTH_LONG).show();

				} else {

					// The automatic POI description service is stopped for the length of the
					// recording.
					SessionManager sm=new SessionManager(RecordActivity.this);
					if (sm.getautoPoiDesc()) {
						unRegisterService();
					}

					setMapRecordingState(MapRecordingState.RECORDING);
					setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_VISIBLE);
					findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_on);
					hideHeader(100);

					// A new list is made each time recording starts from NOT_STARTED, so points
					// from an earlier session are not carried over.
					viaPoints = new ArrayList<GeoPoint>();
					startTime = System.currentTimeMillis();
					// The first start creates the route row. A non-zero id, as after a restore,
					// only redraws the recorded POIs and path.
					if (currentRouteId == 0) {
						currentRouteId = insertCurrentRouteInDatabase();
					} else {
						getRecRoadAsync();
					}

					recordButton.setText(getString(R.string.stop));

					setButtonAccordingToRecordState();
				}

			} else if (getMapRecordingState() == MapRecordingState.RECORDING) {

				// Stopping requires at least one POI stored for this route; a null or empty list
				// only shows an alert.
				if (DataAccessLayer.getInstance().getPois(currentRouteId) == null
						|| DataAccessLayer.getInstance().getPois(currentRouteId).size() == 0) {
					Utils.showAlertDialog(this, getString(R.string.please_enter_atleast_one_poi));
				} else {
					// The recording is paused and location stopped before the editor opens.
					// onActivityResult clears it only on RESULT_OK.
					setMapRecordingState(MapRecordingState.PAUSE);
					pauseButton.setText(getString(R.string.restore));
					setButtonAccordingToRecordState();
					stopGPRS();
					Intent editRoute = new Intent(RecordActivity.this, EditRouteDetailsActivity.class);
					editRoute.putExtra("route_points", new DataWrapper(mobileRoutePoints));
					editRoute.putExtra("routeId", currentRouteId);
					editRoute.putExtra("recordingRoute", "REDIRECT_TO_SAVE_ROUTE");
					startActivityForResult(editRoute, REDIRECT_TO_SAVE_ROUTE);
					overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);

				}

			}
		} else if (v.getId() == R.id.poi_button) {
			// POIs can be added only while RECORDING and once a route row exists.
			if (getMapRecordingState() == MapRecordingState.RECORDING) {
				if (currentRouteId != 0) {
					// POIs are capped at 30 per route. With 29 stored, the next one is added; with
					// 30, the toast is shown.
					if (DataAccessLayer.getInstance().getPois(currentRouteId).size() < 30) {// Condition
																							// to
																							// throttle
																							// number
																							// of
																							// POI
																							// added

						addMovableOverlay();
					} else {
						Toast.makeText(RecordActivity.this, "you can not add more than 30 POI", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		} else if (v.getId() == R.id.pause_button) {

			// Pause and resume also stop and restart the location overlays. Fixes that still
			// arrive while paused are not recorded, because locationChanged requires RECORDING.
			if (getMapRecordingState() == MapRecordingState.RECORDING) {
				setMapRecordingState(MapRecordingState.PAUSE);
				stopGPRS();
				pauseButton.setText(getString(R.string.restore));
				Toast.makeText(RecordActivity.this, "Paused", Toast.LENGTH_SHORT).show();
				setButtonAccordingToRecordState();
			} else if (getMapRecordingState() == MapRecordingState.PAUSE) {
				setMapRecordingState(MapRecordingState.RECORDING);
				pauseButton.setText(getString(R.string.pause));
				startGPRS();
				Toast.makeText(RecordActivity.this, "Restored", Toast.LENGTH_SHORT).show();
				setButtonAccordingToRecordState();
			}

		} else if (v.getId() == R.id.hideshow_navigation_route_button) {
			// Clearing the list drops every overlay. It is then rebuilt from the location, arrow
			// and scale bar overlays, and each route is redrawn only if its state is now visible.
			customMapview.getOverlays().clear();
			if (getActivityNavigationRouteState() == ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE) {
				findViewById(R.id.hideshow_navigation_route_button)
						.setBackgroundResource(R.drawable.navigation_routes_off);
				setActivityNavigationRouteState(ActivityNavigationRouteState.NAVIGATION_ROUTE_INVISIBLE);
			} else {
				findViewById(R.id.hideshow_navigation_route_button).setBackgroundResource(R.drawable.navigation_top);
				setActivityNavigationRouteState(ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE);

			}
			customMapview.getOverlays().add(myLocationOverlay);
			customMapview.getOverlays().add(myDirectionOverlay);
			customMapview.getOverlays().add(mScaleBarOverlay);
			getRecRoadAsync();
			getRoadAsync();
			customMapview.invalidate();
		} else if (v.getId() == R.id.hideshow_rec_route_button) {
			// Hiding works only while RECORDING and visible; every other case switches to visible.
			// NOT_STARTED then forces it back to hidden, so during PAUSE the recorded route can be
			// shown but not hidden.
			customMapview.getOverlays().clear();
			if (getActivityRecRouteState() == ActivityRecRouteState.RECORDED_ROUTE_VISIBLE
					&& getMapRecordingState() == MapRecordingState.RECORDING) {
				setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_INVISIBLE);
				findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_off);

			} else {
				findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_on);
				setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_VISIBLE);
			}

			if (getMapRecordingState() == MapRecordingState.NOT_STARTED) {
				setActivityRecRouteState(ActivityRecRouteState.RECORDED_ROUTE_INVISIBLE);
				findViewById(R.id.hideshow_rec_route_button).setBackgroundResource(R.drawable.recording_routes_off);

			}

			customMapview.getOverlays().add(myLocationOverlay);
			customMapview.getOverlays().add(myDirectionOverlay);
			customMapview.getOverlays().add(mScaleBarOverlay);
			getRoadAsync();
			getRecRoadAsync();
			customMapview.invalidate();
		} else if (v.getId() == R.id.cancelButton) {
			// The confirmation is offered only when a route row exists and the activity is not
			// finishing. Confirming deletes the row, clears the recording and leaves the screen.
			if (!(currentRouteId == 0) && !isFinishing()) {
				AlertDialog.Builder ad;
				if (Utils.isAndroidVersionGreaterThanEclair()) {
					ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					ad = new AlertDialog.Builder(this);
				}
				ad.setMessage(getString(R.string.cancel_recording));
				ad.setNegativeButton(getString(R.string.cancel_label), null);
				ad.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DataAccessLayer.getInstance().deleteRoute(DataAccessLayer.getInstance().getRoute(currentRouteId));
						clearRecording();
						stopGPRS();
						SessionManager sm=new SessionManager(RecordActivity.this);
						if (sm.getautoPoiDesc()) {
							registerService();
						}
						if (getParent() != null) {
							((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
						} else {
							finish();
						}
					}
				});

				ad.show();
			}

		}

	}

	/**
	 * Maps each recording state to visible, enabled and captioned buttons. RECORDING enables
	 * everything and shows the stop icon. PAUSE leaves only the pause/restore button usable.
	 * NOT_STARTED enables only record, and STOP disables all three.
	 */
	private void setButtonAccordingToRecordState() {

		MapRecordingState state = getMapRecordingState();
		if (state == MapRecordingState.NOT_STARTED) {
			findViewById(R.id.cancelButtonContainer).setVisibility(View.GONE);
			enableButton(recordButton);
			disableButton(addPoiButton);
			disableButton(pauseButton);
			pauseButton.setText(getString(R.string.pause));
			recordButton.setText(getString(R.string.start));
		} else if (state == MapRecordingState.PAUSE) {
			findViewById(R.id.cancelButtonContainer).setVisibility(View.VISIBLE);
			disableButton(recordButton);
			disableButton(addPoiButton);
			enableButton(pauseButton);
			pauseButton.setText(getString(R.string.restore));
			recordButton.setText(getString(R.string.stop));
		} else if (state == MapRecordingState.RECORDING) {
			findViewById(R.id.cancelButtonContainer).setVisibility(View.VISIBLE);
			enableButton(recordButton);
			enableButton(addPoiButton);
			enableButton(pauseButton);
			pauseButton.setText(getString(R.string.pause));
			recordButton.setText(getString(R.string.stop));
			Drawable top = getResources().getDrawable(R.drawable.stop_desc);
			recordButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

		} else if (state == MapRecordingState.STOP) {
			findViewById(R.id.cancelButtonContainer).setVisibility(View.GONE);
			disableButton(recordButton);
			disableButton(addPoiButton);
			disableButton(pauseButton);
			pauseButton.setText(getString(R.string.pause));
			Drawable top = getResources().getDrawable(R.drawable.recordpressed_desc);
			recordButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			recordButton.setText(getString(R.string.start));
		}
	}

	/**
	 * setFillAfter keeps the half-transparent look after the animation ends, while setEnabled
	 * blocks clicks.
	 */
	private void disableButton(View view) {
		final AlphaAnimation alphaUp = new AlphaAnimation(1.0f, 0.5f);
		alphaUp.setFillAfter(true);
		view.startAnimation(alphaUp);
		view.setEnabled(false);
	}

	private void enableButton(View view) {
		final AlphaAnimation alphaUp = new AlphaAnimation(0.5f, 1.0f);
		alphaUp.setFillAfter(true);
		view.startAnimation(alphaUp);
		view.setEnabled(true);
	}

	/**
	 * Creates the route row with placeholder values for fields filled in later. The type
	 * "recRoute" keeps it apart from the "navigationRoute" rows loaded by getRoadAsync. The value
	 * returned by createNewRoute becomes currentRouteId.
	 */
	private int insertCurrentRouteInDatabase() {
		MobileRoute mbRoute = new MobileRoute();
		mbRoute.setCategoryId(0);
		mbRoute.setCityId(0);
		mbRoute.setCountryId(0);
		mbRoute.setCreated(String.valueOf(startTime));
		mbRoute.setDescription("no_description");
		mbRoute.setDistance(0.0);
		mbRoute.setDownloaded("download");
		mbRoute.setDuration(duration);
		mbRoute.setImage("routeno_image.png");
		mbRoute.setImageUrl("routeno_image.png");
		mbRoute.setIsApproved(0);
		mbRoute.setIsPublished(0);
		mbRoute.setIsUploaded(0);
		mbRoute.setIsWebCreated(0);
		mbRoute.setLanguageId(0);
		mbRoute.setMapId(0);
		mbRoute.setPriceToBuy(0.0);
		mbRoute.setRating(0);
		mbRoute.setRouteName("");
		mbRoute.setSize(0.0);
		mbRoute.setTypeId(0);
		mbRoute.setType("recRoute");
		mbRoute.setServerRouteId(0);
		// The route id is the current time in whole seconds, cast to int; for example, 12,345,678
		// ms becomes 12,345.
		mbRoute.setRouteId((int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
		mbRoute.setUserId(new SessionManager(RecordActivity.this).getUserId());
		return DataAccessLayer.getInstance().createNewRoute(mbRoute);
	}

	/**
	 * True until the first fix zooms the map to level 15 and centres it; saved and restored so
	 * this happens once per session.
	 */
	private boolean ismapZoomSet= true;

	/**
	 * Stores a POI at the current fix, draws its marker keyed by the new POI id, and opens the POI
	 * editor for it. Without a fix, only a toast is shown.
	 */
	private void addMovableOverlay() {
		if (currentLocation != null) {
			int uniqueId = insertPoiInDatabase(currentLocation);

			ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
			GeoPoint mGeoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
			OverlayItem updatedOverlayItem = new OverlayItem("", "", mGeoPoint);
			overlayItemArray.add(updatedOverlayItem);

			Drawable newMarker = this.getResources().getDrawable(R.drawable.poi_orange);

			MyNonMovableOverlay myNonMovableOverlays = new MyNonMovableOverlay(this, overlayItemArray, uniqueId);
			updatedOverlayItem.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);
			updatedOverlayItem.setMarker(newMarker);
			customMapview.getOverlays().add(myNonMovableOverlays);
			customMapview.invalidate();
			// The current route id is passed to markRoutePointAsVisited once the POI is stored.
			DataAccessLayer.getInstance().markRoutePointAsVisited(currentRouteId);
			MobilePoi currentPoi = DataAccessLayer.getInstance().getPoi(uniqueId);
			if (currentPoi != null) {
				Intent editPoiPage = new Intent(RecordActivity.this, EditPOIPageActivity.class);
				editPoiPage.putExtra("poiName", currentPoi.getPoiName());
				editPoiPage.putExtra("poiId", currentPoi.getPoiId());
				startActivity(editPoiPage);

			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.location_not_retrived), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Saves poi data at the given location.
	 * 
	 * @param currentLoc
	 * @return id of the saved poi
	 */
	private int insertPoiInDatabase(Location currentLoc) {
		// The name starts empty; addMovableOverlay passes it to EditPOIPageActivity together with
		// the id.
		MobilePoi mbPoi = new MobilePoi();
		mbPoi.setLatitude(currentLoc.getLatitude());
		mbPoi.setLongitude(currentLoc.getLongitude());
		mbPoi.setRouteId(currentRouteId);
		mbPoi.setPoiName("");
		mbPoi.setLocalIndex(0);
		return DataAccessLayer.getInstance().savePoi(mbPoi);
	}

	/**
	 * Adds a route point at the given location to the recorded points.
	 * 
	 * @param currentLoc
	 */
	private void insertRoutePointInDatabase(Location currentLoc) {
		MobileRoutePoint mobileRoutePoint = new MobileRoutePoint();
		mobileRoutePoint.setLatitude(currentLoc.getLatitude());
		mobileRoutePoint.setLongitude(currentLoc.getLongitude());
		mobileRoutePoint.setRouteId(currentRouteId);
		// Only the in-memory list grows here; the points travel to EditRouteDetailsActivity when
		// the recording stops.
		mobileRoutePoints.add(mobileRoutePoint);
	}

	/**
	 * Loads the "navigationRoute" rows for the current route id. When the navigation state is
	 * visible, each route's points are collected and a road is built in the background, and its
	 * POIs are drawn with unvisited markers.
	 */
	public void getRoadAsync() {

		List<MobileRoute> mobileRoutes = DataAccessLayer.getInstance().getRoutesByType("navigationRoute",
				currentRouteId);
		if (mobileRoutes != null) {
			for (MobileRoute mobileRoute : mobileRoutes) {
				if (getActivityNavigationRouteState() == ActivityNavigationRouteState.NAVIGATION_ROUTE_VISIBLE) {
					ArrayList<GeoPoint> viaP = new ArrayList<GeoPoint>();
					List<MobileRoutePoint> mobileRoutePoint = DataAccessLayer.getInstance().getRoutePoint(
							mobileRoute.getRouteId());
					for (int i = 0; i < mobileRoutePoint.size(); i++) {
						MobileRoutePoint mbRoutePoint = mobileRoutePoint.get(i);
						viaP.add(new GeoPoint(mbRoutePoint.getLatitude(), mbRoutePoint.getLongitude()));
					}

					mRoad = null;
					if (viaP.size() > 0) {
						// The road is built on a worker thread; onPostExecute stores it in mRoad
						// and draws it through updateUIWithRoad. Routes with no points start no
						// task.
						new UpdateRoadTask().execute(viaP, "asycRoad");
					}
					if (mRoad != null) {
						roadOverlay = RoadManager.buildRoadOverlay(mRoad, customMapview.getContext());
						Overlay removedOverlay = customMapview.getOverlays().set(1, roadOverlay);
						customMapview.getOverlays().add(removedOverlay);
					}

					// POI markers are drawn for each route even when it has no points.
					List<MobilePoi> mobilePois = DataAccessLayer.getInstance().getPois(mobileRoute.getRouteId());
					if (mobilePois != null) {
						for (int y = 0; y < mobilePois.size(); y++) {
							MobilePoi mobilePoi = mobilePois.get(y);
							putMyItemizedOverlay(mobilePoi, false);
						}
					}
					if ((mobileRoutes.size()) == 0) {
						customMapview.getOverlays().remove(myOverlays);
						customMapview.getOverlays().remove(roadOverlay);
					}
					customMapview.invalidate();
				}
			}
		}
	}

	/**
	 * Wraps one POI in its own MyItemizedOverlay with a bottom-centred marker; visited POIs use
	 * the orange icon and the rest the middle icon.
	 */
	public void putMyItemizedOverlay(MobilePoi mobilePoi, boolean isVisited) {

		ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
		GeoPoint mGeoPoint = new GeoPoint(mobilePoi.getLatitude(), mobilePoi.getLongitude());
		OverlayItem overlayItem = new OverlayItem("", "", mGeoPoint);
		overlayItemArray.add(overlayItem);
		Drawable marker;
		if (isVisited) {
			marker = this.getResources().getDrawable(R.drawable.poi_orange);
		} else {
			marker = this.getResources().getDrawable(R.drawable.poi_middle);
		}

		// Each call replaces myOverlays, so the field points only at the newest marker.
		myOverlays = new MyItemizedOverlay(this, overlayItemArray, mobilePoi);
		overlayItem.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);
		overlayItem.setMarker(marker);
		myOverlays.addItem(overlayItem);
		customMapview.getOverlays().add(myOverlays);
		customMapview.invalidate();
	}

	/**
	 * Draws every stored POI of the current route, then puts roadPath at index 0, but only when
	 * the recorded-route state is visible and the route row exists. With currentRouteId 0 there is
	 * normally no row, so nothing is drawn.
	 */
	public void getRecRoadAsync() {

		MobileRoute mobileRoute = DataAccessLayer.getInstance().getRoute(currentRouteId);
		if (mobileRoute != null) {
			if (getActivityRecRouteState() == ActivityRecRouteState.RECORDED_ROUTE_VISIBLE) {
				List<MobilePoi> mobilePois = DataAccessLayer.getInstance().getPois(mobileRoute.getRouteId());
				if (mobilePois != null) {
					for (int y = 0; y < mobilePois.size(); y++) {
						MobilePoi mobilePoi = mobilePois.get(y);
						putRecordedPoi(mobilePoi);
					}
				}
				// Same swap as in initializeMapView: roadPath takes index 0 and the overlay it
				// displaces moves to the end of the list.
				Overlay removedOverlay = customMapview.getOverlays().set(0, roadPath);
				customMapview.getOverlays().add(removedOverlay);
				customMapview.invalidate();
			}
		}
	}

	/**
	 * Draws one recorded POI with the orange marker in a MyNonMovableOverlay keyed by the POI id;
	 * the delete dialog uses that id to find and remove it.
	 */
	private void putRecordedPoi(MobilePoi mobilePoi) {
		ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
		GeoPoint mGeoPoint = new GeoPoint(mobilePoi.getLatitude(), mobilePoi.getLongitude());
		OverlayItem overlayItem = new OverlayItem("", "", mGeoPoint);
		overlayItemArray.add(overlayItem);
		Drawable newMarker = this.getResources().getDrawable(R.drawable.poi_orange);

		MyNonMovableOverlay myNonMovableOverlays = new MyNonMovableOverlay(this, overlayItemArray, mobilePoi.getPoiId());
		overlayItem.setMarkerHotspot(HotspotPlace.BOTTOM_CENTER);
		overlayItem.setMarker(newMarker);
		customMapview.getOverlays().add(myNonMovableOverlays);
		customMapview.invalidate();

	}

	/**
	 * params[0] is the list of waypoints and params[1] a tag, "asycRoad" or "asycRecRoad". The tag
	 * tells onPostExecute which field receives the result.
	 */
	private class UpdateRoadTask extends AsyncTask<Object, Void, Road> {
		protected Road doInBackground(Object... params) {

			@SuppressWarnings("unchecked")
			ArrayList<GeoPoint> waypoints = (ArrayList<GeoPoint>) params[0];
			// Written on the worker thread and read in onPostExecute; AsyncTask makes the write
			// visible on the UI thread.
			code = (String) params[1];

			return new Road(waypoints);
		}

		/**
		 * Runs on the UI thread, so mRoad, recRoad and the overlay list can be changed here
		 * directly.
		 */
		protected void onPostExecute(Road result) {
			if (code.equals("asycRoad")) {
				mRoad = result;
			}
			updateUIWithRoad(result);
			if (code.equals("asycRecRoad")) {
				recRoad = result;
			}
			updateUIWithRoad(result);
		}

		private String code;
	}

	/**
	 * Only a road whose mStatus equals 2 is drawn; for any other status the map is just redrawn.
	 * The list needs at least two overlays, or set(1) throws.
	 */
	void updateUIWithRoad(Road road) {

		if (road != null) {
			if (road.mStatus == 2) {

				// The road overlay takes index 1, and the displaced overlay is moved to the end
				// unless it is a PathOverlay. With [roadPath, roadPath, events], the second
				// roadPath is dropped, while the copy at index 0 stays.
				Overlay removedOverlay = customMapview.getOverlays().set(1,
						RoadManager.buildRoadOverlay(road, customMapview.getContext()));
				if (!(removedOverlay instanceof PathOverlay)) {
					customMapview.getOverlays().add(removedOverlay);
				}
			}
			customMapview.invalidate();
		}
	}

	/**
	 * The bundle is expected to carry a POI under "poidetails"; with a null bundle both actions
	 * just close the dialog. Delete asks for confirmation, then removes the database row and the
	 * matching marker. Edit opens EditPOIPageActivity with the POI id.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		Dialog dialog = null;
		switch (id) {
		case POI_EDIT_DIALOG:
			dialog = new Dialog(RecordActivity.this);
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.poi_layout);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			final Dialog dialogToDismiss = dialog;
			View deletePoiButton = dialog.findViewById(R.id.delete_poi_button);
			deletePoiButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialogToDismiss.dismiss();
					AlertDialog.Builder ad = new AlertDialog.Builder(RecordActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					ad.setMessage(getString(R.string.remove_poi));
					ad.setNegativeButton(getString(R.string.no_label), null);
					ad.setPositiveButton(getString(R.string.yes_label), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (bundle != null) {
								POI poi = bundle.getParcelable("poidetails");
								MobilePoi mb = DataAccessLayer.getInstance().getPoi((int) poi.mId);
								DataAccessLayer.getInstance().deletePoi(mb);
								List<Overlay> overlays = customMapview.getOverlays();
								// Stops after the first match, because removing from the list
								// while the for-each loop continues would break its iterator.
								for (Overlay overlay : overlays) {
									if (overlay instanceof MyNonMovableOverlay) {
										if (((MyNonMovableOverlay) overlay).getUniquePoiId() == poi.mId) {
											customMapview.getOverlays().remove(overlay);
											customMapview.invalidate();
											break;
										}
									}
								}
							}
							return;

						}
					});

					ad.show();
				}
			});
			View editPoiButton = dialog.findViewById(R.id.edit_poi_button);
			editPoiButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialogToDismiss.dismiss();
					if (bundle != null) {
						POI poi = bundle.getParcelable("poidetails");
						int poiId = (int) poi.mId;
						Intent editPoiPage = new Intent(RecordActivity.this, EditPOIPageActivity.class);
						editPoiPage.putExtra("poiId", poiId);
						startActivity(editPoiPage);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);

					}
				}
			});

			View closeButton = dialog.findViewById(R.id.cancel_button);
			closeButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialogToDismiss.dismiss();
				}
			});
			dialog.show();
		}
		return dialog;

	}

	public MapRecordingState getMapRecordingState() {
		return mapRecordingState;
	}

	public void setMapRecordingState(MapRecordingState mapRecordingState) {
		this.mapRecordingState = mapRecordingState;
	}

	/**
	 * Back is ignored while RECORDING or PAUSE, so the recording can end only through stop or
	 * cancel.
	 */
	@Override
	public void onBackPressed() {
		if (getMapRecordingState() != MapRecordingState.RECORDING && getMapRecordingState() != MapRecordingState.PAUSE) {
			stopGPRS();
			super.onBackPressed();
		}
	}

	public ActivityRecRouteState getActivityRecRouteState() {
		return activityRecRouteState;
	}

	public void setActivityRecRouteState(ActivityRecRouteState activityRecRouteState) {
		this.activityRecRouteState = activityRecRouteState;
	}

	public ActivityNavigationRouteState getActivityNavigationRouteState() {
		return activityNavigationRouteState;
	}

	public void setActivityNavigationRouteState(ActivityNavigationRouteState activityNavigationRouteState) {
		this.activityNavigationRouteState = activityNavigationRouteState;
	}

	@Override
	public void locationStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void displayGPSSettingsDialog() {
	}

	/**
	 * Drops ignored network fixes, then does the work on a worker thread. It zooms on the first
	 * fix and enables the arrow. It appends a route point only when a route row exists, the route
	 * has at least one POI, and the state is RECORDING. GPS fixes also update speed and bearing.
	 */
	@Override
	public void locationChanged(final Location pLoc) {
		if (pLoc != null) {
			// The same time is used for the ignore check and stored in mLastTime.
			long currentTime = System.currentTimeMillis();
			// Ignore updates too early if have network data, but wait if we don't any data so far
			if (mIgnorer.shouldIgnore(pLoc.getProvider(), currentTime)) {
				return;
			}

			// The body runs on a worker thread. Every call on customMapview, and every change to
			// the recorded points and their path, is posted with runOnUiThread.
			new AsyncTask<String, android.os.Process, CursorJoiner.Result>() {
				@Override
				protected CursorJoiner.Result doInBackground(String... params) {
					// These fields are written from the worker thread, while the UI thread also
					// reads them.
					currentLocation = pLoc;

					myDirectionOverlay.setLocation(new GeoPoint(currentLocation));
					myDirectionOverlay.setAccuracy((int) pLoc.getAccuracy());
					mLastTime = currentTime;
					final GeoPoint fixPoint = new GeoPoint(pLoc);
					
					// Done once: the map zooms to 15 and centres on the first fix, and the flag is
					// cleared on the UI thread.
					if(ismapZoomSet)
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customMapview.getController().setZoom(15);
								customMapview.getController().setCenter(new GeoPoint(fixPoint));
								ismapZoomSet=false;
							}
						});				
					}
					
					
					
					// The arrow may have been disabled because no last known fix existed; the
					// first real fix turns it on and pans to it.
					if (!myDirectionOverlay.isEnabled()) {
						myDirectionOverlay.setEnabled(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customMapview.getController().animateTo(fixPoint);
							}
						});
					}

					if (prevLocation == null) {
						prevLocation = new GeoPoint(currentLocation);
					}
					if (!(currentRouteId == 0)) {
						List<MobilePoi> poi = DataAccessLayer.getInstance().getPois(currentRouteId);
						// Until the route has a POI, fixes only move prevLocation and are not
						// recorded, so the path starts at the first POI.
						if (poi == null || poi.size() == 0) {
							prevLocation = fixPoint;
						} else {
							if (prevLocation != null) {
								if (getMapRecordingState() == MapRecordingState.RECORDING) {
									prevLocation = fixPoint;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The point joins the list, viaPoints and roadPath, in
											// that order. roadPath is taken off the map first so
											// it is not drawn while it changes.
											insertRoutePointInDatabase(pLoc);
											viaPoints.add(fixPoint);
											customMapview.getOverlays().remove(roadPath);	
											roadPath.addPoint(fixPoint);
										}
									});

									// Only a visible recorded route is put back. A hidden roadPath
									// stays off the map but keeps growing, ready for the next time
									// the route is shown.
									if (getActivityRecRouteState() == ActivityRecRouteState.RECORDED_ROUTE_VISIBLE) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Example: [X, Y] after the removal becomes
												// [roadPath, Y, X]; roadPath is back at the bottom
												// and X moves to the end.
												Overlay removedOverlay = customMapview.getOverlays().set(0, roadPath);
												customMapview.getOverlays().add(removedOverlay);
											}
										});
										
									}
								}
							} else {
								prevLocation = fixPoint;
							}
						}
					}

					String TAG = RecordActivity.class.getSimpleName();
					Log.e(TAG, "" + viaPoints.size());
					myDirectionOverlay.setLocation(fixPoint);
					myDirectionOverlay.setAccuracy((int) pLoc.getAccuracy());
					if (prevLocation != null) {

						if (pLoc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
							// GPS-based location - update speed
							mSpeed = pLoc.getSpeed() * 3.6;
							// GPS speed is in m/s, and 3.6 converts it to km/h: 2 m/s becomes 7.2
							// km/h. Only at 0.1 km/h or more is the GPS bearing trusted over the
							// compass.
							if (mSpeed >= 0.1) {
								mAzimuthAngleSpeed = pLoc.getBearing();
								myDirectionOverlay.setBearing(mAzimuthAngleSpeed);
							}
						}
					}
					// In tracking mode the map turns against the GPS bearing on each fix, on the
					// UI thread.
					if (mTrackingMode) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								customMapview.setMapOrientation(-mAzimuthAngleSpeed);
							}
						});
					}
					
					// The redraw is skipped while the recorded route is hidden.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivityRecRouteState() == ActivityRecRouteState.RECORDED_ROUTE_VISIBLE) {
								customMapview.invalidate();
							}
						}
					});
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Returns the separate isTrackingMode flag, not mTrackingMode.
	 */
	public boolean isTrackingMode() {
		return isTrackingMode;
	}

	public void setTrackingMode(boolean trackingMode) {
		isTrackingMode = trackingMode;
	}

	/**
	 * Shown only when the GPS provider is off. Yes opens the system location settings through the
	 * action string. No turns off the automatic POI description setting in the session.
	 */
	public  void enableGPS(final Context context) {
	    final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(getResources().getString(R.string.location_manager));
	        builder.setMessage(getResources().getString(R.string.enable_gps));
	        builder.setPositiveButton(getResources().getString(R.string.yes_label), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                final Intent i = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
	                context.startActivity(i);
	                builder.create().cancel();
	            }
	        });
	        builder.setNegativeButton(getString(R.string.no_label), new DialogInterface.OnClickListener() {
	        	public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	        		SessionManager sm=new SessionManager(context);
	        		sm.setautoPoiDesc(false);
	                builder.create().cancel();
	            }
	        });
	        builder.create().show();
	    }
	}

	
}
