/*
 * Shows the details of one route passed in the launching intent and downloads that route for
 * offline use. A tap on the download button asks the web service for the route description, with a
 * confirmation first when the route is already stored. processResponse tells the replies apart by
 * request id: it starts the file download, then stores the route, its POIs and its path points.
 * When the downloaded route has no path points, the path between the POIs is requested from the
 * Google Directions API, fetched by DownloadTask and parsed by ParserTask on background threads,
 * then stored. The fields savedRouteId, markerPoints, pois, typeName and isRouteSaved carry state
 * between these steps, and a timer keeps reminding the user until isRouteSaved becomes true.
 */
package com.pribenor.changoapp.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pribenor.changoapp.DownloadFileFromURL;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AvailableTourDetailsActivity extends CommonBaseActivity implements
		View.OnClickListener {

    /**
     * Request ids matched in processResponse: 13 marks the description reply, 11 the downloaded
     * route that DownloadFileFromURL reports back, and 10 a plain route-details reply.
     */
    private static final int WEB_RESPONSE = 10;
    private static final int WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE = 13;
    private static final int WEB_ROUTE_DOWNLOAD_RESPONSE = 11;
    private ZProgressHUD progressHUD;
    /**
     * Local id returned by saveRoute. POIs and route points are stored under it, so it must be set
     * before either of those saves.
     */
    private int savedRouteId;
    /**
     * Rebuilt for each downloaded route in processResponse, then read by downloadRoutePoints and
     * getDirectionsUrl.
     */
    private ArrayList<LatLng> markerPoints;
    /**
     * The route shown on this screen. Its id drives both the already-stored check and the download
     * request.
     */
    private Route route;
    private ArrayList<Poi> pois;
    /**
     * Set to true at each end of the save flow, whether it succeeds or fails. Once it is true, the
     * timer task cancels itself and Timer_Tick shows nothing.
     */
    protected boolean isRouteSaved;
    private Timer myTimer;
    /**
     * Travel type name of the downloaded route, which getDirectionsUrl maps to a Directions travel
     * mode.
     */
    private String typeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init(R.layout.route_details_page, savedInstanceState,
                R.id.routeDetailsPageContainer, true);
        // The extra under the key "routeId" holds a whole serialized Route, not an id.
        route = (Route) getIntent().getExtras().getSerializable("routeId");
        UtilForGradientBackground.gradientBgCreatorFromHex(
                findViewById(R.id.routeNameImage), "2E64FE", "819FF7");
        backBtnClick();
        // The activity itself handles the download tap in onClick.
        findViewById(R.id.route_download_button).setOnClickListener(this);
        Bundle idBundle = getIntent().getExtras();
        if (idBundle != null) {
            fillRouteDetails(route);
        }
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
     * Timer tasks run on the Timer's own thread, so the toast is posted to the UI thread, where
     * Android requires toasts to be shown.
     */
    private void TimerMethod() {
        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            // The flag is checked again because this runs later on the UI thread. A save that
            // finished in the meantime suppresses the reminder.
            if (!isRouteSaved) {
                Toast.makeText(
                        AvailableTourDetailsActivity.this,
                        getString(R.string.large_route_msg), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    @Override
    public <T> void processResponse(T response, int reqId) {
        // A null reply is ignored for every request id.
        if (response != null) {
            if (reqId == WEB_RESPONSE) {
                if (!(response instanceof Route)) {
                    Toast.makeText(this,
                            getString(R.string.route_details_not_retrived),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (reqId == WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE) {
                if (response instanceof MobileRouteResponse) {
                    MobileRouteResponse userResponse = (MobileRouteResponse) response;
                    if (userResponse.isSuccess()) {
                        // The reply message is passed as the download source. DownloadFileFromURL
                        // reports back to processResponse with WEB_ROUTE_DOWNLOAD_RESPONSE.
                        new DownloadFileFromURL(this, route.getRouteId(), null,
                                WEB_ROUTE_DOWNLOAD_RESPONSE, false, "")
                                .execute(userResponse.getMessage());
                    } else {
                        Toast.makeText(this, userResponse.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (reqId == WEB_ROUTE_DOWNLOAD_RESPONSE) {
                if (response instanceof MobileRouteResponse) {
                    // Periodically reminds the user while a large route is still being saved; the
                    // reminder of an earlier download ends first.
                    if (myTimer != null) {
                        myTimer.cancel();
                    }
                    myTimer = new Timer();
                    // Runs at once and then every 3000 ms. The task cancels itself at the first
                    // tick after isRouteSaved is true.
                    myTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isRouteSaved) {
                                TimerMethod();
                            } else {
                                this.cancel();
                            }
                        }
                    }, 0, 3000);
                    MobileRouteResponse mobileRouteResponse = (MobileRouteResponse) response;
                    // This local shadows the route field: from here on, route means the downloaded
                    // entity, while the field still holds the route that is displayed.
                    Route route = mobileRouteResponse.getEntity();
                    if (route != null) {
                        typeName = route.getTypeName();
                        // Stored as the user's own route with its description marked as
                        // downloaded. The id saveRoute returns is used for the POIs and points
                        // below.
                        MobileRoute mobileRoute = new MobileRoute(route);
                        mobileRoute.setType("myRoute");
                        mobileRoute.setDescriptionDownloaded(1);
                        savedRouteId = DataAccessLayer.getInstance().saveRoute(
                                mobileRoute);
                        pois = route.getPoi();
                        markerPoints = new ArrayList<LatLng>();
                        // POI order matters. The first and last become the Directions origin and
                        // destination and the rest become waypoints.
                        for (Poi poi : pois == null ? new ArrayList<Poi>() : pois) {
                            LatLng ltlng = new LatLng(poi.getLatitude(),
                                    poi.getLongitude());
                            markerPoints.add(ltlng);
                        }
                        List<MobileRoutePoint> routePoints = route
                                .getRoutePoints();
                        // A route without stored points gets its path from Directions. The rest of
                        // the save then happens in downloadRoutePoints or in ParserTask.
                        if (routePoints == null || routePoints.isEmpty()) {
                            downloadRoutePoints();
                        } else {
                            // POIs are saved before points. Each early return below still ends the
                            // reminder; a save that throws says the download failed.
                            if (pois == null || pois.isEmpty()) {
                                isRouteSaved = true;
                                return;
                            }
                            try {
                                DataAccessLayer.getInstance().updateMUltiplePois(
                                        pois, savedRouteId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isRouteSaved = true;
                                Utils.showAlertDialog(this, getString(R.string.downloading_failed));
                                return;
                            }
                            try {
                                DataAccessLayer.getInstance()
                                        .saveMultipleRoutePoints(routePoints,
                                                savedRouteId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isRouteSaved = true;
                                Utils.showAlertDialog(this, getString(R.string.downloading_failed));
                                return;
                            }
                            isRouteSaved = true;
                            Utils.showAlertDialog(AvailableTourDetailsActivity.this,
                                    getString(R.string.route_successfully_downloaded));
                        }
                    }

                }
            }
        }
    }

    /**
     * Looks up the country, type, category, city and language by the route's ids and fills each
     * text view. Where a value is missing it writes "", so no old text remains; the language and
     * author views are left untouched when their values are null.
     */
    private void fillRouteDetails(Route route) {
        if (route != null) {
            Countries country = DataAccessLayer.getInstance().getCountryById(
                    route.getCountryId());
            Type type = DataAccessLayer.getInstance().getTypeById(
                    route.getTypeId());
            Categories category = DataAccessLayer.getInstance().getCategoryById(
                    route.getCategoryId());
            Cities city = DataAccessLayer.getInstance().getCityById(
                    route.getCityId());
            Language language = DataAccessLayer.getInstance().getLanguageById(
                    route.getLanguageId());
            // The hint is shown only when the route is already stored locally; otherwise the hint
            // text is blanked.
            if (DataAccessLayer.getInstance()
                    .checkForRouteExistance(route.getRouteId()) != null) {
                ((TextView) findViewById(R.id.download_hint))
                        .setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.download_hint))
                        .setText(getString(R.string.download_hint));
            } else {
                ((TextView) findViewById(R.id.download_hint)).setText("");
            }
            if (route.getDescription() != null) {
                ((TextView) findViewById(R.id.route_description)).setText(route
                        .getDescription());
            } else {
                ((TextView) findViewById(R.id.route_description)).setText("");
            }
            if (route.getName() != null) {
                ((TextView) findViewById(R.id.route_name)).setText(route
                        .getName());
            } else {
                ((TextView) findViewById(R.id.route_name)).setText("");
            }

            if (country != null) {
                ((TextView) findViewById(R.id.country_name_txtview))
                        .setText(country.toString());
            } else {
                ((TextView) findViewById(R.id.country_name_txtview))
                        .setText("");
            }
            if (city != null) {
                ((TextView) findViewById(R.id.city_name_txtview)).setText(city
                        .toString());
            } else {
                ((TextView) findViewById(R.id.city_name_txtview)).setText("");
            }
            if (language != null) {
                ((TextView) findViewById(R.id.language_txtview))
                        .setText(language.toString());
            }

            if (type != null) {
                ((TextView) findViewById(R.id.map_type)).setText(type
                        .toString());
            } else {
                ((TextView) findViewById(R.id.map_type)).setText("");
            }
            // A duration of zero is shown blank. The pattern "#.00" always gives two decimals and
            // drops a zero integer part, so 2.5 gives "2.50" and 0.75 gives ".75".
            if (route.getDuration() != 0) {
                DecimalFormat df = new DecimalFormat("#.00");
                String durationFormatted = df.format(route.getDuration());
                ((TextView) findViewById(R.id.duration_txtview))
                        .setText(durationFormatted);
            } else {
                ((TextView) findViewById(R.id.duration_txtview)).setText("");
            }
            if (route.getUserName() != null) {
                ((TextView) findViewById(R.id.author_name_txtview))
                        .setText(route.getUserName());
            }
            if (category != null) {
                ((TextView) findViewById(R.id.category_txtview)).setText(category
                        .toString());
            } else {
                ((TextView) findViewById(R.id.category_txtview)).setText("");
            }
            // A rating of 0 is shown blank, just as a zero duration is.
            if (route.getRating() != 0) {
                ((TextView) findViewById(R.id.map_rank_txtview))
                        .setText(String.valueOf(route.getRating()));
            } else {
                ((TextView) findViewById(R.id.map_rank_txtview))
                        .setText(String.valueOf(""));
            }
            if (route.getSize() != null) {
                ((TextView) findViewById(R.id.map_size_txtview))
                        .setText(String.valueOf(route.getSize()));
            } else {
                ((TextView) findViewById(R.id.map_size_txtview)).setText("");
            }
            ((TextView) findViewById(R.id.numberofdownloads_txtview))
                    .setText(String.valueOf(route.getNumberOfDownloads()));
            final ImageView imageView = (ImageView) findViewById(R.id.routeDetailImageView);
            // Clears any background resource before the image loader fills the view.
            imageView.setBackgroundResource(0);

            // The image address is a fixed base address joined with the route's image URL.
            getImageLoader()
                    .displayImage(
                            "http://tours.example/routeimages/"
                                    + route.getImageUrl(), imageView,
                            getOptions(), getAnimateFirstListener());
        }
    }

    /**
     * Calls the web service method "downloadRouteDescription" for this route. The reply comes back
     * to processResponse with WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE.
     */
    private void downloadRoute() {
        WebManager
                .getInstance()
                .downloadRoutesByMethodName(this, route.getRouteId(),
                        WEB_ROUTE_DOWNLOAD_ZIP_RESPONSE, null, true,
                        "downloadRouteDescription");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.route_download_button) {
            // When the route is already stored, a Yes/No dialog asks before downloading again. No
            // only closes the dialog.
            if (DataAccessLayer.getInstance()
                    .checkForRouteExistance(route.getRouteId()) != null) {
                // While the activity is finishing, no dialog is shown and the tap does nothing.
                if (!isFinishing()) {
                    AlertDialog.Builder ad;
                    // The Holo light theme is used when Utils reports a version above Eclair;
                    // otherwise the plain builder is used.
                    if (Utils.isAndroidVersionGreaterThanEclair()) {
                        ad = new AlertDialog.Builder(
                                AvailableTourDetailsActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT);

                    } else {
                        ad = new AlertDialog.Builder(
                                AvailableTourDetailsActivity.this);
                    }
                    ad.setMessage(getString(R.string.route_already_downloaded));
                    ad.setNegativeButton(getString(R.string.no_label), null);
                    ad.setPositiveButton(getString(R.string.yes_label),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    downloadRoute();
                                }
                            });
                    ad.show();
                }
            } else {
                downloadRoute();
            }
        }
    }

    private void downloadRoutePoints() {
        // Directions needs an origin and a destination. With fewer than two POIs no route points
        // are fetched: the POIs are stored and success is reported at once.
        if (markerPoints.size() >= 2) {
            // The progress HUD stays up until ParserTask's onPostExecute dismisses it.
            progressHUD = new ZProgressHUD(AvailableTourDetailsActivity.this);
            progressHUD.setMessage("");
            if (progressHUD != null) {
                progressHUD.show();
            }
            // From the first POI to the last one, through the others.
            LatLng origin = markerPoints.get(0);
            LatLng dest = markerPoints.get(markerPoints.size() - 1);

            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            // DownloadTask fetches the JSON off the UI thread and hands it to ParserTask. All
            // storing happens back on the UI thread in ParserTask's onPostExecute.
            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
        } else {
            // On this path a failed POI update is only logged, and success is still shown.
            try {
                DataAccessLayer.getInstance().updateMUltiplePois(pois, savedRouteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRouteSaved = true;
            Utils.showAlertDialog(AvailableTourDetailsActivity.this,
                    getString(R.string.route_successfully_downloaded));
        }
    }

    /**
     * Builds a Directions JSON request from the origin, destination, waypoints and travel mode.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;
        // Sensor enabled
        String sensor = "sensor=false";
        String waypoints = "";
        // Waypoints are the POIs between the first and the last, each followed by "|". For example,
        // middle POIs at (1,2) and (3,4) give "waypoints=1.0,2.0|3.0,4.0|". With fewer than three
        // POIs this stays empty and the parameters contain "&&".
        for (int i = 1; i < markerPoints.size() - 1; i++) {
            LatLng point = markerPoints.get(i);
            if (i == 1)
                waypoints = "waypoints=";
            waypoints += point.latitude + "," + point.longitude + "|";
        }
        // The mode defaults to driving. A case-insensitive match on typeName picks another mode,
        // and unknown names keep driving. For example, origin (10.0,20.0), destination
        // (11.0,21.0), no middle POIs and typeName "Foot" give
        // "...json?origin=10.0,20.0&destination=11.0,21.0&sensor=false&&mode=walking".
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
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&"
                + waypoints + "&" + mode;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output
                + "?" + parameters;

        return url;
    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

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
            // A failure while reading is only logged. data is still empty at that point, so the
            // caller gets "".
            Log.d("Exception while downloading url", e.toString());
        } finally {
            // Closes the stream and drops the connection whether or not reading succeeded.
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /** A class to download data from Google Directions URL */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            // Any exception, including one thrown while closing inside downloadUrl, is logged, and
            // "" is returned in its place.
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismissWithFailure();
                    progressHUD = null;
                }
            }
            // Invokes the thread for parsing the JSON data
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /** A class to parse the Google Directions in JSON format */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not valid JSON or the parser throws. onPostExecute
            // treats null as no path.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            List<MobileRoutePoint> routePointss = null;
            // Traversing through all the routes; result is null when parsing failed
            for (int i = 0; result != null && i < result.size(); i++) {
                // A fresh list is made for each route, so only the last route's points are kept
                // and stored.
                routePointss = new ArrayList<MobileRoutePoint>();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point map holds "lat" and "lng" as strings, which are parsed to
                    // doubles.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    MobileRoutePoint mobileRoutePoint = new MobileRoutePoint();
                    mobileRoutePoint.setLatitude(lat);
                    mobileRoutePoint.setLongitude(lng);
                    routePointss.add(mobileRoutePoint);
                }
            }

            // Points are saved only when there are POIs and their update did not throw. A failure
            // saving points does not undo the POI update. Without a path from Directions, or when
            // a save throws, the download is reported as failed.
            boolean saved = routePointss != null && !routePointss.isEmpty();
            // The pois list always holds at least two entries here, because Directions is only
            // called when markerPoints, built from pois, has two or more entries.
            if (pois != null && !pois.isEmpty()) {
                try {
                    DataAccessLayer.getInstance().updateMUltiplePois(pois,
                            savedRouteId);
                    if (routePointss != null && !routePointss.isEmpty()) {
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
            // The HUD is closed and the flag is set on every outcome, which also ends the reminder
            // timer at its next tick.
            if (progressHUD != null) {
                progressHUD.dismiss();
            }
            isRouteSaved = true;
            Utils.showAlertDialog(AvailableTourDetailsActivity.this,
                    getString(saved ? R.string.route_successfully_downloaded : R.string.downloading_failed));
        }
    }

}
