/*
 * Keeps the row drawing of the account RouteListAdapter and overrides only loadImage. Each route
 * image is shown through the Universal Image Loader singleton with this adapter's display options.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.entity.Route;

import java.util.List;

/**
 * Rows of the server route list. The account adapter draws them; only the image loading differs,
 * because this list lives in a fragment activity, not in a CommonBaseActivity.
 */
public class RouteListOnlineAdapter extends com.pribenor.changoapp.account.RouteListAdapter {

	/**
	 * The same sample drawable covers the loading, empty-URL and failed cases, so every image view
	 * shows a picture in each of these three states.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.poi_sample_image)
			.showImageForEmptyUri(R.drawable.poi_sample_image)
			.showImageOnFail(R.drawable.poi_sample_image)
			.build();

	public RouteListOnlineAdapter(Context context, int textViewResourceId, List<Route> routes) {
		super(context, textViewResourceId, routes);
	}

	@Override
	public void loadImage(String imageUrl, ImageView imageView) {
		// The ImageLoader singleton must be initialised before the first row is drawn; getInstance
		// alone does not set it up.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}
}
