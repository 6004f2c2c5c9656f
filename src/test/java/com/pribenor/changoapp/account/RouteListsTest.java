/*
 * Tests uploading a recorded route and the dashboard's route lists with their per-row actions,
 * against the server that AppTestSupport starts. The class config routes showDialog(id, args)
 * through ShadowDialogArgs, so each row's action dialog gets its Bundle. Helpers tap a row by
 * route name, press a button in the dialog that opens, and idle the main looper around each step
 * so dialogs appear and close in order. Server replies arrive as toasts or alerts, which replied()
 * and waitUntil wait for. Several tests switch users, by logging in again or by setting the
 * session's user id, to check what each role sees.
 */
package com.pribenor.changoapp.account;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.ShadowDialogArgs;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.route.AvailableTourDetailsActivity;
import com.pribenor.changoapp.route.RecordedRoutesUpperTabActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Uploading a recorded route, and the account's route lists with their actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogArgs.class)
public class RouteListsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same DataAccessLayer singleton the activities use, so rows written here are the ones the
	 * screens read.
	 */
	private final DataAccessLayer data = DataAccessLayer.getInstance();

	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** Logs the seeded user in and waits for the lookups that the login stores. */
	private void logIn(String name) throws Exception {
		AppTestSupport.logIn(name + "@example.com", name + "123");
		// The login stores its lookups in the background; waiting for them keeps the next screen
		// from opening without them.
		waitUntil(() -> data.getUserRouteDescriptionLimits() != null);
	}

	/** The names of the routes a list shows. */
	private static List<String> names(Activity screen) {
		Adapter rows = ((AbsListView) screen.findViewById(R.id.routeList)).getAdapter();
		List<String> names = new ArrayList<String>();
		// A list whose adapter is not set yet yields an empty list of names instead of failing.
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			names.add(((Route) rows.getItem(i)).getName());
		return names;
	}

	/** A route list as the dashboard opens it, once it shows the route. */
	private static <T extends Activity> T listWith(Class<T> screen, String route) throws Exception {
		// The screen is built without an Intent, as the dashboard opens it, and is returned only
		// once the route's row has loaded.
		T list = Robolectric.buildActivity(screen).setup().get();
		waitUntil(() -> names(list).contains(route));
		return list;
	}

	private static List<String> loaded(Activity screen) throws Exception {
		// An empty list only counts as loaded once the adapter is set, so isEmpty() means the
		// server had no rows.
		waitUntil(() -> ((AbsListView) screen.findViewById(R.id.routeList)).getAdapter() != null);
		return names(screen);
	}

	private static String header() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.action_header)).getText().toString();
	}

	private static void tap(Activity screen, String route) {
		AbsListView list = screen.findViewById(R.id.routeList);
		int row = names(screen).indexOf(route);
		// A row view is built for the click, because the list's item handler is given the clicked
		// view.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps the route's row, then the button of the dialog that opens. */
	private static void act(Activity screen, String route, int button) {
		tap(screen, route);
		press(button);
	}

	/** Taps the route's row and closes the dialog that opens with the back key. */
	private static void back(Activity screen, String route) {
		tap(screen, route);
		// Idling first lets the dialog opened by the tap be shown; cancelling it plays the back
		// key, and the second idle runs its dismissal.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
	}

	private static void press(int button) {
		// Idling before the click lets the dialog be shown, and after it lets the button's handler
		// run.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void yes() {
		// Confirms the latest AlertDialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Does the action and waits for the toast that the server's reply brings; returns its text. */
	private static String replied(Runnable action) throws Exception {
		// Counts toasts before the action, so only a toast the action brings ends the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A route as the Record tab stores it, named on its details page, with a POI described with a photo as the description page stores it. */
	private MobileRoute recorded(String name) throws Exception {
		MobileRoute route = new MobileRoute();
		route.setType("recRoute");
		route.setRouteName(name);
		route.setDescription("no_description");
		route.setImageUrl("routeno_image.png");
		route.setDownloaded("download");
		route.setFrom("");
		// The local route id is the current time in seconds, so each call gets a new id unless two
		// fall in the same second.
		route.setRouteId((int) (System.currentTimeMillis() / 1000));
		route.setUserId(new SessionManager(app).getUserId());
		int id = data.createNewRoute(route);
		MobilePoi poi = new MobilePoi();
		poi.setRouteId(id);
		poi.setPoiName("Quay");
		poi.setLatitude(59.91);
		poi.setLongitude(10.75);
		MobilePoiDescription description = new MobilePoiDescription();
		// savePoi returns the POI's id, which links the description to it.
		description.setPoiId(data.savePoi(poi));
		description.setDescription("Boats");
		description.setText("Fishing boats at the quay.");
		description.setImageUrl("quay.jpg");
		description.setAudioUrl("");
		description.setVideoUrl("");
		// Writes an 8 by 8 JPEG under the app root folder with the name the description points to,
		// so the upload finds a real photo.
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getAppRootFolder(), "quay.jpg"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		data.savePoiDetails(description);
		// Reads the route back from the database, so the caller gets the stored record with its
		// id.
		return data.getRoute(id);
	}

	@Test
	public void recordedRouteIsUploadedAndUploadedAgainOnlyWhileItMayChange() throws Exception {
		logIn("gustav");
		int id = recorded("Fjord walk").getRouteId();
		ActivityController<RecordedRoutesUpperTabActivity> controller = Robolectric.buildActivity(RecordedRoutesUpperTabActivity.class);
		// The parent tab screen is set before setup, so the recorded routes screen has it from its
		// first lifecycle call.
		shadowOf(controller.get()).setParent(Robolectric.buildActivity(ChangoMainTabActivtiy.class).setup().get());
		ListView list = controller.setup().get().findViewById(R.id.listOfRoutes);
		// Each upload taps the first row and then the dialog's upload button; it runs again after
		// every change below.
		Runnable upload = () -> {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			press(R.id.upload_route_button);
		};

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Offline, the upload stops at the no internet connection alert, and the route stays
		// local.
		shadowOf(network).setActiveNetworkInfo(null);
		upload.run();
		assertEquals(app.getString(R.string.no_internet_connection), alertMessage());
		shadowOf(network).setActiveNetworkInfo(online);
		upload.run();
		// The route's uploaded flag turns 1 once the server accepts it, and the server's id is
		// kept for the next check.
		waitUntil(() -> data.getRoute(id).getIsUploaded() == 1);
		int serverId = data.getRoute(id).getServerRouteId();
		// The first row's status text changes to the uploaded string when the list is rebuilt.
		waitUntil(() -> app.getString(R.string.uploaded_routes_string)
				.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.statusTextView)).getText().toString()));

		// renamed, then sent again over the uploaded route, which the server still lets change
		MobileRoute renamed = data.getRoute(id);
		renamed.setRouteName("Fjord walk at dusk");
		data.updateRoute(renamed);
		// Pausing and resuming makes the list reload and show the new name.
		controller.pause().resume();
		upload.run();
		// Uploading an already uploaded route asks for confirmation; yes sends it again.
		waitUntil(() -> app.getString(R.string.route_already_uploaded).equals(alertMessage()));
		replied(RouteListsTest::yes);
		UploadedRoutesActivity uploaded = listWith(UploadedRoutesActivity.class, "Fjord walk at dusk");
		// The upload replaced the old route under the same server id rather than adding a second
		// one.
		assertFalse(names(uploaded).contains("Fjord walk"));
		assertEquals(serverId, data.getRoute(id).getServerRouteId());

		assertEquals(app.getString(R.string.pending_for_approval), replied(() -> act(uploaded, "Fjord walk at dusk", R.id.publish_route_button)));
		// Once the route is pending approval after publishing, a further upload only shows the
		// pending approval toast.
		assertEquals(app.getString(R.string.pending_approval), replied(upload));
	}

	@Test
	public void uploadedRouteIsAddedToNavigationViewedAndDeleted() throws Exception {
		logIn("fiona");
		UploadedRoutesActivity uploaded = listWith(UploadedRoutesActivity.class, "Harbour lights");
		// Adding to navigation waits for the server's reply toast; the navigation list must then
		// show the route.
		replied(() -> act(uploaded, "Harbour lights", R.id.navigation_route_button));
		listWith(NavigationRoutesActivity.class, "Harbour lights");

		act(uploaded, "Harbour lights", R.id.view_button);
		Intent view = shadowOf(uploaded).getNextStartedActivity();
		AvailableTourDetailsActivity details = Robolectric.buildActivity(AvailableTourDetailsActivity.class, view).setup().get();
		// The view action starts the details page, which shows the route's description from the
		// server.
		assertEquals("Harbour lights, seeded.", ((TextView) details.findViewById(R.id.route_description)).getText().toString());

		// Cancelling another row's dialog leaves that route in place, as the last check below
		// confirms.
		back(uploaded, "Castle hill");
		act(uploaded, "Harbour lights", R.id.delete_route_button);
		// Deleting first asks for confirmation with the delete_allroute_info alert; yes sends the
		// delete.
		assertEquals(app.getString(R.string.delete_allroute_info), alertMessage());
		replied(RouteListsTest::yes);
		waitUntil(() -> names(uploaded).contains("Castle hill") && !names(uploaded).contains("Harbour lights"));
	}

	@Test
	public void ownPendingRouteIsCancelledAndAnEditorApprovesAnyThenItIsUnpublishedAndPublishedAgain() throws Exception {
		logIn("fiona");
		PendingRoutesActivity own = listWith(PendingRoutesActivity.class, "Castle hill");
		// An ordinary user's pending list shows only their own routes, not Old market.
		assertFalse(names(own).contains("Old market"));
		// On the user's own pending route the publish button cancels the request, so the route
		// leaves the list.
		replied(() -> act(own, "Castle hill", R.id.publish_route_button));
		waitUntil(() -> !names(own).contains("Castle hill"));

		logIn("erik");
		// The editor's pending list includes other users' routes and may approve them.
		PendingRoutesActivity all = listWith(PendingRoutesActivity.class, "Old market");
		replied(() -> act(all, "Old market", R.id.approve_route_button));
		waitUntil(() -> !names(all).contains("Old market"));

		// Setting the session's user id switches whose lists the next screens load, without a
		// login.
		new SessionManager(app).setUserId(33);
		UnpublishedRoutesActivity unpublished = listWith(UnpublishedRoutesActivity.class, "Lake shore");
		replied(() -> act(unpublished, "Lake shore", R.id.publish_route_button));
		PublishedRoutesActivity published = listWith(PublishedRoutesActivity.class, "Old market");
		assertTrue(names(published).contains("Lake shore"));
		back(published, "Lake shore");
		// Each published route's publish button here asks to unpublish, as the dialog header
		// shows; yes moves the route to the unpublished list.
		for (String route : new String[] { "Old market", "Lake shore" }) {
			act(published, route, R.id.publish_route_button);
			assertEquals(app.getString(R.string.unpublish_route), header());
			replied(() -> press(R.id.yes_button));
		}
		UnpublishedRoutesActivity again = listWith(UnpublishedRoutesActivity.class, "Old market");
		// Both routes were unpublished, so the published list loads empty.
		assertTrue(loaded(published).isEmpty());
		back(again, "Lake shore");
		replied(() -> act(again, "Old market", R.id.publish_route_button));
		// Publishing only Old market again leaves it as the sole published route.
		assertEquals(Arrays.asList("Old market"), names(listWith(PublishedRoutesActivity.class, "Old market")));
	}

	@Test
	public void webCreatedRouteIsAddedToNavigationPublishedAndDeleted() throws Exception {
		logIn("fiona");
		WebcreatedRoutesActivity web = listWith(WebcreatedRoutesActivity.class, "Web walk");
		// Cancelling another row's dialog must not disturb the actions that follow.
		back(web, "Web square");
		replied(() -> act(web, "Web walk", R.id.navigation_route_button));
		listWith(NavigationRoutesActivity.class, "Web walk");
		replied(() -> act(web, "Web walk", R.id.publish_route_button));
		// Publishing a web-created route puts it in the pending list.
		listWith(PendingRoutesActivity.class, "Web walk");

		act(web, "Web walk", R.id.delete_route_button);
		assertEquals(app.getString(R.string.delete_allroute_info), header());
		replied(() -> press(R.id.yes_button));
		// A freshly built list loads from the server, so a missing row shows the delete reached
		// it.
		assertFalse(loaded(Robolectric.buildActivity(WebcreatedRoutesActivity.class).setup().get()).contains("Web walk"));
	}

	@Test
	public void purchasedRouteIsDeletedFromMyRoutes() throws Exception {
		logIn("fiona");
		PurchasedRoutesActivity purchased = listWith(PurchasedRoutesActivity.class, "Louvre to Orsay");
		back(purchased, "Montmartre steps");
		act(purchased, "Louvre to Orsay", R.id.delete_route_button);
		assertEquals(app.getString(R.string.delete_allroute_info), header());
		// Deleting a purchased route needs no server toast to wait for; the list change is the
		// sign.
		press(R.id.yes_button);
		waitUntil(() -> !names(purchased).contains("Louvre to Orsay"));
		// A fresh list checks the route is gone on the server too, not only from the open list.
		assertFalse(loaded(Robolectric.buildActivity(PurchasedRoutesActivity.class).setup().get()).contains("Louvre to Orsay"));
	}

	@Test
	public void navigationRouteIsRemovedForTheUserAndByAnEditorForEveryone() throws Exception {
		logIn("fiona");
		NavigationRoutesActivity own = listWith(NavigationRoutesActivity.class, "Tower and bridge");
		back(own, "Moscow by bicycle");
		// An ordinary user's removal takes the route off only their own navigation list.
		act(own, "Tower and bridge", R.id.remove_route_button);
		press(R.id.yes_button);
		waitUntil(() -> names(own).contains("Moscow by bicycle") && !names(own).contains("Tower and bridge"));

		logIn("erik");
		NavigationRoutesActivity editor = listWith(NavigationRoutesActivity.class, "Moscow by bicycle");
		act(editor, "Moscow by bicycle", R.id.remove_route_button);
		press(R.id.yes_button);
		// The editor's removal takes the route off for everyone, as the list of user 32 below
		// shows.
		waitUntil(() -> !names(editor).contains("Moscow by bicycle"));
		new SessionManager(app).setUserId(32);
		assertFalse(loaded(Robolectric.buildActivity(NavigationRoutesActivity.class).setup().get()).contains("Moscow by bicycle"));
	}

	@Test
	public void eachDashboardIconOpensItsScreen() {
		AccountMainActivity dashboard = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
		GridView grid = dashboard.findViewById(R.id.dashboard_grid);
		Class<?>[] screens = { MyInfoActivity.class, MyBalanceActivity.class, UploadedRoutesActivity.class, WebcreatedRoutesActivity.class,
				PurchasedRoutesActivity.class, NavigationRoutesActivity.class, PublishedRoutesActivity.class, PendingRoutesActivity.class,
				UnpublishedRoutesActivity.class };
		// The dashboard must have exactly one icon per screen listed, in this order.
		assertEquals(screens.length, grid.getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			// Each tap's Intent is consumed here, so the next iteration reads only the next icon's
			// Intent.
			assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
