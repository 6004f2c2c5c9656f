/*
 * Wraps the app's private "ChanGoApp" SharedPreferences as typed getters and setters for login,
 * map, playback, language and selected-POI settings. Each setter commits synchronously through the
 * instance's editor, so the value is on disk when the call returns. Getters supply fixed defaults
 * when a key is absent. The preferences handle is static, so every new instance reassigns the one
 * shared by all instances.
 */
package com.pribenor.changoapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.pribenor.changoapp.data.DataAccessLayer;

/**
 * Manages session and save shared preference for login.
 */

public class SessionManager {

	final private String PREF_NAME = "ChanGoApp";
	/**
	 * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
	 */
	private int PRIVATE_MODE = 0;
	public String USER_ID = "userId";
	public String LAST_VISITED_POI_ID = "lastVisitedPoiId";
	public String USER_EMAIL = "email";
	public String USE_ONLINE_MAPS = "useOnlineMapsOption";
	public String CONT_PLAY_DESC = "playingDescription";
	public String AUT_START_POI_DESC = "automatedPoiDesc";
	public String DIST_TO_AUTO_POI_DESC = "distAutoPoiDesc";
	public  String SHOW_MY_POSITION = "showmyposition";
	private String APP_LOCALE = "appLocale";
	private String LANGUAGE_SEQUENCE="languageSequence";
	private String LANGUAGE_ABBREVIATION="languageAbbreviation";
	private String SELECTED_POI_LOCATION="selectedPoiLocation";
	private String SELECTED_POI_LATITUDE="latitude";
	private String SELECTED_POI_LONGITUDE="longitude";
	private String IS_POI_SELECTED="isPoiSelected";
	private static final String ADVANCE_USER = "advanceUser";
	private static final String CURRENT_NAVIAGATION_ROUTE_ID = "Current_route_navigation_id";
	private Context _context;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so each constructor call replaces the handle shared by all instances; every instance
	 * opens the same file name, so they all read the same data.
	 */
	private static SharedPreferences pref;

	// Constructor
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	public void setUserId(int userId)
	{
		editor.putInt(USER_ID, userId);
		editor.commit();
	}
	public int getUserId(){
		return pref.getInt(USER_ID, 0);
	}
	public void setUserType(boolean userType){
		editor.putBoolean(ADVANCE_USER, userType);
		editor.commit();
	}
	public boolean getUserType(){
		return pref.getBoolean(ADVANCE_USER, false);
	}
	public int getLAST_VISITED_POI_ID() {
		return pref.getInt(LAST_VISITED_POI_ID, 0);
	}

	public void setLAST_VISITED_POI_ID(int poiId) {
		editor.putInt(LAST_VISITED_POI_ID, poiId);
		editor.commit();
	}

	public String getUserEmail() {
		return pref.getString(USER_EMAIL, null);
	}

	public void setUserEmail(String userEmail) {
		editor.putString(USER_EMAIL, userEmail);
		editor.commit();
	}

	public boolean getOnlineMapOption() {
		// Defaults to true, so online maps are used until the user turns them off.
		return pref.getBoolean(USE_ONLINE_MAPS, true);
	}

	public void setOnlineMapOption(boolean onlineMapOpt) {
		editor.putBoolean(USE_ONLINE_MAPS, onlineMapOpt);
		editor.commit();
	}

	public boolean getContPlayDesc() {
		return pref.getBoolean(CONT_PLAY_DESC, false);
	}

	public void setContPlayDesc(boolean contPlayDesc) {
		editor.putBoolean(CONT_PLAY_DESC, contPlayDesc);
		editor.commit();
	}

	public boolean getautoPoiDesc() {
		return pref.getBoolean(AUT_START_POI_DESC, false);
	}

	public void setautoPoiDesc(boolean autoPoiDesc) {
		editor.putBoolean(AUT_START_POI_DESC, autoPoiDesc);
		editor.commit();
	}

	public String getdistAutoPoiDesc() {
		// Stored as a string, and the empty default means no distance has been set.
		return pref.getString(DIST_TO_AUTO_POI_DESC,"");
	}

	public void setdistAutoPoiDesc(String distAutoPoiDesc) {
		editor.putString(DIST_TO_AUTO_POI_DESC, distAutoPoiDesc);
		editor.commit();
	}
	
	public boolean getshowmyposition() {
		return pref.getBoolean(SHOW_MY_POSITION, false);
	}

	public void setshowmyposition(boolean showMyPosition) {
		editor.putBoolean(SHOW_MY_POSITION, showMyPosition);
		editor.commit();
	}
	
	public String getAPP_LOCALE() {
		return pref.getString(APP_LOCALE, "en");
	}

	public void setAPP_LOCALE(String appLocale) {
		editor.putString(APP_LOCALE, appLocale);
		editor.commit();
	}
	
	public String getLANGUAGE_SEQUENCE(){
		return pref.getString(LANGUAGE_SEQUENCE, "1");
	}
	
	public void setLANGUAGE_SEQUENCE(String languageSequence){
		editor.putString(LANGUAGE_SEQUENCE, languageSequence);
		// Looks up the language for the new sequence and stores its abbreviation. That setter's
		// commit also writes the sequence put just above, since both use the same editor.
		setLANGUAGE_ABBREVIATION(DataAccessLayer.getInstance().getLanguageBySequence(languageSequence).getAbbreviation());
		editor.commit();
	}
	public int getCurrentNavigationRoute(){
		return pref.getInt(CURRENT_NAVIAGATION_ROUTE_ID, 0);
	}
	public void setCurrentNavigationRoute(int routeId){
		editor.putInt(CURRENT_NAVIAGATION_ROUTE_ID, routeId);
		editor.commit();
	}
	public String getLANGUAGE_ABBREVIATION(){
		return pref.getString(LANGUAGE_ABBREVIATION, "en");
	}
	
	public void setLANGUAGE_ABBREVIATION(String languageAbbreviation){
		editor.putString(LANGUAGE_ABBREVIATION, languageAbbreviation);
		editor.commit();
	}
	
	public Location getSelectedPoiLocation(){
		Location location=new Location("");
		// SharedPreferences has no double type, so coordinates are stored as raw IEEE bits in a
		// long. An absent key gives bits 0, which decodes to 0.0.
		double latitude=Double.longBitsToDouble(pref.getLong(SELECTED_POI_LATITUDE, 0));
		double longitude=Double.longBitsToDouble(pref.getLong(SELECTED_POI_LONGITUDE, 0));
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	/**
	 * Kept apart from the coordinates: getSelectedPoiLocation always returns a Location, so
	 * callers check this flag to know whether one was chosen.
	 */
	public boolean getSelectedPoiStatus(){
		return pref.getBoolean(IS_POI_SELECTED, false);
	}
	
	public void setSelectedPoiLocation(double latitude, double longitude) {
		// doubleToLongBits keeps the exact value, so a stored coordinate reads back unchanged.
		editor.putLong(SELECTED_POI_LATITUDE, Double.doubleToLongBits(latitude));
		editor.putLong(SELECTED_POI_LONGITUDE, Double.doubleToLongBits(longitude));
		editor.commit();
	}
	public void setSelectedPoiStatus(boolean status) {
		editor.putBoolean(IS_POI_SELECTED, status);
		editor.commit();
	}
}
