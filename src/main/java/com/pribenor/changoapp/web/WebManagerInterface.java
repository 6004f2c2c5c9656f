/*
 * Declares every call the app makes to the web backend. This covers listing, searching,
 * downloading and uploading routes; login, registration, password and profile changes; balance,
 * payment and purchase requests; and lookup lists such as countries, cities, categories, types,
 * languages and security questions. Every method returns void, so results have to reach the caller
 * by some other path than a return value. Most methods take a Context, an int request id and a
 * flag for progress display. That flag is named showProgressBar in some methods and isSilent in
 * others, and the two names read as opposite senses.
 */
package com.pribenor.changoapp.web;

import android.app.Activity;
import android.content.Context;

import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.mobileentity.MobileRoute;

import java.util.Calendar;

public interface WebManagerInterface {

	/**
	 * The fragment argument appears on the route-related calls, while user and account calls take
	 * only a Context.
	 */
	void isRouteEditable(Context context, int reqId, int routeId, CommonBaseFragment fragment, boolean showProgressBar);
	void uploadRoute(Context context, MobileRoute route, Activity activity);
	void getNumberOfDownloaded(Context context, int routeId, int reqId, CommonBaseFragment fragment, boolean showProgressBar);
	void downloadRouteDetails(Context context, int routeId, int reqId, CommonBaseFragment fragment, boolean showProgressBar);
	void getRouteDetail(Context context, int routeId, int reqId, CommonBaseFragment fragment, boolean showProgressBar);
	void deleteZipFile(Context context, String zipName, int reqId, CommonBaseFragment fragment, boolean showProgressBar);
	/**
	 * Unlike login, this also takes the already known userId together with the credentials and
	 * device id.
	 */
	void getUserDetails(Context context, String email , String password, String deviceId ,
			int userId , int requestCode , boolean showProgressBar);
	void login(Context context, String email, String password, String deviceId, int requestCode, boolean showProgressBar);
	/**
	 * offSet and numberOfRoutes page through the list: an offset of 20 with 10 routes asks for the
	 * third page of ten.
	 */
	void getRoutes(Context context, int reqId, int offSet, int numberOfRoutes, CommonBaseFragment fragment, boolean showProgressBar);
	void getRouteById(Context context, int routeId, CommonBaseFragment fragment, boolean showProgressBar) ;
	/**
	 * Every filter and the paging values are passed as Strings, including prices, durations and
	 * the request id, so callers must format numbers themselves.
	 */
	void searchRoutes(Context context, String countryId ,
			String cityId , String categoryId , String typeId ,String languageId ,
			String noOfRecords , String offSet , String minPrice , String maxPrice ,
			String minDuration , String maxDuration , String author ,
			String reqId , boolean showProgressBar);
	/**
	 * Amounts across the payment methods are doubles, and the userId sits in a different position
	 * in purchaseBalance than here.
	 */
	void upgradeUserAccount(final Context context, final int userId,
			final double amount, CommonBaseFragment fragment, boolean isSilent);
	void requestPayment(final Context context, final int userId,
			final double amount, final int securityQuestionId, boolean isSilent);
	void purchaseBalance(final Context context, final double amount,
			final int userId, final int requestCode, boolean isSilent);
	void getBalancePageDetails(Context activity, int userId, int requestCode , boolean isSilent);
	void getTypeForDifferentLanguages(final Context context, final int reqId , boolean showProgressBar);
	void getDifferentLanguages(final Context context, final int reqId , boolean showProgressBar);
	void getCountriesForDifferentLanguages(final Context context, final int reqId, boolean showProgressBar);
	void getCitiesForDifferentLanguages(final Context context, final int reqId, boolean showProgressBar);
	void getCategoriesForDifferentLanguages(final Context context, final int reqId, boolean showProgressBar);
	void adminRemoveRouteFromNavigation(Context context, int routeId, int reqId, boolean showProgressBar);
	void updatePassword(final Context context, final String password , int reqId, boolean showProgressBar);
	/**
	 * routeType narrows which published routes are requested; this method also takes a fragment,
	 * while getEditorPendingRoutes does not.
	 */
	void getPublishedRoutes(final Context context, final int noOfRoutes ,
			final int offSet, final int reqId , final CommonBaseFragment fragment , boolean showProgressBar , String routeType);
	void getEditorPendingRoutes(final Context context, final int noOfRoutes ,
			final int offSet, final int reqId , boolean showProgressBar);

	/**
	 * methodName picks the server operation, which lets one signature serve several route listing
	 * requests.
	 */
	void requestRoutesByMethodName(Context context, int noOfRoutes, int offSet, int routeId, int reqId, CommonBaseFragment fragment, boolean showProgressBar, String methodName);
	void downloadRoutesByMethodName(Context context, int routeId, int reqId, CommonBaseFragment fragment, boolean showProgressBar, String methodName);
	/**
	 * registerUser and editUserAccount take the same fields in different orders, for example
	 * country, dob, city here against country, city, language, dob there. Several of these
	 * neighbouring parameters share a type, so mixing the orders still compiles.
	 */
	void registerUser(Context c,  String email , byte[] image , String password , String firstName , 
			String lName , String phoneNo , String securityAnswer , int selectedSecurityQuestionId , 
			String country , Calendar dob , String city , String gender , 
			String language ,String deviceId , int requestCode);
	
	/**
	 * Adds the userId of the account being edited; the image is passed as raw bytes, as in
	 * registerUser.
	 */
	void editUserAccount(Context c,  String email , byte[] image , String password , String firstName , 
			String lName , String phoneNo , String securityAnswer , String country , 
			String city , String language , Calendar dob , String gender , 
			int selectedSecurityQuestionId ,int userId , String deviceId , int requestCode);
	

	/**
	 * The security question id and answer are sent together with the email address.
	 */
	void forgetpassword(Context c, String email, int securityQuestionId , String securityAnswer,
			 int requestCode , boolean showProgressBar);

	void getMap(Context context, int reqId, CommonBaseFragment fragment, int noOfRoutes, int offSet, boolean showProgressBar);

	void getSequenceByLocale(Context context, String locale, int requestCode, boolean showProgressBar);

	void getWebCreatedRoutes(Context context, int noOfRoutes, int offSet, int reqId, boolean showProgressBar, String methodName);

	void getSecurityQuestionsForDifferentLanguages(Context activity, int reqId, boolean showProgressBar);

	void getSupportLanguages(Context context, int reqId, boolean showProgressBar);

	void getSliderValues(Context activity, int reqId, boolean showProgressBar);

	/**
	 * methodName names the purchase operation, and the routeId and userId say what is bought and
	 * by whom.
	 */
	void purchaseRouteDescriptionDownload(Context context, int routeId, String methodName, int userId,boolean isSilent);

	void chkPublishedRoute(Context context, int noOfRoutes, int offSet, int reqId, int routeId, CommonBaseFragment commonBaseFragment, boolean showProgressBar);

	/**
	 * bankDetails is a single String, sent with a numeric languageId rather than a locale code.
	 */
	void saveBankDetails(Context context, String bankDetails, int userId, int languageId,
			boolean isSilent);
}
