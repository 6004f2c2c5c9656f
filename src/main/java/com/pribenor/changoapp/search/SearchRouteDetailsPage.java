/*
 * Shows the details of a route handed in through the intent and lets the user get it, either
 * directly or through a payment screen when the balance is below the price. Server replies come
 * back through processResponse, keyed by request id: the balance reply fills userBalance, the
 * download reply starts DownloadFileFromURL, and a Route reply is saved locally with its POIs.
 * When the Route carries no route points, downloadRoutePoints builds a Directions request from the
 * POI coordinates, then DownloadTask fetches the JSON and ParserTask parses it and saves the path.
 * pois, markerPoints, savedRouteId and typeName must be set in the Route branch before
 * downloadRoutePoints reads them, and isRouteSaved stops the repeating toast.
 */
package com.pribenor.changoapp.search;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pribenor.changoapp.DownloadFileFromURL;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.activity.PaypalWebViewActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Poi;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.DirectionsJSONParser;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.util.ZProgressHUD;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRouteDetailsPage extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * Request ids that processResponse uses to tell replies apart, so each one must differ from
	 * the others.
	 */
	private static final int WEB_ROUTE_DOWNLOAD_RESPONSE = 172;
	private static final int WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE = 173;
	/**
	 * POI coordinates in POI order, rebuilt for each Route reply; the first and last entries
	 * become the Directions origin and destination.
	 */
	private ArrayList<LatLng> markerPoints;
	public ZProgressHUD progressHUD;
	/**
	 * Local id returned by saveRoute, under which the POIs and route points are then stored.
	 */
	private int savedRouteId;
	/**
	 * Read by the timer on every tick; once true, the timer task cancels itself and the toast
	 * stops.
	 */
	private boolean isRouteSaved;
	/**
	 * Copied from the downloaded Route and used only to choose the travel mode in
	 * getDirectionsUrl.
	 */
	private String typeName;
	private ArrayList<Poi> pois;
	private Timer myTimer;
	/**
	 * Balance kept as a string, either from the balance reply's JSON or from the payment screen's
	 * result; it stays null until one arrives and is parsed with Double.valueOf on each click.
	 */
	private String userBalance;
	/**
	 * Starts at 100 and keeps that value unless fillRouteDetails runs, so without intent extras a
	 * click takes the paid path.
	 */
	private double price=100;
	private int routeId;

	protected static final int DELETE_FROM_USER_ROUTE = 100;
	private static final int MY_BALANCE_DETAILS = 10;
	private static final int GET_BALANCE_PAGE_DETAIL =90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(R.layout.search_route_details_page, savedInstanceState,
				R.id.searchRouteDetailsPageContainer, true);

		UtilForGradientBackground.gradientBgCreatorFromHex(
				findViewById(R.id.routeNameImage),
				"2E64FE",
				"819FF7");

		backBtnClick();

		findViewById(R.id.buy_now_button).setOnClickListener(this);

		// Without extras nothing is filled in and routeId stays 0.
		Bundle idBundle = getIntent().getExtras();

		if (idBundle != null) {
			// The extra named "routeId" holds the whole Route object, not just its id.
			Route route = (Route) getIntent().getExtras().getSerializable(
					"routeId");
			routeId = route.getRouteId();
			fillRouteDetails(route);
		}

		// The balance is requested on every creation, and its reply reaches processResponse under
		// GET_BALANCE_PAGE_DETAIL.
		getBalanceDetails();
	}

	/**
	 * Looks up country, type, category, city and language by id. Each text field is set only when
	 * the Route's matching name is non-null, but the text shown comes from the looked-up object's
	 * toString.
	 */
	private void fillRouteDetails(Route obj) {

		Countries countryDetails = DataAccessLayer.getInstance()
				.getCountryById(obj.getCountryId());
		final Type typeDetails = DataAccessLayer.getInstance().getTypeById(
				obj.getTypeId());
		Categories categoryDetails = DataAccessLayer.getInstance()
				.getCategoryById(obj.getCategoryId());
		Cities cityDetails = DataAccessLayer.getInstance().getCityById(
				obj.getCityId());
		Language language = DataAccessLayer.getInstance().getLanguageById(
				obj.getLanguageId());
		// A local copy of this route means it is already on the device, so the hint is shown;
		// otherwise the hint is cleared.
		if (DataAccessLayer.getInstance().checkForRouteExistance(
				obj.getRouteId()) != null) {
			((TextView) findViewById(R.id.download_hint)).setText(getString(R.string.download_hint));
		} else {
			((TextView) findViewById(R.id.download_hint)).setText("");
		}
		if (obj.getName() != null) {
			((TextView) findViewById(R.id.route_name))
					.setText(obj.getName());
		}
		if (obj.getDescription() != null) {
			((TextView) findViewById(R.id.route_description)).setText(obj
					.getDescription());
		}

		if (obj.getCountryName() != null) {
			((TextView) findViewById(R.id.country_name_txtview))
					.setText(countryDetails.toString());
		}

		if (obj.getCityName() != null) {
			((TextView) findViewById(R.id.city_name_txtview))
					.setText(cityDetails.toString());
		}

		if (obj.getLanguageName() != null) {
			((TextView) findViewById(R.id.language_txtview)).setText(language
					.toString());
		}

		if (obj.getTypeName() != null) {
			((TextView) findViewById(R.id.map_type)).setText(typeDetails
					.toString());
		}
		// A duration or rating of 0 leaves the view's existing text in place.
		if (obj.getDuration() != 0) {
			((TextView) findViewById(R.id.duration_txtview)).setText(""
					+ obj.getDuration());
		}
		if (obj.getUserName() != null) {
			((TextView) findViewById(R.id.author_name_txtview)).setText(obj
					.getUserName());
		}

		if (obj.getCategoryName() != null) {
			((TextView) findViewById(R.id.category_txtview))
					.setText(categoryDetails.toString());
		}
		if (obj.getRating() != 0) {
			((TextView) findViewById(R.id.map_rank_txtview)).setText(String
					.valueOf(obj.getRating()));
		}
		if (obj.getSize() != null) {
			((TextView) findViewById(R.id.map_size_txtview)).setText(String
					.valueOf(obj.getSize()));
		}

		((TextView) findViewById(R.id.numberofdownloads_txtview))
		.setText("" + obj.getNumberOfDownloads());
		
		// This price decides the click path: 0 downloads directly, and anything else is compared
		// with userBalance.
		price = obj.getPriceToBuy();
		((TextView) findViewById(R.id.routePrice)).setText("$"
				+ obj.getPriceToBuy());


		final ImageView routeDetailImageView = (ImageView) findViewById(R.id.routeDetailImageView);

		/** Clear the background before the image is loaded */
		routeDetailImageView.setBackgroundResource(0);

		/** Downloading and displaying the image asynchronously. */
		getImageLoader().displayImage(
				"http://images.example/routeimages/"+obj.getImageUrl(),
				routeDetailImageView, getOptions(),
				getAnimateFirstListener());

	}

	/**
	 * Identifies the user through the session, so the request depends on a user id already stored
	 * there.
	 */
	private void getBalanceDetails() {
		SessionManager sessionManager = new SessionManager(SearchRouteDetailsPage.this);
		int userId = sessionManager.getUserId();

		WebManager.getInstance().getBalancePageDetails(this, userId, GET_BALANCE_PAGE_DETAIL, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reminder ends with the screen.
		if (myTimer != null) {
			myTimer.cancel();
		}
	}

	/**
	 * Runs on the UI thread because Toast needs it. The isRouteSaved check is repeated here
	 * because the flag can change between the timer tick and this run.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			if (!isRouteSaved) {
				Toast.makeText(SearchRouteDetailsPage.this, getString(R.string.large_route_msg), Toast.LENGTH_LONG).show();
			} 
		}
	};

	/**
	 * Called from the Timer's background thread, so it hands the toast over to the UI thread.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	@Override
	public <T> void processResponse(T response, int reqId) {
		if (response != null) {

			if (reqId == WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE) {

				if (response instanceof MobileRouteResponse) {
					MobileRouteResponse userResponse = (MobileRouteResponse) response;

					// On success, the reply message and the current balance are handed to
					// DownloadFileFromURL, with the id that the Route branch below handles.
					if (userResponse.isSuccess()) {
						new DownloadFileFromURL(this, routeId,null,
								WEB_ROUTE_DOWNLOAD_RESPONSE, true,userBalance).execute(userResponse
										.getMessage());
					} else {
						Toast.makeText(this, userResponse.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (reqId == WEB_ROUTE_DOWNLOAD_RESPONSE) {
				if (response instanceof Route) {

					// The reminder of an earlier download ends first.
					if (myTimer != null) {
						myTimer.cancel();
					}
					// Fires at once and then every 3000 ms, so the reminder toast repeats every 3
					// seconds until isRouteSaved becomes true and the task cancels itself.
					myTimer = new Timer();
					myTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if(!isRouteSaved){
								TimerMethod();
							}else{
								cancel();
							}
						}
					}, 0, 3000);
					Route route = (Route) response;
					typeName = route.getTypeName();
					// The route is stored as type "myRoute" with its description marked as
					// downloaded, and the local id returned here is used for every later save.
					MobileRoute mobileRoute = new MobileRoute(route);
					mobileRoute.setType("myRoute");
					mobileRoute.setDescriptionDownloaded(1);
					savedRouteId = DataAccessLayer.getInstance().saveRoute(
							mobileRoute);

					pois = route.getPoi();

					markerPoints = new ArrayList<LatLng>();

					// A null POI list counts as empty, which leaves markerPoints empty and sends
					// downloadRoutePoints into its fewer-than-two branch.
					for (Poi poi : pois == null ? new ArrayList<Poi>() : pois) {
						LatLng ltlng = new LatLng(poi.getLatitude(),
								poi.getLongitude());
						markerPoints.add(ltlng);
					}

					List<MobileRoutePoint> routePoints = route.getRoutePoints();
					// The server's points are saved directly with the POIs. A null or empty list
					// goes through downloadRoutePoints, which builds the path from the POI
					// coordinates.
					if (routePoints != null && !routePoints.isEmpty()) {

						// Server points are stored only when there are POIs; with an empty POI
						// list nothing is saved and no dialog appears.
						if (pois != null && pois.isEmpty() == false) {
							try {
								DataAccessLayer.getInstance()
										.updateMUltiplePois(pois, savedRouteId);

								try {
									DataAccessLayer.getInstance()
											.saveMultipleRoutePoints(
													routePoints,
													savedRouteId);

									isRouteSaved = true;

									Utils.showAlertDialog(
											SearchRouteDetailsPage.this,
											getString(R.string.route_successfully_downloaded));

								} catch (Exception e) {
									e.printStackTrace();
									Utils.showAlertDialog(SearchRouteDetailsPage.this, getString(R.string.downloading_failed));
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showAlertDialog(SearchRouteDetailsPage.this, getString(R.string.downloading_failed));
							}
						}
						// Set even when there was nothing to save or saving failed, as after the
						// Directions reply: this is what stops the repeating toast.
						isRouteSaved = true;
					} else {
						downloadRoutePoints();
					}
				}
			}


			// The success message is a JSON string holding "userBalance"; if it can't be parsed,
			// the previous balance is kept.
			if (reqId == GET_BALANCE_PAGE_DETAIL) {


				if (response instanceof MobileRouteResponse) {
					MobileRouteResponse mRouteResponse = (MobileRouteResponse) response;

					if (mRouteResponse.isSuccess()) {
						String message = mRouteResponse.getMessage();
						try {
							JSONObject jsonObject=new JSONObject(message);
							userBalance=jsonObject.getString("userBalance");

						} catch (JSONException e) {
							e.printStackTrace();
						}



					}
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The payment screen returns the new balance in the "myBalance" extra. Any other request
		// code or a cancelled result leaves the balance unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MY_BALANCE_DETAILS) {
				userBalance = data.getExtras().getString("myBalance");
			}
		}
	}


	@Override
	public void onClick(View v) {
		// A route already stored locally is never requested again. Otherwise, for example, with
		// price 5: balance "-1" shows the low-balance toast, "7" downloads, and "3" or null opens
		// the payment screen with amount 5. A price of 0 downloads whatever the balance.
		if(v.getId() == R.id.buy_now_button) {

			if (DataAccessLayer.getInstance()
					.checkForRouteExistance(routeId) != null) {
				Utils.showAlertDialog(this,
						getString(R.string.route_already_purchased));
			} else {
				// When the button's label equals the download string, the request is sent without
				// any price or balance check.
				if(((Button)v).getText().equals(getString(R.string.download))) {
					WebManager.getInstance().downloadRoutesByMethodName(
							this, routeId, WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE,
							null, true,"downloadRouteDescription");
				} else {

					if(price==0.0){
						WebManager.getInstance().downloadRoutesByMethodName(
								this, routeId, WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE,
								null, true,"downloadRouteDescription");
					}else{

						if (userBalance != null && Double.valueOf(userBalance) < 0.0) {
							Toast.makeText(this,
									getString(R.string.not_enough_baalnce),
									Toast.LENGTH_LONG).show();
						} else {
							if (userBalance != null&& Double.valueOf(userBalance)>=price) {
								WebManager.getInstance().downloadRoutesByMethodName(
										this, routeId, WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE,
										null, true,"downloadRouteDescription");
							} else {
								Intent balanceIntent = new Intent(this,PaypalWebViewActivity.class);
								balanceIntent.putExtra("amount",price);
								startActivityForResult(balanceIntent, MY_BALANCE_DETAILS);
							}
						}			
					}
				}
			}
		}
	}

	/**
	 * Uses markerPoints, pois and savedRouteId, which the Route branch of processResponse must
	 * already have set.
	 */
	private void downloadRoutePoints() {
		LatLng dest;

		// The Directions request needs at least an origin and a destination. With fewer markers,
		// the POIs are stored and success is reported without fetching any route points.
		if (markerPoints.size() >= 2) {
			// The progress indicator stays up while the JSON is fetched and parsed, and
			// ParserTask.onPostExecute dismisses it.
			progressHUD = new ZProgressHUD(SearchRouteDetailsPage.this);
			progressHUD.setMessage("");
			if (progressHUD != null)
				progressHUD.show();

			LatLng origin = markerPoints.get(0);
			dest = markerPoints.get(markerPoints.size() - 1);

			// Getting URL to the Google Directions API
			String url = getDirectionsUrl(origin, dest);

			DownloadTask downloadTask = new DownloadTask();

			// Start downloading json data from Google Directions API
			downloadTask.execute(url);

		}else{
			try {
				DataAccessLayer.getInstance().updateMUltiplePois(pois, savedRouteId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRouteSaved = true;
			Utils.showAlertDialog(this,getString(R.string.route_successfully_downloaded));
		}
	}

	/**
	 * For example, a typeName of "Bicycle" matches case-insensitively and gives mode=bicycling.
	 * Null or any name not listed keeps mode=driving.
	 */
	private String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		// Sensor parameter
		String sensor = "sensor=false";

		String waypoints = "";
		// The first and last markers are origin and destination, and those between become
		// waypoints joined with "|". For four POIs this gives "waypoints=lat1,lng1|lat2,lng2|". With
		// fewer than three markers the waypoint part is empty, so the query holds "&&".
		for (int i = 1; i < markerPoints.size() - 1; i++) {
			LatLng point = markerPoints.get(i);
			if (i == 1)
				waypoints = "waypoints=";
			waypoints += point.latitude + "," + point.longitude + "|";
		}

		String mode = "mode=driving";

		if (typeName != null) {

			if (typeName.equalsIgnoreCase("Car")) {
				mode = "mode=driving";
			} else if (typeName.equalsIgnoreCase("bicycle")) {
				mode = "mode=bicycling";
			} else if (typeName.equalsIgnoreCase("foot")) {
				mode = "mode=walking";
			} else if (typeName.equalsIgnoreCase("bus")) {
				mode = "mode=transit";
			}
		}

		// Parameters
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
				+ waypoints + "&" + mode;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * A method to download json data from url
	 */
	private String downloadUrl(String strUrl) throws IOException {
		// Returns the whole body as one string. Any exception inside the try is logged, and the
		// method then returns an empty string.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			// readLine removes the line breaks, so the lines are joined without them, which a JSON
			// parser does not need.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}

	// Fetches data from url passed
	private class DownloadTask extends AsyncTask<String, Void, String> {

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";

			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				if (progressHUD != null && progressHUD.isShowing()) {
					progressHUD.dismissWithFailure();
					progressHUD = null;
				}
			}

			// Parsing runs even after a failed fetch. An empty string makes the JSONObject
			// constructor throw, so ParserTask gets null routes and reports failure, although the
			// POIs are still stored.
			ParserTask parserTask = new ParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);
		}
	}

	/** A class to parse the Google Directions response in JSON format */
	private class ParserTask extends
	AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				jObject = new JSONObject(jsonData[0]);
				// parse returns one list per route, each holding maps with "lat" and "lng" string
				// entries.
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Starts parsing data
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			List<MobileRoutePoint> routePointss = null;

			// Traversing through all the routes; result is null when parsing failed
			for (int i = 0; result != null && i < result.size(); i++) {
				routePointss = new ArrayList<MobileRoutePoint>();
				// Fetching i-th route
				List<HashMap<String, String>> path = result.get(i);

				// Fetching all the points in i-th route
				for (int j = 0; j < path.size(); j++) {
					HashMap<String, String> point = path.get(j);

					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));

					MobileRoutePoint mobileRoutePoint = new MobileRoutePoint();
					mobileRoutePoint.setLatitude(lat);
					mobileRoutePoint.setLongitude(lng);
					routePointss.add(mobileRoutePoint);
				}
			}
			// Without a path from Directions, or when a save throws, the download is reported as
			// failed.
			boolean saved = routePointss != null && !routePointss.isEmpty();
			// POIs are stored before the path, and the path is saved only when there are POIs.
			// Either save throwing switches the result to failure.
			if (pois != null && pois.isEmpty() == false) {
				try {
					DataAccessLayer.getInstance().updateMUltiplePois(pois,
							savedRouteId);

					if (routePointss != null && routePointss.isEmpty() == false) {
						try {

							DataAccessLayer.getInstance()
									.saveMultipleRoutePoints(routePointss,
											savedRouteId);

						} catch (Exception e) {
							e.printStackTrace();
							saved = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					saved = false;
				}
			}

			if (progressHUD != null)
				progressHUD.dismiss();

			// Setting the flag here, after success or failure, is what ends the repeating reminder
			// started in processResponse.
			isRouteSaved = true;
			Utils.showAlertDialog(SearchRouteDetailsPage.this,
					getString(saved ? R.string.route_successfully_downloaded : R.string.downloading_failed));
		}
	}
}
