/*
 * Exercises the Search tab under Robolectric against the test server, after a login before each
 * test that stores the user and the lookups. The filter screen narrows the country, then the city,
 * and updates the duration and price bounds; results builds SearchRoutesActivity from the same
 * string-array extra the search button sends. routePage opens the first result's page and waits
 * for the balance request's progress dialog to close, and buy presses the buy button and waits for
 * the success message. serverBalance reads the user's balance from the billing page, so purchases
 * can be checked against the server. Free routes, routes the balance covers, and dearer routes
 * that go through a payment web view and a top-up are each covered.
 */
package com.pribenor.changoapp.search;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.PayPalInterFace;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.LoginActivity;
import com.pribenor.changoapp.activity.PaypalWebViewActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.route.AvailableTourDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Search tab: filters, results, a route's page, and getting the route (free, bought, or after a top-up). */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	/**
	 * The app's DataAccessLayer singleton, shared with the app, used to check stored users,
	 * lookups and routes.
	 */
	private final DataAccessLayer data = DataAccessLayer.getInstance();
	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs in as anna, which stores the user and the lookups. */
	@Before
	public void logIn() throws Exception {
		// The server must be up before the login screen sends its request.
		AppTestSupport.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_email_box)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.passwrd_box)).setText("anna123");
		login.findViewById(R.id.login_button).performClick();
		// Waits for both the stored user with id 1 and the lookups, which the filters and pages
		// below need.
		waitUntil(() -> data.getUser(1) != null && data.getUserRouteDescriptionLimits() != null);
		// Consumes the login's start of the main tabs so that it is not returned by a later
		// nextStarted.
		shadowOf(login).getNextStartedActivity(); // the main tabs
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The results as the search starts them: ids country, city (others any), price from-to, duration 1 to 5 h. */
	private SearchRoutesActivity results(String country, String city, String minPrice, String maxPrice, String author) {
		// Index 0 is the country id, index 1 the city id, 7 and 8 the price range, and 9 and 10
		// the duration range fixed at 1.0 to 5.0; the other entries are passed as they stand.
		Intent search = new Intent(app, SearchRoutesActivity.class)
				.putExtra("searchRoute", new String[] { country, city, "0", "0", "0", "20", "0", minPrice, maxPrice, "1.0", "5.0" })
				.putExtra("author", author);
		return Robolectric.buildActivity(SearchRoutesActivity.class, search).setup().get();
	}

	/**
	 * Waits for an exact row count, so callers must know how many routes match.
	 */
	private static ListView listed(Activity results, int count) throws Exception {
		ListView list = results.findViewById(R.id.listOfSearchRoutes);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	/** The page of the first route found with these filters, opened from the results, once the balance has come. */
	private SearchRouteDetailsPage routePage(String country, String city, String minPrice, String maxPrice) throws Exception {
		ListView list = results(country, city, minPrice, maxPrice, "").findViewById(R.id.listOfSearchRoutes);
		// Only the adapter is awaited, because the first row is all that is tapped.
		waitUntil(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SearchRouteDetailsPage page = Robolectric.buildActivity(SearchRouteDetailsPage.class, nextStarted()).setup().get();
		// Waits for the progress dialog of the balance request to close, so the page has the
		// balance before anything is bought.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the balance request's progress
		return page;
	}

	private void buy(SearchRouteDetailsPage page) throws Exception {
		// Clears earlier dialogs so the wait can only match this purchase's message.
		ShadowAlertDialog.reset();
		page.findViewById(R.id.buy_now_button).performClick();
		waitUntil(() -> page.getString(R.string.route_successfully_downloaded).equals(alertMessage()));
	}

	private List<MobileRoutePoint> points(MobileRoute route, int count) throws Exception {
		waitUntil(() -> data.getRoutePoint(route.getRouteId()).size() == count);
		return data.getRoutePoint(route.getRouteId());
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** anna's balance on the server, as the billing page shows it. */
	private static double serverBalance() throws Exception {
		// Captures the number that follows 'Payment not completed', in the billing page; a page
		// holding 'Payment not completed', 25.0 yields 25.0.
		Matcher m = Pattern.compile("'Payment not completed', ([0-9.]+)").matcher(
				fetch("http://app-server.example/paypalProcessing.jsp?userId=1&email=anna%40example.com&password=anna123&amount=0"));
		// Fails clearly when the page lacks that text, instead of throwing from group.
		assertTrue(m.find());
		return Double.parseDouble(m.group(1));
	}

	@Test
	public void filtersComeFromTheLookupsAndNarrowByCountryThenCity() throws Exception {
		ActivityController<SearchActivity> tab = Robolectric.buildActivity(SearchActivity.class);
		// The filter screen is built under the main tabs, as in the app.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(ChangoMainTabActivtiy.class).setup().get());
		SearchActivity search = tab.setup().get();
		Spinner country = search.findViewById(R.id.mapCountry), city = search.findViewById(R.id.mapCity);
		Spinner language = search.findViewById(R.id.mapLanguage);
		// Each spinner holds the lookup entries plus one placeholder row.
		assertEquals(data.getCountries().size() + 1, country.getCount()); // and the placeholder
		assertEquals(data.getCategories().size() + 1, ((Spinner) search.findViewById(R.id.mapCategory)).getCount());
		assertEquals(data.getTypes().size() + 1, ((Spinner) search.findViewById(R.id.mapType)).getCount());
		assertEquals(data.getLanguages().size() + 1, language.getCount());
		// The city spinner stays disabled until a country is chosen.
		assertFalse(city.isEnabled());
		// the bounds of all published routes
		waitUntil(() -> "1.0 - 5.0".equals(text(search, R.id.duration_hour_figure)));
		assertEquals("$0.0 - $40.0", text(search, R.id.price_figure));

		country.setSelection(3); // Russia, after All and France: Moscow and Saint Petersburg, routes in English and Russian
		waitUntil(() -> city.isEnabled() && city.getCount() == 3 && "1.0 - 4.0".equals(text(search, R.id.duration_hour_figure)));
		assertEquals(3, language.getCount());
		// Every Russian route is free, so both price bounds are 0.0.
		assertEquals("$0.0 - $0.0", text(search, R.id.price_figure));
		city.setSelection(2); // Saint Petersburg: English only
		waitUntil(() -> "1.5 - 4.0".equals(text(search, R.id.duration_hour_figure)));
		assertEquals(2, language.getCount());
		assertEquals(3, city.getCount());

		search.findViewById(R.id.search_button).performClick();
		Intent results = nextStarted();
		// Index 1 holds "3", the chosen city's id, although it was selected at position 2; the
		// price and duration bounds are the narrowed ones.
		assertArrayEquals(new String[] { "3", "3", "0", "0", "0", "20", "0", "0.0", "0.0", "1.5", "4.0" }, results.getStringArrayExtra("searchRoute"));
		assertEquals("", results.getStringExtra("author"));

		// Offline, the search button shows an alert and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.findViewById(R.id.search_button).performClick();
		assertEquals(app.getString(R.string.internet_not_available), alertMessage());
		assertNull(nextStarted());
	}

	@Test
	public void matchingRoutesAreListedTwentyAPageAndStoredOnesSaySo() throws Exception {
		// A stored route with server id 1 makes the first result show the download hint.
		MobileRoute stored = new MobileRoute();
		stored.setServerRouteId(1);
		data.saveRoute(stored);
		ListView list = listed(results("0", "0", "0.0", "40.0", "AN"), 20);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Tower and bridge", ((TextView) first.findViewById(R.id.loc_name)).getText().toString());
		assertEquals(app.getString(R.string.download_hint), ((TextView) first.findViewById(R.id.statusTextView)).getText().toString());
		// Row 1 is not stored, so its status is empty.
		assertEquals("", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.statusTextView)).getText().toString());
		waitUntil(() -> ((ImageView) first.findViewById(R.id.poi_image_view)).getDrawable() instanceof BitmapDrawable);
		// Selecting row 19 fetches the second page, taking the list to 22 rows.
		list.setSelection(19);
		waitUntil(() -> list.getCount() == 22);

		// in Paris, up to $10: not Versailles ($40)
		ListView paris = listed(results("2", "4", "0.0", "10.0", ""), 6);
		assertEquals("Louvre to Orsay", ((TextView) paris.getAdapter().getView(0, null, paris).findViewById(R.id.loc_name)).getText().toString());

		SearchRoutesActivity none = results("0", "0", "0.0", "40.0", "nobody");
		// With no matching author, the empty-list view becomes visible.
		waitUntil(() -> none.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE);
	}

	@Test
	public void routePageShowsTheRouteAsFound() throws Exception {
		// A price range of 10.0 to 10.0 in these ids selects the $10 route.
		SearchRouteDetailsPage page = routePage("2", "4", "10.0", "10.0");
		assertEquals("Louvre to Orsay", text(page, R.id.route_name));
		assertEquals("France", text(page, R.id.country_name_txtview));
		assertEquals("Paris", text(page, R.id.city_name_txtview));
		assertEquals("English", text(page, R.id.language_txtview));
		assertEquals("Foot", text(page, R.id.map_type));
		assertEquals("Architecture", text(page, R.id.category_txtview));
		assertEquals("2.0", text(page, R.id.duration_txtview));
		assertEquals("anna", text(page, R.id.author_name_txtview));
		assertEquals("$10.0", text(page, R.id.routePrice));
		assertEquals("", text(page, R.id.download_hint));
		waitUntil(() -> ((ImageView) page.findViewById(R.id.routeDetailImageView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void freeRouteDownloadsOnceWithDirectionsThroughItsPois() throws Exception {
		SearchRouteDetailsPage page = routePage("3", "2", "0.0", "0.0"); // Moscow by bicycle: three POIs, no points
		buy(page);
		// The downloaded route has server id 2.
		MobileRoute route = data.checkForRouteExistance(2);
		assertEquals("myRoute", route.getType());
		List<MobilePoi> pois = data.getPois(route.getRouteId());
		assertEquals(3, pois.size());
		// from the first POI through the second to the last
		List<MobileRoutePoint> points = points(route, 10);
		assertEquals(pois.get(1).getLongitude(), points.get(5).getLongitude(), 1e-5);
		assertEquals(pois.get(2).getLatitude(), points.get(9).getLatitude(), 1e-5);

		// A second press does not download again; it reports that the route is already purchased.
		page.findViewById(R.id.buy_now_button).performClick();
		assertEquals(page.getString(R.string.route_already_purchased), alertMessage());

		// a single POI: nothing to ask Directions, the POI is stored and the reminder stops
		buy(routePage("3", "3", "0.0", "0.0")); // Neva embankments
		assertEquals("Palace Embankment", data.getPois(data.checkForRouteExistance(14).getRouteId()).get(0).getPoiName());
		AppTestSupport.reminderStops();
	}

	@Test
	public void routeTheBalanceCoversIsBoughtWithItsOwnPoints() throws Exception {
		double balance = serverBalance();
		SearchRouteDetailsPage page = routePage("2", "4", "10.0", "10.0"); // Louvre to Orsay, $10
		buy(page);
		// The bought route has server id 17; it comes with its own 3 points rather than ones from
		// directions.
		MobileRoute route = data.checkForRouteExistance(17);
		assertEquals(2, data.getPois(route.getRouteId()).size());
		assertEquals(48.8611, points(route, 3).get(1).getLatitude(), 0);
		// The server balance drops by exactly the $10 price.
		assertEquals(balance - 10, serverBalance(), 0);
	}

	@Test
	public void dearerRouteGoesToPaypalWhichLeavesItUnpaidUntilATopUp() throws Exception {
		SearchRouteDetailsPage page = routePage("2", "4", "40.0", "40.0"); // Versailles gardens, $40
		// The balance is read after the page is open, to compare once the payment has failed.
		double balance = serverBalance();
		page.findViewById(R.id.buy_now_button).performClick();
		Intent pay = nextStarted();
		assertEquals(PaypalWebViewActivity.class.getName(), pay.getComponent().getClassName());
		// The payment screen is asked for the full $40 price.
		assertEquals(40.0, pay.getDoubleExtra("amount", 0), 0);
		PaypalWebViewActivity paypal = Robolectric.buildActivity(PaypalWebViewActivity.class, pay).setup().get();
		String url = shadowOf((WebView) paypal.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The loaded payment URL answers with a failure, and the balance is unchanged.
		assertTrue(fetch(url).contains("showPaymentFailureDialog"));
		assertEquals(balance, serverBalance(), 0);
		// nor does the Tours tab's download get it
		Intent tours = new Intent(app, AvailableTourDetailsActivity.class).putExtra("routeId", page.getIntent().getSerializableExtra("routeId"));
		// The same route passed to the Tours tab's download is refused with a toast, and server id
		// 22 stays unstored.
		Robolectric.buildActivity(AvailableTourDetailsActivity.class, tours).setup().get().findViewById(R.id.route_download_button).performClick();
		waitUntil(() -> "This route is not available to you.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(data.checkForRouteExistance(22));

		// the test's own paid top-up, whose new balance it hands to the app as the paid page would
		String topUp = String.valueOf(AppTestSupport.server.topUp("anna@example.com", 40));
		new PayPalInterFace(paypal).showPaymentSuccessfulDialog("Payment received", topUp);
		// Returns the payment screen's result to the route page as RESULT_OK, as after a paid
		// page.
		shadowOf(page).receiveResult(pay, Activity.RESULT_OK, shadowOf(paypal).getResultIntent());
		buy(page);
		assertNotNull(data.checkForRouteExistance(22));
		// The top-up adds 40 and the purchase takes 40, so the balance ends where it began.
		assertEquals(balance, serverBalance(), 0);
	}
}
