package com.pribenor.changoapp.navigate;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used to create the list of poi to be shown in description screen of the poi
 * 
 * 
 */
public class PoiListAdapter extends ArrayAdapter<MobilePoiDescription> {
	protected static final String TAG = "";
	private Context context;
	// To hold the list of poi descriptions
	private List<MobilePoiDescription> poiListFromDataBase;
	// To load and display image asynchronously
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;

	/**
	 * Constructor for PoiListAdapter.
	 * 
	 * @param context
	 * 
	 * @param textViewResourceId
	 * 
	 * @param contentList
	 */
	public PoiListAdapter(Context context, int textViewResourceId,
			List<MobilePoiDescription> contentList) {
		// The adapter's rows come only from poiListFromDataBase, because getCount and getView read
		// it. The list given to ArrayAdapter itself stays empty, so methods such as getItem, add
		// or remove act on that separate, empty list.
		super(context, textViewResourceId);
		this.context = context;
		// The caller's list is kept by reference, not copied. Changes to it show up after
		// notifyDataSetChanged.
		this.poiListFromDataBase = contentList;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.penguin)
				.showImageForEmptyUri(R.drawable.penguin)
				.showImageOnFail(R.drawable.penguin).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * This method is to get the size of the poi descriptions stored in the
	 * poiListFromDataBase
	 */
	@Override
	public int getCount() {
		return poiListFromDataBase.size();
	}

	/**
	 * This method is used to display the poi descriptions in a list
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and inflated only when none is given. Text and image are both
		// set on every call, so a reused row never keeps another poi's content.
		RelativeLayout v = (RelativeLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (RelativeLayout) vi.inflate(
					R.layout.poi_desrciption_list_item, null);
		}

		TextView routeNameText = (TextView) v.findViewById(R.id.desc_name);
		routeNameText.setText(poiListFromDataBase.get(position)
				.getDescription());
		ImageView poiImage = (ImageView) v.findViewById(R.id.poi_image);
		// Clears any background left on a recycled row. The penguin drawable then shows while
		// loading, on an empty URI, and on failure.
		poiImage.setBackgroundResource(0);
		imageLoader.displayImage("file://" + Utils.getAppRootFolder()
				+ File.separator
				+ poiListFromDataBase.get(position).getImageUrl(),
				(ImageView) v.findViewById(R.id.poi_image), options,
				animateFirstListener);
		return v;
	}

	/**
	 * This class is used to load and display all the images in the list of
	 * poiListFromDataBase
	 * 
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so shared by every adapter for the whole process. Entries are only ever added,
		 * never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI is shown. Later displays, such as
				// scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
