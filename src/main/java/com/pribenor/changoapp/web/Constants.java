/*
 * Holds the names of the server's web services, the WEB_SERVER base address they are resolved
 * against, and fixed address prefixes for downloaded files and media. ApiClient builds its @GET
 * paths as "/" plus one of these names, which works only because they are compile-time constants.
 * RegistrationTask appends a literal service name straight onto WEB_SERVER, and WEB_SERVER's
 * trailing slash keeps the two parts apart. Nothing here holds state or changes at run time.
 */
package com.pribenor.changoapp.web;

import java.io.File;

/**
 * Every field set from a plain string literal is a compile-time constant, so its value is copied
 * into each class that reads it; changing one means rebuilding those classes, not just this one.
 */
public class Constants {

    /**
     * A bare key with no slash or host part, so it is not in the form of the service names or
     * address prefixes below.
     */
    public static final String STAT = "stat";

    /**
     * The constant's name and its value are spelled differently (EDITTABLE against Editable). Only
     * the value is ever compared, so renaming the constant is harmless but changing the string is
     * not.
     */
    public static final String IS_ROUTE_EDITTABLE = "isRouteEditable";

    /** Constants used by web-service to identify Search routes */
    public final static String GET_SEARCH_ROUTES = "searchRoutes";

    /** Web constant to save route **/
    public static final String SAVE_ROUTE = "saveMobileRoute";

    /** Constant to add a route to navigation */
    public static final String ADD_ROUTE_TO_NAVIGATION = "addRouteToNavigation";

    /** Constant to get navigation routes */
    public static final String GET_NAVIGATION_ROUTES = "getNavigationRoutes";

    /** Constant to get Purchased Route */
    public static final String GET_PURCHASED_ROUTES = "getPurchasedRoutes";

    /** Constant to get Uploaded Route */
    public static final String GET_UPLOADED_ROUTES = "getUploadedRoutes";

    /** Constant to get Pending Route */
    public static final String GET_PENDING_ROUTES = "getPendingRoutes";

    /** Web constant to get Editor's pending routes **/
    public static final String GET_EDITOR_PENDING_ROUTES = "getEditorPendingRoutes";

    /** Constant to approve Pending Route */
    public static final String APPROVE_ROUTE = "approveRoute";

    /** Web constant to get unpublished routes **/
    public static final String GET_UNPUBLISH_ROUTES = "getUnpublishedRoutes";

    /** Web constant to get published routes **/
    public static final String GET_PUBLISH_ROUTES = "getPublishedRoutes";

    /** Web constant to check the Publish Route **/
    public static final String CHK_PUBLISH_ROUTES = "chkPublishedRoute";

    /** Web constant to publish route */
    public static final String PUBLISH_ROUTE = "publishRoute";

    /** Web constant to publish republish route */
    public static final String REPUBLISH_ROUTE = "republishPublishedRoute";

    /** Web constant to Unpublish route **/
    public static final String UNPUBLISH_ROUTE = "unPublishRoute";

    /** Web constant to Unpublish published route **/
    public static final String UNPUBLISH_PUBLISHED_ROUTE = "unpublishPublishedRoute";

    /** Web constant to get user balance **/
    public static final String GET_BALANCE_PAGE_DETAILS = "getBalancePageDetails";

    /** Web constant to save user balance paage details **/
    public static final String SAVE_BALANCE_PAGE_DETAILS = "saveBankDetails";

    /** Constant to get user details by Id */
    public static final String getUserDetails = "getUserDetails";

    /** Constants used by web-service for login */
    public final static String EMAIL_ID = "email";

    /** Constants used by web-service for user ID */
    public final static String USER_ID = "userId";

    /** Constants used by web-service for password */
    public final static String PASSWORD = "password";

    /** Constants used by web-service for getting categories */

    public final static String GET_CATEGORIES = "getRouteCategoriesForDifferentLanguages";

    /** Constants used by web-service for getting languages */
    public final static String GET_LANGUAGES = "getRouteLanguagesForDifferentLanguages";

    /** Constants used by web-service for getting countries */
    public final static String GET_COUNTRIES = "getRouteCountriesForDifferentLanguages";

    /** Constants used by web-service for getting types */
    public final static String GET_TYPE = "getRouteTypeForDifferentLanguages";

    /** Constants used by web-service for getting city routes */

    public final static String GET_CITY_ROUTES = "getRouteDDOnCityChange";

    /** Constants used by web-service for getting cities */

    public final static String GET_CITIES = "getRouteCitiesForDifferentLanguages";

    /** Constants used by web-service for getting country routes */

    public final static String GET_COUNTRY_ROUTES = "getRouteDDOnCountryChange";

    /** Constants used by web-service for getting search criteria */

    public final static String GET_SEARCH_CRITERIA = "getSearchCriteria";

    /** Constants used by web-service for getting sequence based on locale */

    public final static String GET_LOCALE = "getSequenceByLocale";

    /** Constants used by web-service for getting support languages */

    public final static String getSupportLanguages = "getSupportLanguages";

    /** Constants used by web-service for getting security questions */

    public final static String getSecurityQuestions = "getSecurityQuestionsForDifferentLanguages";
    /** Server URLs **/
     public final static String WEB_SERVER = "https://routes-server.example/m/osmmobile/";
     /**
      * These are full addresses of their own rather than paths under WEB_SERVER, and they use http
      * where WEB_SERVER uses https. Most end in a slash, so a file name can be appended as it
      * stands: IMAGE_URL_PREFIX + "a.png" ends in userimages/a.png.
      */
     public final static String DOWNLOAD_URL_PREFIX = "http://routes-server.example/";
     public final static String IMAGE_URL_PREFIX = "http://routes-server.example/userimages/";
     public final static String MAP_IMAGE_PREFIX = "http://routes-server.example/mapimages/";
     public final static String MAP_ZIP_PREFIX = "http://routes-server.example/maps/";
     public final static String ROUTE_IMAGES = "http://routes-server.example/routeimages/";
     /**
      * DESCRIPTION_ZIP has no trailing slash, so whatever is appended to it must bring its own
      * separator or query, unlike the prefixes above it.
      */
     public final static String DESCRIPTION_ZIP = "http://routes-server.example/poidescriptionzip";
     /**
      * Ends with a slash, so a flag file name is appended directly.
      */
     public final static String LANGUAGE_FLAG_URL = "http://routes-server.example/images/flags/";
     public final static String POI_IMAGES = "http://routes-server.example/poi"+ File.separator + "poiimages";
     public final static String POI_VIDEOS = "http://routes-server.example/poi"+ File.separator + "poivideos";
     public final static String POI_AUDIOS = "http://routes-server.example/poi"+ File.separator + "poiaudios";


    /** web service for getting user profile **/
     public static final String PROFILE = "profile";
     /** web service for login **/
     public static final String LOGIN = "login";
     /** web service for registration **/
     public static final String REGISTER = "register";
     /** web service for updating the user account **/
     public static final String EDIT_ACCOUNT = "updateUser";

     /**
      * Bare service names with no leading or trailing slash. This form lets ApiClient prefix "/"
      * and lets RegistrationTask append a name directly to WEB_SERVER.
      */
     public static final String forgotPassword = "forgotPassword";
     public static final String updatePassword = "updatePassword";


    /**** to get routes with different sequence ***/
    public static final String GET_SLIDEER_VALUES =  "getSliderValues";


    /** web service for maps **/
    public static final String GET_MAPS = "getMap";

    /** web service for getting routes **/
    public static final String getRoutes = "getRoutes";

    /** web service for get route details **/
    public static final String getRouteDetail = "getRouteDetail";

    /** Get route by Id */
    public static final String getRouteById = "getRouteById";

    /** web service for purchase balance **/
    public static final String PURCHASE_BALANCE = "purchaseBalance";

    /** web service for get memory attributes **/
    public static final String GET_MEMORY_ATTRIBUTES = "getMemoryAttributes";

    /** web service for upgrading the user account **/
    public static final String UPGRADE_USER_ACCOUNT = "upgradeUserAccount";

    /** web service for requesting a payment **/
    public static final String REQUEST_PAYMENT = "requestPayment";

    /** web service to get purchase Route and save it on the server **/
    public static final String SAVE_PURCHASED_ROUTE = "savePurchasedRoute";

    /** web service to delete route **/
    public static final String DELETE_FROM_USERROUTE = "deleteFromUserRoute";

     /** web service to delete route **/
    public static final String DELETE_ROUTE_FROM_SERVER = "deleteRouteFromServer";

    /** Admin delete route from navigation */
    public static final String ADMIN_REMOVE_FROM_NAVIGATION = "adminRemoveRouteFromNavigation";

    /** Delete route from navigation */
    public static final String DELETE_ROUTE_FROM_NAVIGATION = "deleteRouteFromNavigation";

    /** web service to download route details **/
    public static final String DOWNLOAD_ROUTE_DETAILS = "downloadRouteDetails";

    /** web service to download route description **/
    public static final String DOWNLOAD_ROUTE_DESCRIPTION = "downloadRouteDescription";

    /** web service to purchased route description **/
    public static final String PURCHASED_ROUTE_DESCRIPTION = "purchaseRouteDescription";

    /** web service to get purchased route details **/
    public static final String PURCHASED_ROUTE_DETAILS = "purchaseRouteDetails";


    /** web service to delete a zip file **/
    public static final String DELETE_ZIP_FILE = "deleteZipFile";

    /**
     * Same bare-name form as the rest. Joined to WEB_SERVER, which ends in a slash, it gives a
     * full service address with a single separator.
     */
    public static final String GET_WEB_CREATED_ROUTES = "getWebCreatedRoutes";

    public static final String GET_NUMBER_OF_DOWNLOADED = "getNumberOfDownloaded";
}
