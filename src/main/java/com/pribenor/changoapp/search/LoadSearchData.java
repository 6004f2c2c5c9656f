/*
 * Downloads search reference data from the server with Volley and stores it through
 * DataAccessLayer: support languages, countries, cities, categories, types, languages and route
 * description limits. getSearchInfo sends a single getSearchCriteria request, and its listener
 * saves every set. getCountriesForDifferentLanguages starts a chain instead, with one request per
 * set in the order countries, cities, categories, types, languages, memory attributes. Each
 * listener in the chain sends the next request only after filling a table that was empty, so the
 * chain stops at the first table that already holds rows. The shared progressHUD indicator is
 * cancelled when memory data or search criteria arrive, or on any error.
 */
package com.pribenor.changoapp.search;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.City;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.util.Boast;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.CategoryMobileResponse;
import com.pribenor.changoapp.web.CityMobileResponse;
import com.pribenor.changoapp.web.CountryMobileResponse;
import com.pribenor.changoapp.web.GsonRequest;
import com.pribenor.changoapp.web.LanguageMobileResponse;
import com.pribenor.changoapp.web.SearchCriteriaResponse;
import com.pribenor.changoapp.web.TypeMobileResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSearchData {
	/**
	 * Single shared instance created lazily by getInstance.
	 */
	public static LoadSearchData searchCriteria = null;
	/**
	 * Static and replaced on every getInstance call, so all later requests and getParams use the
	 * context from the most recent call.
	 */
	private static Context mContext;
	/**
	 * Static so every listener can cancel the indicator that getSearchInfo showed.
	 */
	public static Boast progressHUD = null;
	private boolean showProgressBar;
	
	/**
	 * Stores the given context even when the instance already exists, then returns the single
	 * instance.
	 */
	public static LoadSearchData getInstance(Context context){
		 mContext = context;
		if(searchCriteria == null){
			searchCriteria = new LoadSearchData();
		}
		return searchCriteria;
	}
	
	/**
	 * On success, saves countries only when the local country list is non-null and empty,
	 * replacing a null name with "". It then requests cities. A response with isSuccess false is
	 * ignored.
	 */
	Response.Listener<CountryMobileResponse> countryRespListener
    = new Response.Listener<CountryMobileResponse>() {

		@Override
		public void onResponse(CountryMobileResponse response) {

			if(response.isSuccess()){
				
				Countries[] countries = response.getEntities();
				List<com.pribenor.changoapp.mobileentity.Countries> countryList = DataAccessLayer.getInstance().getCountries(); 
				
				if (countryList != null && countryList.size() == 0) {
					for (Countries cont : countries) {
						
						if (cont.getCountryName() == null)
							cont.setCountryName("");
						
						DataAccessLayer.getInstance().saveCountry(
								cont);
					}
					// Load cities from server
					getCitiesForDifferentLanguages();
				}
			}
			
		}
    };
    
    
 // get Cities for different languages
    Response.Listener<CityMobileResponse> cityRespListener
    = new Response.Listener<CityMobileResponse>() {

		@Override
		public void onResponse(CityMobileResponse response) {

			if(response.isSuccess()){
				
				City[] Mobilecity = response.getEntities();
				List<Cities> cityyList = DataAccessLayer.getInstance().getCities();
				
				if (cityyList != null && cityyList.size() == 0) {
					for (City city : Mobilecity) {
						// Each server City is wrapped in the mobile Cities entity through its
						// constructor before saving.
						com.pribenor.changoapp.mobileentity.Cities tempcity = new com.pribenor.changoapp.mobileentity.Cities(city);
						
						DataAccessLayer.getInstance().saveCities(
								tempcity);
					}
					// Load categories from server
					getCategoriesForDifferentLanguages();	
				}
			}
			
		}
    };
		
    // get Categories for different languages
    Response.Listener<CategoryMobileResponse> categoryRespListener
    = new Response.Listener<CategoryMobileResponse>() {

		@Override
		public void onResponse(CategoryMobileResponse response) {

			if(response.isSuccess()){
				
				Categories[] mobileCategory = response.getEntities();
				List<Categories> categoryList = DataAccessLayer.getInstance().getCategories();
				
				// Categories are saved as received; unlike countries and types, no null field is
				// replaced.
				if (categoryList != null && categoryList.size() == 0) {
					for (Categories categories : mobileCategory) {
						
						DataAccessLayer.getInstance().saveCategories(
								categories);
					}
					// Load types from server
					getTypeForDifferentLanguages();
					
				}
			}
			
		}
    };
    
    Response.Listener<TypeMobileResponse> typeRespListener
    = new Response.Listener<TypeMobileResponse>() {

		@Override
		public void onResponse(TypeMobileResponse response) {

			if(response.isSuccess()){
				
				Type[] mobileType = response.getEntities();
				List<com.pribenor.changoapp.mobileentity.Type> typeList = DataAccessLayer.getInstance().getTypes();
				
				if (typeList != null && typeList.size() == 0) {
					for (Type types : mobileType) {
						
						// A null type name is stored as "" so saved types always have a name.
						if (types.getTypeName() == null)
							types.setTypeName("");

						DataAccessLayer.getInstance().saveType(
								types);
					}
					// Load Language from server
					getDifferentLanguages();
				}
			}
			
		}
    };
	
    
    Response.Listener<LanguageMobileResponse> languageRespListener
    = new Response.Listener<LanguageMobileResponse>() {

		@Override
		public void onResponse(LanguageMobileResponse response) {

			// The entities are read before the success check but used only when the response
			// succeeded.
			Language[] languages = response.getEntities();
			if(response.isSuccess()){
				
				List<Language> langList = DataAccessLayer.getInstance().getLanguages();
				if (langList != null && langList.size() == 0) {
					for (Language language : languages) {
						
						DataAccessLayer.getInstance()
								.saveLanguages(language);
					}
					// Load Memory Attributes from server
					getMemoryAttributes();
				}
			}
		}
    };
    
    
    Response.Listener<UserRouteDescriptionLimits[]> memoryRespListener
    = new Response.Listener<UserRouteDescriptionLimits[]>() {

		@Override
		public void onResponse(UserRouteDescriptionLimits[] response) {

			// For a non-null array this test always passes; a null response fails instanceof, so
			// nothing is saved.
			if(response instanceof UserRouteDescriptionLimits[]){
				// Limits are created for every entry, with no empty-table check as the other sets
				// have.
				for (UserRouteDescriptionLimits userRouteDescriptionLimits : response) {
					DataAccessLayer.getInstance().createRouteDescriptionLimits(userRouteDescriptionLimits);
				}
			
				if(progressHUD != null)
					progressHUD.cancel(true);
				
				DataAccessLayer.getInstance().getUserRouteDescriptionLimits();
			}
			
		}
    };
    
    /**
     * Shared by all seven requests; on any Volley failure it only cancels the indicator, and any
     * chain stops there.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
			
            if(progressHUD != null)
            	progressHUD.cancel(true);		
            }
    };
    
    
    //==============Search criteria by getting all data at once ==========================
    
	/**
	 * Get search criteria data asynchronously from the server.
	 */
	    Response.Listener<SearchCriteriaResponse> searchCriteriaResponseListener =
	    		new Response.Listener<SearchCriteriaResponse>() {
					
					// Saves each set in turn, and each one only when its local table is non-null
					// and empty. Support languages are kept only when their status equals
					// "Activated", and null country and type names become "". Route description
					// limits are created on every response. The indicator is cancelled last, after
					// all saves.
					@Override
					public void onResponse(SearchCriteriaResponse searchCriteriaResponse) {
							SupportLanguage[] supportLanguage = searchCriteriaResponse.getSupportLanguage();
							Countries[] countries = searchCriteriaResponse.getCountries();
							City[] cities = searchCriteriaResponse.getCity();
							Categories[] categories = searchCriteriaResponse.getCategory();
							Type[] type = searchCriteriaResponse.getType();
							Language[] languages = searchCriteriaResponse.getLanguage();
							UserRouteDescriptionLimits[] memory = searchCriteriaResponse.getMemory();
					
							List<com.pribenor.changoapp.mobileentity.SupportLanguage> supportlangList = DataAccessLayer
									.getInstance().getSupportLanguages();
							if (supportlangList != null
									&& supportlangList.size() == 0) {
								for (SupportLanguage cont : supportLanguage) {
									if (cont.getStatus().equals("Activated")) {
										DataAccessLayer.getInstance()
										.saveSupportLanguages(cont);
									}
								}
							}
							List<com.pribenor.changoapp.mobileentity.Countries> countryList = DataAccessLayer
									.getInstance().getCountries();
							if (countryList != null
									&& countryList.size() == 0) {
								for (Countries cont : countries) {
					
									if (cont.getCountryName() == null)
										cont.setCountryName("");
					
									DataAccessLayer.getInstance().saveCountry(cont);
								}
							}
							List<Cities> cityyList = DataAccessLayer.getInstance()
									.getCities();
							if (cityyList != null && cityyList.size() == 0) {
								for (City city : cities) {
									com.pribenor.changoapp.mobileentity.Cities tempcity = new com.pribenor.changoapp.mobileentity.Cities(
											city);
					
									DataAccessLayer.getInstance().saveCities(
											tempcity);
								}
							}
					
							List<Categories> categoryList = DataAccessLayer
									.getInstance().getCategories();
							if (categoryList != null && categoryList.size() == 0) {
								for (Categories category : categories) {
					
									DataAccessLayer.getInstance().saveCategories(
											category);
								}
							}
					
							List<com.pribenor.changoapp.mobileentity.Type> typeList = DataAccessLayer
									.getInstance().getTypes();
							if (typeList != null && typeList.size() == 0) {
								for (Type types : type) {
					
									if (types.getTypeName() == null)
										types.setTypeName("");
					
									DataAccessLayer.getInstance().saveType(
											types);
								}
							}
					
							List<com.pribenor.changoapp.mobileentity.Language> langList = DataAccessLayer
									.getInstance().getLanguages();
							if (langList != null && langList.size() == 0) {
								for (Language language : languages) {
									DataAccessLayer.getInstance()
											.saveLanguages(language);
								}
							}
							// No empty check here, so each call of getSearchInfo passes every
							// limit to createRouteDescriptionLimits again.
							for (UserRouteDescriptionLimits userRouteDescriptionLimits : memory) {
								DataAccessLayer.getInstance()
										.createRouteDescriptionLimits(
												userRouteDescriptionLimits);
							}
							if(progressHUD != null)
								progressHUD.cancel(true);
							
					}
				}; 

    
    /**
     * Starts the chained load. Each request method builds a new RequestQueue and sends a
     * GsonRequest with no extra headers, using the shared errorListener.
     */
    public void getCountriesForDifferentLanguages(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getRouteCountriesForDifferentLanguages", getParams());
    	GsonRequest<CountryMobileResponse> req = new GsonRequest<CountryMobileResponse>(url, CountryMobileResponse.class, null, countryRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    public void getCitiesForDifferentLanguages(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getRouteCitiesForDifferentLanguages", getParams());
    	GsonRequest<CityMobileResponse> req = new GsonRequest<CityMobileResponse>(url, CityMobileResponse.class, null, cityRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    public void getCategoriesForDifferentLanguages(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getRouteCategoriesForDifferentLanguages", getParams());
    	GsonRequest<CategoryMobileResponse> req = new GsonRequest<CategoryMobileResponse>(url, CategoryMobileResponse.class, null, categoryRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    public void getTypeForDifferentLanguages(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getRouteTypeForDifferentLanguages", getParams());
    	GsonRequest<TypeMobileResponse> req = new GsonRequest<TypeMobileResponse>(url, TypeMobileResponse.class, null, typeRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    public void getDifferentLanguages(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getRouteLanguagesForDifferentLanguages", getParams());
    	GsonRequest<LanguageMobileResponse> req = new GsonRequest<LanguageMobileResponse>(url, LanguageMobileResponse.class, null, languageRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    
    /**
     * Last step of the chain; its response is a plain array rather than a wrapper with a success
     * flag.
     */
    public void getMemoryAttributes(){
    	RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getMemoryAttributes", getParams());
    	GsonRequest<UserRouteDescriptionLimits[]> req = new GsonRequest<UserRouteDescriptionLimits[]>(url, UserRouteDescriptionLimits[].class, null, memoryRespListener, errorListener);
    	requestQueue.add(req);
    }
    
    /**
     * Every request carries one "sequence" parameter, the language abbreviation read from a new
     * SessionManager on each call.
     */
    protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sequence",  new SessionManager(mContext).getLANGUAGE_ABBREVIATION());
		return params;
    }
    
    /**
     * Get search info
     * @param showProgressbar true to show a loading indicator while the data loads.
     */
    public void getSearchInfo(boolean showProgressbar){
		// The flag only decides whether an indicator is shown; the indicator is cancelled by
		// searchCriteriaResponseListener or errorListener.
		this.showProgressBar = showProgressbar;
		
		if(showProgressBar){
			progressHUD = Boast.makeText(mContext, mContext.getResources().getString(R.string.loading), Toast.LENGTH_SHORT);
			progressHUD.show(true);			
		}
		
		getSearchCriteria();
    }

	/**
	 * Fetches every reference set in one response, unlike the chained methods above.
	 */
	private void getSearchCriteria() {
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    	String url = Utils.getUrl("http://tours.example/m/osmmobile/", "getSearchCriteria", getParams());
    	GsonRequest<SearchCriteriaResponse> req = new GsonRequest<SearchCriteriaResponse>(url, SearchCriteriaResponse.class, null, searchCriteriaResponseListener, errorListener);
    	requestQueue.add(req);   
	}
	 
}
