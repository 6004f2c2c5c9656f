/*
 * Serves as the single entry point the app uses for local database access: one lazily created
 * instance fronts a set of per-entity DAOs, all built from the same DatabaseHelper. getInstance
 * must run before any instance method, because it is what fills the static DAO fields.
 * closeDbConnection releases the helper and clears the instance, so the next getInstance builds
 * the DAOs again. Most methods forward straight to one DAO, and the void save and update wrappers
 * drop the DAO's status. A few add logic of their own: the country listing reads the language
 * sequence from the session, POI description updates set a change flag, and one route query
 * filters out an excluded route.
 */
package com.pribenor.changoapp.data;

import android.location.Location;
import android.util.Log;

import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.Poi;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobileBalance;
import com.pribenor.changoapp.mobileentity.MobileMap;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRouteDetails;
import com.pribenor.changoapp.mobileentity.MobileRouteInstructions;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;

import java.util.Iterator;
import java.util.List;

public class DataAccessLayer {

    /**
     * Holds the one shared instance; null until the first getInstance and again after
     * closeDbConnection.
     */
    private static DataAccessLayer dataAccessLayer = null;

    /**
     * Static, so every holder of the instance shares these DAOs; they are assigned only inside
     * getInstance and are not cleared by closeDbConnection, so they keep their previous values
     * until the next getInstance replaces them.
     */
    private static CountryDAO countryDAO;
    private static RoutePointDAO routePointDAO;
    private static LanguageDAO languagesDAO;
    private static CityDAO cityDAO;
    private static CategoryDAO categoryDAO;
    private static TypeDAO typeDAO;
    private static UserDAO userDAO;
    private static SecurityQuestionsDAO securityQuestionDao;
    private static SupportLanguageDAO supportLanguagesDao;
    private static RouteDAO routeDAO;
    private static MapDAO mapDAO;
    private static PoiDAO poiDAO;
    private static PoiDetailsDAO poiDetailsDAO;
    private static RouteDetailsDAO routeDetailsDAO;
    private static RouteInstructionsDAO routeInstructionsDAO;
    private static BalanceDAO balanceDAO;
    private static UserRouteDescriptionLimitsDAO userRouteDescriptionLimitsDAO;

    /**
     * Builds the instance and all DAOs on the first call only; later calls return the cached
     * instance without touching the database helper.
     */
    public static DataAccessLayer getInstance() {
        if (dataAccessLayer == null) {
            dataAccessLayer = new DataAccessLayer();
            Log.i("DbOpened", "DBOPENED");
            DatabaseManager<DatabaseHelper> databaseManager = new DatabaseManager<DatabaseHelper>();

            // Every DAO below receives this same helper object.
            DatabaseHelper databaseHelper = databaseManager.getHelper(ChangoApplication.getAppContext());

            // The Country, City, Category and Balance DAOs print a failure to obtain their ORMLite
            // DAO and leave that field null, instead of stopping this setup.
            countryDAO = new CountryDAO(databaseHelper);
            cityDAO = new CityDAO(databaseHelper);
            categoryDAO = new CategoryDAO(databaseHelper);
            typeDAO = new TypeDAO(databaseHelper);
            languagesDAO = new LanguageDAO(databaseHelper);
            userDAO = new UserDAO(databaseHelper);
            securityQuestionDao = new SecurityQuestionsDAO(databaseHelper);
            mapDAO = new MapDAO(databaseHelper);
            poiDetailsDAO = new PoiDetailsDAO(databaseHelper);
            poiDAO = new PoiDAO(databaseHelper);
            routeDAO = new RouteDAO(databaseHelper);
            routeDetailsDAO = new RouteDetailsDAO(databaseHelper);
            routePointDAO = new RoutePointDAO(databaseHelper);
            routeInstructionsDAO = new RouteInstructionsDAO(databaseHelper);
            balanceDAO = new BalanceDAO(databaseHelper);
            supportLanguagesDao = new SupportLanguageDAO(databaseHelper);
            userRouteDescriptionLimitsDAO = new UserRouteDescriptionLimitsDAO(databaseHelper);
        }
        return dataAccessLayer;
    }

    /**
     * Does nothing when no instance exists. Otherwise it asks a new DatabaseManager for the helper
     * and releases it, then clears the instance so that a later getInstance requests the helper
     * again and rebuilds the DAOs.
     */
    public static void closeDbConnection() {
        if (dataAccessLayer != null) {
            DatabaseManager<DatabaseHelper> dbMananger = new DatabaseManager<DatabaseHelper>();
            DatabaseHelper dbHelper = dbMananger.getHelper(ChangoApplication.getAppContext());
            dbMananger.releaseHelper(dbHelper);
            dataAccessLayer = null;
        }
    }

    public List<Countries> getCountries() {
        // Reads the current language sequence on every call, so the sort follows the language
        // stored in the session at that moment; CountryDAO prefixes it with dsc to choose the
        // column.
        SessionManager sessionManager = new SessionManager(ChangoApplication.getAppContext());
        return countryDAO.getAll(sessionManager.getLANGUAGE_SEQUENCE());
    }

    public Countries getCountryById(int countryId) {
        return countryDAO.getCountryById(countryId);
    }

    public int deleteCountryById(int countryId) {
        return countryDAO.deleteCountryById(countryId);
    }

    /**
     * The DAO's status is discarded; a failed insert is only printed inside CountryDAO.
     */
    public void saveCountry(Countries country) {
        //Save Country to db
        countryDAO.create(country);
    }

    public List<MobileSecurityQuestion> getSecurityQuestion() {
        return securityQuestionDao.getAll();
    }

    public MobileSecurityQuestion getSecurityQuestionById(int id) {
        return securityQuestionDao.getSecurityQuestionById(id);
    }

    public void saveSecurityQuestion(MobileSecurityQuestion securityQuestion) {
        securityQuestionDao.create(securityQuestion);
    }

    public Cities getCityById(int cityId) {
        return cityDAO.getCityById(cityId);
    }

    public int deleteCityById(int cityId) {
        return cityDAO.deleteCityById(cityId);
    }

    public List<Cities> getCities() {
        return cityDAO.getAll();
    }

    public List<Cities> getCitiesAccToCountry(int countryId) {
        return cityDAO.getCitiesAccToCountry(countryId);
    }

    /**
     * As with saveCountry, the insert status is dropped.
     */
    public void saveCities(Cities cities) {
        //Save Cities to db
        cityDAO.create(cities);
    }

    public List<Categories> getCategories() {
        return categoryDAO.getAll();
    }

    public Categories getCategoryById(int categoryId) {
        return categoryDAO.getCategoryById(categoryId);
    }

    /**
     * CategoryDAO looks the category up first, so an unknown id reaches its delete as null; the
     * returned count is 0 when an exception was caught.
     */
    public int deleteCategoryById(int categoryId) {
        return categoryDAO.deleteCategoryById(categoryId);
    }

    public void saveCategories(Categories categories) {
        //Save Categories to db
        categoryDAO.create(categories);
    }

    public List<Type> getTypes() {
        return typeDAO.getAll();
    }

    public Type getTypeById(int typeId) {
        return typeDAO.getTypeById(typeId);
    }

    public int deleteTypeById(int typeId) {
        return typeDAO.deleteTypeById(typeId);
    }

    public void saveType(Type types) {
        typeDAO.create(types);
    }


    public List<Language> getLanguages() {
        return languagesDAO.getLanguages();
    }

    public Language getLanguageById(int languageId) {
        return languagesDAO.getLanguageById(languageId);
    }

    public List<Language> getLocalLanguages() {
        return languagesDAO.getLocalLanguages();
    }

    public Language getLanguageByName(String languageName) {
        return languagesDAO.getLanguageByName(languageName);
    }

    public void saveLanguages(Language languages) {
        languagesDAO.create(languages);
    }

    public List<SupportLanguage> getSupportLanguages() {
        return supportLanguagesDao.getAll();
    }

    public SupportLanguage getSupportLanguageById(int languageId) {
        return supportLanguagesDao.getLanguageById(languageId);
    }

    public SupportLanguage getLanguageBySequence(String sequence) {
        return supportLanguagesDao.getLanguageBySequence(sequence);
    }

    public SupportLanguage getLanguageByabbreviation(String code) {
        return supportLanguagesDao.getLanguageByabbreviation(code);
    }

    public SupportLanguage getSupportLanguageByName(String languageName) {
        return supportLanguagesDao.getLanguageByName(languageName);
    }

    public void saveSupportLanguages(SupportLanguage languages) {
        supportLanguagesDao.create(languages);
    }

    public MobileUser getUser(int id) {
        return userDAO.getUserById(id);
    }

    public void saveUser(MobileUser user) {
        userDAO.create(user);
    }

    public void updateUser(MobileUser user) {
        userDAO.update(user);
    }

    public MobileMap getMap(int id) {
        return mapDAO.getMapById(id);
    }

    public void saveMap(MobileMap map) {
        mapDAO.create(map);
    }

    public void updateMap(MobileMap map) {
        mapDAO.update(map);
    }

    public void deleteMap(MobileMap map) {
        mapDAO.delete(map);
    }

    public List<MobileMap> getMaps() {
        return mapDAO.getAll();
    }

    public List<MobileMap> getDownloadedMaps() {
        return mapDAO.getDownloadedMaps();
    }

    public MobilePoiDescription getPoiDescriptionById(int descriptionId) {
        return poiDetailsDAO.getPoiDescriptionById(descriptionId);
    }

    public MobilePoiDescription getPoiDescription(int poiId) {
        return poiDetailsDAO.getPoiDescription(poiId);
    }

    public List<MobilePoiDescription> getAllPoiDescription(int poiId) {
        return poiDetailsDAO.getAllPoiDescriptionById(poiId);
    }

    public int savePoiDetails(MobilePoiDescription poiDescription) {
        return poiDetailsDAO.create(poiDescription);
    }

    public void deletePoiDetails(MobilePoiDescription poiDescription) {
        poiDetailsDAO.delete(poiDescription);
    }

    public void updatePoiDetails(MobilePoiDescription poiDescription) {
        // The change flag is set on the caller's object before the update writes it, so the stored
        // row is marked as changed; setting it after the update would leave the stored row
        // unmarked.
        poiDescription.setChangeInDescription(true);
        poiDetailsDAO.update(poiDescription);
    }

    public MobileRouteDetails getRouteDetails(int id) {
        return routeDetailsDAO.getRouteDetailById(id);
    }

    public void saveRouteDetails(MobileRouteDetails routeDetails) {
        routeDetailsDAO.create(routeDetails);
    }

    public List<MobileRoutePoint> getAllMobileRoutePoint() {
        return routePointDAO.getAll();
    }

    public void updateRouteDetails(MobileRouteDetails routeDetails) {
        routeDetailsDAO.update(routeDetails);
    }

    public List<MobileRoutePoint> getRoutePoint(int id) {
        return routePointDAO.getRoutePointById(id);
    }

    public void markRoutePointAsVisited(int currentRouteId) {
        routePointDAO.markRoutePointAsVisited(currentRouteId);
    }

    public int saveRoutePoint(MobileRoutePoint routePoint) {
        return routePointDAO.create(routePoint);
    }

    /**
     * Unlike most wrappers, this declares Exception, so the DAO's failure reaches the caller, who
     * must handle it; the result is the DAO's return value unchanged.
     */
    public int saveMultipleRoutePoints(List<MobileRoutePoint> routePoints, int mobileRouteId) throws Exception {
        return routePointDAO.updateMUltiplePoints(routePoints, mobileRouteId);
    }

    public void deleteRoutePoint(int routePointId) {
        routePointDAO.deletePoint(routePointId);
    }

    public void deleteAllRoutePoint(int routeId) {
        routePointDAO.deleteAll(routeId);
    }

    public void updateRoutePoint(MobileRoutePoint routePoint) {
        routePointDAO.update(routePoint);
    }

    public MobileRouteInstructions getRouteInstructions(Integer id) {
        return routeInstructionsDAO.getRouteInstructionsById(id);
    }

    public void saveRouteInstructions(MobileRouteInstructions routeInstructions) {
        routeInstructionsDAO.create(routeInstructions);
    }

    /**
     * Overloads updateRouteDetails by parameter type: passing a MobileRouteInstructions sends the
     * object to the instructions DAO, not the route details DAO.
     */
    public void updateRouteDetails(MobileRouteInstructions routeInstructions) {
        routeInstructionsDAO.update(routeInstructions);
    }

    public MobileRoute getRoute(int id) {
        return routeDAO.getRouteById(id);
    }

    public int deleteRoute(MobileRoute mobileRoute) {
        return routeDAO.delete(mobileRoute);
    }

    public List<MobileRoute> getRoutes() {
        return routeDAO.getAll();
    }

    public List<MobileRoute> getUnPublishedRoutes() {
        return routeDAO.getUnPublishedRoutes();
    }

    public List<MobileRoute> getUploadedRoutes() {
        return routeDAO.getUploadedRoutes();
    }

    public List<MobileRoute> getRoutesByType(String type) {
        return routeDAO.getRoutesByType(type);
    }

    /**
     * routeToExclude 0 means no exclusion, and the DAO's list is returned as is. Otherwise each
     * route whose routeId equals it is removed in place through the iterator, e.g. routes 4, 7 and
     * 9 with routeToExclude 7 leave 4 and 9. Removing through the list itself while iterating
     * would throw ConcurrentModificationException.
     */
    public List<MobileRoute> getRoutesByType(String type, int routeToExclude) {
        List<MobileRoute> mobileRoutes = null;
        if (routeToExclude != 0) {
            mobileRoutes = routeDAO.getRoutesByType(type);
            for (Iterator<MobileRoute> iterator = mobileRoutes.iterator(); iterator.hasNext(); ) {
                MobileRoute mobileRoute = iterator.next();
                if (mobileRoute.getRouteId() == routeToExclude) {
                    iterator.remove();
                }
            }
        } else {
            mobileRoutes = routeDAO.getRoutesByType(type);
        }

        return mobileRoutes;
    }

    public int saveRoute(MobileRoute route) {
        return routeDAO.create(route);
    }

    /**
     * Uses the DAO's server-id lookup rather than getRouteById, so the id given here is matched
     * against a different key from the one getRoute uses.
     */
    public MobileRoute checkForRouteExistance(int id) {
        return routeDAO.getRouteByServerId(id);
    }

    public void updateRoute(MobileRoute route) {
        routeDAO.update(route);
    }

    public MobilePoi getPoi(int id) {
        return poiDAO.getPoiById(id);
    }

    /**
     * Passes a route id, not a POI id, to the DAO's delete and returns that DAO's result.
     */
    public int deleteAllPoi(int routeId) {
        return poiDAO.delete(routeId);
    }

    public List<MobilePoi> getPois(int routeId) {
        return poiDAO.getPoisByRouteId(routeId);
    }

    /**
     * Supplies the application context itself, so callers pass only the location.
     */
    public List<MobilePoi> checkForNearestPoi(Location currentLocation) {
        return poiDAO.checkForNearestPoi(currentLocation, ChangoApplication.getAppContext());
    }

    public int savePoi(MobilePoi poi) {
        return poiDAO.create(poi);
    }

    public void updatePoi(MobilePoi poi) {
        poiDAO.update(poi);
    }

    public void deletePoi(MobilePoi poi) {
        poiDAO.deletePoi(poi);
    }

    /**
     * Accepts Poi objects from the entity package rather than MobilePoi, and like
     * saveMultipleRoutePoints lets the DAO's exception propagate to the caller.
     */
    public int updateMUltiplePois(List<Poi> pois, int routeId) throws Exception {
        return poiDAO.updateMUltiplePois(pois, routeId);
    }

    public int createNewRoute(MobileRoute mbRoute) {
        return routeDAO.createNewRoute(mbRoute);
    }

    /**
     * Goes through BalanceDAO.create, which removes the user's existing balance rows before
     * inserting and always returns 0, so this result does not report whether the save succeeded.
     */
    public int saveMobileBalance(MobileBalance mobileBalance) {
        return balanceDAO.create(mobileBalance);
    }

    public MobileBalance getBalanceById(int userId) {
        return balanceDAO.getBalanceById(userId);
    }

    /**
     * The DAO's updated-row count is dropped; if no stored row matches the balance's id, nothing
     * changes and the caller is not told.
     */
    public void updateMobileBalance(MobileBalance mobileBalance) {
        balanceDAO.update(mobileBalance);
    }

    public int createRouteDescriptionLimits(UserRouteDescriptionLimits userRouteDescriptionLimits) {
        return userRouteDescriptionLimitsDAO.create(userRouteDescriptionLimits);
    }

    /**
     * Takes no arguments, so which limits row comes back is decided entirely inside the DAO.
     */
    public UserRouteDescriptionLimits getUserRouteDescriptionLimits() {
        return userRouteDescriptionLimitsDAO.getUserRouteDescriptionLimits();
    }
}
