/*
 * Builds a route search form with five spinners (country, city, category, type, language) and two
 * range bars (duration, price), then passes the chosen filters to SearchRoutesActivity. The
 * spinners are first filled from the local DataAccessLayer. Picking a country or city asks
 * WebManager for that place's routes, and the reply comes back through processResponse.
 * processResponse refills the dependent spinners, resets some ids and rebuilds both bars from the
 * reply's limits. The first bar limits come from an API call whose callback also ends in
 * processResponse, and a null reply there builds fixed offline bars instead. The selected ids and
 * the changed* bar values are shared fields that onClick reads when the search button is pressed.
 */
package com.pribenor.changoapp.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.CityRoutes;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.ApiClient;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the item listener for all five spinners and the click listener for the header search
 * button, and both callbacks branch on the view id.
 */
public class SearchActivity extends CommonBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	protected static final String TAG = SearchActivity.class.getSimpleName();
	/**
	 * Must be assigned before setSliderValues runs, because that call hands this object to the API
	 * client.
	 */
	Callback<MobileRouteResponse> myCallBack;
	/**
	 * Current bar limits, written by processResponse just before addSeekBar reads them. addSeekBar
	 * unboxes them, so all four must be non-null by then.
	 */
	private  Double minDuration,maxDuration,minPrice,maxPrice;
	
	/**
	 * The user's current range on each bar. It is reset to the full range whenever the bars are
	 * rebuilt, and it is what onClick sends.
	 */
	protected  Double changedMinDuration,changedMaxDuration,changedMinPrice,changedMaxPrice;
	
	/**
	 * Request ids that processResponse uses to tell replies apart, so the three values must
	 * differ.
	 */
	private static final int GET_SLIDER_LIMITS = 100;
	private int GET_CITY_ROUTES = 101;
	private int GET_COUNTRY_ROUTES = 102;
	
	/**
	 * 0 means no choice has been made for that filter, and onClick sends these values as they are.
	 */
	int countryId,cityId,categoryId,typeId,languageId = 0;
	
	private RangeSeekBar<Double> seekBar1;
	private RangeSeekBar<Double> seekBar2;

	ArrayAdapter<Countries> countryAdapter;
	/**
	 * Set only when restoring state. It makes checkcities reselect the saved cityId after it
	 * rebuilds the city list.
	 */
	private boolean citySelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.search_route, savedInstanceState, R.id.rootContainer, true);
		// Clicks on the header search view reach onClick, which acts only when the id is
		// search_button.
		getAppHeader().getSearchBtnView().setOnClickListener(this);
		backBtnClick();
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.searchRoute), "2E64FE","819FF7");
		// Fills the spinners from local data first, so the form is usable before any network reply
		// arrives.
		checkData(true);
		
		// Success closes the loading dialog and routes the body through processResponse as a
		// slider-limit reply. A failure is handled there as no reply: the offline bars.
		myCallBack = new Callback<MobileRouteResponse>() {
			@Override
			public void success(MobileRouteResponse arg0, Response arg1) {
				dismissLoadingDialog(true);
				processResponse(arg0, GET_SLIDER_LIMITS);
			}

			@Override
			public void failure(RetrofitError arg0) {
				dismissLoadingDialog(true);
				processResponse(null, GET_SLIDER_LIMITS);
			}
		};
		// Runs after myCallBack is assigned; called earlier, the request would be handed a null
		// callback.
		setSliderValues();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		getAppHeaderBackButton().setVisibility(View.GONE);
	}

	
	private void setSliderValues() {
		// Asks for the bar limits in the session's language abbreviation. The reply or failure
		// arrives in myCallBack.
		ApiClient.getTwitchTvApiClient(this,false).getSliderValues(new SessionManager(this).getLANGUAGE_ABBREVIATION(),myCallBack);	
	}
	
	
	@Override
	public <T> void processResponse(T response, int reqId) {
		// A null response with any request id falls through to the offline bars below, including a
		// failed country or city request.
		if(response != null){
			if (reqId == GET_SLIDER_LIMITS && response instanceof MobileRouteResponse) {
				
		    MobileRouteResponse mRouteResponse = (MobileRouteResponse) response;
		    // When isSuccess is false nothing is built, so the bar layouts keep whatever they
		    // already held.
		    if (mRouteResponse.isSuccess()) {
			   String message = mRouteResponse.getMessage();		
			    try {
				     // The message is a JSON object whose four limits are strings, e.g.
				     // "maxPrice":"12.5" becomes 12.5. A missing key or bad number throws, so
				     // addSeekBar is skipped, though limits parsed before the failure keep their
				     // new values.
				     JSONObject mjson = new JSONObject(message); 
				     this.minPrice = Double.parseDouble(mjson.getString("minPrice"));
				     this.maxPrice = Double.parseDouble(mjson.getString("maxPrice"));
				     this.minDuration = Double.parseDouble(mjson.getString("minDuration"));
				     this.maxDuration = Double.parseDouble(mjson.getString("maxDuration"));
				     
				     addSeekBar();
			    	} catch (Exception e) {
						e.printStackTrace();
					   } 
	
		       }
		   }
			
			// A country reply also refills the city spinner. A city reply leaves the city list as
			// it is and refreshes only the other three spinners and the bars.
			if ((reqId == GET_CITY_ROUTES || reqId == GET_COUNTRY_ROUTES) && response instanceof CityRoutes) {
				CityRoutes cityRoutes = (CityRoutes) response;
			    if (cityRoutes != null) {
				
			      if(reqId == GET_COUNTRY_ROUTES){	
				      List<Cities> cityList = Arrays.asList(cityRoutes.getCities());
				      fillCitySpinner(cityList);
			           }
			       
			      List<Categories> categoryList = Arrays.asList(cityRoutes.getCategory());
				  fillCategorySpinner(categoryList);
				  
				  List<Language> languageList = Arrays.asList(cityRoutes.getLanguage());
				  fillLangugeSpinner(languageList);
				  
				  List<Type> typeList = Arrays.asList(cityRoutes.getType());
				  fillTypeSpinner(typeList);
			      
			      
			       // The type, category and language spinners were just given new adapters, so
			       // their ids go back to 0 until the user picks again.
			       typeId = 0;
			       categoryId = 0;
			       languageId = 0;
			     
			       // The reply carries the limits as strings, which are parsed into the shared
			       // fields that addSeekBar reads next.
			       minPrice = Double.parseDouble(cityRoutes.getMinPrice());
			       maxPrice = Double.parseDouble(cityRoutes.getMaxPrice());
			       minDuration = Double.parseDouble(cityRoutes.getMinDuration());
			       maxDuration = Double.parseDouble(cityRoutes.getMaxDuration());
			       addSeekBar();
			    }
			
			}
			
	   }

		else{
			
			addSeekBarOffline();
			
		}
	}
	
	
	
	
	
	
    /**
     * Fixed ranges of 0 to 24 for duration and 0 to 10 for price. As in addSeekBar, the changed*
     * fields start at the full range and follow the bars.
     */
    private void addSeekBarOffline() {
    	
        // Clears both containers first; the addView calls below would otherwise leave a second
        // pair of bars next to the old ones.
        ViewGroup layoutbefore = (ViewGroup)findViewById(R.id.seekBarLayout1);
        layoutbefore.removeAllViews();
        
        ViewGroup layout2before = (ViewGroup)findViewById(R.id.seekBarLayout2);
        layout2before.removeAllViews();

		// setup duration figure textview
	    final TextView duration_hour_figure = (TextView) findViewById(R.id.duration_hour_figure);
		
	    // setup price figure textview
		final TextView price_figure = (TextView) findViewById(R.id.price_figure);


        // Setup RangeSeekbar 1
        seekBar1 = new RangeSeekBar<Double>(0.0, 24.0, this);
        // Starting at the full range means a search made without touching the bar sends 0.0 to
        // 24.0, and the price bar likewise sends 0.0 to 10.0.
        changedMinDuration = 0.0;
        changedMaxDuration = 24.0;
        
        seekBar1.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minDuration, Double maxDuration) {
				changedMinDuration = minDuration;
				changedMaxDuration = maxDuration;
				// Uses String.valueOf, e.g. "2.5 - 24.0". The label is not set until the first
				// drag.
				duration_hour_figure.setText(String.valueOf(minDuration) + " - " + String.valueOf(maxDuration));
			}
		});
        
        
        // Setup RangeSeekbar 2
        seekBar2 = new RangeSeekBar<Double>(0.0, 10.0, this);
        changedMinPrice = 0.0;
        changedMaxPrice = 10.0;
        
        seekBar2.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minPrice, Double maxPrice) {
				changedMinPrice = minPrice;
				changedMaxPrice = maxPrice;
				// E.g. a drag to 1.0 and 7.5 shows "$1.0 - $7.5".
				price_figure.setText("$" + minPrice + " - $" + maxPrice);
			}
		});
      
        
        ViewGroup layout = (ViewGroup)findViewById(R.id.seekBarLayout1);
        layout.addView(seekBar1);
        
        ViewGroup layout2 = (ViewGroup)findViewById(R.id.seekBarLayout2);
        layout2.addView(seekBar2);
        
}	
	
	
	
	
	private void addSeekBar() {
		
		// setup duration figure textview
	    final TextView duration_hour_figure = (TextView) findViewById(R.id.duration_hour_figure);
		
	    // setup price figure textview
		final TextView price_figure = (TextView) findViewById(R.id.price_figure);
		

        // Setup RangeSeekbar 1
        seekBar1 = new RangeSeekBar<Double>(minDuration,maxDuration, this);
        // One decimal place, e.g. limits 0.5 and 8 show as "0.5 - 8.0".
        duration_hour_figure.setText(String.format("%.1f", minDuration) + " - " + String.format("%.1f", maxDuration));
        
        // The first price label is plain concatenation, e.g. "$5.0 - $12.5". After a drag, the
        // listener shows one decimal place.
        price_figure.setText("$" + minPrice + " - $" + maxPrice);
        
        // The changed* values start at the fetched limits, so a search made without dragging sends
        // the whole range.
        changedMinDuration = minDuration;
        changedMaxDuration = maxDuration;
        
        seekBar1.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minDuration, Double maxDuration) {
				changedMinDuration = minDuration;
				changedMaxDuration = maxDuration;
				
				duration_hour_figure.setText(String.format("%.1f", minDuration) + " - " + String.format("%.1f", maxDuration));
			}
		});
        
        
        // Setup RangeSeekbar 2
        seekBar2 = new RangeSeekBar<Double>(minPrice, maxPrice, this);
        
        changedMinPrice = minPrice;
        changedMaxPrice = maxPrice;
      
        seekBar2.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minPrice, Double maxPrice) {
				changedMinPrice = minPrice;
				changedMaxPrice = maxPrice;
				
				price_figure.setText("$" + String.format("%.1f", minPrice) + " - $" + String.format("%.1f", maxPrice));
			}
		});
      
        
        ViewGroup layout = (ViewGroup)findViewById(R.id.seekBarLayout1);
        // Removes any bars from an earlier reply or from the offline setup before adding the new
        // ones.
        layout.removeAllViews();
        layout.addView(seekBar1);
        
        ViewGroup layout2 = (ViewGroup)findViewById(R.id.seekBarLayout2);
        layout2.removeAllViews();
        layout2.addView(seekBar2);
        
        // At this point the changed* fields hold the fetched limits, so this writes the two labels
        // again from them unless all four are zero.
        if (changedMinDuration != 0 || changedMaxDuration != 0 || changedMinPrice != 0 || changedMaxPrice != 0) {
			duration_hour_figure.setText(String.format("%.1f", changedMinDuration) + " - "
					+ String.format("%.1f", changedMaxDuration));
		    price_figure.setText("$" + changedMinPrice + " - $" + changedMaxPrice);
	         }
       }
	
	

	/**
	 * The flag decides whether the country spinner is rebuilt; both callers pass true.
	 */
	private void checkData(boolean fillCounrtySpinner) {
		
		if(fillCounrtySpinner){
		   // Get Country
	      List<Countries> countryList = DataAccessLayer.getInstance().getCountries();
	      fillCountrySpinner(countryList);
		  }
		
		// Runs after the country spinner is filled, because checkcities reads the selection
		// through countryAdapter.
		checkcities();

		// Get Category
		List<Categories> categoryList = DataAccessLayer.getInstance().getCategories();
		fillCategorySpinner(categoryList);

		// Get Type
		List<Type> typeList = DataAccessLayer.getInstance().getTypes();
		fillTypeSpinner(typeList);

		// Get Language
		List<Language> languageList = DataAccessLayer.getInstance().getLanguages();
		fillLangugeSpinner(languageList);
	}

	/**
	 * Like the other fill methods, a null or empty list leaves the spinner's current adapter
	 * untouched. The wrapper adds the placeholder row that onItemSelected skips at position 0.
	 */
	private void fillLangugeSpinner(List<Language> languageList) {
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.mapLanguage);

		if (languageList != null && languageList.size() > 0) {

			ArrayAdapter<Language> languageAdapter = new ArrayAdapter<Language>(this,
					R.layout.contact_spinner_language_row_nothing_selected, languageList);

			languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLanguage.setPrompt(getString(R.string.select_language));
			spinnerLanguage.setAdapter(new NothingSelectedSpinnerAdapter(languageAdapter,
					R.layout.contact_spinner_language_row_nothing_selected, this));

			spinnerLanguage.setOnItemSelectedListener(this);

		}
	}

	private void fillTypeSpinner(List<Type> typeList) {
		Spinner spinnerType = (Spinner) findViewById(R.id.mapType);

		if (typeList != null && typeList.size() > 0) {

			ArrayAdapter<Type> typeAdapter = new ArrayAdapter<Type>(this,
					R.layout.contact_spinner_type_row_nothing_selected, typeList);

			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerType.setPrompt(getString(R.string.select_type));
			spinnerType.setAdapter(new NothingSelectedSpinnerAdapter(typeAdapter,
					R.layout.contact_spinner_type_row_nothing_selected, this));

			spinnerType.setOnItemSelectedListener(this);

		}
	}

	private void fillCitySpinner(List<Cities> cityList) {
		Spinner spinnerCity = (Spinner) findViewById(R.id.mapCity);

		// Also re-enables the spinner, which checkcities disables when it finds no cities.
		if (cityList != null && cityList.size() > 0) {

			ArrayAdapter<Cities> cityAdapter = new ArrayAdapter<Cities>(this,
					R.layout.contact_spinner_city_row_nothing_selected, cityList);

			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCity.setPrompt(getResources().getString(R.string.select_your_city_spinner));
			spinnerCity.setAdapter(new NothingSelectedSpinnerAdapter(cityAdapter,
					R.layout.contact_spinner_city_row_nothing_selected, this));
			spinnerCity.setEnabled(true);
			spinnerCity.setOnItemSelectedListener(this);

		}
	}

	private void fillCategorySpinner(List<Categories> categoryList) {
		Spinner spinnerCategory = (Spinner) findViewById(R.id.mapCategory);

		if (categoryList != null && categoryList.size() > 0) {

			ArrayAdapter<Categories> categoryAdapter = new ArrayAdapter<Categories>(this,
					R.layout.contact_spinner_category_row_nothing_selected, categoryList);

			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCategory.setPrompt(getString(R.string.select_your_category));
			spinnerCategory.setAdapter(new NothingSelectedSpinnerAdapter(categoryAdapter,
					R.layout.contact_spinner_category_row_nothing_selected, this));

			spinnerCategory.setOnItemSelectedListener(this);

		}
	}

	private void fillCountrySpinner(List<Countries> countryList) {
		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);

		if (countryList != null && countryList.size() > 0) {

			// Kept in a field because checkcities maps the selected position back to a country
			// through this adapter.
			countryAdapter = new ArrayAdapter<Countries>(this,
					R.layout.contact_spinner_country_row_nothing_selected, countryList);

			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCountry.setPrompt(getString(R.string.select_your_country));
			spinnerCountry.setAdapter(new NothingSelectedSpinnerAdapter(countryAdapter,
					R.layout.contact_spinner_country_row_nothing_selected, this));

			spinnerCountry.setOnItemSelectedListener(this);
		}

	}

	private void checkcities() {

		Spinner spinnerCity = (Spinner) findViewById(R.id.mapCity);
		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);

		int country = 0;
		try {
			// Subtracts 1 for the placeholder row at position 0, e.g. position 3 maps to adapter
			// item 2. Any exception, such as a missing adapter or the placeholder giving index -1,
			// is swallowed and country stays 0.
			country = countryAdapter.getItem(spinnerCountry.getSelectedItemPosition() - 1).getCountryId();
		} catch (Exception e) {

		}
		List<Cities> cityList = null;
		// With no country chosen, no lookup is made and the else branch disables the city spinner.
		if (country != 0) {
			cityList = DataAccessLayer.getInstance().getCitiesAccToCountry(country);
		}
		if (cityList != null && cityList.size() != 0) {
			ArrayAdapter<Cities> cityAdapter = new ArrayAdapter<Cities>(this,
					R.layout.contact_spinner_city_row_nothing_selected, cityList);

			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCity.setPrompt("Select your City!");
			spinnerCity.setAdapter(new NothingSelectedSpinnerAdapter(cityAdapter,
					R.layout.contact_spinner_city_row_nothing_selected, this));
			spinnerCity.setEnabled(true);
			spinnerCity.setOnItemSelectedListener(this);

			// Restores the saved city by matching its name. This requires getCityById to find
			// cityId, since the result is dereferenced.
			if (citySelected) {
				Cities city = DataAccessLayer.getInstance().getCityById(cityId);
				spinnerCity.setSelection(getIndex(spinnerCity, city.toString()));
			}
		} else
			spinnerCity.setEnabled(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only the five ids are saved; the bar ranges are not.
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		outState.putInt("category_id", categoryId);
		outState.putInt("type_id", typeId);
		outState.putInt("language_id", languageId);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Rebuilds the spinners before selecting, so the positions set below refer to fresh
		// adapters.
		checkData(true);

		Language language = DataAccessLayer.getInstance().getLanguageById(savedInstanceState.getInt("language_id"));
		Categories category = DataAccessLayer.getInstance().getCategoryById(savedInstanceState.getInt("category_id"));

		Countries country = DataAccessLayer.getInstance().getCountryById(savedInstanceState.getInt("country_id"));
		Type type = DataAccessLayer.getInstance().getTypeById(savedInstanceState.getInt("type_id"));
		Cities city = DataAccessLayer.getInstance().getCityById(savedInstanceState.getInt("city_id"));

		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);
		Spinner spinnerType = (Spinner) findViewById(R.id.mapType);
		Spinner spinnerCategory = (Spinner) findViewById(R.id.mapCategory);
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.mapLanguage);
		Spinner spinnerCity = (Spinner) findViewById(R.id.mapCity);

		// Each entity's getId() is used directly as the spinner position.
		if (language != null)
			spinnerLanguage.setSelection(language.getId());
		if (type != null)
			spinnerType.setSelection(type.getId());
		if (category != null)
			spinnerCategory.setSelection(category.getId());

		if (country != null) 
			spinnerCountry.setSelection(country.getId());

		if (city != null) {
			// These two fields let a later checkcities call reselect this city after the city list
			// is rebuilt.
			citySelected = true;
			cityId = savedInstanceState.getInt("city_id");			
			spinnerCity.setSelection(getIndex(spinnerCity, city.toString()));
		}

	}

	/**
	 * Scans from position 1 to skip the placeholder and compares names case-insensitively, so the
	 * last match wins. With no match it returns 1, the first real item, and a null name is
	 * searched as "All".
	 */
	private int getIndex(Spinner spinner, String myString) {
		if (myString == null)
			myString = "All";
		int index = 1;
		for (int i = 1; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
				index = i;
			}
		}
		return index;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		// Position 0 is the placeholder row, so choosing it leaves every id as it was.
		if (position != 0) {
			
			if (arg0.getId() == R.id.mapCountry) {
				Countries countries = (Countries) arg0.getItemAtPosition(position);
				countryId = countries.getCountryId();
				// cityId is cleared because the city belongs to the previous country. The
				// GET_COUNTRY_ROUTES reply then refills the city spinner through processResponse.
				cityId = 0;
				WebManager.getInstance().getCountryRoutes(this, countryId, true, GET_COUNTRY_ROUTES);
			}
			if (arg0.getId() == R.id.mapCity) {
				Cities cities = (Cities) arg0.getItemAtPosition(position);
				cityId = cities.getCityId();
				// The GET_CITY_ROUTES reply refreshes category, type and language and rebuilds
				// both bars.
				WebManager.getInstance().getCityRoutes(this, cityId, true, GET_CITY_ROUTES);

			}

			if (arg0.getId() == R.id.mapType) {
				Type type = (Type) arg0.getItemAtPosition(position);
				// The "All" entry is mapped to 0, the same value as no choice.
				if (type.toString().equals("All"))
					typeId = 0;
				else
					typeId = type.getTypeId();

			}

			if (arg0.getId() == R.id.mapCategory) {
				Categories categories = (Categories) arg0.getItemAtPosition(position);
				categoryId = categories.getCategoryId();
			}

			if (arg0.getId() == R.id.mapLanguage) {
				Language language = (Language) arg0.getItemAtPosition(position);
				languageId = language.getLanguageId();
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		Toast.makeText(this, "nothing", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.search_button) {
			EditText author = (EditText) findViewById(R.id.author_name);
			if (Utils.isNetworkAvailable(this)) {

				// Slots 0 to 4 hold the ids and slots 5 and 6 are fixed. Slots 7 and 8 hold the
				// price range and 9 and 10 the duration, each with one decimal, e.g. 2 becomes
				// "2.0". %.1f uses the default locale, so the decimal mark may be a comma.
				String searchRoute[] = new String[11];

				searchRoute[0] = String.valueOf(countryId);
				searchRoute[1] = String.valueOf(cityId);
				searchRoute[2] = String.valueOf(categoryId);
				searchRoute[3] = String.valueOf(typeId);
				searchRoute[4] = String.valueOf(languageId);

				searchRoute[5] = "20";
				searchRoute[6] = "0";

				searchRoute[7] = String.format("%.1f", changedMinPrice);
				searchRoute[8] = String.format("%.1f", changedMaxPrice);
				
				searchRoute[9] = String.format("%.1f", changedMinDuration);
				searchRoute[10] = String.format("%.1f", changedMaxDuration);

				Intent routeDetail = new Intent(SearchActivity.this, SearchRoutesActivity.class);
				routeDetail.putExtra("searchRoute", searchRoute);
				// The author text is passed as its own extra, outside the array.
				routeDetail.putExtra("author", author.getText().toString());

				startActivity(routeDetail);
				overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
			} else
				Utils.showAlertDialog(this, getString(R.string.internet_not_available));

		}

	}
}
