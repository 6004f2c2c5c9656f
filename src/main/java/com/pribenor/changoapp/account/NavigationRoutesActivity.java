/*
 * Shows a paged list of routes fetched from the server under the "getNavigationRoutes" method,
 * loading NO_OF_ROUTES more each time the scroll listener asks for another page. Tapping a row
 * opens a dialog offering view or remove, and remove leads to a confirmation dialog that sends one
 * of two removal requests depending on the stored user's type. Both request kinds answer through
 * processResponse: fetched routes are appended to mbRoutes and the adapter is rebuilt, while a
 * successful removal empties the list and reloads from the first page. The tapped row position
 * survives recreation and is reselected whenever the list is rebuilt.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.route.AvailableTourDetailsActivity;
import com.pribenor.changoapp.route.EndlessScrollListener;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.List;

public class NavigationRoutesActivity extends CommonBaseActivity {

	/**
	 * Page size for the first load and for each further page; the non-editor removal request also
	 * passes it.
	 */
	private static final int NO_OF_ROUTES = 20;

	private ListView listView;

	/**
	 * Request id that processResponse matches to treat the response as a page of routes.
	 */
	private static final int GET_NAVIGATION_ROUTES = 143;

	/**
	 * Request id shared by both removal calls, so processResponse handles their results the same
	 * way.
	 */
	private static final int REMOVE_FROM_NAVIGATION = 144;

	protected static final int ROUTE_DIALOG = 128;

	protected static final int CONFIRM_DIALOG = 129;

	/**
	 * Bundle key for the tapped Route, read back by the route dialog's button listeners.
	 */
	protected static final String ROUTE = "route";

	/**
	 * Bundle key for the route id handed to the confirm dialog; an id of 0 is treated as absent
	 * and sends nothing.
	 */
	private static final String ROUTE_ID = "routeId";

	/**
	 * Holds every route received so far; pages are appended, and it is only emptied after a
	 * successful removal.
	 */
	List<Route> mbRoutes = new ArrayList<Route>();
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// The offset is the number of rows already in the adapter, not the listener's
			// page and count, so each page of NO_OF_ROUTES continues after the last shown row; with 40
			// rows loaded, the next request asks for 20 starting at 40.
			WebManager.getInstance()
					.getWebCreatedRoutes(
							NavigationRoutesActivity.this,
							NO_OF_ROUTES,
							objAdapter.getCount(),
							GET_NAVIGATION_ROUTES,
							true,
							"getNavigationRoutes");

		}
	};
	/**
	 * Replaced by a new adapter on every populateListView call; its row count is the offset for
	 * the next page.
	 */
	private RouteListAdapter objAdapter;
	/**
	 * Position of the last tapped row; 0 means no row is re-checked when the list is rebuilt.
	 */
	private int currentSelectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.route_list_page, savedInstanceState,
				R.id.listOfPurchasedContainer, true);

		backBtnClick();

		UtilForGradientBackground.gradientBgCreatorFromHex(
				findViewById(R.id.routeLabel), "2E64FE", "819FF7");

		((TextView) findViewById(R.id.route_type))
				.setText(getResources().getString(R.string.navigation_routes_string));

		listView = (ListView) findViewById(R.id.routeList);
		// A transparent cache color hint keeps the background visible while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
		listView.requestFocus(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.drawable.list_selector_on_top);

		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept so onSaveInstanceState and populateListView can restore the selection.
				currentSelectedItem = position;
				Route r = (Route) parent.getItemAtPosition(position);
				
				Bundle b = new Bundle();
				b.putSerializable(ROUTE, r);
				// Removing first makes showDialog run onCreateDialog again, because a managed
				// dialog is otherwise reused with the bundle from its first creation and would act
				// on the earlier route.
				removeDialog(ROUTE_DIALOG);
				showDialog(ROUTE_DIALOG, b);
			}
		});
		if (savedInstanceState != null) {

			// Only stored here; it is applied once populateListView runs after routes arrive.
			currentSelectedItem = savedInstanceState
					.getInt("currentSelectedRoute");

		}
		listView.setOnScrollListener(endlessScrollListener);
		// Loads the first page; later pages come from endlessScrollListener.
		getNavigationRoutes();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}

	/**
	 * Always asks for offset 0, so calling it again after the list is cleared starts over from the
	 * first route.
	 */
	public void getNavigationRoutes() {
		WebManager.getInstance().getWebCreatedRoutes(this, NO_OF_ROUTES, 0,
				GET_NAVIGATION_ROUTES, true, "getNavigationRoutes");
	}

	/**
	 * A null list leaves the current adapter and list untouched; otherwise a fresh adapter wraps
	 * the shared list.
	 */
	private void populateListView(List<Route> mbRoutes) {
		if (mbRoutes != null) {
			objAdapter = new RouteListAdapter(this,
					R.layout.nested_route_list_view_item, mbRoutes);
			objAdapter.notifyDataSetChanged();
			listView.setAdapter(objAdapter);
			// Restore previous scroll position
			listView.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
			if (currentSelectedItem != 0) {
				listView.setItemChecked(currentSelectedItem, true);
				listView.setSelection(currentSelectedItem);
			}
		}

	}

	@Override
	public <T> void processResponse(T response, int reqId) {
		// Null responses are ignored for both request ids.
		if (response != null) {
			if (reqId == GET_NAVIGATION_ROUTES) {
				// Responses of any other type are dropped without notice.
				if ((response instanceof Route[])) {
					Route[] routes = (Route[]) response;
					for (Route route : routes) {
						// Appending lets pages accumulate: after two full pages the list holds 40
						// routes, and the next offset is 40.
						mbRoutes.add(route);
					}
					populateListView(mbRoutes);
				}
			}
			if (reqId == REMOVE_FROM_NAVIGATION) {
				if ((response instanceof MobileRouteResponse)) {
					MobileRouteResponse userResponse = (MobileRouteResponse) response;
					if(userResponse.isSuccess()){
						// Clearing and showing the empty list before refetching lets the removed
						// route disappear once the fresh first page arrives.
						mbRoutes.clear();
						populateListView(mbRoutes);
						getNavigationRoutes();
					}else{
						// On failure the server's message is shown and the current list stays as
						// it is.
						Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Row adapter that binds each route's name and loads its image by appending the route's image
	 * path to a fixed base address.
	 */
	class POIListArrayAdapter extends ArrayAdapter<Route> {
		private final Context context;
		private final ArrayList<Route> values;

		public POIListArrayAdapter(Context context,
				ArrayList<Route> arrayList) {
			super(context, R.layout.poi_list_view, arrayList);
			this.context = context;
			this.values = arrayList;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout rowView = (LinearLayout) convertView;
			// Inflates a row only when there is no recycled view to reuse.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = (LinearLayout) inflater.inflate(R.layout.poi_list_view, null);

			}
			TextView textView = (TextView) rowView.findViewById(R.id.loc_name);
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.poi_image_view);
			
			// Clears the recycled row's old background before the image loads asynchronously into
			// it.
			imageView.setBackgroundResource(0);
			
			getImageLoader().displayImage(
					"http://images.example/routeimages/"
							+ values.get(position).getImageUrl(),
					imageView,
					getOptions(),
					getAnimateFirstListener());
			
			textView.setText(values.get(position).getName());
			return rowView;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {

		case ROUTE_DIALOG:

			dialog = new Dialog(this); 			
			dialog.getWindow();
			// Must precede setContentView, since window features cannot be requested after content
			// is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.my_account_route_dialog);
			// A transparent window background lets only the layout's own background show.
			dialog.getWindow().setBackgroundDrawableResource(
			        android.R.color.transparent);
			
			Button deleteRoutebtn             = (Button)dialog.findViewById(R.id.delete_route_button);
			Button approveRoutebtn            = (Button)dialog.findViewById(R.id.approve_route_button);
            Button editRoutebtn               = (Button)dialog.findViewById(R.id.edit_route_button);
			Button navigationRoutebtn         = (Button)dialog.findViewById(R.id.navigation_route_button);
			Button removeRoutebtn             = (Button)dialog.findViewById(R.id.remove_route_button);
			Button publishRoutebtn            = (Button)dialog.findViewById(R.id.publish_route_button);
			Button viewRoutebtn               = (Button)dialog.findViewById(R.id.view_button);
			Button cancelbtn                  = (Button)dialog.findViewById(R.id.cancel_button);
			
			
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(ROUTE_DIALOG);
					
				}
			});
			
			removeRoutebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The route dialog closes before the confirm dialog opens, leaving one dialog
					// on screen.
					removeDialog(ROUTE_DIALOG);	
					if(args!=null && args.getSerializable(ROUTE)!=null){
						Route route = (Route)args.getSerializable(ROUTE);
						Bundle b = new Bundle();
						// Only the id goes to the confirm dialog; the Route object itself is not
						// passed on.
						b.putInt(ROUTE_ID, route.getRouteId());
						removeDialog(CONFIRM_DIALOG);
						showDialog(CONFIRM_DIALOG, b);
					}
					
				}
			});
			
			viewRoutebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(ROUTE_DIALOG);
					if(args!=null && args.getSerializable(ROUTE)!=null){
						Route route = (Route)args.getSerializable(ROUTE);
						Intent viewRouteDetails = new Intent(NavigationRoutesActivity.this,
								AvailableTourDetailsActivity.class);
							// The extra under "routeId" carries the whole Route object, not just
							// its id.
							viewRouteDetails.putExtra("routeId",
							route);
							startActivity(viewRouteDetails);
							overridePendingTransition(R.anim.left_to_right,
									R.anim.left_to_right);
					}
					
					
				}
			});
			
			// Of the layout's buttons, only view, remove and cancel stay visible for these routes.
			deleteRoutebtn.setVisibility(View.GONE);
			approveRoutebtn.setVisibility(View.GONE);
			editRoutebtn.setVisibility(View.GONE);
			navigationRoutebtn.setVisibility(View.GONE);
			publishRoutebtn.setVisibility(View.GONE);
						
			break;
			
		case CONFIRM_DIALOG:
			dialog = new Dialog(this);

			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.remove_route_from_navigation_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			yesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CONFIRM_DIALOG);
					
					if(args!=null && args.getInt(ROUTE_ID)!=0){
						// Without a stored user id (0) no removal request is sent.
						if(new SessionManager(NavigationRoutesActivity.this).getUserId()!=0){
							MobileUser user = DataAccessLayer.getInstance().getUser(new SessionManager(NavigationRoutesActivity.this).getUserId());
							// Users of type "editor" (compared ignoring case) use the admin
							// removal call; every other user goes through the request named
							// "deleteRouteFromNavigation".
							if(user.getUserType().equalsIgnoreCase("editor")){
								WebManager.getInstance().adminRemoveRouteFromNavigation(NavigationRoutesActivity.this,args.getInt(ROUTE_ID), REMOVE_FROM_NAVIGATION, true);
							}else{
								WebManager
								.getInstance()
								.requestRoutesByMethodName(
										NavigationRoutesActivity.this,
										NO_OF_ROUTES,
										0,
										args.getInt(ROUTE_ID),
										REMOVE_FROM_NAVIGATION,
										null, true, "deleteRouteFromNavigation");
							}
										
						}
					}

				}
			});

			Button noButton = (Button) dialog.findViewById(R.id.no_button);
			noButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CONFIRM_DIALOG);

				}
			});
			break;
		default:
			// Any other id yields no dialog.
			dialog = null;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

}
