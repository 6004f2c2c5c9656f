/*
 * Runs a route search from criteria passed in the launching intent and shows the results as a
 * growing, paged list. onCreate reads criteria at indices 0 to 10 plus the author, sends the first
 * request, and wires up the click, scroll and image-loading handlers. WebManager later hands each
 * page to processResponse, which appends it to routeList and rebinds the list. The endless-scroll
 * listener repeats the same search with the current row count as offset, so every page accumulates
 * in the one shared routeList. Tapping a row with a nonzero route id opens the details screen.
 */
package com.pribenor.changoapp.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.route.EndlessScrollListener;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.web.WebManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchRoutesActivity extends CommonBaseActivity {

	/**
	 * Request id sent with every search, as the string "5", and matched in processResponse to pick
	 * out search replies.
	 */
	private static int GET_SEARCH_ROUTES = 5;
	private SearchRouteListArrayAdapter searchRouteListArrayAdapter;
	ListView listView;
	private String[] searchRoute;
	/**
	 * Grows with every page returned; the adapter wraps this same list, so it is only appended to,
	 * never replaced.
	 */
	private ArrayList<Route> routeList = new ArrayList<Route>();
	private Route currentSelectedRoute;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	private String author;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.init(R.layout.search_results, savedInstanceState,
				R.id.listOfSearchRoutesContainer, true);

		listView = (ListView) findViewById(R.id.listOfSearchRoutes);

		View searchResults = findViewById(R.id.searchResults);
		UtilForGradientBackground.gradientBgCreatorFromHex(searchResults ,
				"2E64FE", "819FF7");

		Intent intent = getIntent();
		if (intent != null) {

			Bundle bundle = intent.getExtras();

			// Indices 0 to 10 must all be present; their order matches callWebServiceData's
			// parameters, with index 6 as the length slot that paging overwrites.
			this.searchRoute = bundle.getStringArray("searchRoute");
			this.author = bundle.getString("author");

			callWebServiceData(searchRoute[0], searchRoute[1], searchRoute[2],
					searchRoute[3], searchRoute[4],
					searchRoute[5],searchRoute[6], searchRoute[7],
					searchRoute[8], searchRoute[9],	searchRoute[10],
					author, true);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listAdapter, View view,
					int itemIndex, long itemId) {

				currentSelectedRoute = (Route) listAdapter
						.getItemAtPosition(itemIndex);

				// Rows whose route id is 0 do nothing when tapped.
				if (currentSelectedRoute != null
						&& currentSelectedRoute.getRouteId() != 0) {

					Intent intent = new Intent(SearchRoutesActivity.this,
							SearchRouteDetailsPage.class);
					// The whole Route object goes under the key "routeId", not just its id.
					intent.putExtra("routeId", currentSelectedRoute);
					startActivity(intent);
					overridePendingTransition(R.anim.left_to_right,
							R.anim.left_to_right);
				}
			}
		});
		
		listView.setOnScrollListener(endlessScrollListener);
		
		backBtnClick();
		
		// getView reads imageLoader, options and animateFirstListener, so they must be set before
		// the first row is drawn; the placeholder shows while loading, for an empty URI and on
		// failure, with no memory or disc caching.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.poi_sample_image) 
				.showImageForEmptyUri(R.drawable.poi_sample_image) 
				.showImageOnFail(R.drawable.poi_sample_image) 
				.cacheInMemory(false) 
				.cacheOnDisc(false) 
				.build();
		animateFirstListener = new	AnimateFirstDisplayListener();

	}

	private void callWebServiceData(String searchRoute_getCountryId,
			String searchRoute_getCityId, String searchRoute_getCategory,
			String searchRoute_getType, String searchRoute_getLanguage,
			String searchRoute_getNumberOfResults, String length,String searchRoute_getpriceStartPoint, String searchRoute_getPriceEndPoint,
			String searchRoute_getDurationFrom,String searchRoute_getDurationTo, String searchRoute_getAuthor, boolean showProgressBar) {

		// Each value defaults to 0.0 and the strings are parsed in order, so when one fails,
		// values parsed before it are kept and the rest stay 0.0.
		double fminDuration = 0.0;
		double fmaxDuration = 0.0;
		double fminPrice = 0.0;
		double fmaxPrice = 0.0;
		// Parsing follows the device locale: "12,5" under a German locale gives 12.5, which is
		// sent as "12.5" because concatenating a double always uses a dot.
		NumberFormat nf = NumberFormat.getInstance(getResources().getConfiguration().locale);
		try {
			fminDuration = nf.parse(searchRoute_getDurationFrom).doubleValue();
			fmaxDuration  = nf.parse(searchRoute_getDurationTo).doubleValue();
			fminPrice   = nf.parse(searchRoute_getpriceStartPoint).doubleValue();
			fmaxPrice  =nf.parse(searchRoute_getPriceEndPoint).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The price range is passed before the duration range here, the reverse of this method's
		// parameter order.
		WebManager.getInstance().searchRoutes(this, searchRoute_getCountryId,
				searchRoute_getCityId, searchRoute_getCategory,
				searchRoute_getType,searchRoute_getLanguage,
				searchRoute_getNumberOfResults, length,
				fminPrice+"",  fmaxPrice+"", fminDuration+"" ,fmaxDuration+"",
				searchRoute_getAuthor, GET_SEARCH_ROUTES+"", showProgressBar);
	}

	@Override
	public <T> void processResponse(T response, int reqId) {

		if (response == null)
			return;

		// Any other request id or response type is ignored.
		if (reqId == GET_SEARCH_ROUTES
				&& response instanceof Route[]) {

			Route[] routeDetail = (Route[]) response;

			for (Route route : routeDetail) {
				this.routeList.add(route);
			}

			// ListView shows the empty view only while its adapter is null or empty, so an empty
			// later page leaves earlier rows on screen.
			if (routeDetail.length == 0) {
				View emptyView = this.findViewById(R.id.emptyList);
				listView.setEmptyView(emptyView);
			} else {

			// A new adapter over the full list is set for every non-empty page, and the state kept
			// by the scroll listener is restored afterwards so setAdapter does not jump the list
			// back to the top.
			this.searchRouteListArrayAdapter = new SearchRouteListArrayAdapter(
					this, this.routeList);
			listView.setAdapter(searchRouteListArrayAdapter);
			
			listView.onRestoreInstanceState(endlessScrollListener
					.getOnSaveInstanceState());
			}

			return;
		}
	}

	/**
	 * Binds each Route in values, which is the activity's routeList, to a row showing its name,
	 * download status and image.
	 */
	class SearchRouteListArrayAdapter extends ArrayAdapter<Route> {
		private final Context context;
		private final ArrayList<Route> values;

		public SearchRouteListArrayAdapter(Context context,
				ArrayList<Route> values) {
			super(context, R.layout.poi_list_view, values);
			this.context = context;
			this.values = values;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolder viewHolder;

			// Only new rows are inflated and searched for children; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (rowView == null) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.poi_list_download_text,
						parent, false);

				viewHolder = new ViewHolder();
				viewHolder.downloadText = (TextView) rowView.findViewById(R.id.statusTextView);
				viewHolder.imageView = (ImageView) rowView.findViewById(R.id.poi_image_view);
				viewHolder.textView = (TextView) rowView.findViewById(R.id.loc_name);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView
						.getTag();
			}
			viewHolder.textView.setText(values.get(position).getName());
			
			// A route counts as downloaded when the data layer returns a non-null record for its
			// id; this lookup runs for every bound row.
			boolean isDownloaded = DataAccessLayer.getInstance()
					.checkForRouteExistance(values.get(position).getRouteId()) != null;

			if (isDownloaded) {
				viewHolder.downloadText.setText(getString(R.string.download_hint));
			} else {
				// The text is cleared so a recycled row does not keep the hint from the route it
				// showed before.
				viewHolder.downloadText.setVisibility(View.VISIBLE);
				viewHolder.downloadText.setText("");
			}
			
			// The old background is cleared before the image loads; the URL is a fixed base plus
			// the route's image name.
			viewHolder.imageView.setBackgroundResource(0);
			imageLoader.displayImage("http://images.example/routeimages/"+values.get(position).getImageUrl(), viewHolder.imageView, options,
					animateFirstListener);
			
			return rowView;
		}
	}
	
	/**
	 * Caches a row's three child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
        TextView textView;
        TextView downloadText;
        ImageView imageView;
	}
	
	/**
	 * Only searchRoute[6] is replaced, with the adapter's row count; all other criteria repeat the
	 * first search, and these page loads run without a progress bar.
	 */
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// The number of routes already shown is used as the offset of the next page
			callWebServiceData(searchRoute[0], searchRoute[1], searchRoute[2],
					searchRoute[3], searchRoute[4], searchRoute[5],
					String.valueOf(searchRouteListArrayAdapter.getCount()),
					searchRoute[7], searchRoute[8], searchRoute[9],
					searchRoute[10], author,
					false);
		}
	};

	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; displayedImages is
	 * static, so a URI already shown anywhere in the process appears without animation, and the
	 * list only grows.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
