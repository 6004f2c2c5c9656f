package com.pribenor.changoapp.web;

import android.app.Activity;
import android.content.Context;

import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.mobileentity.MobileRoute;

import java.util.Calendar;

public interface WebManagerInterface {

	void isRouteEditable(Context context, int routeId, int editorId, CommonBaseFragment fragment, boolean isSilent);
	void uploadRoute(Context context, MobileRoute route, Activity activity);
	void getNumberOfDownloaded(Context context, int routeId, int uploaderId, CommonBaseFragment fragment, boolean isSilent);
	void downloadRouteDetails(Context context, int routeId, int userId, CommonBaseFragment fragment, boolean isSilent);
	void getRouteDetail(Context context, int routeId, int userId, CommonBaseFragment fragment, boolean isSilent);
	void deleteZipFile(Context context, String routeName, int routeId, CommonBaseFragment fragment, boolean isSilent);
	void getUserDetails(Context context, String email , String password, String deviceId ,
			int languageId , int requestCode , boolean isSilent);
	void login(Context context, String email, String password, String deviceId, int requestCode, boolean isSilent);
	void getRoutes(Context context, int pageSize, int page, int sortOrder, CommonBaseFragment fragment, boolean isSilent);
	void getRouteById(Context context, int routeId, CommonBaseFragment fragment, boolean isSilent) ;
	void searchRoutes(Context context, String keyword ,
			String country , String city , String category , String type ,String language ,
			String difficulty , String minDistance , String maxDistance ,
			String minDuration , String maxDuration , String sortOrder ,
			String pageSize , boolean isSilent);
	void upgradeUserAccount(final Context context, final int userId,
			final double amount, CommonBaseFragment fragment, boolean isSilent);
	void requestPayment(final Context context, final int userId,
			final double amount, final int securityQuestionId, boolean isSilent);
	void purchaseBalance(final Context context, final double amount,
			final int userId, final int requestCode, boolean isSilent);
	void getBalancePageDetails(Context activity, int userId, int requestCode , boolean isSilent);
	void getTypeForDifferentLanguages(final Context context, final int languageId , boolean isSilent);
	void getDifferentLanguages(final Context context, final int languageId , boolean isSilent);
	void getCountriesForDifferentLanguages(final Context context, final int languageId, boolean isSilent);
	void getCitiesForDifferentLanguages(final Context context, final int languageId, boolean isSilent);
	void getCategoriesForDifferentLanguages(final Context context, final int languageId, boolean isSilent);
	void adminRemoveRouteFromNavigation(Context context, int userId, int routeId, boolean isSilent);
	void updatePassword(final Context context, final String password , int userId, boolean isSilent);
	void getPublishedRoutes(final Context context, final int pageSize ,
			final int page, final int languageId , final CommonBaseFragment fragment , boolean isSilent , String id);
	void getEditorPendingRoutes(final Context context, final int pageSize ,
			final int page, final int languageId , boolean isSilent);

	void requestRoutesByMethodName(Context context, int pageSize, int page, int sortOrder, int languageId, CommonBaseFragment fragment, boolean isSilent, String methodName);
	void downloadRoutesByMethodName(Context context, int pageSize, int page, CommonBaseFragment fragment, boolean isSilent, String methodName);
	void registerUser(Context c,  String email , byte[] image , String password , String firstName , 
			String lName , String phoneNo , String securityAnswer , int selectedSecurityQuestionId , 
			String gender , Calendar dob , String country , String city , 
			String language ,String deviceId , int requestCode);
	
	void editUserAccount(Context c,  String email , byte[] image , String password , String firstName , 
			String lName , String phoneNo , String securityAnswer , String country , 
			String city , String language , Calendar dob , String gender , 
			int selectedSecurityQuestionId ,int userId , String deviceId , int requestCode);
	

	void forgetpassword(Context c, String email, int securityQuestionId , String securityAnswer,
			 int requestCode , boolean isSilent);

	void getMap(Context context, int routeId, CommonBaseFragment fragment, int width, int height, boolean isSilent);

	void getSequenceByLocale(Context context, String locale, int requestCode, boolean isSilent);

	void getWebCreatedRoutes(Context context, int pageSize, int page, int sortOrder, boolean isSilent, String methodName);

	void getSecurityQuestionsForDifferentLanguages(Context activity, int languageId, boolean isSilent);

	void getSupportLanguages(Context context, int languageId, boolean isSilent);

	void getSliderValues(Context activity, int languageId, boolean isSilent);

	void purchaseRouteDescriptionDownload(Context context, int routeId, String methodName, int userId,boolean isSilent);

	void chkPublishedRoute(Context context, int versionId, int languageId, int routeId, int userId, CommonBaseFragment commonBaseFragment, boolean isSilent);

	void saveBankDetails(Context context, String bankDetails, int userId, int languageId,
			boolean isSilent);
}
