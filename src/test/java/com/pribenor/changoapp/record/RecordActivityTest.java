/*
 * Runs the Record tab under Robolectric with the test server running, search lookups loaded and a
 * session set as a login would leave it. RecordActivity is built with ChangoMainTabActivtiy as its
 * parent, with the tab host set to position 3. Fixes go through the shadow LocationManager, and
 * each helper waits until the map's DirectedLocationOverlay shows the new fix. The recorded track
 * and POI markers are then read as overlays of the custom map view. The tests go from starting a
 * recording through POIs and their limit, pause and restore, and recreation, to the save page with
 * a cropped photo, cancelling and leaving the tab.
 */
package com.pribenor.changoapp.record;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.MediaStoreProvider;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.DataWrapper;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.route.EditPOIPageActivity;
import com.pribenor.changoapp.route.EditRouteDetailsActivity;
import com.pribenor.changoapp.search.LoadSearchData;
import com.pribenor.changoapp.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ChangoMainTabActivtiy tabs;
	/**
	 * Kept so a test can recreate the screen; record is then reassigned to the new instance.
	 */
	private ActivityController<RecordActivity> controller;
	private RecordActivity record;
	private ShadowLocationManager gps;

	/** The lookups and the session as the login leaves them, then the Record tab, opened from the Tours tab. */
	@Before
	public void openRecordTab() throws Exception {
		AppTestSupport.startServer();
		// The lookups are fetched and the wait lasts until the limits are stored; the save page's
		// spinners are later checked against country, city, type, category and language names.
		LoadSearchData.getInstance(app).getSearchInfo(false);
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		SessionManager session = new SessionManager(app);
		// User type starts as true, and the first test waits for it to turn false.
		session.setUserId(1);
		session.setUserEmail("anna@example.com");
		session.setUserType(true);
		tabs = Robolectric.buildActivity(ChangoMainTabActivtiy.class, new Intent(app, ChangoMainTabActivtiy.class).putExtra("userId", 1))
				.setup().get();
		// Position 3 is what the leave test expects to keep, while stopping or cancelling returns
		// to 0.
		tabs.setTabPosition(3);
		controller = Robolectric.buildActivity(RecordActivity.class);
		Shadows.shadowOf(controller.get()).setParent(tabs);
		record = controller.setup().get();
		gps = Shadows.shadowOf((LocationManager) record.getSystemService(LocationManager.class));
		// Frames are drawn once so the map view is laid out before any fix or tap.
		drawFrames();
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	private void drawFrames() {
		View root = record.getWindow().getDecorView();
		// Two rounds are enough here, against four on the Navigation tab.
		for (int i = 0; i < 2; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private <T> List<T> overlays(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay overlay : record.customMapview.getOverlays())
			if (type.isInstance(overlay))
				found.add(type.cast(overlay));
		return found;
	}

	private int trackPoints() {
		List<PathOverlay> track = overlays(PathOverlay.class);
		// The track is the first PathOverlay; 0 while none is on the map, as when it is hidden.
		return track.isEmpty() ? 0 : track.get(0).getNumberOfPoints();
	}

	/** A GPS fix two seconds after the last; waits until the screen shows it. */
	private void fix(double latitude, double longitude) throws InterruptedException {
		AppTestSupport.gpsFix(gps, latitude, longitude);
		// The position overlay is read before the fix is delivered, since fixes update it rather
		// than adding another.
		DirectedLocationOverlay position = overlays(DirectedLocationOverlay.class).get(0);
		// The overlay's whole micro-degree latitude is compared with the fix's latitude times one
		// million truncated to int, so a stale earlier position never satisfies the wait.
		waitUntil(() -> position.getLocation() != null && position.getLocation().getLatitudeE6() == (int) (latitude * 1e6));
	}

	private void click(int id) {
		record.findViewById(id).performClick();
		// Idling runs posted work and shows any dialog the click opens.
		ShadowLooper.idleMainLooper();
	}

	/** Adds a POI and returns the POI page it opens. */
	private Intent addPoi() {
		click(R.id.poi_button);
		// This is null when the POI was refused, as at the 30 POI limit.
		return Shadows.shadowOf(record).getNextStartedActivity();
	}

	private void tapMap(double latitude, double longitude) {
		drawFrames();
		Point p = record.customMapview.getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		// The map point is turned into view touch coordinates as in the Navigation test, again
		// tapping 5 px above it.
		float x = p.x - record.customMapview.getScrollX() + record.customMapview.getWidth() / 2;
		float y = p.y - record.customMapview.getScrollY() + record.customMapview.getHeight() / 2 - 5;
		long t = SystemClock.uptimeMillis();
		record.customMapview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		record.customMapview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private MobileRoute recordedRoute() {
		// The first recRoute is returned, and null before any recording has started.
		for (MobileRoute route : DataAccessLayer.getInstance().getRoutes())
			if (route.getType().equals("recRoute"))
				return route;
		return null;
	}

	/** Starts recording at a fix and adds a first POI there. */
	private MobileRoute startWithPoi() throws InterruptedException {
		// Recording needs a fix first; the record button then creates the recRoute that the POI
		// joins.
		fix(51.5, -0.12);
		click(R.id.record_button);
		addPoi();
		return recordedRoute();
	}

	@Test
	public void recordNeedsAFixThenStoresARecRouteWhoseFixesDrawItsTrack() throws Exception {
		// anna is no advanced user on the server
		waitUntil(() -> !new SessionManager(app).getUserType());
		// With no fix yet, record only shows a toast and stores no route.
		click(R.id.record_button);
		assertEquals(record.getString(R.string.location_not_retrived), ShadowToast.getTextOfLatestToast());
		assertNull(recordedRoute());

		MobileRoute route = startWithPoi();
		// The route takes user 1 from the session, and its created value parses as a positive
		// number.
		assertEquals(1, route.getUserId());
		assertTrue(Long.parseLong(route.getCreated()) > 0);
		fix(51.501, -0.121);
		fix(51.502, -0.122);
		// The fix taken before recording started is not on the track; only the two later ones are.
		waitUntil(() -> trackPoints() == 2);
	}

	@Test
	public void poiIsStoredAtTheFixNamedOnItsPageLimitedTo30AndItsMarkerEditsOrDeletesIt() throws Exception {
		fix(51.5, -0.12);
		click(R.id.record_button);
		Intent poiPage = addPoi();
		MobilePoi poi = DataAccessLayer.getInstance().getPoi(poiPage.getIntExtra("poiId", 0));
		// The POI is stored at the current fix, and one marker is added for it.
		assertEquals(51.5, poi.getLatitude(), 1e-9);
		assertEquals(-0.12, poi.getLongitude(), 1e-9);
		assertEquals(1, overlays(MyNonMovableOverlay.class).size());

		EditPOIPageActivity page = Robolectric.buildActivity(EditPOIPageActivity.class, poiPage).setup().get();
		page.getAppHeader().getSaveBtnView().performClick();
		// Saving with an empty name shows an alert instead of storing.
		assertEquals(page.getString(R.string.poi_name_field_can_not_be_empty), alertMessage());
		((EditText) page.findViewById(R.id.poi_name)).setText("Big Ben");
		page.getAppHeader().getSaveBtnView().performClick();
		assertEquals("Big Ben", DataAccessLayer.getInstance().getPoi(poi.getPoiId()).getPoiName());

		// Tapping the marker opens a dialog whose edit button starts the POI page for the same id.
		tapMap(51.5, -0.12);
		Dialog markerDialog = ShadowDialog.getLatestDialog();
		markerDialog.findViewById(R.id.edit_poi_button).performClick();
		assertEquals(poi.getPoiId(), Shadows.shadowOf(record).getNextStartedActivity().getIntExtra("poiId", 0));
		tapMap(51.5, -0.12);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_poi_button).performClick();
		assertEquals(record.getString(R.string.remove_poi), alertMessage());
		// Confirming the removal deletes the stored POI and its marker.
		confirm();
		assertNull(DataAccessLayer.getInstance().getPoi(poi.getPoiId()));
		assertTrue(overlays(MyNonMovableOverlay.class).isEmpty());

		// The first POI is gone, so these 30 fill the limit exactly.
		for (int i = 0; i < 30; i++)
			addPoi();
		// The reset makes sure the toast checked next comes from the 31st attempt.
		ShadowToast.reset();
		assertNull(addPoi());
		assertEquals("you can not add more than 30 POI", ShadowToast.getTextOfLatestToast());
		assertEquals(30, DataAccessLayer.getInstance().getPois(poi.getRouteId()).size());
	}

	@Test
	public void pauseStopsTheTrackAndRestoreGoesOn() throws Exception {
		startWithPoi();
		fix(51.501, -0.121);
		waitUntil(() -> trackPoints() == 1);
		click(R.id.pause_button);
		assertEquals("Paused", ShadowToast.getTextOfLatestToast());
		// Pausing removes every location listener and disables adding POIs.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertFalse(record.findViewById(R.id.poi_button).isEnabled());

		click(R.id.pause_button);
		assertEquals("Restored", ShadowToast.getTextOfLatestToast());
		fix(51.502, -0.122);
		// After restore the next fix becomes the second track point.
		waitUntil(() -> trackPoints() == 2);
	}

	@Test
	public void aRecreatedScreenKeepsTheTrackHiddenAsItWasAndStopsWithAllItsPoints() throws Exception {
		startWithPoi();
		fix(51.501, -0.121);
		fix(51.502, -0.122);
		waitUntil(() -> trackPoints() == 2);
		click(R.id.hideshow_rec_route_button);
		// The hidden state is set before recreation, and the new instance must still show no
		// track.
		record = controller.recreate().get();
		drawFrames();
		assertTrue(overlays(PathOverlay.class).isEmpty());
		click(R.id.hideshow_rec_route_button);
		// Showing it again brings back both points, so recreation kept them.
		assertEquals(2, trackPoints());

		click(R.id.record_button);
		// Stopping starts the save page for a result, with the points in the route_points extra.
		Intent save = Shadows.shadowOf(record).getNextStartedActivityForResult().intent;
		assertEquals(2, ((DataWrapper) save.getSerializableExtra("route_points")).getMobileRoutePoints().size());
	}

	@Test
	public void stopNeedsAPoiThenTheRouteIsSavedWithItsDetailsPhotoPointsAndPois() throws Exception {
		MediaStoreProvider.register();
		fix(51.5, -0.12);
		click(R.id.record_button);
		// Stopping right after starting, with no POI, is refused with an alert.
		click(R.id.record_button);
		assertEquals(record.getString(R.string.please_enter_atleast_one_poi), alertMessage());
		addPoi();
		addPoi();
		fix(51.501, -0.121);
		fix(51.502, -0.122);
		waitUntil(() -> trackPoints() == 2);
		click(R.id.record_button);

		ShadowActivity.IntentForResult save = Shadows.shadowOf(record).getNextStartedActivityForResult();
		ActivityController<EditRouteDetailsActivity> controller = Robolectric.buildActivity(EditRouteDetailsActivity.class, save.intent).setup();
		EditRouteDetailsActivity details = controller.get();
		details.getAppHeader().getSaveBtnView().performClick();
		// Saving without a route name shows an alert instead of storing.
		assertEquals(details.getString(R.string.route_name_field_can_not_be_empty), alertMessage());

		((EditText) details.findViewById(R.id.route_name)).setText("Westminster walk");
		((EditText) details.findViewById(R.id.route_descrip_field)).setText("Along the river");
		((EditText) details.findViewById(R.id.duration_hourBox)).setText("1.5");
		((EditText) details.findViewById(R.id.price_box)).setText("2");
		((Spinner) details.findViewById(R.id.mapCountry)).setSelection(1);
		// Idling lets the country selection be handled before the city spinner is set.
		ShadowLooper.idleMainLooper();
		((Spinner) details.findViewById(R.id.mapCity)).setSelection(1);
		((Spinner) details.findViewById(R.id.mapType)).setSelection(1);
		((Spinner) details.findViewById(R.id.mapCategory)).setSelection(2);
		((Spinner) details.findViewById(R.id.mapLanguage)).setSelection(1);
		ShadowLooper.idleMainLooper();

		// a photo from the library, then cropped
		File picked = new File(app.getCacheDir(), "picked.jpg");
		// A 40 by 30 blue JPEG in the cache dir stands for the picture chosen from the library.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		details.findViewById(R.id.add_photo_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.use_library_button).performClick();
		ShadowActivity.IntentForResult library = Shadows.shadowOf(details).getNextStartedActivityForResult();
		// The library is opened with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, library.intent.getAction());
		// the details page recreated (a rotation) while the library is open
		EditRouteDetailsActivity rotated = controller.recreate().get();
		// The pick result goes to the recreated page, which must still start the crop from it.
		Shadows.shadowOf(rotated).callOnActivityResult(library.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(rotated).getNextStartedActivityForResult();
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropImage.findViewById(R.id.crop_save).performClick();
		// The crop screen's result code and intent are passed back to the page.
		Shadows.shadowOf(rotated).receiveResult(crop.intent, Shadows.shadowOf(cropImage).getResultCode(), Shadows.shadowOf(cropImage).getResultIntent());

		rotated.getAppHeader().getSaveBtnView().performClick();
		// Saving ends by finishing the page, which may happen after the click returns.
		waitUntil(() -> rotated.isFinishing());
		assertEquals(rotated.getString(R.string.tour_has_been_saved), ShadowToast.getTextOfLatestToast());
		MobileRoute route = recordedRoute();
		assertEquals("Westminster walk", route.getRouteName());
		assertEquals("Along the river", route.getDescription());
		// The duration text "1.5" and the price "2" are stored as numbers.
		assertEquals(1.5, route.getDuration(), 0);
		assertEquals(2, route.getPriceToBuy(), 0);
		// the lists leave out their first row, "All": France, Paris, Foot, Architecture, English
		DataAccessLayer lookups = DataAccessLayer.getInstance();
		assertEquals("France", lookups.getCountryById(route.getCountryId()).toString());
		assertEquals("Paris", lookups.getCityById(route.getCityId()).toString());
		assertEquals("Foot", lookups.getTypeById(route.getTypeId()).toString());
		assertEquals("Architecture", lookups.getCategoryById(route.getCategoryId()).toString());
		assertEquals("English", lookups.getLanguageById(route.getLanguageId()).toString());
		assertEquals("anna", route.getAuthor());
		// The cropped photo is stored as a non-empty file under the app root folder.
		assertTrue(new File(Utils.getAppRootFolder(), route.getImageUrl()).length() > 0);
		assertEquals(2, DataAccessLayer.getInstance().getPois(route.getRouteId()).size());
		waitUntil(() -> DataAccessLayer.getInstance().getRoutePoint(route.getRouteId()).size() == 2);

		// The save page's result is handed to the Record tab, which goes back to tab 0 and leaves
		// recording mode.
		Shadows.shadowOf(record).receiveResult(save.intent, Shadows.shadowOf(rotated).getResultCode(), Shadows.shadowOf(rotated).getResultIntent());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertFalse(record.findViewById(R.id.poi_button).isEnabled());
		assertEquals(View.GONE, record.findViewById(R.id.cancelButtonContainer).getVisibility());
		// a new recording makes a new route
		click(R.id.record_button);
		assertEquals(2, DataAccessLayer.getInstance().getRoutes().size());
	}

	@Test
	public void cancelledRecordingIsDeletedWithItsPoisAndPoints() throws Exception {
		MobileRoute route = startWithPoi();
		click(R.id.cancelButton);
		assertEquals(record.getString(R.string.cancel_recording), alertMessage());
		// Confirming the cancel deletes the route with its POIs and points, then returns to tab 0.
		confirm();
		assertNull(DataAccessLayer.getInstance().getRoute(route.getRouteId()));
		assertTrue(DataAccessLayer.getInstance().getPois(route.getRouteId()).isEmpty());
		assertTrue(DataAccessLayer.getInstance().getRoutePoint(route.getRouteId()).isEmpty());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(View.GONE, record.findViewById(R.id.cancelButtonContainer).getVisibility());
	}

	@Test
	public void leavingWhileRecordingAsksToStopFirst() throws Exception {
		startWithPoi();
		record.getAppHeaderBackButton().performClick();
		assertEquals(record.getString(R.string.stop_recording_before_you_go_back), alertMessage());
		// The back button only warns while recording and stays on tab 3.
		assertEquals(3, tabs.getTabHost().getCurrentTab());
	}
}
