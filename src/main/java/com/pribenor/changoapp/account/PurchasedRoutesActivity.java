/*
 * Shows the routes the user has purchased, loaded from the server in pages of NO_OF_ROUTES through
 * WebManager, and lets the user view or delete a route. Each page that arrives in processResponse
 * is appended to mbRoutes, and the list adapter is rebuilt over that list. Tapping a row opens
 * ROUTE_DIALOG with the route in a Bundle. Delete goes through CONFIRM_DIALOG before the delete
 * request is sent. A successful delete clears mbRoutes and reloads from offset 0.
 * currentSelectedItem is kept across recreation so the tapped row can be checked again after each
 * rebuild.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.route.AvailableTourDetailsActivity;
import com.pribenor.changoapp.route.EndlessScrollListener;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity class for showing Purchased Rotes
 *
 */
public class PurchasedRoutesActivity extends CommonBaseActivity{
	
	private ListView listOfRoutes;
	/**
	 * Holds every page received so far, in arrival order; its size is the offset of the next page
	 * request.
	 */
	private List<Route> mbRoutes = new ArrayList<Route>();
	/**
	 * Dialog ids for showDialog, removeDialog and onCreateDialog; they differ from the request ids
	 * so one int space can hold both without clashes.
	 */
	protected static final int ROUTE_DIALOG = 134;
	protected static final int CONFIRM_DIALOG = 135;
	private int currentSelectedItem;
	/**
	 * Request id given to WebManager and matched in processResponse to recognise the delete
	 * result.
	 */
	protected static final int DELETE_FROM_USER_ROUTE = 124;
	protected static final String ROUTE_ID = "routeId";
	protected static final String ROUTE = "route";
	/**
	 * Request id for route pages; processResponse accepts a Route[] only when it comes with this
	 * id.
	 */
	private static final int PURCHASE_ROUTES = 126;
	private static final int NO_OF_ROUTES = 20;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
		backBtnClick();
		
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");

		TextView routeTypeTV = TextView.class.cast(findViewById(R.id.route_type));
		routeTypeTV.setText(getResources().getString(R.string.purchases_routes_string));
		
		listOfRoutes = (ListView) findViewById(R.id.routeList);
		listOfRoutes.setCacheColorHint(Color.TRANSPARENT);
		listOfRoutes.setScrollingCacheEnabled(false);
		listOfRoutes.requestFocus(0);
		listOfRoutes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listOfRoutes.setSelector(R.drawable.list_selector_on_top);
		listOfRoutes.setItemsCanFocus(true);
		listOfRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Stored so onSaveInstanceState can keep it and populateListView can check the row
				// again after the adapter is replaced.
				currentSelectedItem = position;
				listOfRoutes.setItemChecked(position, true);
				
				Route mobileRoute = (Route) parent.getAdapter().getItem(position);
				final Bundle bundle = new Bundle();
				bundle.putInt(ROUTE_ID, mobileRoute.getRouteId());
				bundle.putSerializable(ROUTE, mobileRoute);
				// showDialog caches a managed dialog by id and calls onCreateDialog only the first
				// time, so the old dialog is removed first; otherwise the dialog would keep the
				// bundle of the first route tapped.
				removeDialog(ROUTE_DIALOG);
				showDialog(ROUTE_DIALOG, bundle);

			}
		});
		
		// Key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
		}
		
		listOfRoutes.setOnScrollListener(endlessScrollListener);
		
		// The first page (offset 0) is requested only when a network is available; without one the
		// list stays empty until a later scroll triggers onLoadMore.
		if(Utils.isNetworkAvailable(this)){
			WebManager.getInstance().getWebCreatedRoutes(this, NO_OF_ROUTES, 0, PURCHASE_ROUTES, true, "getPurchasedRoutes");
		}
	}

	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
		
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// The offset is the number of routes already held, e.g. after two pages of 20 the next
			// request starts at 40.
			WebManager.getInstance().getWebCreatedRoutes(PurchasedRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), PURCHASE_ROUTES, false, "getPurchasedRoutes");
		}
	};

	private void populateListView(List<Route> routes) {

		if(null !=routes){
				// A new adapter is built over the shared mbRoutes list on each call, not an update
				// of the old one.
				RouteListAdapter objAdapter = new RouteListAdapter(PurchasedRoutesActivity.this,R.layout.nested_route_list_view_item,routes);
				objAdapter.notifyDataSetChanged();
				listOfRoutes.setAdapter(objAdapter);
				listOfRoutes.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
				// Position 0 counts as no selection, so the first row is never checked again here.
				if (currentSelectedItem != 0) {
					listOfRoutes.setItemChecked(currentSelectedItem, true);
					listOfRoutes.setSelection(currentSelectedItem);
					}
			}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public <T> void processResponse(T response, int reqId) {
		if (null != response) {
			// The instanceof check drops responses of another type that arrive with this id.
			if(PURCHASE_ROUTES ==reqId && response instanceof Route[]){
				Route[] routes = (Route[]) response;
				for (Route route : routes) {
					mbRoutes.add(route);
				}
				populateListView(mbRoutes);
			}
			if(DELETE_FROM_USER_ROUTE ==reqId && response instanceof MobileRouteResponse){
				MobileRouteResponse userResponse = (MobileRouteResponse) response;
				if (userResponse.isSuccess()) {
					// Clearing before the refetch stops the fresh page from being appended after
					// stale routes, which would show duplicates; the empty list is shown until the
					// new page arrives.
					mbRoutes.clear();
					populateListView(mbRoutes);
					WebManager.getInstance().getWebCreatedRoutes(this, NO_OF_ROUTES, 0, PURCHASE_ROUTES, false, "getPurchasedRoutes");
				} else {
					// On failure the list is left as it was and the server message is shown.
					Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG)
					.show();
				}
			}
		
		}
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		// Stays null for any id other than the two dialogs.
		Dialog dialog = null;
		switch (id) {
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

			deleteRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(ROUTE_DIALOG);
					// A route id of 0 is treated as no route; the same args go to the confirm
					// dialog so its yes handler still has the id.
					if (null != args && (args.getInt(ROUTE_ID) != 0)) {
						removeDialog(CONFIRM_DIALOG);
						showDialog(CONFIRM_DIALOG,args);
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
						Intent navigatePage = new Intent(PurchasedRoutesActivity.this, AvailableTourDetailsActivity.class);
						Route currentRoute = (Route) args.getSerializable(ROUTE);
						// The extra stored under the "routeId" key is the serialized Route itself,
						// not the int id.
						navigatePage.putExtra(ROUTE_ID,currentRoute);
						startActivity(navigatePage);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
					}

				}
			});
			
			// Only delete, view and cancel stay visible for purchased routes.
			publishRoutebtn.setVisibility(View.GONE);
			navigationRoutebtn.setVisibility(View.GONE);
			approveRoutebtn.setVisibility(View.GONE);
			editRoutebtn.setVisibility(View.GONE);
			removeRoutebtn.setVisibility(View.GONE);
			
			dialog.show();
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
					if (null != args && (args.getInt(ROUTE_ID) != 0)) {
						// Sends the delete for this route id under DELETE_FROM_USER_ROUTE; the
						// result comes back through processResponse.
						WebManager
						.getInstance()
						.requestRoutesByMethodName(PurchasedRoutesActivity.this, NO_OF_ROUTES,
						0, args.getInt(ROUTE_ID),DELETE_FROM_USER_ROUTE,
						null, true, "deleteFromUserRoute");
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

	
}
