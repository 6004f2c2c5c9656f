/*
 * Tests DataAccessLayer directly against the app's local database, with no screen or server.
 * Routes are parsed from JSON with Gson and stored through AppTestSupport.storeDownloaded. They
 * are read back by server id, local id and type, together with their POIs, descriptions and
 * points, and then deleted with everything under them. Other tests cover lookup tables read in the
 * language the session selects, the nearest-POI search, users, balances and limits, and two DAOs
 * built straight on the OrmLite helper. Each test closes the database afterwards, so stored rows
 * do not carry over.
 */
package com.pribenor.changoapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.City;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobileBalance;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRouteInstructions;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAccessLayerTest {

	/**
	 * Server route 77 has two POIs, with Castle carrying one detail and Bridge none, and three
	 * route points whose first and last sit on the POIs; the unquoted keys and single quotes parse
	 * because Gson reads strings leniently.
	 */
	private static final String ROUTE = "{routeId:77,name:'Old town',typeName:'Walking',countryId:1,cityId:10,"
			+ "poi:[{poiId:501,poiName:'Castle',latitude:48.2,longitude:16.37,poiDetails:[{poiDetailsId:9,text:'Tower',audioUrl:'a.mp3'}]},"
			+ "{poiId:502,poiName:'Bridge',latitude:48.21,longitude:16.38,poiDetails:[]}],"
			+ "routePoints:[{latitude:48.2,longitude:16.37},{latitude:48.205,longitude:16.375},{latitude:48.21,longitude:16.38}]}";

	private final Gson gson = new Gson();
	/**
	 * The singleton is fetched when the test instance is built, and closeDatabase runs after every
	 * test.
	 */
	private final DataAccessLayer dal = DataAccessLayer.getInstance();

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	@Test
	public void downloadedRouteIsStoredFoundListedAndDeleted() throws Exception {
		// Returns the local route id, which need not equal the server's 77.
		int routeId = AppTestSupport.storeDownloaded(gson.fromJson(ROUTE, Route.class));

		// Looked up by the server id; the answer is the local row.
		MobileRoute stored = dal.checkForRouteExistance(77);
		assertEquals(routeId, stored.getRouteId());
		assertEquals("Old town", stored.getRouteName());
		// A downloaded route is filed as myRoute, not as recRoute.
		assertEquals(1, dal.getRoutesByType("myRoute").size());
		assertTrue(dal.getRoutesByType("recRoute").isEmpty());
		List<MobilePoi> pois = dal.getPois(routeId);
		// The POIs come back in the order of the JSON.
		assertEquals("Castle", pois.get(0).getPoiName());
		assertEquals("Bridge", pois.get(1).getPoiName());
		assertEquals("Tower", dal.getAllPoiDescription(pois.get(0).getPoiId()).get(0).getText());
		assertEquals(3, dal.getRoutePoint(routeId).size());

		// a second download of the same server route replaces it in place
		assertEquals(routeId, AppTestSupport.storeDownloaded(gson.fromJson(ROUTE, Route.class)));
		assertEquals(2, dal.getPois(routeId).size());

		// The old type is kept in from before switching to navigationRoute; after the update the
		// route leaves the myRoute list.
		stored.setFrom(stored.getType());
		stored.setType("navigationRoute");
		dal.updateRoute(stored);
		assertTrue(dal.getRoutesByType("myRoute").isEmpty());
		assertEquals(1, dal.getRoutesByType("navigationRoute").size());

		// Deleting the route also removes its POIs and points, and the server id no longer
		// resolves.
		dal.deleteRoute(stored);
		assertNull(dal.checkForRouteExistance(77));
		assertTrue(dal.getPois(routeId).isEmpty());
		assertTrue(dal.getRoutePoint(routeId).isEmpty());
	}

	@Test
	public void lookupTablesAreReadInTheChosenLanguage() {
		for (SupportLanguage language : gson.fromJson("[{languageName:'English',sequence:1,abbreviation:'en',status:'Activated'},"
				+ "{languageName:'Russian',sequence:2,abbreviation:'ru',status:'Activated'}]", SupportLanguage[].class)) {
			dal.saveSupportLanguages(language);
		}
		dal.saveCountry(gson.fromJson("{countryId:1,countryName:'Austria',dsc1:'Austria',dsc2:'Avstriya'}", Countries.class));
		dal.saveCountry(gson.fromJson("{countryId:2,countryName:'Belgium',dsc1:'Belgium',dsc2:'Belgiya'}", Countries.class));
		dal.saveCities(new Cities(gson.fromJson("{cityId:10,cityName:'Vienna',countryId:1,dsc1:'Vienna',dsc2:'Vena'}", City.class)));
		dal.saveCities(new Cities(gson.fromJson("{cityId:20,cityName:'Ghent',countryId:2,dsc1:'Ghent',dsc2:'Gent'}", City.class)));
		dal.saveCategories(gson.fromJson("{categoryId:3,dsc1:'History',dsc2:'Istoriya'}", Categories.class));
		dal.saveType(gson.fromJson("{typeId:4,typeName:'Walking',dsc1:'Walking',dsc2:'Peshkom'}", Type.class));
		dal.saveLanguages(gson.fromJson("{languageId:5,languageName:'German',dsc1:'German',dsc2:'Nemetskiy'}", Language.class));

		SessionManager session = new SessionManager(ChangoApplication.getAppContext());
		// With no sequence set the dsc1 names are returned; once sequence "2" is stored, the
		// session resolves it to ru through the saved support languages, and every lookup switches
		// to its dsc2 name.
		assertEquals("Austria", dal.getCountries().get(0).toString());
		session.setLANGUAGE_SEQUENCE("2");
		assertEquals("ru", session.getLANGUAGE_ABBREVIATION());
		assertEquals("Avstriya", dal.getCountries().get(0).toString());
		// Only Vienna belongs to country 1; Ghent, of country 2, is left out.
		List<Cities> cities = dal.getCitiesAccToCountry(1);
		assertEquals(1, cities.size());
		assertEquals("Vena", cities.get(0).toString());
		assertEquals("Istoriya", dal.getCategoryById(3).toString());
		assertEquals("Peshkom", dal.getTypeById(4).toString());
		assertEquals("Nemetskiy", dal.getLanguageById(5).toString());
		// Both support languages saved in the loop are returned.
		assertEquals(2, dal.getSupportLanguages().size());
	}

	@Test
	public void nearestNavigationPoiIsFoundOnlyWithinTheSetDistance() throws Exception {
		int routeId = AppTestSupport.storeDownloaded(gson.fromJson(ROUTE, Route.class));
		MobileRoute route = dal.getRoute(routeId);
		route.setType("navigationRoute");
		// The nearest-POI search is run on a route switched to navigationRoute, so the type
		// changes first.
		dal.updateRoute(route);
		// The search distance is read from the session as a string.
		new SessionManager(ChangoApplication.getAppContext()).setdistAutoPoiDesc("200");

		Location here = new Location("gps");
		here.setLatitude(48.2005);
		here.setLongitude(16.3702);
		// The fix is about 57 m from Castle (0.0005 degrees of latitude is about 56 m, 0.0002 of
		// longitude about 15 m at this latitude), which falls within the 200 set; Castle comes
		// first in the list.
		List<MobilePoi> nearest = dal.checkForNearestPoi(here);
		assertEquals("Castle", nearest.get(0).getPoiName());

		// At 48.25 the closest POI, Bridge at 48.21, is about 4.4 km away, so the search returns
		// null rather than an empty list.
		here.setLatitude(48.25);
		assertNull(dal.checkForNearestPoi(here));
	}

	@Test
	public void userBalanceAndLimitsAreStoredAndReadBack() {
		MobileUser user = new MobileUser();
		user.setUserId(3);
		user.setEmail("ann@example.org");
		// saveUser and then updateUser on the same id rewrite one row, and getUser sees the new
		// email.
		dal.saveUser(user);
		user.setEmail("ann@example.com");
		dal.updateUser(user);
		assertEquals("ann@example.com", dal.getUser(3).getEmail());

		MobileBalance balance = new MobileBalance();
		balance.setUserId(3);
		// The balance is kept as a string, so its text comes back unchanged, trailing zero
		// included.
		balance.setUserBalance("12.50");
		dal.saveMobileBalance(balance);
		assertEquals("12.50", dal.getBalanceById(3).getUserBalance());

		UserRouteDescriptionLimits limits = new UserRouteDescriptionLimits();
		limits.setMaxUserDscImageSize("2");
		// The limits row carries no user id, and getUserRouteDescriptionLimits returns it without
		// any key.
		dal.createRouteDescriptionLimits(limits);
		assertNotNull(dal.getUserRouteDescriptionLimits());
		assertEquals("2", dal.getUserRouteDescriptionLimits().getMaxUserDscImageSize());
	}

	@Test
	public void routeInstructionsAreStoredAndUnpublishedRoutesAndACountrysCategoriesAreFound() {
		DatabaseHelper helper = OpenHelperManager.getHelper(ChangoApplication.getAppContext(), DatabaseHelper.class);
		RouteInstructionsDAO instructions = new RouteInstructionsDAO(helper);
		// create is expected to answer 1 for one new row; an empty instructions object is enough
		// to store.
		assertEquals(1, instructions.create(new MobileRouteInstructions()));
		assertEquals(1, instructions.getAll().size());

		dal.saveCategories(gson.fromJson("{categoryId:3,dsc1:'History'}", Categories.class));
		dal.saveCategories(gson.fromJson("{categoryId:4,dsc1:'Art'}", Categories.class));
		// Pass 0 stores an unpublished route in country 1 with category 3, and pass 1 stores a
		// published one in country 2 with category 4.
		for (int published = 0; published <= 1; published++) {
			MobileRoute route = new MobileRoute();
			route.setCountryId(1 + published);
			route.setCategoryId(3 + published);
			route.setIsPublished(published);
			dal.createNewRoute(route);
		}
		// Only the unpublished route is returned.
		assertEquals(1, dal.getUnPublishedRoutes().size());
		assertEquals(0, dal.getUnPublishedRoutes().get(0).getIsPublished());
		// Country 1 holds only the route in category 3, so one category is found.
		assertEquals(1, new CategoryDAO(helper).getCategoriesOfCountry(1).size());
	}
}
