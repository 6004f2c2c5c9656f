/*
 * Tests the Navigation tab, the navigation list of the Tours tab and automatic POI descriptions
 * using routes written straight to DataAccessLayer. store() turns a server-shaped JSON route into
 * a MobileRoute of a given type, saves its POIs and points under the new local id, and then reads
 * it back. Screens get a fresh ChangoMainTabActivtiy as parent, and map checks count overlays by
 * class after frames are drawn. List checks press buttons in the dialog a row opens. The
 * description test starts LocationService and feeds it fixes through the shadow LocationManager,
 * reading which description page it starts.
 */
package com.pribenor.changoapp.navigate;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.LocationService;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.route.OfflineRouteDetailsActivity;
import com.pribenor.changoapp.route.OnTheMapToursUpperTabActivity;
import com.pribenor.changoapp.route.RecordedRoutesUpperTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Navigation tab, the navigation routes list and the automatic POI descriptions. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/** Two routes as the server sends them; the first POI of each has a description. */
	private static final String OLD_TOWN = "{routeId:77,name:'Old town',poi:["
			+ "{poiName:'Castle',latitude:48.2,longitude:16.37,poiDetails:[{description:'Tower',text:'Built in 1200',imageUrl:'',audioUrl:'',videoUrl:''}]},"
			+ "{poiName:'Bridge',latitude:48.21,longitude:16.38,poiDetails:[]},{poiName:'Square',latitude:48.22,longitude:16.40,poiDetails:[]}],"
			+ "routePoints:[{latitude:48.2,longitude:16.37},{latitude:48.21,longitude:16.38},{latitude:48.22,longitude:16.40}]}";
	/**
	 * Park lies about 0.1 degrees, roughly 11 km, north of Old town, so a fix near the fountain is
	 * far from every Old town POI.
	 */
	private static final String PARK = "{routeId:78,name:'Park',poi:["
			+ "{poiName:'Fountain',latitude:48.3,longitude:16.5,poiDetails:[{description:'Water',text:'Since 1900',imageUrl:'',audioUrl:'',videoUrl:''}]},"
			+ "{poiName:'Pond',latitude:48.31,longitude:16.51,poiDetails:[]}],"
			+ "routePoints:[{latitude:48.3,longitude:16.5},{latitude:48.31,longitude:16.51}]}";

	private final Application app = RuntimeEnvironment.getApplication();
	private final DataAccessLayer data = DataAccessLayer.getInstance();

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** Stores the route with that type, as a download leaves it or, without a server id and a picture, a recording. */
	private MobileRoute store(String json, String type) throws Exception {
		Route route = new Gson().fromJson(json, Route.class);
		MobileRoute stored = new MobileRoute(route);
		stored.setType(type);
		if (type.equals("recRoute")) {
			stored.setServerRouteId(0);
			stored.setImageUrl("routeno_image.png");
		}
		// The local id returned here, not the routeId in the JSON, is the key that POIs and route
		// points are stored under.
		int routeId = data.createNewRoute(stored);
		data.updateMUltiplePois(route.getPoi(), routeId);
		data.saveMultipleRoutePoints(route.getRoutePoints(), routeId);
		// Route points can still be arriving after saveMultipleRoutePoints returns, so the route
		// is read back only once all of them are readable.
		waitUntil(() -> data.getRoutePoint(routeId).size() == route.getRoutePoints().size());
		return data.getRoute(routeId);
	}

	/** A screen of the main tabs, started as the tab host starts it. */
	private static <T extends Activity> ActivityController<T> tab(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		// Each screen gets its own newly set up main tab activity as parent.
		shadowOf(controller.get()).setParent(Robolectric.buildActivity(ChangoMainTabActivtiy.class).setup().get());
		return controller.setup();
	}

	private static int count(NavigateActivity navigate, Class<?> type) {
		int n = 0;
		// A track is drawn as one PathOverlay per route and each POI as one MyItemizedOverlay, so
		// these counts give routes and markers on the map.
		for (Overlay overlay : navigate.map.getOverlays())
			if (type.isInstance(overlay))
				n++;
		return n;
	}

	private static void drawFrames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Four rounds of idling 500 ms and drawing the decor view into a bitmap of its size let
		// work posted on the main looper and work done while drawing both run.
		for (int i = 0; i < 4; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void navigationRoutesShowTheirMarkersAndTracksTheButtonsHideThemAndAMarkerOpensItsPoi() throws Exception {
		store(OLD_TOWN, "navigationRoute");
		MobileRoute park = store(PARK, "navigationRoute");
		// A third copy, renamed and with every "48." latitude moved to "47.", is stored as
		// myRoute; only the two navigation routes should be drawn.
		store(OLD_TOWN.replace("Old town", "Elsewhere").replace("48.", "47."), "myRoute");
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// Without an orientation sensor there would be nothing for the activity to register on,
		// and the listener checks below could not pass.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<NavigateActivity> controller = tab(NavigateActivity.class);
		NavigateActivity navigate = controller.get();
		assertTrue(sensors.hasListener(navigate)); // the compass turns the arrow
		waitUntil(() -> count(navigate, PathOverlay.class) == 2);
		drawFrames(navigate);
		// Five markers are the three Old town POIs plus the two Park POIs; the myRoute copy adds
		// none.
		assertEquals(5, count(navigate, MyItemizedOverlay.class));

		navigate.findViewById(R.id.hideshow_poi_button).performClick();
		drawFrames(navigate);
		navigate.findViewById(R.id.hideshow_track_button).performClick();
		drawFrames(navigate);
		// With both buttons toggled, neither tracks nor markers remain, and toggling them again
		// brings back 2 and 5.
		assertEquals(0, count(navigate, MyItemizedOverlay.class) + count(navigate, PathOverlay.class));
		navigate.findViewById(R.id.hideshow_poi_button).performClick();
		navigate.findViewById(R.id.hideshow_track_button).performClick();
		waitUntil(() -> count(navigate, PathOverlay.class) == 2 && count(navigate, MyItemizedOverlay.class) == 5);

		// a route taken off the navigation list meanwhile leaves the map when the tab shows again
		park.setType("recRoute");
		data.updateRoute(park);
		controller.pause();
		// Pausing drops the sensor listener and resuming registers it again.
		assertFalse(sensors.hasListener(navigate));
		controller.resume();
		assertTrue(sensors.hasListener(navigate));
		drawFrames(navigate);
		// Only Old town is left: one track and its three markers.
		assertEquals(1, count(navigate, PathOverlay.class));
		assertEquals(3, count(navigate, MyItemizedOverlay.class));

		navigate.findViewById(R.id.buttonTrackingMode).performClick();
		// No GPS fix has been given, so tracking mode refuses with this toast.
		assertEquals(navigate.getString(R.string.location_not_accurate), ShadowToast.getTextOfLatestToast());

		// the castle's pin, once the map was fitted to the routes
		drawFrames(navigate);
		// The map is zoomed and centred on the castle so its marker sits at a known on-screen
		// place.
		navigate.map.getController().setZoom(15);
		navigate.map.getController().setCenter(new GeoPoint(48.2, 16.37));
		drawFrames(navigate);
		Point p = navigate.map.getProjection().toPixels(new GeoPoint(48.2, 16.37), null);
		// The projected pixel is turned into view touch coordinates by removing the scroll and
		// adding half the view size; the tap lands 5 px above the point itself.
		float x = p.x - navigate.map.getScrollX() + navigate.map.getWidth() / 2, y = p.y - navigate.map.getScrollY() + navigate.map.getHeight() / 2 - 5;
		long t = SystemClock.uptimeMillis();
		navigate.map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		navigate.map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The started intent is used to build PoiPageActivity, which proves the intent names the
		// castle.
		Intent poi = shadowOf(navigate).getNextStartedActivity();
		PoiPageActivity page = Robolectric.buildActivity(PoiPageActivity.class, poi).setup().get();
		assertEquals("Castle", ((TextView) page.findViewById(R.id.poi_name)).getText().toString());
	}

	/** Taps the route's row and presses that button of the dialog it opens. */
	private static void press(ListView list, int row, int button) throws Exception {
		// A real row view from the adapter is passed, with the row as its id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowLooper.idleMainLooper();
		// The dialog may still be being built after idling, so the wait lasts until it shows with
		// the wanted button.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(button) != null);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void recordedRoutesAddedToNavigationAreListedRemovedShownAndDeleted() throws Exception {
		MobileRoute oldTown = store(OLD_TOWN, "recRoute"), park = store(PARK, "recRoute");
		ListView recorded = tab(RecordedRoutesUpperTabActivity.class).get().findViewById(R.id.listOfRoutes);
		// Adding moves a route off this list, so the second press on row 0 adds Park, and the
		// recorded list ends empty.
		press(recorded, 0, R.id.add_route_ToNavigation_button);
		press(recorded, 0, R.id.add_route_ToNavigation_button);
		assertEquals(0, recorded.getCount());

		ListView list = tab(OnTheMapToursUpperTabActivity.class).get().findViewById(R.id.listOfRoutes);
		assertEquals(2, list.getCount());
		press(list, 0, R.id.remove_route_FromNavigation_button);
		assertEquals(1, list.getCount());
		// Removing from navigation turns Old town back into a recording rather than deleting it.
		assertEquals("recRoute", data.getRoute(oldTown.getRouteId()).getType());

		press(list, 0, R.id.routeDetails_button);
		// The details screen is started through the application, so the intent is read from its
		// shadow.
		Intent details = shadowOf(app).getNextStartedActivity();
		// The routeId extra carries the local id that store returned.
		assertEquals(park.getRouteId(), details.getExtras().getInt("routeId"));
		Activity shown = Robolectric.buildActivity(OfflineRouteDetailsActivity.class, details).setup().get();
		assertEquals("Park", ((TextView) shown.findViewById(R.id.route_name)).getText().toString());

		press(list, 0, R.id.delete_route_button);
		assertEquals(app.getString(R.string.route_delete_warning), alertMessage());
		// Only after the warning is confirmed are the route and its POIs deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertNull(data.getRoute(park.getRouteId()));
		assertEquals(0, data.getPois(park.getRouteId()).size());
	}

	/** A GPS fix two seconds after the last one. */
	private static void fix(ShadowLocationManager gps, double latitude, double longitude) {
		AppTestSupport.gpsFix(gps, latitude, longitude);
		// Idling delivers the fix to listeners on the main looper before the caller checks what
		// opened.
		ShadowLooper.idleMainLooper();
	}

	private int openedPoi() {
		Intent opened = shadowOf(app).getNextStartedActivity();
		// Returning 0 when nothing was started lets a test assert that a fix opened no page.
		if (opened == null)
			return 0;
		// Anything started must be the description page, which carries the POI id.
		assertEquals(DescriptionPageActivity.class.getName(), opened.getComponent().getClassName());
		return opened.getIntExtra("mobilePoiId", 0);
	}

	@Test
	public void aFixNearANavigationPoiWithDescriptionsOpensThemOncePerPoi() throws Exception {
		List<MobilePoi> oldTown = data.getPois(store(OLD_TOWN, "navigationRoute").getRouteId());
		List<MobilePoi> park = data.getPois(store(PARK, "navigationRoute").getRouteId());
		SessionManager session = new SessionManager(app);
		// Descriptions open automatically within 50 m of a POI.
		session.setautoPoiDesc(true);
		session.setdistAutoPoiDesc("50");
		// as the Settings start it
		Robolectric.buildService(LocationService.class, new Intent(app, LocationService.class)).create().startCommand(0, 1);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));

		fix(gps, 48.2007, 16.37); // 78 m from the castle
		assertEquals(0, openedPoi());
		// 0.0003 degrees north is about 33 m, inside 50 m, so the castle opens.
		fix(gps, 48.2003, 16.37);
		assertEquals(oldTown.get(0).getPoiId(), openedPoi());
		// About 23 m from the castle, but it opened already, so nothing opens again.
		fix(gps, 48.2002, 16.3701);
		assertEquals(0, openedPoi());
		// The bridge is only about 7 m away, yet it opens nothing.
		fix(gps, 48.21, 16.3801); // the bridge has no descriptions
		assertEquals(0, openedPoi());
		// About 22 m from the fountain, the first Park POI, so the fountain opens.
		fix(gps, 48.3002, 16.5);
		assertEquals(park.get(0).getPoiId(), openedPoi());
		// the fixes go to this app alone
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertEquals(app.getPackageName(), sent.getPackage());
	}
}
