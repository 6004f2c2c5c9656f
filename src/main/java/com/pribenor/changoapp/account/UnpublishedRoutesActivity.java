/*
 * Shows the user's unpublished routes, fetched in pages of NO_OF_ROUTES, and lets the user view or
 * publish one. Pages received in processResponse accumulate in mbRoutes. setAdapter then replaces
 * the list adapter with a POIListArrayAdapter over a copy of that list. Tapping a row opens
 * ROUTE_DIALOG carrying the route. Publish sends a PUBLISH_ROUTE request; on success the list is
 * cleared and reloaded from offset 0, and the server message is shown either way. The first page
 * is requested in onCreate without a network check.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.route.AvailableTourDetailsActivity;
import com.pribenor.changoapp.route.EndlessScrollListener;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity class for showing Unpublished Rotes
 *
 */
public class UnpublishedRoutesActivity extends CommonBaseActivity{
	private ListView listView;
	protected static final int ROUTE_DIALOG = 132;
	protected static final int CONFIRM_DIALOG = 131;
	private int currentSelectedItem;
	protected static final String ROUTE_ID = "routeId";
	protected static final String ROUTE = "route";
	protected static final int PUBLISH_ROUTE =149;
	/**
	 * Public and non-final, so any code that changes it also changes which responses
	 * processResponse accepts as route pages.
	 */
	public static int REQUEST_FOR_UNPUBLISHED_ROUTES = 123;
	protected static final int NO_OF_ROUTES = 20;

	/**
	 * Package-visible; its size gives the paging offset, e.g. after one page of 20 the next
	 * request starts at 20.
	 */
	List<Route> mbRoutes = new ArrayList<Route>();
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
		backBtnClick();
		
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");
		
		TextView routeTypeTV = TextView.class.cast(findViewById(R.id.route_type));
		routeTypeTV.setText(this.getResources().getString(R.string.unpublished_routes_string));

		listView = (ListView) findViewById(R.id.routeList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only stored here; the row is checked when setAdapter next rebuilds the list with
				// a non-zero position.
				currentSelectedItem = position;
							
				Route route = (Route)parent.getItemAtPosition(position);
				final Bundle bundle = new Bundle();
				bundle.putInt(ROUTE_ID, route.getRouteId());
				bundle.putSerializable(ROUTE, route);
				// Removing first makes onCreateDialog run again, so the dialog gets this route's
				// bundle and not a cached one.
				removeDialog(ROUTE_DIALOG);
				showDialog(ROUTE_DIALOG, bundle);
			}
		});
		
		if (savedInstanceState != null) {
			currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
		}
		
		listView.setOnScrollListener(endlessScrollListener);
		
		getUnpublishedRoutes();
		
	}

	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Offset mbRoutes.size() continues after the routes already loaded.
			WebManager.getInstance().getWebCreatedRoutes(UnpublishedRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), REQUEST_FOR_UNPUBLISHED_ROUTES, false, "getUnpublishedRoutes");

		}
	};
	
	private void setAdapter(final List<Route> routes) {
		ListView routeListView = (ListView) this.findViewById(R.id.routeList);
		
		// The adapter gets a copy, so clearing mbRoutes after a publish leaves the shown rows in
		// place until the next page arrives and setAdapter runs again.
		POIListArrayAdapter arrayAdapter = new POIListArrayAdapter(UnpublishedRoutesActivity.this, new ArrayList<Route>(routes));
		routeListView.setAdapter(arrayAdapter);
		routeListView.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
		
		// Position 0 counts as no selection and is not checked again.
		if (currentSelectedItem != 0) {
			routeListView.setItemChecked(currentSelectedItem, true);
			routeListView.setSelection(currentSelectedItem);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {

		Dialog dialog = null;
		switch (id) {
		// No show call here; showDialog displays the returned dialog itself.
		case ROUTE_DIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.my_account_route_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			Button deleteRoutebtn = (Button) dialog.findViewById(R.id.delete_route_button);
			Button approveRoutebtn = (Button) dialog.findViewById(R.id.approve_route_button);
			Button editRoutebtn = (Button) dialog.findViewById(R.id.edit_route_button);
			Button navigationRoutebtn = (Button) dialog.findViewById(R.id.navigation_route_button);
			Button removeRoutebtn = (Button) dialog.findViewById(R.id.remove_route_button);
			Button publishRoutebtn = (Button) dialog.findViewById(R.id.publish_route_button);
			Button viewRoutebtn = (Button) dialog.findViewById(R.id.view_button);
			Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_button);

			publishRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(ROUTE_DIALOG);
					// Route id 0 is treated as no route and nothing is sent.
					if (null != args && (args.getInt(ROUTE_ID) != 0)) {
						if (null != args && (args.getInt(ROUTE_ID) != 0)) {
							// Publishes the route under PUBLISH_ROUTE; processResponse handles the
							// result.
							WebManager
							.getInstance()
							.downloadRoutesByMethodName(UnpublishedRoutesActivity.this,args.getInt(ROUTE_ID),PUBLISH_ROUTE,null,false, "republishPublishedRoute");
							}

					}

				}
			});
			
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(ROUTE_DIALOG);
				}
			});
			
			viewRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					removeDialog(ROUTE_DIALOG);
					if (null != args && (args.getInt(ROUTE_ID) != 0)) {
						Intent navigatePage = new Intent(UnpublishedRoutesActivity.this, AvailableTourDetailsActivity.class);
						Route currentRoute = (Route) args.getSerializable(ROUTE);
						// The whole Route goes as the extra under the "routeId" key.
						navigatePage.putExtra(ROUTE_ID,currentRoute);
						startActivity(navigatePage);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
					}

				}
			});
			
			// Leaves publish, view and cancel as the only actions.
			deleteRoutebtn.setVisibility(View.GONE);
			approveRoutebtn.setVisibility(View.GONE);
			editRoutebtn.setVisibility(View.GONE);
			navigationRoutebtn.setVisibility(View.GONE);
			removeRoutebtn.setVisibility(View.GONE);
			break;
			
		case CONFIRM_DIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.remove_route_from_navigation_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			TextView actionHeader = (TextView) dialog
					.findViewById(R.id.action_header);
			actionHeader.setText(this.getResources().getString(
					R.string.delete_allroute_info));

			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(CONFIRM_DIALOG);

				}
			});
			Button noButton = (Button) dialog.findViewById(R.id.no_button);
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(CONFIRM_DIALOG);
				}
			});
			dialog.show();
			break;
			default:
				break;
		}
		return dialog;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		
	}
	
	/**
	 * Inner and non-static, so getView can use the enclosing activity's getImageLoader, getOptions
	 * and getAnimateFirstListener. Each row shows the route name and an image loaded from the
	 * route's image URL, using the poi_list_view layout, whose root must be a LinearLayout for the
	 * cast in getView.
	 */
	class POIListArrayAdapter extends ArrayAdapter<Route> {

		private final Context context;
		private final ArrayList<Route> values;

		public POIListArrayAdapter(Context context, ArrayList<Route> values) {
			super(context, R.layout.poi_list_view, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a new row is inflated only when the list passes none.
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = (LinearLayout) vi.inflate(R.layout.poi_list_view,
						null);
			}

			TextView textView = (TextView) rowView.findViewById(R.id.loc_name);
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.poi_image_view);
			// Clears any earlier background before the image loads, so a recycled row does not
			// show the previous route's picture.
			imageView.setBackgroundResource(0);

			String imageUrl = "http://routes.example/routeimages/"+ values.get(position).getImageUrl();
			getImageLoader().displayImage(imageUrl, imageView, getOptions(),getAnimateFirstListener());
			textView.setText(values.get(position).getName());
			
			// On Honeycomb and later the theme's activated background is applied so the checked
			// row is highlighted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				int[] attrs = new int[] { android.R.attr.activatedBackgroundIndicator };
				TypedArray ta = context.obtainStyledAttributes(attrs);
				int drawableFromTheme = ta.getResourceId(0, 0);
				ta.recycle();
				rowView.setBackgroundDrawable(context.getResources().getDrawable(
						drawableFromTheme));
			}

			return rowView;
		}
	}
	
	// Requests the first page of unpublished routes
	private void getUnpublishedRoutes() {
		WebManager.getInstance().getWebCreatedRoutes(this, NO_OF_ROUTES, 0, REQUEST_FOR_UNPUBLISHED_ROUTES, true, "getUnpublishedRoutes");
	}

	@Override
	public <T> void processResponse(T response, int reqId) {
		if (null != response) {
			// A Route[] with another request id, or any other type with this id, is ignored.
			if(REQUEST_FOR_UNPUBLISHED_ROUTES == reqId && response instanceof Route[]){
				Route[] routes = (Route[]) response;
				for (Route route : routes) {
					mbRoutes.add(route);
				}
				setAdapter(mbRoutes);
			}
			if (PUBLISH_ROUTE ==reqId && response instanceof MobileRouteResponse) {
				MobileRouteResponse userResponse = (MobileRouteResponse) response;
				if (userResponse.isSuccess()) {
					// Clearing before the reload makes the next page start a fresh list, not one
					// appended to the routes held before.
					mbRoutes.clear();
					getUnpublishedRoutes();
					Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	
	
}
