/*
 * Shows one downloadable route's details and downloads that route into local storage.
 * updateRouteFragmentView fills the retained view from a Route and records currentRouteId. The
 * download button asks WebManager for that route, after a confirmation if the route is already
 * stored, and processResponse sorts replies by request id. The zip reply starts
 * DownloadFileFromURL with WEB_ROUTE_DOWNLOAD_RESPONSE, and that reply saves the route, its POIs
 * and its points. When the reply carries no points, downloadRoutePoints fetches a path from the
 * Google Directions API through DownloadTask and then ParserTask, which save the points and report
 * the outcome. The isRouteSaved flag is shared by these steps and stops the Timer that repeats the
 * large-route message.
 */
package com.pribenor.changoapp.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.DownloadFileFromURL;
import com.pribenor.changoapp.R;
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
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RouteDetailsFragment extends CommonBaseFragment implements View.OnClickListener
	{
	public static final String ARG_POSITION = "routeId";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Id of the route last shown by updateRouteFragmentView; the download click and downloadRoute
	 * fetch this id.
	 */
	private int currentRouteId;
	private String typeName;
	/**
	 * Marker positions built from the downloaded route's POIs on each download, read by
	 * downloadRoutePoints and getDirectionsUrl.
	 */
	private ArrayList<LatLng> markerPoints;
	/**
	 * Becomes true once a download's saving ends; the timer task and Timer_Tick stop the
	 * large-route message when they see it.
	 */
	private boolean isRouteSaved;
	private Timer myTimer;

	private View view;
	/**
	 * Request ids handed to the web calls so that processResponse can tell replies apart.
	 */
	public static final int WEB_RESPONSE = 10;
	public static final int WEB_ROUTE_DOWNLOAD_RESPONSE = 11;
	public static final int WEB_RESPONSE_NO_OF_DOWNLOAD_RESPONSE = 12;
	private static final int WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE = 100;

	/**
	 * Progress display shown on the parent activity while Directions data is fetched; DownloadTask
	 * and ParserTask dismiss it.
	 */
	public ZProgressHUD progressHUD;
	/**
	 * POIs and local route id from the latest download, read later by ParserTask and
	 * downloadRoutePoints when storing POIs and points.
	 */
	private ArrayList<Poi> pois;
	private int savedRouteId;

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate (savedInstanceState);
		// The instance survives configuration changes, so its fields, including the cached view
		// and the download state, carry over.
		setRetainInstance (true);
		}

	@Override
	public void onAttach(Activity activity)
		{
		super.onAttach (activity);

		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		// The view is inflated once and reused; with the retained instance, a recreated activity
		// gets the same view with its listener already set.
		if (view == null)
			{
			view = init (inflater, container, savedInstanceState, R.layout.route_details_page);
			// Hidden until updateRouteFragmentView receives a route while the network is
			// available.
			view.setVisibility (View.GONE);
			View routeNameImage = view.findViewById (R.id.routeNameImage);
			UtilForGradientBackground.gradientBgCreatorFromHex (routeNameImage, "2E64FE", "819FF7");
			routeNameImage.setVisibility (View.GONE);

			imageLoader = ImageLoader.getInstance ();
			// The penguin drawable stands in while loading, for an empty URI and on failure;
			// memory and disk caching are both off, so each display loads the image again.
			options = new DisplayImageOptions.Builder ()
					.showImageOnLoading (R.drawable.penguin)
					.showImageForEmptyUri (R.drawable.penguin)
					.showImageOnFail (R.drawable.penguin)
					.cacheInMemory (false)
					.cacheOnDisc (false)
					.build ();

			animateFirstListener = new AnimateFirstDisplayListener ();
			// The fragment itself handles the download button in onClick.
			view.findViewById (R.id.route_download_button).setOnClickListener (this);

			}

		return view;
		}

	@Override
	public void onResume()
		{
		super.onResume ();
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy ();
		// The reminder ends with the pane, before its activity is gone.
		if (myTimer != null)
			myTimer.cancel ();
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
		super.onActivityCreated (savedInstanceState);

		}

	@SuppressWarnings("deprecation")
	@Override
	public <T> void processResponse(T response, int reqId)
		{
		// Null replies are ignored, and each branch checks the reply type before casting.
		if (null != response)
			{
			if (reqId == WEB_RESPONSE)
				{

				boolean isRouteResponse = response instanceof Route;
				}
			else if (reqId == WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE)
				{
				if (response instanceof MobileRouteResponse)
					{
					MobileRouteResponse userResponse = (MobileRouteResponse) response;
					// The success path needs the hosting parent activity; a failed reply or a
					// missing parent shows the reply message as a toast instead.
					if (userResponse != null && userResponse.isSuccess ()
							&& getActivity ().getParent () != null)
						{
						// The reply message is the task's argument, and
						// WEB_ROUTE_DOWNLOAD_RESPONSE is the request id that the next branch
						// handles.
						new DownloadFileFromURL (getActivity ().getParent (),
								currentRouteId, RouteDetailsFragment.this,
								WEB_ROUTE_DOWNLOAD_RESPONSE, false, "").execute (userResponse.getMessage ());
						}
					else
						{
						Toast.makeText (getActivity (), userResponse.getMessage (),
								Toast.LENGTH_LONG).show ();
						}
					}

				}
			else if (reqId == WEB_ROUTE_DOWNLOAD_RESPONSE)
				{
				if (response instanceof MobileRouteResponse)
					{
					MobileRouteResponse mobileRouteResponse = (MobileRouteResponse) response;
					Route route = mobileRouteResponse.getEntity ();
					if (route != null)
						{
						// Ticks every 3000 ms, starting at once, and shows the large-route message
						// until isRouteSaved becomes true. The task then cancels itself on its
						// next tick. The reminder of an earlier download ends first.
						if (myTimer != null)
							myTimer.cancel ();
						myTimer = new Timer ();
						myTimer.schedule (new TimerTask()
							{
								@Override
								public void run()
									{
									if (!isRouteSaved)
										{
										TimerMethod ();
										}
									else
										{
										this.cancel ();
										}
									}
							}, 0, 3000);

						// Kept for getDirectionsUrl, which picks the travel mode from it.
						typeName = route.getTypeName ();

						// Stored locally with type "myRoute" and its description marked as
						// downloaded; the returned id keys the POIs and points saved afterwards.
						MobileRoute mobileRoute = new MobileRoute (route);
						mobileRoute.setType ("myRoute");
						mobileRoute.setDescriptionDownloaded (1);

						savedRouteId = DataAccessLayer.getInstance ().saveRoute (mobileRoute);
						pois = route.getPoi ();
						// Keeps POI order. The first and last markers become origin and
						// destination, and the rest become waypoints.
						markerPoints = new ArrayList<LatLng> ();
						for (Poi poi : pois == null ? new ArrayList<Poi> () : pois)
							{
							LatLng ltlng = new LatLng (poi.getLatitude (), poi.getLongitude ());
							markerPoints.add (ltlng);
							}

						List<MobileRoutePoint> routePoints = route.getRoutePoints ();
						// Points that arrive with the route are stored directly, and only when the
						// route also has POIs; with no POIs nothing more is saved and no dialog
						// appears.
						if (routePoints != null && !routePoints.isEmpty ())
							{
							if (pois != null && !pois.isEmpty ())
								{
								try
									{
									// POIs are updated first; if that throws, the points are not
									// saved and the failure message is shown.
									DataAccessLayer.getInstance ().updateMUltiplePois (pois,
											savedRouteId);
									try
										{
										DataAccessLayer.getInstance ().saveMultipleRoutePoints (
												routePoints, savedRouteId);
										isRouteSaved = true;
										Utils.showAlertDialog (getActivity ().getParent (),
												getString (R.string.route_successfully_downloaded));
										}
									catch (Exception ex)
										{
										ex.printStackTrace ();
										Utils.showAlertDialog (getActivity ().getParent (),
												getString (R.string.downloading_failed));
										}
									}
								catch (Exception e)
									{
									e.printStackTrace ();
									Utils.showAlertDialog (getActivity ().getParent (),
											getString (R.string.downloading_failed));
									}
								}
							// Whatever came of the saves, the reminder ends.
							isRouteSaved = true;
							}
						else
							{
							// No points came with the route, so a path between the first and last
							// markers is requested instead.
							downloadRoutePoints ();
							}
						}
					}
				}

			}
		}

	private void TimerMethod()
		{
		// Timer tasks run on the timer's own thread, so the toast is posted to the UI thread.
		getActivity ().runOnUiThread (Timer_Tick);

		}

	private Runnable Timer_Tick = new Runnable()
		{
			public void run()
				{
				// Checked again on the UI thread, since the flag may have changed after the tick
				// was posted.
				if (!isRouteSaved)
					{
					Toast.makeText (getActivity ().getParent (),
							getString (R.string.large_route_msg), Toast.LENGTH_LONG).show ();

					}
				}
		};

	private void fillRouteDetails(Route route)
		{
		// Each id is looked up locally; a missing entry blanks its field, except language, which
		// keeps its earlier text, as the author field does when the name is null.
		Countries country = DataAccessLayer.getInstance ().getCountryById (route.getCountryId ());
		Type type = DataAccessLayer.getInstance ().getTypeById (route.getTypeId ());
		Categories category = DataAccessLayer.getInstance ().getCategoryById (route.getCategoryId ());
		Cities city = DataAccessLayer.getInstance ().getCityById (route.getCityId ());
		Language language = DataAccessLayer.getInstance ().getLanguageById (route.getLanguageId ());

		// The hint appears when the route is already stored locally.
		if (DataAccessLayer.getInstance ().checkForRouteExistance (route.getRouteId ()) != null)
			{
			((TextView) view.findViewById (R.id.download_hint)).setVisibility (View.VISIBLE);
			((TextView) view.findViewById (R.id.download_hint)).setText (getString (R.string.download_hint));
			}
		else
			((TextView) view.findViewById (R.id.download_hint)).setText ("");

		if (route.getDescription () != null)
			{
			((TextView) view.findViewById (R.id.route_description)).setText (route.getDescription ());
			}
		else
			{
			((TextView) view.findViewById (R.id.route_description)).setText ("");
			}

		if (route.getName () != null)
			{
			((TextView) view.findViewById (R.id.route_name)).setText (route.getName ());
			}
		else
			{
			((TextView) view.findViewById (R.id.route_name)).setText ("");
			}

		if (country != null)
			{
			((TextView) view.findViewById (R.id.country_name_txtview)).setText (country.toString ());
			}
		else
			{
			((TextView) view.findViewById (R.id.country_name_txtview)).setText ("");
			}

		if (city != null)
			{
			((TextView) view.findViewById (R.id.city_name_txtview)).setText (city.toString ());
			}
		else
			{
			((TextView) view.findViewById (R.id.city_name_txtview)).setText ("");
			}

		if (language != null)
			{
			((TextView) view.findViewById (R.id.language_txtview)).setText (language.toString ());
			}

		if (type != null)
			{
			((TextView) view.findViewById (R.id.map_type)).setText (type.toString ());
			}
		else
			{
			((TextView) view.findViewById (R.id.map_type)).setText ("");
			}

		// A duration of 0 shows as blank. The pattern "#.00" always keeps two decimals and drops a
		// zero integer part: 2.5 shows "2.50" and 0.75 shows ".75".
		if (route.getDuration () != 0)
			{
			DecimalFormat df = new DecimalFormat ("#.00");
			String durationFormatted = df.format (route.getDuration ());

			((TextView) view.findViewById (R.id.duration_txtview)).setText (durationFormatted);
			}
		else
			{
			((TextView) view.findViewById (R.id.duration_txtview)).setText ("");
			}

		if (route.getUserName () != null)
			((TextView) view.findViewById (R.id.author_name_txtview)).setText (route.getUserName ());

		if (category != null)
			((TextView) view.findViewById (R.id.category_txtview)).setText (category.toString ());
		else
			((TextView) view.findViewById (R.id.category_txtview)).setText ("");

		// A rating of 0 shows as blank.
		if (route.getRating () != 0)
			((TextView) view.findViewById (R.id.map_rank_txtview)).setText (String
					.valueOf (route.getRating ()));
		else
			((TextView) view.findViewById (R.id.map_rank_txtview)).setText (String.valueOf (""));

		if (route.getSize () != null)
			((TextView) view.findViewById (R.id.map_size_txtview)).setText (String.valueOf (route
					.getSize ()));
		else
			((TextView) view.findViewById (R.id.map_size_txtview)).setText ("");

		((TextView) view.findViewById (R.id.numberofdownloads_txtview)).setText (String
				.valueOf (route.getNumberOfDownloads ()));

		// Code for image loader
		ImageView routeDetailImageView = (ImageView) view
				.findViewById (R.id.routeDetailImageView);
		// Clears the image view's background before the new image loads.
		routeDetailImageView.setBackgroundResource (0);
		// The image address is a fixed base path with the route's image URL appended; the listener
		// fades the image in on its first display.
		imageLoader.displayImage ("http://routes.example/routeimages/" + route.getImageUrl (),
				routeDetailImageView, options, animateFirstListener);
		}

	public void updateRouteFragmentView(Route route)
		{
		// The details need both a network connection and a route; otherwise the view hides and
		// currentRouteId keeps its previous value.
		if (Utils.isNetworkAvailable (getActivity ()) && route != null)
			{
			view.setVisibility (View.VISIBLE);
			// This is the id that a later download click fetches.
			currentRouteId = route.getRouteId ();
			fillRouteDetails (route);

			}
		else
			{
			view.setVisibility (View.GONE);
			}
		}

	private void downloadRoute()
		{
		// Passes this fragment and WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE, the id that processResponse
		// answers by starting the file download.
		WebManager.getInstance ().downloadRoutesByMethodName (getActivity (), currentRouteId,
				WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE, RouteDetailsFragment.this, true,
				"downloadRouteDescription");
		}

	@Override
	public void onClick(View v)
		{
		// This part will be executed on route download click
		if (v.getId () == R.id.route_download_button)
			{
			// A route already stored locally is fetched again only after the user confirms, and no
			// dialog appears while the parent activity is finishing.
			if (DataAccessLayer.getInstance ().checkForRouteExistance (currentRouteId) != null)
				{
				if (getActivity ().getParent ().isFinishing ())
					return;
				AlertDialog.Builder ad;
				// Newer platform versions get the Holo light dialog theme.
				if (Utils.isAndroidVersionGreaterThanEclair ())
					{
					ad = new AlertDialog.Builder (getActivity ().getParent (),
							AlertDialog.THEME_HOLO_LIGHT);
					}
				else
					{
					ad = new AlertDialog.Builder (getActivity ().getParent ());
					}
				ad.setMessage (getString (R.string.route_already_downloaded));
				// The no button only closes the dialog; the yes button dismisses it and downloads
				// the route again.
				ad.setNegativeButton (getString (R.string.no_label), null);
				ad.setPositiveButton (getString (R.string.yes_label),
						new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
									{
									dialog.dismiss ();
									downloadRoute ();
									}
							});

				ad.show ();
				}
			else
				{
				downloadRoute ();
				}
			}
		}

	/**
	 * Fades an image in over 500 ms the first time each URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
		{

		/**
		 * Static, so the record of shown URIs is shared by every fragment instance for the life of
		 * the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList (new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
			if (loadedImage != null)
				{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains (imageUri);
				if (firstDisplay)
					{
					FadeInBitmapDisplayer.animate (imageView, 500);
					displayedImages.add (imageUri);
					}
				}
			}
		}

	/**
	 * First stage of fetching points: downloads the Directions JSON off the UI thread and always
	 * passes the text on to ParserTask.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String>
		{

		/**
		 * Holds the parent activity weakly, so the task does not keep it alive; it is checked
		 * before any UI is touched.
		 */
		private final WeakReference<Activity> parentActivityWeakRef;

		public DownloadTask()
			{
			parentActivityWeakRef = new WeakReference<Activity> (getActivity ().getParent ());
			}

		@Override
		protected String doInBackground(String... url)
			{
			// Downloading data in non-ui thread
			String data = "";
			try
				{
				// A download that fails inside downloadUrl returns the empty string.
				data = downloadUrl (url[0]);
				}
			catch (Exception e)
				{
				Log.d ("Background Task", e.toString ());
				}

			return data;
			}// End doInBackground(String... url)

		@Override
		protected void onPostExecute(String result)
			{
			super.onPostExecute (result);
			if (result == null)
				{
				if (parentActivityWeakRef.get () != null
						&& !parentActivityWeakRef.get ().isFinishing ()
						&& progressHUD != null && progressHUD.isShowing ())
					{
					progressHUD.dismissWithFailure ();
					progressHUD = null;
					}
				}
			// Invokes the thread for parsing the JSON data
			ParserTask parserTask = new ParserTask();
			// The parser runs even after a failure; an empty string makes the JSONObject
			// constructor throw, so ParserTask gets null and reports the download as failed.
			parserTask.execute (result);

			}// End onPostExecute(String result)
		}// End DownloadTask class

	/**
	 * Second stage: parses the Directions JSON off the UI thread, then turns the path into route
	 * points, saves them with the POIs and reports the outcome.
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
		{

		private final WeakReference<Activity> parentActivityWeakRef;

		public ParserTask()
			{
			parentActivityWeakRef = new WeakReference<Activity> (getActivity ().getParent ());
			}

		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData)
			{

			List<List<HashMap<String, String>>> routes = null;

			try
				{
				// Invalid or empty JSON throws here, which leaves routes null.
				JSONObject jObject = new JSONObject (jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Starts parsing data
				routes = parser.parse (jObject);

				}
			catch (Exception e)
				{
				e.printStackTrace ();
				}
			return routes;

			}// End doInBackground(String... jsonData)

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result)
			{
			List<MobileRoutePoint> routePointss = null;
			// result is null when the directions response could not be parsed
			for (int i = 0; result != null && i < result.size (); i++)
				{
				// The list is replaced for every route, so only the last route's points survive;
				// if two routes of 5 and 8 points are parsed, the 8 points are saved.
				routePointss = new ArrayList<MobileRoutePoint> ();

				// Fetching i-th route
				List<HashMap<String, String>> path = result.get (i);

				// Fetching all the points in i-th route
				for (int j = 0; j < path.size (); j++)
					{
					HashMap<String, String> point = path.get (j);

					// Each point is a map holding "lat" and "lng" as strings.
					double lat = Double.parseDouble (point.get ("lat"));
					double lng = Double.parseDouble (point.get ("lng"));

					MobileRoutePoint mobileRoutePoint = new MobileRoutePoint ();
					mobileRoutePoint.setLatitude (lat);
					mobileRoutePoint.setLongitude (lng);
					routePointss.add (mobileRoutePoint);
					}

				}

			// Points are saved only when the route has POIs. Without a path from Directions, or
			// when a save throws, the download is reported as failed.
			boolean saved = routePointss != null && !routePointss.isEmpty ();
			if (pois != null && !pois.isEmpty ())
				{
				try
					{
					DataAccessLayer.getInstance ().updateMUltiplePois (pois, savedRouteId);
					if (routePointss != null && !routePointss.isEmpty ())
						{
						try
							{
							DataAccessLayer.getInstance ().saveMultipleRoutePoints (routePointss,
									savedRouteId);
							}
						catch (Exception ex)
							{
							ex.printStackTrace ();
							saved = false;
							}

						}
					}
				catch (Exception e)
					{
					e.printStackTrace ();
					saved = false;
					}
				}
			// The progress display, the flag and the dialog are touched only while the parent
			// activity exists and is not finishing.
			if (parentActivityWeakRef.get () != null && !parentActivityWeakRef.get ().isFinishing ())
				{
				if (progressHUD != null)
					progressHUD.dismiss ();
				// Ends the large-route reminder.
				isRouteSaved = true;

				Utils.showAlertDialog (RouteDetailsFragment.this.getActivity ().getParent (),
						RouteDetailsFragment.this.getString (saved ? R.string.route_successfully_downloaded
								: R.string.downloading_failed));
				}
			}// End onPostExecute(List<List<HashMap<String, String>>> result)
		}// End ParserTask

	private void downloadRoutePoints()
		{
		// A Directions request needs at least two markers. With fewer, no points are fetched: the
		// POIs are stored and success is reported at once.
		if (markerPoints.size () >= 2)
			{
			// Shown on the parent activity until ParserTask, or a failed DownloadTask, dismisses
			// it.
			progressHUD = new ZProgressHUD(getActivity ().getParent ());
			progressHUD.setMessage ("");

			if (progressHUD != null)
				progressHUD.show ();
			// Getting the origin and destination points from the marker points
			LatLng origin = markerPoints.get (0);
			LatLng dest = markerPoints.get (markerPoints.size () - 1);

			// Getting URL to the Google Directions API
			String url = getDirectionsUrl (origin, dest);
			DownloadTask downloadTask = new DownloadTask();

			// Start downloading json data from Google Directions API
			downloadTask.execute (url);
			}
		else
			{
			// A POI update error is only logged, and success is still reported.
			try
				{
				DataAccessLayer.getInstance ().updateMUltiplePois (pois, savedRouteId);
				}
			catch (Exception e)
				{
				e.printStackTrace ();
				}
			isRouteSaved = true;
			// The dialog is skipped while the parent activity is finishing.
			if (!(getActivity ().getParent ().isFinishing ()))
				{
				Utils.showAlertDialog (RouteDetailsFragment.this.getActivity ().getParent (),
						RouteDetailsFragment.this.getString (R.string.route_successfully_downloaded));
				}
			}
		}

	private String getDirectionsUrl(LatLng origin, LatLng dest)
		{

		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		// Sensor enabled
		String sensor = "sensor=false";

		// Waypoints
		String waypoints = "";
		// Waypoints are the markers between the first and the last, each written as "lat,lng|".
		// Middle markers (1,2) and (3,4) give "waypoints=1.0,2.0|3.0,4.0|". With two markers the
		// parameter is empty, leaving "&&" in the query.
		for (int i = 1; i < markerPoints.size () - 1; i++)
			{
			LatLng point = markerPoints.get (i);
			if (i == 1)
				waypoints = "waypoints=";
			waypoints += point.latitude + "," + point.longitude + "|";
			}

		// Mode defaults to driving; typeName is matched without regard to case, so "Bicycle" gives
		// bicycling, "foot" gives walking, "bus" gives transit, and any other name keeps driving.
		String mode = "mode=driving";
		if (typeName != null)
			{
			if (typeName.equalsIgnoreCase ("Car"))
				{
				mode = "mode=driving";
				}
			else if (typeName.equalsIgnoreCase ("bicycle"))
				{
				mode = "mode=bicycling";
				}
			else if (typeName.equalsIgnoreCase ("foot"))
				mode = "mode=walking";
			else if (typeName.equalsIgnoreCase ("bus"))
				mode = "mode=transit";

			}

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + waypoints + "&"
				+ mode;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

		// With markers (1,2) and (5,6) and type "foot", the query becomes
		// origin=1.0,2.0&destination=5.0,6.0&sensor=false&&mode=walking.
		return url;

		}

	/**
	 * Reads the whole response body line by line and joins the lines without separators; an
	 * exception in the body is logged and gives back the empty string.
	 */
	private String downloadUrl(String strUrl) throws IOException
		{
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try
			{
			URL url = new URL (strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection ();

			// Connecting to url
			urlConnection.connect ();

			// Reading data from url
			iStream = urlConnection.getInputStream ();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine ()) != null)
				{
				sb.append (line);
				}

			data = sb.toString ();

			br.close ();

			}
		catch (Exception e)
			{
			Log.d ("Exception while downloading url", e.toString ());
			}
		finally
			{
			iStream.close ();
			urlConnection.disconnect ();
			}
		return data;

		}
	}
