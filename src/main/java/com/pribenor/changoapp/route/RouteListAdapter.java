/*
 * Binds a list of MobileRoute objects to the rows of a list view, reusing inflated rows through a
 * ViewHolder kept in each row's tag. For each row, getView sets the route name and picks the
 * status text by requestForDisplayList: the navigation list, the recorded list, or any other list.
 * It then loads the icon through the shared ImageLoader, either from a file under the app root
 * folder or from the server's route image folder. The display options show the same sample
 * drawable while loading, for an empty URI and on failure, and cache images in memory and on disc.
 * AnimateFirstDisplayListener fades an image in only the first time its URI finishes loading in
 * this adapter.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RouteListAdapter extends ArrayAdapter<MobileRoute>{
    protected static final String TAG = "";
    
    
	private Context context;
	/**
	 * The same list handed to the ArrayAdapter constructor; getView reads rows by position from
	 * this reference.
	 */
	private List<MobileRoute> mobileRoute;
	 private DisplayImageOptions options;
	 private ImageLoader imageLoader;
	 private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Compared with ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY (4) and
	 * REC_ROUTE_NESTEDTAB_ACTIVITY (3); any other value takes the last branch of getView.
	 */
	private int requestForDisplayList;
   
	public RouteListAdapter(Context context, int textViewResourceId,
							 List<MobileRoute> mobileRoute, int requestForDisplayList) {
		super(context, textViewResourceId, mobileRoute);
		this.context = context;
		this.mobileRoute = mobileRoute;
		this.requestForDisplayList = requestForDisplayList;
		
		 imageLoader = ImageLoader.getInstance();
	        
	     options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.poi_sample_image)
		.showImageForEmptyUri(R.drawable.poi_sample_image)
		.showImageOnFail(R.drawable.poi_sample_image)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	
	     animateFirstListener = new AnimateFirstDisplayListener();
	} 
	
	  private static class ViewHolder {
		  TextView name;
		  TextView downloaded;
		  ImageView icon;
	  }
	  	/**
	  	 * Builds one row: it reuses or inflates the view, resets the icon, sets the name and
	  	 * background, fills the status text and icon by list type, and finally applies the
	  	 * "myRoute" image rules.
	  	 */
	  	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Only a fresh row pays for inflation and the three findViewById lookups; the holder
			// stored as the tag lets later rows skip them.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
					      .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nested_route_list_view_item, null);
				
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.loc_name);
				holder.downloaded = (TextView) convertView.findViewById(R.id.statusTextView);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);		
			} 
			else {
				// A recycled row still carries the holder set when it was first inflated.
				holder = (ViewHolder) convertView.getTag();
			}
			final MobileRoute route = mobileRoute.get(position);
			// A recycled row starts without the picture, or the pending load, of its last route.
			imageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			
			holder.name.setText(route.getRouteName());

	        // From API 11 on, the row background is the theme's activatedBackgroundIndicator, so
	        // an activated row is drawn highlighted. If the attribute is missing, getResourceId
	        // returns the default 0. The TypedArray is recycled only after the id has been read.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	          TypedArray styledAttributes = context.obtainStyledAttributes(
	              new int[] { android.R.attr.activatedBackgroundIndicator });
	          int mBackground = styledAttributes.getResourceId(0, 0);
	          styledAttributes.recycle();
	          convertView.setBackgroundDrawable(context.getResources().getDrawable(mBackground));
	        }
	        
			// Navigation list: the uploaded flag is tested first, so a route that is both uploaded
			// and from "myRoute" shows the uploaded text.
			if (requestForDisplayList == ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY) {
				
				holder.downloaded.setVisibility(View.VISIBLE);
				if (route.getIsUploaded() == 1) {
					holder.downloaded.setText(context.getString(R.string.uploaded_routes_string));
				}else if(route.getFrom().equals("myRoute")){
					
					holder.downloaded.setText(context.getString(R.string.download_hint));
				
				}else{
					holder.downloaded.setVisibility(View.VISIBLE);
					holder.downloaded.setText("");
				}
				
				// Local image path is the app root, a separator and the image name; for example
				// "r1.jpg" becomes "<root>/r1.jpg". If that file exists, it is loaded from disk.
				// Otherwise it is fetched from the server, unless the name is "routeno_image.png",
				// in which case the icon stays empty.
				final String dirPath = Utils.getAppRootFolder()+File.separator+mobileRoute.get(position).getImageUrl();
				File imageFile = new File(dirPath);
				if(imageFile.exists()){
					
					// Clears any background drawable on the ImageView so only the loaded bitmap
					// shows.
					holder.icon.setBackgroundResource(0);
					loadImage(mobileRoute.get(position).getImageUrl(), holder.icon, false);
				}
				else if(!route.getImageUrl().equals("routeno_image.png")){
					holder.icon.setBackgroundResource(0);
					loadImage("http://tours.example/routeimages/"+mobileRoute.get(position).getImageUrl(), holder.icon, true);
				}
				
			} else if (requestForDisplayList == ToursBottomTabActivity.REC_ROUTE_NESTEDTAB_ACTIVITY) {
				
			
				// Recorded list: only an image already on disk is shown; there is no server
				// fallback here.
				holder.downloaded.setVisibility(View.VISIBLE);
				if (route.getIsUploaded() == 1) {
					holder.downloaded.setText(context.getString(R.string.uploaded_routes_string));
				}else{
					holder.downloaded.setText("");
				}
				
				final String dirPath = Utils.getAppRootFolder()+File.separator+mobileRoute.get(position).getImageUrl();
				File imageFile = new File(dirPath);
				if(imageFile.exists()){
					
					holder.icon.setBackgroundResource(0);
					loadImage(mobileRoute.get(position).getImageUrl(), holder.icon, false);
				}
					
			}

			else{
				// Other lists show the download hint whenever checkForRouteExistance returns
				// non-null for this route's server id.
				MobileRoute existingRoute = DataAccessLayer.getInstance().checkForRouteExistance(route.getServerRouteId());

				if(existingRoute != null){
					
					holder.downloaded.setText(context.getString(R.string.download_hint));
				}else{
					holder.downloaded.setVisibility(View.VISIBLE);
					holder.downloaded.setText("");
		
				}
				
			}
			// Runs after the list-specific branch for every list type, when the route type equals
			// "myRoute" ignoring case. With the description downloaded, the local file is tried
			// first, then the server. Without it, the server is used directly. In both cases
			// "routeno_image.png" is skipped.
			if (route.getType().equalsIgnoreCase("myRoute")) {
				
				if(route.getDescriptionDownloaded()==1){
					final String dirPath = Utils.getAppRootFolder()+File.separator+mobileRoute.get(position).getImageUrl();
					File imageFile = new File(dirPath);
					if(imageFile.exists()){
						
						holder.icon.setBackgroundResource(0);
						loadImage(mobileRoute.get(position).getImageUrl(), holder.icon, false);
					}
					else if(!route.getImageUrl().equals("routeno_image.png")){
						holder.icon.setBackgroundResource(0);
						loadImage("http://tours.example/routeimages/"+mobileRoute.get(position).getImageUrl(), holder.icon, true);
					}
				}
				else if(!route.getImageUrl().equals("routeno_image.png")){	
					holder.icon.setBackgroundResource(0);
					loadImage("http://tours.example/routeimages/"+mobileRoute.get(position).getImageUrl(), holder.icon, true);
				}
			}

			return convertView;
		}
	    public void loadImage(String url, ImageView poiIcon, boolean isWeb) {
	        	if(isWeb){
	        		imageLoader.displayImage(url, poiIcon,options, animateFirstListener);
	        	}else{
	        		imageLoader.displayImage("file://"+Utils.getAppRootFolder()+File.separator+url, poiIcon, options, animateFirstListener);
	        		
	        	}
	}
	
	  /**
	   * One instance per adapter, so the record of already shown images is shared by all of that
	   * adapter's rows.
	   */
	  private  class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        /**
	         * Grows by one entry for each distinct URI that completes and is not cleared in this
	         * class.
	         */
	        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                // A second load of the same URI, such as after scrolling back to a row, shows
	                // at once; only the first one gets the 500 ms fade.
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	            }
	        }
	    }

}
