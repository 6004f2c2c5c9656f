/*
 * Client side of the app's remote calls. Almost every public method copies its arguments into a
 * name-to-value map, usually adds the session's language sequence, and hands the map to an
 * HttpTask bound to one remote method name, a response class and a request id, then executes it.
 * Route upload takes a separate path. uploadRoute sets isPoiMediaToBeAdded and calls sendJson,
 * whose AsyncTask clears the uploadRoute staging folder and lets prepareZipFile write json.txt and
 * copy route and POI media into it. The task then packs that folder into zipFile.zip and posts it
 * as a multipart body while a progress dialog tracks the bytes sent. The server's answer updates
 * the local route through DataAccessLayer and refreshes the route list; the staging folder, the
 * zip name and the media flag are shared by these steps, so they must run in that order on one
 * instance.
 */
package com.pribenor.changoapp.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.entity.User;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.CityRoutes;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.route.RecordedRoutesUpperTabActivity;
import com.pribenor.changoapp.route.RouteListFragment;
import com.pribenor.changoapp.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no connection state. Only the upload path holds data in fields between steps: the caller's
 * context and the media flag, both read later by the background task and the retry dialog.
 */
public class WebManager implements WebManagerInterface {

    /**
     * Chunk size in bytes for streaming a single non-folder entry into the zip in zip(). For
     * example, a 5000-byte file is written in chunks of 2048, 2048 and 904 bytes.
     */
    private static final int BUFFER = 2048;
    /**
     * Set by sendJson and read by its background task, progress dialog and toasts. The task
     * therefore uses the context of the most recent upload started on this instance.
     */
    private Context context;
    /**
     * Decides whether addPoiToJsonArray copies POI image, video and audio into the staging folder.
     * uploadRoute sets it to true; the over-limit dialog's OK button sets it to false before
     * retrying, so the retry sends descriptions with empty media fields.
     */
    private boolean isPoiMediaToBeAdded;
    private double MAX_FILE_SIZE_FOR_UPLOAD = 40;


    /**
     * Each call returns a new, independent instance. Two callers that each use getInstance
     * therefore never share the upload flag or the stored context.
     */
    public static WebManager getInstance() {
        return new WebManager();

    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#registerUser(android.content.Context, java.lang.String, byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, java.lang.String, java.util.Calendar, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    @Override
    public void registerUser(Context context, String email,
                             byte[] image, String password, String firstname,
                             String lastname, String phoneNo, String securityAnswer,
                             int securityQuestionId, String country, Calendar dob,
                             String city, String gender, String language, String deviceId, int reqId) {
        // Keys are the field names sent with the register call. Ints and the byte array go into
        // the map unconverted, next to the strings.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("password", password);
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("phone", phoneNo);
        params.put("securityAnswer", securityAnswer);
        params.put("country", country);
        params.put("city", city);
        params.put("uuid", deviceId);
        params.put("language", language);
        params.put("gender", gender);
        params.put("securityQuestionId", securityQuestionId);
        // Calendar.MONTH is zero-based, so a birth date of 15 March 1990 is sent as year 1990,
        // month 2, date 15. dob must not be null, since its fields are read directly.
        params.put("year", dob.get(Calendar.YEAR));
        params.put("month", dob.get(Calendar.MONTH));
        params.put("date", dob.get(Calendar.DATE));
        // Every request here except getSequenceByLocale carries this session value under the
        // sequence key.
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        // When no photo was picked, a bundled drawable is sent instead, so the image entry is
        // always present in the map.
        if (image != null) {
            params.put("image", image);
        } else {
            // The cast to BitmapDrawable holds only while that resource is a bitmap. Compressing
            // to JPEG at quality 80 yields the byte array the photo branch would otherwise have
            // supplied.
            Drawable d = context.getResources().getDrawable(R.drawable.penguin);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            params.put("image", stream.toByteArray());
        }
        // Targets the register method with a User response class. POST is switched on before
        // execute so that it applies to this request.
        HttpTask<User> registerTask = new HttpTask<User>(context, "https://service.example/m/osmmobile/", User.class, "register", reqId);
        registerTask.setPost(true);
        registerTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#editUserAccount(android.content.Context, java.lang.String, byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Calendar, java.lang.String, int, int, java.lang.String, int)
     */
    @Override
    public void editUserAccount(Context context, String email, byte[] image,
                                String password, String firstName, String lastName, String phoneNo,
                                String securityAnswer, String country, String city, String language,
                                Calendar dob, String gender, int securityQuestionId, int userId, String deviceId, int reqId) {
        // Same fields as registerUser plus userId. Note that the name keys here are firstName and
        // lastName, capitalised differently from registration.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("phone", phoneNo);
        params.put("securityAnswer", securityAnswer);
        params.put("country", country);
        params.put("city", city);
        params.put("language", language);
        params.put("gender", gender);
        params.put("userId", userId);
        params.put("uuid", deviceId);
        params.put("securityQuestionId", securityQuestionId);
        // Dates use the same zero-based month encoding as registerUser.
        params.put("year", dob.get(Calendar.YEAR));
        params.put("month", dob.get(Calendar.MONTH));
        params.put("date", dob.get(Calendar.DATE));
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        // A missing image is replaced with the bundled drawable, compressed exactly as in
        // registerUser.
        if (image != null) {
            params.put("image", image);
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.penguin);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            params.put("image", stream.toByteArray());
        }
        // Sent to the same register method and User response class as registerUser, with POST
        // enabled.
        HttpTask<User> registerTask = new HttpTask<User>(context, "https://service.example/m/osmmobile/", User.class, "register", reqId);
        registerTask.setPost(true);
        registerTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#login(android.content.Context, java.lang.String, java.lang.String, java.lang.String, int, boolean)
     */
    @Override
    public void login(Context context, String username, String password,
                      String deviceId, int reqId, boolean showProgressBar) {
        // The device id goes with the credentials under uuid, and the reply is parsed as
        // MobileUserResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", username);
        params.put("password", password);
        params.put("uuid", deviceId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        // The progress choice is applied before execute. setPost is not called here, so the task
        // keeps its default request method.
        HttpTask<MobileUserResponse> loginTask = new HttpTask<MobileUserResponse>(context, "https://service.example/m/osmmobile/", MobileUserResponse.class, "login", reqId);
        loginTask.showProgressBar(showProgressBar);
        loginTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#forgetpassword(android.content.Context, java.lang.String, int, java.lang.String, int, boolean)
     */
    @Override
    public void forgetpassword(Context context, String email,
                               int securityQuestionId, String securityAnswer,
                               int reqId, boolean showProgressBar) {
        // The email argument is sent under userName, the same key login uses, together with the
        // chosen question id and its answer.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", email);
        params.put("securityQuestionId", securityQuestionId);
        params.put("securityAnswer", securityAnswer);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileUserResponse> forgotPasswordTask = new HttpTask<MobileUserResponse>(context, "https://service.example/m/osmmobile/", MobileUserResponse.class, "forgotPassword", reqId);
        forgotPasswordTask.showProgressBar(showProgressBar);
        forgotPasswordTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#updatePassword(android.content.Context, java.lang.String, int, boolean)
     */
    @Override
    public void updatePassword(Context context, String password, int reqId, boolean showProgressBar) {
        // The user id comes from the stored session rather than from an argument, so a logged-in
        // session must exist. The reply is parsed as a plain String.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("password", password);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<String> updatePasswordTask = new HttpTask<String>(context, "https://service.example/m/osmmobile/", String.class, "updatePassword", reqId);
        updatePasswordTask.showProgressBar(showProgressBar);
        updatePasswordTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getSecurityQuestionsForDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getSecurityQuestionsForDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // Only the language sequence is sent, and the reply is parsed as an array of
        // MobileSecurityQuestion.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileSecurityQuestion[]> getSecurityQuestionsTask = new HttpTask<MobileSecurityQuestion[]>(context, "https://service.example/m/osmmobile/", MobileSecurityQuestion[].class,
                "getSecurityQuestionsForDifferentLanguages", reqId);
        getSecurityQuestionsTask.showProgressBar(showProgressBar);
        getSecurityQuestionsTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getSupportLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getSupportLanguages(Context context, int reqId, boolean showProgressBar) {
        // Same shape as the security-question call, but the reply is parsed as an array of
        // SupportLanguage.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<SupportLanguage[]> getSupportLanguagesTask = new HttpTask<SupportLanguage[]>(context, "https://service.example/m/osmmobile/", SupportLanguage[].class,
                "getSupportLanguages", reqId);
        getSupportLanguagesTask.showProgressBar(showProgressBar);
        getSupportLanguagesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getCountriesForDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getCountriesForDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // Only the language sequence is sent. The remote method called is
        // getRouteCountriesForDifferentLanguages, and its reply is parsed into
        // CountryMobileResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        HttpTask<CountryMobileResponse> getCountryNamesTask = new HttpTask<CountryMobileResponse>(context, "https://service.example/m/osmmobile/", CountryMobileResponse.class,
                "getRouteCountriesForDifferentLanguages", reqId);
        getCountryNamesTask.showProgressBar(showProgressBar);
        getCountryNamesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getCitiesForDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getCitiesForDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // City counterpart of the country call. It targets getRouteCitiesForDifferentLanguages and
        // parses the reply into CityMobileResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<CityMobileResponse> getCityNamesTask = new HttpTask<CityMobileResponse>(context, "https://service.example/m/osmmobile/", CityMobileResponse.class,
                "getRouteCitiesForDifferentLanguages", reqId);
        getCityNamesTask.showProgressBar(showProgressBar);
        getCityNamesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getSequenceByLocale(android.content.Context, java.lang.String, int, boolean)
     */
    @Override
    public void getSequenceByLocale(Context context, String locale , int reqId, boolean showProgressBar) {
        // The only request here without the sequence value. The locale text is sent as given, and
        // the reply is parsed as an Integer.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("locale", locale);
        HttpTask<Integer> getSequenceTask = new HttpTask<Integer>(context, "https://service.example/m/osmmobile/", Integer.class, "getSequenceByLocale", reqId);
        getSequenceTask.showProgressBar(showProgressBar);
        getSequenceTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getCategoriesForDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getCategoriesForDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // Category list for the session language, fetched from
        // getRouteCategoriesForDifferentLanguages into CategoryMobileResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<CategoryMobileResponse> getCategoriesTask = new HttpTask<CategoryMobileResponse>(context, "https://service.example/m/osmmobile/", CategoryMobileResponse.class,
                "getRouteCategoriesForDifferentLanguages", reqId);
        getCategoriesTask.showProgressBar(showProgressBar);
        getCategoriesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getTypeForDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getTypeForDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // Type list for the session language, fetched from getRouteTypeForDifferentLanguages into
        // TypeMobileResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<TypeMobileResponse> getTypeTask = new HttpTask<TypeMobileResponse>(context, "https://service.example/m/osmmobile/", TypeMobileResponse.class,
                "getRouteTypeForDifferentLanguages", reqId);
        getTypeTask.showProgressBar(showProgressBar);
        getTypeTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getDifferentLanguages(android.content.Context, int, boolean)
     */
    @Override
    public void getDifferentLanguages(Context context, int reqId, boolean showProgressBar) {
        // Language list for the session language, fetched from
        // getRouteLanguagesForDifferentLanguages into LanguageMobileResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<LanguageMobileResponse> getLanguageTask = new HttpTask<LanguageMobileResponse>(context, "https://service.example/m/osmmobile/", LanguageMobileResponse.class,
                "getRouteLanguagesForDifferentLanguages", reqId);
        getLanguageTask.showProgressBar(showProgressBar);
        getLanguageTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getRoutes(android.content.Context, int, int, int, com.pribenor.changoapp.CommonBaseFragment, boolean)
     */
    @Override
	
    public void getRoutes(Context context, int reqId, int offSet, final int numberOfRoutes,final CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // offSet and noOfRoutes are sent unchanged together with the session user id, and the
        // reply is parsed as a Route array.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("noOfRoutes", numberOfRoutes);
        params.put("offSet", offSet);
        params.put("userId", new SessionManager(context).getUserId());
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<Route[]> getRoutesTask = new HttpTask<Route[]>(context,
                "https://service.example/m/osmmobile/", Route[].class, "getRoutes", reqId);
        // A fragment is attached only when one is given; with null the task runs without one.
        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#searchRoutes(android.content.Context, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void searchRoutes(Context context, String countryId, String cityId,
                             String categoryId, String typeId, String languageId,
                             String noOfRecords, String offSet, String minPrice,
                             String maxPrice, String minDuration, String maxDuration,
                             String author, String reqId, boolean showProgressBar) {
        // Every filter arrives as a string and is sent unchanged, so empty or null filter values
        // reach the map exactly as passed.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("countryId", countryId);
        params.put("cityId", cityId);
        params.put("categoryId", categoryId);
        params.put("typeId", typeId);
        params.put("languageId", languageId);
        params.put("noOfRecords", noOfRecords);
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("minDuration", minDuration);
        params.put("maxDuration", maxDuration);
        // String.valueOf turns a null author into the text null, instead of storing a null entry.
        params.put("author", String.valueOf(author));
        params.put("offSet", offSet);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        // The string request id is parsed here. A non-numeric value throws NumberFormatException
        // before any task is created or run.
        HttpTask<Route[]> getSearchRoutesTask = new HttpTask<Route[]>(context,
                "https://service.example/m/osmmobile/", Route[].class, "searchRoutes", Integer.valueOf(reqId));
        getSearchRoutesTask.showProgressBar(showProgressBar);
        getSearchRoutesTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getRouteDetail(android.content.Context, int, int, com.pribenor.changoapp.CommonBaseFragment, boolean)
     */
    @Override
    public void getRouteDetail(Context context, int routeId, int reqId, CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // Sends the route id and sequence to getRouteDetail and parses the reply as a single
        // Route.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        HttpTask<Route> getRouteDetailTask = new HttpTask<Route>(context,
                "https://service.example/m/osmmobile/", Route.class, "getRouteDetail", reqId);
        if(commonBaseFragment!=null){
            getRouteDetailTask.setFragment(commonBaseFragment);
        }
        getRouteDetailTask.showProgressBar(showProgressBar);
        getRouteDetailTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getUserDetails(android.content.Context, java.lang.String, java.lang.String, java.lang.String, int, int, boolean)
     */
    @Override
    public void getUserDetails(Context context, String email, String password, String uuId, int userId, int reqId, boolean showProgressBar) {
        // Sends the stored credentials, device id and user id to getUserDetails, with the same
        // response class as login.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("password", password);
        params.put("uuid", uuId);
        params.put("userId", userId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        HttpTask<MobileUserResponse> getUserDetailsTask = new HttpTask<MobileUserResponse>(context,
                "https://service.example/m/osmmobile/", MobileUserResponse.class, "getUserDetails", reqId);
        getUserDetailsTask.showProgressBar(showProgressBar);
        getUserDetailsTask.execute(params);
    }

    /* (non-Javadoc)
     * @see com.pribenor.changoapp.web.WebManagerInterface#getRouteById(android.content.Context, int, com.pribenor.changoapp.CommonBaseFragment, boolean)
     */
    @Override
    public void getRouteById(Context context, int routeId, final CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        // Unlike getRouteDetail, the request id is fixed at 1 rather than taken from the caller;
        // the remote method is getRouteById.
        HttpTask<Route> getRouteDetailTask = new HttpTask<Route>(context,
                "https://service.example/m/osmmobile/", Route.class, "getRouteById", 1);
        if(commonBaseFragment!=null){
            getRouteDetailTask.setFragment(commonBaseFragment);
        }
        getRouteDetailTask.showProgressBar(showProgressBar);
        getRouteDetailTask.execute(params);
    }

    @Override
    public void downloadRouteDetails(Context context, int routeId, int reqId, final CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // Adds the session user id to the route id, so the server receives both. The reply is
        // parsed as MobileRouteResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("routeId", routeId);
        params.put("userId", new SessionManager(context).getUserId());
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        HttpTask<MobileRouteResponse> getRouteDetailTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "downloadRouteDetails", reqId);
        if(commonBaseFragment!=null){
            getRouteDetailTask.setFragment(commonBaseFragment);
        }
        getRouteDetailTask.showProgressBar(showProgressBar);
        getRouteDetailTask.execute(params);
    }

    @Override
    public void deleteZipFile(Context context, String zipName, int reqId, final CommonBaseFragment commonBaseFragment, boolean showProgressBar){
        // Only the zip name and sequence are sent, and the reply is parsed as a Route.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zipName", zipName);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<Route> deleteZipFileTask = new HttpTask<Route>(context,
                "https://service.example/m/osmmobile/", Route.class, "deleteZipFile", reqId);
        if(commonBaseFragment!=null){
            deleteZipFileTask.setFragment(commonBaseFragment);
        }

        deleteZipFileTask.showProgressBar(showProgressBar);
        deleteZipFileTask.execute(params);

    }

    @Override
    public void getMap(final Context context, final int reqId, CommonBaseFragment commonBaseFragment, int noOfRoutes, int offSet,boolean showProgressBar) {
        // The task is created before the map is filled. This order is harmless, because the map is
        // passed only at execute.
        HttpTask<MapResponse> getMapTask = new HttpTask<MapResponse>(context, "https://service.example/m/osmmobile/", MapResponse.class, "getMap", reqId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        if(commonBaseFragment!=null){
            getMapTask.setFragment(commonBaseFragment);
        }
        getMapTask.showProgressBar(showProgressBar);
        getMapTask.execute(params);
    }

    @Override
    public void getWebCreatedRoutes(final Context context, int noOfRoutes, int offSet, int reqId, boolean showProgressBar, String routeType) {
        // routeType is used as the remote method name, so the caller chooses the endpoint; the
        // user id comes from the session.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        HttpTask<Route[]> getRoutesTask = new HttpTask<Route[]>(context,
                "https://service.example/m/osmmobile/", Route[].class, routeType, reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }


    @Override
    public void getPublishedRoutes(final Context context, int noOfRoutes, int offSet, int reqId, CommonBaseFragment commonBaseFragment, boolean showProgressBar,String routeType) {
        // Same request as getWebCreatedRoutes, with an optional fragment attached to the task.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        HttpTask<Route[]> getRoutesTask = new HttpTask<Route[]>(context,
                "https://service.example/m/osmmobile/", Route[].class, routeType, reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }


    @Override
    public void getEditorPendingRoutes(final Context context, int noOfRoutes, int offSet, int reqId, boolean showProgressBar) {
        // Sends only paging values and the sequence, without a user id, to getEditorPendingRoutes.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        HttpTask<Route[]> getRoutesTask = new HttpTask<Route[]>(context,
                "https://service.example/m/osmmobile/", Route[].class, "getEditorPendingRoutes", reqId);

        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void chkPublishedRoute(final Context context, int noOfRoutes, int offSet, int reqId,int routeId, CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // Sends the session user, the route id and the paging values. The reply is a
        // MobileRouteResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "chkPublishedRoute", reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }

    @Override
    public void isRouteEditable(final Context context, int reqId,int routeId, CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // Asks isRouteEditable for the session user and the given route. An optional fragment is
        // attached to the task.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "isRouteEditable", reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }

    @Override
    public void upgradeUserAccount(final Context context, int reqId, double amount, CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // The amount is sent as a double next to the session user id, to upgradeUserAccount.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("amount", amount);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "upgradeUserAccount", reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }

    @Override
    public void purchaseRouteDescriptionDownload(final Context context, int routeId, String balance, int reqId, boolean showProgressBar) {
        // The balance text is sent under priceToBuy. The remote method is purchaseRouteDetails,
        // and its reply is parsed as a Route.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("routeId", routeId);
        params.put("priceToBuy", balance);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        HttpTask<Route> getRoutesTask = new HttpTask<Route>(context,
                "https://service.example/m/osmmobile/", Route.class, "purchaseRouteDetails", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void requestRoutesByMethodName(final Context context, int noOfRoutes, int offSet,int routeId, int reqId, CommonBaseFragment commonBaseFragment, boolean showProgressBar, String methodName) {
        // methodName picks the endpoint, while the parameters are always user, route, sequence and
        // paging. The reply is parsed as MobileRouteResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("noOfRoutes", noOfRoutes);
        params.put("offSet", offSet);
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, methodName, reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }

    @Override
    public void downloadRoutesByMethodName(final Context context, int routeId, int reqId, CommonBaseFragment commonBaseFragment, boolean showProgressBar, String methodName) {
        // Like requestRoutesByMethodName but without paging values. The caller names the remote
        // method.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", new SessionManager(context).getUserId());
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, methodName, reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        // For downloadRouteDescription, matched ignoring case, the progress bar is forced on
        // whatever the caller asked. methodName must not be null, since it is dereferenced here.
        if (methodName.equalsIgnoreCase("downloadRouteDescription")) {
            getRoutesTask.showProgressBar(true);
        } else {
            getRoutesTask.showProgressBar(showProgressBar);
        }
        getRoutesTask.execute(params);
    }

    @Override
    public void adminRemoveRouteFromNavigation(final Context context, int routeId, int reqId, boolean showProgressBar) {
        // Sends only the route id and sequence to adminRemoveRouteFromNavigation.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "adminRemoveRouteFromNavigation", reqId);

        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    // Number of times a route has been downloaded.
    @Override
    public void getNumberOfDownloaded(final Context context, int routeId, int reqId, CommonBaseFragment commonBaseFragment, boolean showProgressBar) {
        // Only the route id and sequence are sent, and the reply is parsed as MobileRouteResponse.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("routeId", routeId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "getNumberOfDownloaded", reqId);

        if(commonBaseFragment!=null){
            getRoutesTask.setFragment(commonBaseFragment);
        }
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void getSliderValues(final Context context, int reqId, boolean showProgressBar) {
        // Only the sequence is sent, and the reply is parsed as MobileRouteResponse.
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "getSliderValues", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void getBalancePageDetails(final Context context, int userId, int reqId, boolean showProgressBar) {
        // Uses the userId argument rather than the session value, so the caller decides whose
        // balance page is requested.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "getBalancePageDetails", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void saveBankDetails(final Context context,String bankDetails, int userId, int reqId, boolean showProgressBar) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("bankDetails", bankDetails);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());

        // The showProgressBar argument is not applied to this task, so it runs with the task's own
        // default progress setting.
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "saveBankDetails", reqId);

        getRoutesTask.execute(params);

    }

    @Override
    public void requestPayment(final Context context, int userId, double amount, int reqId, boolean showProgressBar) {
        // Sends the user id and the amount as a double to requestPayment.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("amount", amount);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "requestPayment", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    @Override
    public void purchaseBalance(final Context context, double amount, int userId, int reqId, boolean showProgressBar) {
        // Sends the user id and the amount to purchaseBalance, with the progress choice applied
        // before execute.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("amount", amount);
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<MobileRouteResponse> getRoutesTask = new HttpTask<MobileRouteResponse>(context,
                "https://service.example/m/osmmobile/", MobileRouteResponse.class, "purchaseBalance", reqId);

        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }


    public void getMemoryAttributes(Context context, int reqId, boolean showProgressBar) {
        // The reply is parsed as an array of UserRouteDescriptionLimits, and only the sequence is
        // sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTask<UserRouteDescriptionLimits[]> getRoutesTask = new HttpTask<UserRouteDescriptionLimits[]>(context,
                "https://service.example/m/osmmobile/", UserRouteDescriptionLimits[].class, "getMemoryAttributes", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    public void getSearchCriteria(final Context context) {
        // Uses HttpTaskBackGround, which takes no request id or progress option. The sequence is
        // its only parameter.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        HttpTaskBackGround<SearchCriteriaResponse> getRoutesTask = new HttpTaskBackGround<SearchCriteriaResponse>(context,
                "https://service.example/m/osmmobile/", SearchCriteriaResponse.class, "getSearchCriteria");
        getRoutesTask.execute(params);
    }



    @Override
    public void uploadRoute(final Context context, final MobileRoute route, final Activity activity) {
        // Every new upload starts with media allowed. Only the retry from showAlertDialog turns
        // the flag off.
        isPoiMediaToBeAdded = true;
        sendJson(route, context, activity);

    }

    /**
     * The type parameter T only widens the task's result type. The same task can then return a
     * parsed MobileRouteResponse or one of the sentinel strings cancel and UploadWithOutMedia,
     * which onPostExecute tells apart with instanceof.
     */
    protected <T> void sendJson(final MobileRoute route,final Context contxt, final Activity activity) {
        // Inside the task below, context refers to this field, not to the parameter. A later
        // sendJson on the same instance therefore changes the context seen by a task still
        // running.
        this.context = contxt;
        // onPreExecute, onProgressUpdate and onPostExecute run on the main thread, and
        // doInBackground runs on a worker. totalSize is written on the worker and read in progress
        // updates.
        new AsyncTask<Void, Long, T>() {
            long totalSize;
            Class<T> _responseType;
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // Locking orientation first keeps a rotation from recreating the activity while
                // the dialog and the task still refer to it. The catch in doInBackground and
                // onPostExecute both release it.
                lockScreenOrientation(activity);
                this._responseType = (Class<T>) MobileRouteResponse.class;
                try {
                    // Horizontal style with a maximum of 100 means setProgress takes a percentage.
                    // A failure while building or showing the dialog is only logged, which leaves
                    // dialog null.
                    dialog = new ProgressDialog(context,  ProgressDialog.THEME_HOLO_LIGHT);
                    dialog.setCancelable(false);
                    dialog.setMessage("Preparing Zip..");
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(0);
                    dialog.setMax(100);
                    // Cancel asks the task to stop with interruption. The progress listener checks
                    // isCancelled and aborts the POST once the upload is under way.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(true);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            protected T doInBackground(Void... params) {
                // Makes sure uploadRoute exists and holds no files from a previous upload before
                // any media are copied into it.
                createRequiredFolders();
                HttpClient client = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                try {
                    final HttpPost post = new HttpPost("https://service.example/m/osmmobile/saveMobileRoute");
                    // Builds json.txt and copies media into the staging folder. The returned text
                    // decides whether to stop, retry without media, or go on to zip and upload.
                    String prepareZipFile = prepareZipFile(route, context, activity);
                    // On cancel, the local route is marked as not uploaded and the sentinel string
                    // is returned in place of a response.
                    if (prepareZipFile.equals("cancel")) {
                        route.setIsUploaded(0);
                        DataAccessLayer.getInstance().updateRoute(route);
                        post.abort();
                        return (T) "cancel";
                    }
                    // Returned unchanged so that onPostExecute, on the main thread, can show the
                    // over-limit dialog.
                    if (prepareZipFile.equals("UploadWithOutMedia")) {
                        return (T) "UploadWithOutMedia";
                    }
                    // zip must run after prepareZipFile has filled the staging folder, because it
                    // packs whatever the folder holds at that moment.
                    zip();
                    File file = new File(Utils.getAppRootFolder() + File.separator + "zipFile.zip");
                    // Brief pause before building the body. An interruption here, such as one
                    // caused by cancel(true), is only logged, and the upload goes on to the
                    // listener's cancellation check.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The listener receives the running count of bytes written. On each call it
                    // checks for cancellation, marks the route as not uploaded and aborts if
                    // needed, then reports progress.
                    MultipartEntity multipartContent = new CustomMultiPartEntity( new CustomMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            if (isCancelled()) {
                                route.setIsUploaded(0);
                                DataAccessLayer.getInstance().updateRoute(route);
                                post.abort();
                            }
                                publishProgress(num);

                        }
                    } );
                    multipartContent.addPart("zipfile", new FileBody(file));
                    // The sequence part reads the session through the application context rather
                    // than through the upload's context.
                    multipartContent.addPart("sequence", new StringBody(new SessionManager(ChangoApplication.getAppContext()).getLANGUAGE_ABBREVIATION()));
                    // Measured after both parts are added, so it covers the whole body.
                    // onProgressUpdate divides by this value.
                    totalSize = multipartContent.getContentLength();
                    post.setEntity(multipartContent);
                    // Blocks the worker thread until the server answers or the request fails.
                    HttpResponse response = client.execute(post, httpContext);
                    int code = response.getStatusLine().getStatusCode();
                    String message = response.getStatusLine().getReasonPhrase();
                    Log.i("LOG_TAG", "HTTP response -- code:" + code + "  message:" + message);
                    // Any status from 200 to 399 counts as success, and the body is decoded as
                    // UTF-8 JSON into MobileRouteResponse. Any other status falls through to
                    // return null.
                    if (response != null && code >= 200 && code <= 399) {
                        String reslt = EntityUtils.toString(response.getEntity(), "UTF-8");
                        return (T) new Gson().fromJson(reslt, _responseType);
                    }
                } catch (Exception ex) {
                    // Failures in any step, whether JSON, I/O or network, are logged. The
                    // orientation is then released and the task returns null.
                    ex.printStackTrace();
                    unlockScreenOrientation(activity);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... progress) {
                    // Replaces the preparation message once bytes start going out. The number
                    // format shows bytes sent and total in readable sizes.
                    dialog.setMessage("Uploading..");
                    dialog.setProgressNumberFormat(Utils.readableFileSize(progress[0])+ "/" +Utils.readableFileSize(totalSize));
                    // Example: 5,242,880 bytes sent of 20,971,520 gives 5242880*100/20971520 = 25
                    // percent. Multiplying before dividing keeps whole percents instead of
                    // truncating each fraction to 0.
                    dialog.setProgress((int) ((progress[0] * 100) / totalSize));
            }

            @Override
            protected void onPostExecute(T result) {
                // Orientation is released and the dialog dismissed before the result is handled.
                // The dismiss is wrapped because the dialog may be null or its window gone. After
                // cancel, AsyncTask calls onCancelled instead of this method.
                unlockScreenOrientation(activity);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
                // A parsed response drives the local record. On success, the server's route id is
                // stored and isUploaded is set to 1. On failure, only the server's message is
                // shown.
                if (result != null && result instanceof MobileRouteResponse) {
                    MobileRouteResponse userResponse = (MobileRouteResponse) result;
                    if (userResponse.isSuccess()) {
                        // getEntity must hold the saved route on success, since its id is read
                        // without a null check.
                        Route serverRoute = userResponse.getEntity();
                        route.setServerRouteId(serverRoute.getRouteId());
                        route.setIsUploaded(1);
                        DataAccessLayer.getInstance().updateRoute(route);
                        Toast.makeText(context, userResponse.getMessage(), Toast.LENGTH_LONG).show();

                        // The zip is deleted only after a successful upload. Other outcomes leave
                        // it in place for the next zip() to overwrite.
                        File uploadedFile = new File(Utils.getAppRootFolder() + File.separator + "zipFile.zip");
                        if (uploadedFile.exists()) {
                            uploadedFile.delete();
                        }
                    } else {
                        Toast.makeText(context, userResponse.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                }
                // Handles the sentinel strings from doInBackground. The media-limit case opens the
                // retry dialog, and cancel shows a short notice.
                if (result != null && result instanceof String) {
                    if (((String) result).equals("UploadWithOutMedia")) {
                        showAlertDialog(route, context, activity);
                    } else if (((String) result).equals("cancel")) {
                        Toast.makeText(context, "Cancelled", Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for every outcome, including a null result. The activity must be a
                // FragmentActivity whose nested container holds a RouteListFragment, or the casts
                // or the refresh fail.
                RouteListFragment routeListFragment = (RouteListFragment) ((FragmentActivity) activity).getSupportFragmentManager()
						.findFragmentById(RecordedRoutesUpperTabActivity.NESTED_MY_ROOT_CONTAINER_ID);
				routeListFragment.refreshListView();
            }
        }.execute();
    }

    /**
     * mkdir does nothing when the folder already exists. deleteRecursive then removes every file
     * inside but keeps sub-folders, and any failure there is ignored.
     */
    private void createRequiredFolders() {
        File transferFolder = new File(Utils.getAppRootFolder() + File.separator + "uploadRoute");
        transferFolder.mkdir();
        try {
            deleteRecursive(transferFolder);
        } catch (Exception e) {
        }
    }

    /**
     * Packs the staging folder into zipFile.zip in the app root folder, replacing any earlier zip.
     * Errors are logged, which can leave a partial or missing archive.
     */
    public void zip() {
        String[] _files = new String[]{Utils.getAppRootFolder() + File.separator + "uploadRoute"};
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(Utils.getAppRootFolder() + File.separator + "zipFile.zip");
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < _files.length; i++) {
                // Takes the text after the last slash, which for the staging path is uploadRoute.
                // It is used as an entry name only in the single-file branch.
                String baseName = _files[i].substring(_files[i].lastIndexOf("/") + 1);
                File filesToZip = new File(_files[i]);
                // The staging path is a folder, so the folder branch runs. The single-file branch
                // streams the file with the BUFFER-sized array.
                if (!filesToZip.isDirectory()) {
                    Log.v("Compress", "Adding: " + _files[i]);
                    FileInputStream fi = new FileInputStream(_files[i]);
                    origin = new BufferedInputStream(fi, BUFFER);
                    ZipEntry entry = new ZipEntry(baseName);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                } else {
                    addFolderToZip(filesToZip, out, baseName);
                }
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the folder depth first and adds every file under its absolute path as the entry name,
     * so the archive keeps each file's full directory path. The folder must be listable, since the
     * result of listFiles is iterated directly.
     */
    private static void addFolderToZip(File folder, ZipOutputStream zip, String baseName) throws IOException {
        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                addFolderToZip(file, zip, baseName);
            } else {
                String name = file.getAbsolutePath();
                ZipEntry zipEntry = new ZipEntry(name);
                zip.putNextEntry(zipEntry);
                IOUtils.copy(new FileInputStream(file), zip);
                zip.closeEntry();
            }
        }
    }

    /**
     * Writes the route JSON followed by a line break to json.txt in the app root, then copies the
     * file into the staging folder where zip picks it up. All errors are swallowed.
     */
    private void writeJsonToTextFile(String jsonString, Context context) {
        try {
            File jsonFile = new File(Utils.getAppRootFolder(), "json.txt");
            // Deleting first makes the append-mode writer below start from an empty file, so each
            // upload writes exactly one JSON line.
            jsonFile.delete();
            try {
                if (!jsonFile.exists()) {
                    jsonFile.createNewFile();
                }
                FileWriter fOut = new FileWriter(jsonFile, true);
                BufferedWriter myOutWriter = new BufferedWriter(fOut);
                myOutWriter.write(jsonString);
                myOutWriter.newLine();
                myOutWriter.flush();
                myOutWriter.close();
                copyFile(jsonFile, new File(Utils.getAppRootFolder() + File.separator + "uploadRoute", "json.txt"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (Throwable t) {
        }

    }

    /**
     * The source is uri under the app root, and the copy is named route plus url in the staging
     * folder. prepareZipFile passes the same value for both, so img.jpg becomes routeimg.jpg,
     * matching the routeImage value in the JSON.
     */
    private void copyRequiredImage(String url, String uri) {
        try {
            copyFile(new File(Utils.getAppRootFolder() + File.separator + uri),
                    new File(Utils.getAppRootFolder() + File.separator + "uploadRoute", "route" + url));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips an empty audio url; otherwise copies the file under the same relative name into the
     * staging folder. Only IOException is caught, so a null url throws NullPointerException to the
     * caller.
     */
    private void copyAudio(MobilePoiDescription mobilePoiDescription) {
        try {
            if (mobilePoiDescription.getAudioUrl().length() != 0) {
                copyFile(new File(Utils.getAppRootFolder() + File.separator + mobilePoiDescription.getAudioUrl()),
                        new File(Utils.getAppRootFolder() + File.separator + "uploadRoute", mobilePoiDescription.getAudioUrl()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike audio and image, the copy keeps only the text after the last slash. For example,
     * videos/trip/clip.mp4 is staged as clip.mp4, the same value addPoiToJsonArray writes under
     * video.
     */
    private void copyVideo(MobilePoiDescription mobilePoiDescription) {
        try {
            if (mobilePoiDescription.getVideoUrl().length() != 0) {
                String[] videoUrl = mobilePoiDescription.getVideoUrl().split("/");
                copyFile(new File(Utils.getAppRootFolder() + File.separator + mobilePoiDescription.getVideoUrl()),
                        new File(Utils.getAppRootFolder() + File.separator + "uploadRoute", videoUrl[videoUrl.length - 1]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips an empty image url; otherwise copies the file under the same relative name into the
     * staging folder.
     */
    private void copyImage(MobilePoiDescription mobilePoiDescription) {
        if (mobilePoiDescription.getImageUrl().length() != 0) {
            try {
                copyFile(new File(Utils.getAppRootFolder() + File.separator + mobilePoiDescription.getImageUrl()),
                        new File(Utils.getAppRootFolder() + File.separator + "uploadRoute", mobilePoiDescription.getImageUrl()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every file below the given path, or the path itself when it is a plain file. It
     * never removes a directory, so the folder tree survives with no files left.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        } else {
            fileOrDirectory.delete();
        }
    }

    /**
     * Asks the content resolver for the MediaStore data column of the URI. If a first row exists,
     * its value replaces url; otherwise url comes back unchanged, as it also does when the query
     * returns null.
     */
    public String getRealPathForUri(String url, Context context) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(Uri.parse(url), filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                url = cursor.getString(columnIndex);
            } else {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Reads the whole file through getBytes and returns it Base64 encoded with Android's DEFAULT
     * flags, which wrap long output into lines. Returns null when the file cannot be opened or
     * read.
     */
    public String convertFile(String filePath) {
        InputStream inputStream = null;
        String encodedFile = null;
        try {
            inputStream = new FileInputStream(filePath);
            encodedFile = Base64.encodeToString(getBytes(inputStream), Base64.DEFAULT);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return encodedFile;
    }

    /**
     * Copies a regular file's full length. A directory source is skipped, and any failure, such as
     * a missing source or destination folder, is swallowed, leaving no destination file or a
     * partial one.
     */
    void copyFile(File src, File dst) throws IOException {
        if (!src.isDirectory()) {
            try {
                FileInputStream inStream = new FileInputStream(src);
                FileChannel inChannel = inStream.getChannel();
                FileOutputStream outStream = new FileOutputStream(dst);
                FileChannel ouChannel = outStream.getChannel();
                try {
                    // Transfers inChannel.size() bytes starting at position 0. The finally block
                    // closes both channels, which also closes their streams.
                    inChannel.transferTo(0, inChannel.size(), ouChannel);
                } finally {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (ouChannel != null) {
                        ouChannel.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For a ByteArrayInputStream, available() is the remaining length, so a single read returns
     * everything. Other streams are drained in 1024-byte reads; for example, 2500 bytes arrive as
     * 1024, 1024 and 452 before read returns -1.
     */
    public static byte[] getBytes(InputStream is) throws IOException {

        int len;
        int size = 1024;
        byte[] buf;

        if (is instanceof ByteArrayInputStream) {
            size = is.available();
            buf = new byte[size];
            len = is.read(buf, 0, size);
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1)
                bos.write(buf, 0, len);
            buf = bos.toByteArray();
        }
        return buf;
    }

    /**
     * Builds the route JSON from the local route, the session user and the stored limits, copies
     * media into the staging folder, and writes json.txt. In the body shown it returns notcancel
     * whenever no exception escapes, so doInBackground then zips and uploads.
     */
    private String prepareZipFile(MobileRoute route, Context context, Activity activity) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put("routeName", route.getRouteName());
        json.put("mapId", route.getMapId());
        json.put("type", route.getType());
        json.put("image", route.getImage());
        json.put("downloaded", route.getDownloaded());
        json.put("languageId", route.getLanguageId());
        json.put("categoryId", route.getCategoryId());
        json.put("cityId", route.getCityId());
        // The uploader is always the session user, whatever the local route record holds.
        json.put("userId", new SessionManager(context).getUserId());
        json.put("typeId", route.getTypeId());
        json.put("countryId", route.getCountryId());
        json.put("distance", route.getDistance());
        json.put("priceToBuy", route.getPriceToBuy());
        json.put("duration", route.getDuration());
        json.put("isApproved", route.getIsApproved());
        json.put("isWebCreated", route.getIsWebCreated());
        json.put("isPublished", route.getIsPublished());
        json.put("isUploaded", route.getIsUploaded());
        json.put("rating", route.getRating());
        json.put("description", route.getDescription());
        json.put("created", route.getCreated());
        // The server route id goes under routeId, so a route uploaded before carries the id stored
        // after that upload.
        json.put("routeId", route.getServerRouteId());
        // With a route image, both routeImage and imageUrl name the copy that copyRequiredImage
        // places in the staging folder.
        if (route.getImageUrl() != null) {
            json.put("routeImage", "route" + route.getImageUrl());
            json.put("imageUrl", "route" + route.getImageUrl());
            copyRequiredImage(route.getImageUrl(), route.getImageUrl());
        }
        // POIs are loaded from the local database by the local route id. The limits object must
        // exist, since its getters are called directly.
        List<MobilePoi> pois = DataAccessLayer.getInstance().getPois(route.getRouteId());
        UserRouteDescriptionLimits userRouteDescriptionLimits = DataAccessLayer.getInstance().getUserRouteDescriptionLimits();
        String maxAdvUserRouteSize = userRouteDescriptionLimits.getMaxAdvUserRouteSize();
        String maxUserRouteSize = userRouteDescriptionLimits.getMaxUserRouteSize();
        String maxAdvUserDscImageSize = userRouteDescriptionLimits.getMaxAdvUserDscImageSize();
        String maxUserDscImageSize = userRouteDescriptionLimits.getMaxUserDscImageSize();
        String maxAdvUserDscVideoSize = userRouteDescriptionLimits.getMaxAdvUserDscVideoSize();
        String maxUserDscVideoSize = userRouteDescriptionLimits.getMaxUserDscVideoSize();
        String maxAdvUserDscAudioSize = userRouteDescriptionLimits.getMaxAdvUserDscAudioSize();
        String maxUserDscAudioSize = userRouteDescriptionLimits.getMaxUserDscAudioSize();
        // When userType is true, the advanced-user limits are chosen for every media check and for
        // the route size.
        boolean userType = new SessionManager(context).getUserType();

        JSONArray jsonArray = new JSONArray();
        // Media files are copied during this call, so the folder size measured next includes them.
        addPoiToJsonArray(pois, maxAdvUserDscImageSize, maxUserDscImageSize, maxAdvUserDscVideoSize, maxUserDscVideoSize, maxAdvUserDscAudioSize, maxUserDscAudioSize, userType, jsonArray, isPoiMediaToBeAdded);
        // folderSize returns a long and 1048576 is an int, so the division truncates before
        // widening. For example, 3,500,000 bytes gives 3.0 rather than about 3.34.
        double zipFileSize = folderSize(new File(Utils.getAppRootFolder() + File.separator + "uploadRoute")) / 1048576;
        String MAX_FILE_SIZE_FOR_UPLOAD;
        if (userType) {
            MAX_FILE_SIZE_FOR_UPLOAD = maxAdvUserRouteSize;
        } else {
            MAX_FILE_SIZE_FOR_UPLOAD = maxUserRouteSize;
        }
        try {
            Integer.parseInt(MAX_FILE_SIZE_FOR_UPLOAD);
        } catch (Exception exception) {

        }
        // The pois key is written only when the route has at least one POI.
        if (pois != null && pois.size() > 0) {
            json.put("pois", jsonArray);
        }
        json.put("size", zipFileSize);
        // Route points are sent only for routes with two or more POIs. Each point becomes an
        // object with latitude and longitude.
        if (pois.size() > 1) {
            List<MobileRoutePoint> allMobileRoutePoint = DataAccessLayer.getInstance().getRoutePoint(route.getRouteId());
            JSONArray mobileRoutePointJsonArray = new JSONArray();
            if (allMobileRoutePoint != null && allMobileRoutePoint.size() > 0) {
                for (MobileRoutePoint mobileRoutePoint : allMobileRoutePoint) {
                    JSONObject jsonPoi = new JSONObject();
                    jsonPoi.put("latitude", mobileRoutePoint.getLatitude());
                    jsonPoi.put("longitude", mobileRoutePoint.getLongitude());
                    mobileRoutePointJsonArray.put(jsonPoi);
                }
            }
            json.put("routePoints", mobileRoutePointJsonArray);
        }
        // Writing last means json.txt holds the final size and media fields. It is also copied
        // into the staging folder for zip.
        writeJsonToTextFile(json.toString(), context);
        return "notcancel";
    }

    /**
     * Turns each POI and its descriptions into JSON, copying each allowed media file into the
     * staging folder along the way. Descriptions are loaded per POI from the local database.
     */
    private void addPoiToJsonArray(List<MobilePoi> pois, String maxAdvUserDscImageSize, String maxUserDscImageSize, String maxAdvUserDscVideoSize, String maxUserDscVideoSize, String maxAdvUserDscAudioSize,
                                   String maxUserDscAudioSize, boolean userType, JSONArray jsonArray, boolean isPoiMediaToBeAdded) throws JSONException {
        for (MobilePoi mobilePoi : pois) {
            JSONObject jsonPoi = new JSONObject();
            jsonPoi.put("latitude", mobilePoi.getLatitude());
            jsonPoi.put("longitude", mobilePoi.getLongitude());
            jsonPoi.put("poiName", mobilePoi.getPoiName());
            List<MobilePoiDescription> allPoiDescription = DataAccessLayer.getInstance().getAllPoiDescription(mobilePoi.getPoiId());
            JSONArray mobilePoiDescriptionJsonArray = new JSONArray();
            for (MobilePoiDescription mobilePoiDescription : allPoiDescription) {
                JSONObject jsonPoiDescription = new JSONObject();
                // The cast applies to the size before dividing, so it is truncated and then
                // integer-divided; for example, 307,200 gives 300. Each limit is parsed from its
                // stored text, and a non-numeric limit throws NumberFormatException out of this
                // method.
                int imageSize = (int) mobilePoiDescription.getImageSize() / 1024;
                int restrictedSize = Integer.parseInt(userType ? maxAdvUserDscImageSize : maxUserDscImageSize);
                int videoSize = (int) mobilePoiDescription.getVideoSize() / 1024;
                int vRestrictedSize = Integer.parseInt(userType ? maxAdvUserDscVideoSize : maxUserDscVideoSize);
                int audioSize = (int) mobilePoiDescription.getAudioSize() / 1024;
                int aRestrictedSize = Integer.parseInt(userType ? maxAdvUserDscAudioSize : maxUserDscAudioSize);
                // With media allowed, image, video and audio are each checked against their own
                // limit, independently of the others.
                if (isPoiMediaToBeAdded) {
                    // A file is dropped only when it is strictly over the limit. With a limit of
                    // 250, a size of 300 is sent as an empty name and size 0.0, while exactly 250
                    // is copied and sent.
                    if (restrictedSize < imageSize) {
                        jsonPoiDescription.put("image", "");
                        jsonPoiDescription.put("imageSize", 0.0);
                    } else {
                        copyImage(mobilePoiDescription);
                        jsonPoiDescription.put("image", mobilePoiDescription.getImageUrl());
                        jsonPoiDescription.put("imageSize", mobilePoiDescription.getImageSize());
                    }
                    if (vRestrictedSize < videoSize) {
                        jsonPoiDescription.put("video", "");
                        jsonPoiDescription.put("videoSize", 0.0);
                    } else {
                        copyVideo(mobilePoiDescription);
                        // The JSON keeps only the last path segment, the same name copyVideo gave
                        // the staged file.
                        String[] videoUrl = mobilePoiDescription.getVideoUrl().split("/");
                        jsonPoiDescription.put("video", videoUrl[videoUrl.length - 1]);
                        jsonPoiDescription.put("videoSize", mobilePoiDescription.getVideoSize());
                    }
                    if (aRestrictedSize < audioSize) {
                        jsonPoiDescription.put("audio", "");
                        jsonPoiDescription.put("audioSize", 0.0);
                    } else {
                        copyAudio(mobilePoiDescription);
                        jsonPoiDescription.put("audio", mobilePoiDescription.getAudioUrl());
                        jsonPoiDescription.put("audioSize", mobilePoiDescription.getAudioSize());
                    }
                } else {
                    // On the retry without media, every media field is emptied and no files are
                    // copied, while text and description are still sent.
                    jsonPoiDescription.put("image", "");
                    jsonPoiDescription.put("imageSize", 0.0);
                    jsonPoiDescription.put("video", "");
                    jsonPoiDescription.put("videoSize", 0.0);
                    jsonPoiDescription.put("audio", "");
                    jsonPoiDescription.put("audioSize", 0.0);
                }
                jsonPoiDescription.put("text", mobilePoiDescription.getText());
                jsonPoiDescription.put("description", mobilePoiDescription.getDescription());
                mobilePoiDescriptionJsonArray.put(jsonPoiDescription);
            }
            // poisdescription is added only when the POI has descriptions, so an empty array is
            // never sent.
            if (allPoiDescription != null && allPoiDescription.size() > 0) {
                jsonPoi.put("poisdescription", mobilePoiDescriptionJsonArray);
            }
            jsonArray.put(jsonPoi);
        }
    }

    // Alert Dialog to inform the size over limit and recall the upload
    public void showAlertDialog(final MobileRoute route, final Context context, final Activity activity) {
        AlertDialog.Builder alertDialog;
        // Uses the light Holo theme when Utils reports a newer platform; otherwise the default
        // builder is used.
        if (Utils.isAndroidVersionGreaterThanEclair()) {
            alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }
        alertDialog.setTitle(context.getString(R.string.media_size_over_limit));
        alertDialog.setMessage(context.getString(R.string.max_file_size_reached));
        // Cancel only closes the dialog, so the upload stops and the route keeps its current
        // state.
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel_label), null);
        alertDialog.setPositiveButton(context.getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Turning the flag off before calling sendJson makes the repeated prepareZipFile
                // skip all media. The flag stays off on this instance until uploadRoute sets it
                // again.
                isPoiMediaToBeAdded = false;
                File transferFolder = new File(Utils.getAppRootFolder() + File.separator + "uploadRoute");
                // Removes the files staged by the first attempt, so the retry's zip holds only the
                // newly written json.txt.
                deletefilesInFolder(transferFolder);
                sendJson(route, context, activity);
            }
        });
        alertDialog.show();
    }

    // Delete contents inside a folder
    public void deletefilesInFolder(File directory) {
        // Deletes files at every depth but keeps the folders. The directory must exist, since the
        // result of listFiles is iterated directly.
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else {
                deletefilesInFolder(file);
            }
        }
    }

    // Calculate the size of Uploading file
    public static long folderSize(File directory) {
        // Sums file lengths recursively. For example, a folder holding a 1,000-byte json.txt and a
        // 2,000,000-byte video returns 2,001,000.
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * Pins the activity to the orientation computed from its current display, so it stays put
     * during the upload.
     */
    private void lockScreenOrientation(Activity context) {
        int currentOrientation = getScreenOrientation(context);
        context.setRequestedOrientation(currentOrientation);
    }

    /**
     * Passes the display rotation and the pixel width and height to
     * Utils.orientationForSmallDevice, and uses its result as the requested orientation.
     */
    private int getScreenOrientation(Activity context) {
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return Utils.orientationForSmallDevice(rotation, width, height);
    }

    private void unlockScreenOrientation(Activity activity) {
        // Hands orientation back to the sensor, so the device can rotate the activity freely
        // again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    /**
     * Sends the city id with the sequence to getRouteDDOnCityChange and parses the reply as
     * CityRoutes.
     */
    public void getCityRoutes(Context context, int cityId, boolean showProgressBar, int reqId) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("cityId", cityId);
        HttpTask<CityRoutes> getRoutesTask = new HttpTask<CityRoutes>(context,
                "https://service.example/m/osmmobile/", CityRoutes.class, "getRouteDDOnCityChange", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);

    }

    /**
     * Country counterpart of getCityRoutes. It targets getRouteDDOnCountryChange, and its reply is
     * also parsed as CityRoutes.
     */
    public void getCountryRoutes(Context context, int countryId, boolean showProgressBar, int reqId) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("sequence", new SessionManager(context).getLANGUAGE_ABBREVIATION());
        params.put("countryId", countryId);
        HttpTask<CityRoutes> getRoutesTask = new HttpTask<CityRoutes>(context,
                "https://service.example/m/osmmobile/", CityRoutes.class, "getRouteDDOnCountryChange", reqId);
        getRoutesTask.showProgressBar(showProgressBar);
        getRoutesTask.execute(params);
    }
}
