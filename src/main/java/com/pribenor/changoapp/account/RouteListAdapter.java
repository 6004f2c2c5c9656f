package com.pribenor.changoapp.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.entity.Route;

import java.util.List;

/**
 * Adapter Class for creating view for the list of Route Component
 *
 */
public class RouteListAdapter extends ArrayAdapter<Route>{

	private Context context;
	private List<Route> mobileRoute;
	protected static final String TAG = "";
	
	/**
	 * @param context It holds the current context of the view
	 * @param textViewResourceId It holds the id for this element in the view
	 * @param mobileRoute It holds the list of Routes
	 */
	public RouteListAdapter(Context context, int textViewResourceId,List<Route> mobileRoute) {
		super(context, textViewResourceId, mobileRoute);
		this.context = context;
		// This is the caller's list object, not a copy, and ArrayAdapter reads the same one.
		// Changes the caller makes show on the next redraw.
		this.mobileRoute = mobileRoute;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view must be a RelativeLayout, or this cast throws.
		RelativeLayout relativeLayoutView = (RelativeLayout) convertView;
		if (relativeLayoutView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			relativeLayoutView = (RelativeLayout) vi.inflate(R.layout.nested_route_list_view_item, null);
		}
		TextView routeNameText = (TextView) relativeLayoutView.findViewById(R.id.loc_name);
		TextView statusTextView = (TextView) relativeLayoutView.findViewById(R.id.statusTextView);
		// The status line is never shown in this list.
		statusTextView.setVisibility(View.GONE);
		ImageView photoImageView = (ImageView)relativeLayoutView.findViewById(R.id.imageView1);
		
		Route route = mobileRoute.get(position);
		routeNameText.setText(route.getName());
		// Clears any background a recycled row still carries before the new image loads.
		photoImageView.setBackgroundResource(0);
		
		// The stored image name is appended to a fixed base address. A null name gives an address
		// ending in "null".
		String imageurl = "http://routes.example/routeimages/" +route.getImageUrl();
		loadImage(imageurl, photoImageView);
		
		// activatedBackgroundIndicator exists only from Honeycomb on and draws the checked state.
		// Older versions keep the layout's own background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	int[] attrs = new int[] { android.R.attr.activatedBackgroundIndicator  };
        	TypedArray ta = context.obtainStyledAttributes(attrs);
        	int drawableFromTheme = ta.getResourceId(0, 0);
        	// A TypedArray must be recycled once read.
        	ta.recycle();
        	relativeLayoutView.setBackgroundDrawable(context.getResources().getDrawable(drawableFromTheme));
	    }

		return relativeLayoutView;
	}
	
	/**
	 * @param imageUrl It holds the imageUrl String
	 * @param imageView It holds the imageView
	 */
	public void loadImage(String imageUrl,ImageView imageView){
		((CommonBaseActivity) context).getImageLoader().displayImage( imageUrl, imageView, ((CommonBaseActivity) context).getOptions(), ((CommonBaseActivity) context).getAnimateFirstListener());
	}

}
