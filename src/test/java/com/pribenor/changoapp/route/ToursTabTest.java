/*
 * Exercises the Tours tab under Robolectric against the test server that AppTestSupport starts
 * before each test, closing the shared database after each. Screens are built the way their hosts
 * build them: upperTabScreen nests a tab activity under ToursBottomTabActivity, which sits under
 * the main tabs. Lists, downloads and route points all fill in on background work, so every check
 * goes through waitUntil rather than asserting right after a click. download opens a route's
 * details from the server list, presses download and returns the stored MobileRoute found by its
 * server id. The tests then read routes, POIs and points straight from DataAccessLayer.
 */
package com.pribenor.changoapp.route;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.search.LoadSearchData;
import com.pribenor.changoapp.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The Tours tab: server routes, their details and download, and the downloaded routes. */
@RunWith(RobolectricTestRunner.class)
public class ToursTabTest {

	/**
	 * The app's DataAccessLayer singleton, read directly so the tests can check what a download
	 * stored without going through the UI.
	 */
	private final DataAccessLayer data = DataAccessLayer.getInstance();

	/**
	 * Runs before each test so that every screen's requests reach the test server.
	 */
	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	/**
	 * Runs after each test, closing the database that the app and these checks share through data.
	 */
	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** An upper tab of the Tours tab, started as its hosts start it: inside ToursBottomTabActivity, inside the main tabs. */
	private static <T extends Activity> ActivityController<T> upperTabScreen(Class<T> tab) {
		// Each parent is set before the child's setup, so the parent is already in place when the
		// child activity is created.
		ActivityController<ToursBottomTabActivity> tours = Robolectric.buildActivity(ToursBottomTabActivity.class);
		shadowOf(tours.get()).setParent(Robolectric.buildActivity(ChangoMainTabActivtiy.class).setup().get());
		ActivityController<T> screen = Robolectric.buildActivity(tab);
		// The Tours host is set up only here, once its own parent is in place, and then becomes
		// the parent of the requested tab.
		shadowOf(screen.get()).setParent(tours.setup().get());
		return screen.setup();
	}

	private static <T extends Activity> T upperTab(Class<T> tab) {
		return upperTabScreen(tab).get();
	}

	/**
	 * The list fills on background work; waiting for exactly 20 rows waits for the whole first
	 * page, not just an adapter.
	 */
	private static ListView serverRoutes(Activity routes) throws Exception {
		ListView list = routes.findViewById(R.id.listOfRoutes);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 20);
		return list;
	}

	private static void tap(ListView list, int row) {
		// Builds the row's view through the adapter and passes the row as both position and id,
		// which is what the list's click listener receives.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps a stored route's row and presses that button of the dialog it opens. */
	private static void press(ListView list, int row, int button) throws Exception {
		tap(list, row);
		// Waits until the dialog is showing and holds the button, because its layout may not be
		// there yet right after the tap.
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(button) != null);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	private static Intent nextStarted() {
		// Removes the next started intent from the queue and returns it, so a second call yields
		// the following one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The lookups that the login stores (countries, cities, types, ...), as a language change fetches them. */
	private void lookups() throws Exception {
		LoadSearchData.getInstance(RuntimeEnvironment.getApplication()).getSearchInfo(false);
		// The route description limits arriving is taken as the sign that the lookups are stored.
		waitUntil(() -> data.getUserRouteDescriptionLimits() != null);
	}

	/** Opens the details of the listed route in that row. */
	private static AvailableTourDetailsActivity details(int row) throws Exception {
		tap(serverRoutes(upperTab(AvailableRouteActivity.class)), row);
		// A tap only queues the intent; the details screen is built from that intent here.
		return Robolectric.buildActivity(AvailableTourDetailsActivity.class, nextStarted()).setup().get();
	}

	/** Downloads the listed route in that row from its details and returns its stored copy. */
	private MobileRoute download(int row) throws Exception {
		AvailableTourDetailsActivity details = details(row);
		// Clears earlier dialogs so the wait below can only be satisfied by this download's
		// message.
		ShadowAlertDialog.reset();
		details.findViewById(R.id.route_download_button).performClick();
		waitUntil(() -> details.getString(R.string.route_successfully_downloaded).equals(alertMessage()));
		// The "routeId" extra carries a serialized Route; its id is the server's, and
		// checkForRouteExistance looks up the stored copy by that server id.
		return data.checkForRouteExistance(((Route) details.getIntent().getSerializableExtra("routeId")).getRouteId());
	}

	private List<MobileRoutePoint> points(MobileRoute route, int count) throws Exception {
		// stored on a thread of their own
		waitUntil(() -> data.getRoutePoint(route.getRouteId()).size() == count);
		return data.getRoutePoint(route.getRouteId());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void publishedRoutesAreListedTwentyAPage() throws Exception {
		ListView list = serverRoutes(upperTab(AvailableRouteActivity.class));
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.loc_name);
		ImageView image = ((android.view.View) name.getParent()).findViewById(R.id.imageView1);
		assertEquals("Tower and bridge", name.getText().toString());
		// The picture loads separately from the text, so only the image gets a wait.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

		// Selecting the last row of the first page makes the list fetch the next page, taking it
		// from 20 to 22 rows.
		list.setSelection(19);
		waitUntil(() -> list.getCount() == 22);
		assertEquals("Belleville street art", ((Route) list.getItemAtPosition(21)).getName());
		// Every listed route, across both pages, must be published.
		for (int i = 0; i < 22; i++)
			assertEquals(1, ((Route) list.getItemAtPosition(i)).getIsPublished());
	}

	@Test
	public void offlineTheListSaysSo() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the app sees no connection; the message is checked at once, so it
		// must already be set when setup ends.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity routes = upperTab(AvailableRouteActivity.class);
		assertEquals(app.getString(R.string.internet_not_available), text(routes, R.id.no_routes_text));
	}

	@Test
	public void tappedRouteShowsItsDetails() throws Exception {
		// Country, city, language, type and category show as names, so the lookups are loaded
		// first.
		lookups();
		AvailableTourDetailsActivity details = details(0);
		assertEquals("Tower and bridge", text(details, R.id.route_name));
		assertEquals("From the Tower of London to Tower Bridge.", text(details, R.id.route_description));
		assertEquals("United Kingdom", text(details, R.id.country_name_txtview));
		assertEquals("London", text(details, R.id.city_name_txtview));
		assertEquals("English", text(details, R.id.language_txtview));
		assertEquals("Foot", text(details, R.id.map_type));
		assertEquals("History", text(details, R.id.category_txtview));
		assertEquals("1.50", text(details, R.id.duration_txtview));
		assertEquals("anna", text(details, R.id.author_name_txtview));
		assertEquals("4.5", text(details, R.id.map_rank_txtview));
		assertEquals("0.75", text(details, R.id.map_size_txtview));
		assertTrue(Integer.parseInt(text(details, R.id.numberofdownloads_txtview)) >= 12); // more once downloaded
		// An empty hint means the route is not stored yet.
		assertEquals("", text(details, R.id.download_hint));
		waitUntil(() -> ((ImageView) details.findViewById(R.id.routeDetailImageView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheDetailsShowBesideTheListAndDownload() throws Exception {
		Activity routes = upperTab(AvailableRouteActivity.class);
		ListView list = serverRoutes(routes);
		assertNotNull(routes.findViewById(R.id.multiPaneLayoutContainer));
		// the first route is shown at once
		waitUntil(() -> "Tower and bridge".equals(text(routes, R.id.route_name)));
		tap(list, 1);
		assertEquals("Moscow by bicycle", text(routes, R.id.route_name));
		// No activity is started by the tap, confirming that the details stayed beside the list.
		assertNull(nextStarted());

		// a route with its points, and one with a single POI and no points
		for (int row : new int[] { 0, 12 }) {
			// Reset on each pass so the second download's wait cannot match the first one's
			// message.
			ShadowAlertDialog.reset();
			tap(list, row);
			routes.findViewById(R.id.route_download_button).performClick();
			waitUntil(() -> routes.getString(R.string.route_successfully_downloaded).equals(alertMessage()));
		}
		// Rows 0 and 12 are routes with server ids 1 and 14.
		assertEquals(2, data.getPois(data.checkForRouteExistance(1).getRouteId()).size());
		assertEquals("Palace Embankment", data.getPois(data.checkForRouteExistance(14).getRouteId()).get(0).getPoiName());
		// The single-POI route ends with AppTestSupport's check that the reminder stops.
		AppTestSupport.reminderStops();
	}

	@Test
	public void downloadStoresTheRouteItsPoisMediaAndPoints() throws Exception {
		MobileRoute route = download(0);
		assertEquals("myRoute", route.getType());
		assertEquals("Tower and bridge", route.getRouteName());
		List<MobilePoi> pois = data.getPois(route.getRouteId());
		assertEquals("Tower of London", pois.get(0).getPoiName());
		MobilePoiDescription tower = data.getAllPoiDescription(pois.get(0).getPoiId()).get(0);
		assertEquals("tower.mp3", tower.getAudioUrl());
		assertEquals("Tower of London", tower.getDescription());
		assertEquals("A castle on the Thames since 1066.", tower.getText());
		// Route and POI pictures, audio and video all land as files in the app's root folder.
		for (String media : new String[] { "route1.png", "tower.png", "tower.mp3", "bridge.png", "bridge.mp4" })
			assertTrue(media, new File(Utils.getAppRootFolder(), media).isFile());
		assertEquals(51.5063, points(route, 4).get(2).getLatitude(), 0);
		// The POI description media come as a zip fetched over HTTPS, whose path the test server
		// records.
		assertTrue(AppTestSupport.server.overHttps.stream().anyMatch(path -> path.startsWith("/poidescriptionzip/")));

		// again, after a question
		AvailableTourDetailsActivity details = details(0);
		// Once stored, the same details screen shows the download hint.
		assertEquals(details.getString(R.string.download_hint), text(details, R.id.download_hint));
		details.findViewById(R.id.route_download_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.route_already_downloaded), alertMessage());
		// Confirming the question downloads the route again.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> details.getString(R.string.route_successfully_downloaded).equals(alertMessage()));
		// The second download keeps the same local id and leaves a single stored route with its 2
		// POIs, so nothing is duplicated.
		assertEquals(route.getRouteId(), data.checkForRouteExistance(1).getRouteId());
		assertEquals(1, data.getRoutesByType("myRoute").size());
		assertEquals(2, data.getPois(route.getRouteId()).size());
	}

	@Test
	public void routeWithoutPointsGetsThemFromDirections() throws Exception {
		// Row 1 is the route with server id 2, which has three POIs and no points of its own.
		MobileRoute route = download(1);
		List<MobilePoi> pois = data.getPois(route.getRouteId());
		assertEquals(3, pois.size());
		// from the first POI through the second to the last
		List<MobileRoutePoint> points = points(route, 10);
		// Ten points from directions: index 0 matches the first POI, index 5 the second and index
		// 9 the last, within 1e-5.
		assertEquals(pois.get(0).getLatitude(), points.get(0).getLatitude(), 1e-5);
		assertEquals(pois.get(1).getLongitude(), points.get(5).getLongitude(), 1e-5);
		assertEquals(pois.get(2).getLatitude(), points.get(9).getLatitude(), 1e-5);

		// with a single POI there is nothing to ask Directions: the POI is stored and the reminder stops
		MobileRoute neva = download(12);
		assertEquals("Palace Embankment", data.getPois(neva.getRouteId()).get(0).getPoiName());
		AppTestSupport.reminderStops();
	}

	@Test
	public void myRoutesOpenTheirDetailsNavigateAndDelete() throws Exception {
		lookups();
		// Downloaded in this order, so row 0 of the stored list is the Moscow route and row 1 is
		// London, as the presses below rely on.
		MobileRoute moscow = download(1), london = download(0);
		// the tab recreated (a rotation): its restored list still hears the dialog's events
		ListView list = AppTestSupport.recreated(upperTabScreen(DownloadedToursUpperTabActivity.class)).get().findViewById(R.id.listOfRoutes);
		assertEquals(2, list.getCount());

		press(list, 1, R.id.routeDetails_button);
		Intent offline = nextStarted();
		// The offline details get the local route id as an int extra, not the server's Route.
		assertEquals(london.getRouteId(), offline.getExtras().getInt("routeId"));
		Activity details = Robolectric.buildActivity(OfflineRouteDetailsActivity.class, offline).setup().get();
		assertEquals("Tower and bridge", text(details, R.id.route_name));
		assertEquals("London", text(details, R.id.city_name_txtview));
		assertEquals("Foot", text(details, R.id.map_type));
		// 200 KB of audio, 1200 KB of video and two small pictures, in MB
		assertEquals("1.3671875", text(details, R.id.map_size_txtview));

		press(list, 1, R.id.navigate_route_button);
		Intent navigate = nextStarted();
		// Navigating starts NavigatePageActivity for the same local route id.
		assertEquals(NavigatePageActivity.class.getName(), navigate.getComponent().getClassName());
		assertEquals(london.getRouteId(), navigate.getExtras().getInt("routeId"));

		press(list, 0, R.id.delete_route_button);
		assertEquals(list.getContext().getString(R.string.route_delete_warning), alertMessage());
		// Confirming the warning deletes the Moscow route in row 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getCount() == 1);
		// The deleted route, its POIs and its points are all gone from storage.
		assertNull(data.checkForRouteExistance(2));
		assertEquals(0, data.getPois(moscow.getRouteId()).size());
		assertEquals(0, data.getRoutePoint(moscow.getRouteId()).size());
		// the other route stays, though its local id is the deleted one's server id, and still shows as downloaded
		assertNotNull(data.checkForRouteExistance(1));
		assertEquals(2, data.getPois(london.getRouteId()).size());
		TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.statusTextView);
		// The remaining row still carries the download hint after the list refreshes.
		assertEquals(list.getContext().getString(R.string.download_hint), status.getText().toString());
	}
}
