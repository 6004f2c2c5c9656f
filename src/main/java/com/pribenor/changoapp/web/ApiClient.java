/*
 * Hands out one Retrofit service bound to WEB_SERVER, optionally opening a loading dialog first.
 * Each interface method returns void and takes a Callback, so Retrofit runs the GET off the
 * calling thread and delivers the reply, parsed from JSON, through that callback.
 */
package com.pribenor.changoapp.web;

import android.content.Context;

import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.entity.Route;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Class which is responsible for controlling your web
 * service interface
 */
public class ApiClient {

	private static WebServiceInterface sTwitchTvService;

	public static WebServiceInterface getTwitchTvApiClient(Context context,
			boolean showProgressBar) {
		// Lazily created once and reused
		if (sTwitchTvService == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(Constants.WEB_SERVER)
					.setLogLevel(RestAdapter.LogLevel.FULL).build();
			sTwitchTvService = restAdapter
					.create(WebServiceInterface.class);
		}
		
		// The context is used only for this dialog, which opens on every call that asks for it;
		// nothing in this class ever closes it.
		if(showProgressBar){
			CommonBaseActivity.showLoadingDialog(context);
		}
		
		return sTwitchTvService;
	}


	public interface WebServiceInterface {
	
		@GET("/" + Constants.GET_SLIDEER_VALUES)
		void getSliderValues(@Query("sequence") String seq,
				Callback<MobileRouteResponse> response);

		@GET("/" + Constants.getRoutes)
		void getRoutes(@Query("sequence") String seq, @Query("noOfRoutes") int size,
				@Query("offSet") int offset, @Query("userId") int id,
				Callback<List<Route>> response);

		@GET("/" + Constants.GET_MAPS)
		void getMap(@Query("sequence") String seq, @Query("noOfRoutes") int size,
				@Query("offSet") int offset, Callback<MapResponse> response);
	}
	
	
}
