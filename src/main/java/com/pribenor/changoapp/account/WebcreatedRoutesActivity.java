/*
 * Shows a paged list of routes from WebManager.getWebCreatedRoutes, twenty per request, and lets
 * the user act on one through two dialogs. The activity is its own row click listener: a tap
 * stores the position, packs the route id and Route into a bundle and opens ROUTE_DIALOG. That
 * dialog's buttons send add-to-navigation or publish requests or open the detail screen. Its
 * delete button opens CONFIRM_DIALOG, whose Yes button sends the delete request. Replies return
 * through processResponse by request id: route pages are appended to mbRoutes, and a successful
 * action clears the list and reloads from the first page.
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
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebcreatedRoutesActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request id for route pages; processResponse appends only replies carrying it.
     */
    private static final int GET_WEB_CREATED_ROUTES = 0xC0;

    /**
     * Set in onCreate; populateDataBaseListView and onItemClick rely on it being set before any
     * reply or tap.
     */
    private ListView listOfRoutes;

    protected static final String ROUTE = "route";

    /**
     * Page size sent on every list request, including those from onLoadMore.
     */
    protected static final int NO_OF_ROUTES = 20;
    /**
     * Routes received so far, in order. Page replies append, its size sets where the next page
     * starts, and successful actions clear it.
     */
    List<Route> mbRoutes = new ArrayList<Route>();

    /**
     * Action request ids; processResponse treats all three replies the same way.
     */
    protected static final int ADD_ROUTE_TO_NAVIGATION = 0xC2;

    protected static final int DELETE_ROUTE = 0xC1;

    /**
     * Managed dialog ids; onCreateDialog builds a dialog for these two and returns null otherwise.
     */
    protected static final int ROUTE_DIALOG = 0xBE;

    protected static final int CONFIRM_DIALOG = 0xBD;

    /**
     * Last tapped position, kept through onSaveInstanceState; 0 is not restored by
     * populateDataBaseListView.
     */
    private int currentSelectedItem;

	protected static final int PUBLISH_ROUTE = 0xC3;

    /**
     * Key for the route id in the dialog bundle, and also for the serialized Route in the detail
     * intent.
     */
    private static final String ROUTE_ID = "routeId";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
        backBtnClick();

        UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");
        ((TextView) findViewById(R.id.route_type)).setText(getResources().getString(R.string.webcreated_routes_string));

        listOfRoutes = (ListView) findViewById(R.id.routeList);

        listOfRoutes.setCacheColorHint(Color.TRANSPARENT);
        listOfRoutes.setScrollingCacheEnabled(false);
        listOfRoutes.requestFocus(0);
        listOfRoutes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listOfRoutes.setSelector(R.drawable.list_selector_on_top);

        listOfRoutes.setItemsCanFocus(true);
        // Row taps go to this activity's onItemClick.
        listOfRoutes.setOnItemClickListener(this);

        // Reaching the end of the list calls onLoadMore for the next page.
        listOfRoutes.setOnScrollListener(endlessScrollListener);

    	// Read before the first request, so the saved row is known when that page is drawn.
    	if (savedInstanceState != null) {
    		currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
    	}

        // Loads page one; with mbRoutes still empty, the reply becomes the whole list.
        getWebCreatedRoutes();

    }

    /**
     * Rebuilds the adapter over the full list and restores the list's scroll state from the
     * Parcelable endlessScrollListener returns. For a non-zero saved position, for example 3, it
     * checks row 3 and scrolls to it. A null list leaves the view untouched.
     */
    private void populateDataBaseListView(List<Route> routes) {
        if (routes != null) {

        	final RouteListAdapter objAdapter = new RouteListAdapter(WebcreatedRoutesActivity.this, R.layout.nested_route_list_view_item, routes);
        	objAdapter.notifyDataSetChanged();
            listOfRoutes.setAdapter(objAdapter);

            listOfRoutes.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
            
            if (currentSelectedItem != 0) {
              listOfRoutes.setItemChecked(currentSelectedItem, true);
              listOfRoutes.setSelection(currentSelectedItem);
            }			
        }
    }

    /**
     * Starts at index 0; callers clear mbRoutes before using it as a reload, since replies append.
     */
    public void getWebCreatedRoutes() {
    	WebManager.getInstance().getWebCreatedRoutes(WebcreatedRoutesActivity.this, NO_OF_ROUTES, 0, GET_WEB_CREATED_ROUTES, true, "getWebCreatedRoutes");
    }

    /**
     * Null replies are ignored. Page replies must be Route[] and action replies
     * MobileRouteResponse, and a reply of the wrong type does nothing.
     */
    @Override
    public <T> void processResponse(final T resp, final int reqId) {
        if (resp != null) {
        	if(reqId == GET_WEB_CREATED_ROUTES){
        		if(resp instanceof Route[]){
        			final Route[] routes = (Route[]) resp;
        			for(Route route : routes ){
        				// Appended, not replaced: after replies of 20 and 20 the list shows 40
        				// rows, and onLoadMore then requests from 40.
        				mbRoutes.add(route);
        			}
        			populateDataBaseListView(mbRoutes);
        		}
        	}
            if (reqId == DELETE_ROUTE || reqId == ADD_ROUTE_TO_NAVIGATION || reqId == PUBLISH_ROUTE) {
                if (resp instanceof MobileRouteResponse) {
                    final MobileRouteResponse userResponse = (MobileRouteResponse) resp;
                    if (userResponse.isSuccess()) {
                    	// The empty list is drawn before page one is requested again, so rows from
                    	// before the action do not linger on screen.
                    	mbRoutes.clear();
                    	populateDataBaseListView(mbRoutes);
                        getWebCreatedRoutes();
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // Failure keeps the current list and shows only the server's message.
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


	/**
	 * Stores the selected position under the key onCreate reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}
	
    /**
     * Nothing to refresh here, because each show follows removeDialog and rebuilds the dialog in
     * onCreateDialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

    }

    /**
     * Builds the action dialog (ROUTE_DIALOG) or the delete confirmation (CONFIRM_DIALOG) from the bundle
     * given to showDialog. Unknown ids yield null.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog;

        switch (id) {


            case ROUTE_DIALOG:
                dialog = new Dialog(this);

                dialog.getWindow();
                // Must run before setContentView, because a window feature cannot be requested
                // after content is added.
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
                    public void onClick(final View v) {
                        WebcreatedRoutesActivity.this.removeDialog(ROUTE_DIALOG);

                        // A missing or zero route id is taken as no route. Delete itself waits for
                        // CONFIRM_DIALOG, which gets the same bundle.
                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            // Discards any cached confirmation, so onCreateDialog builds a new one
                            // whose Yes button uses this route's bundle.
                            removeDialog(CONFIRM_DIALOG);
                            showDialog(CONFIRM_DIALOG, args);
                        }
                    }
                });
                cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebcreatedRoutesActivity.this.removeDialog(ROUTE_DIALOG);

                    }
                });
                navigationRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        WebcreatedRoutesActivity.this.removeDialog(ROUTE_DIALOG);

                        // The reply returns as ADD_ROUTE_TO_NAVIGATION and, on success, triggers a
                        // full reload.
                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            WebManager.getInstance().requestRoutesByMethodName(WebcreatedRoutesActivity.this, NO_OF_ROUTES, 0, args.getInt(ROUTE_ID),
                                    ADD_ROUTE_TO_NAVIGATION, null, true, "addRouteToNavigation");
                        }

                    }
                });
                publishRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebcreatedRoutesActivity.this.removeDialog(ROUTE_DIALOG);

                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            // The reply returns as PUBLISH_ROUTE; success shows the server's own
                            // message here.
                            WebManager.getInstance().requestRoutesByMethodName(WebcreatedRoutesActivity.this, NO_OF_ROUTES, 0, args.getInt(ROUTE_ID),
                            		PUBLISH_ROUTE, null, true, "publishRoute");
                        }
                    }
                });

                viewRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebcreatedRoutesActivity.this.removeDialog(ROUTE_DIALOG);
                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            final Intent routeDetail = new Intent(WebcreatedRoutesActivity.this, AvailableTourDetailsActivity.class);
                            // The extra named ROUTE_ID carries the serialized Route, not the int
                            // id.
                            routeDetail.putExtra(ROUTE_ID, args.getSerializable(ROUTE));
                            
                            startActivity(routeDetail);
                            overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
                        }
                    }
                });

                // Hidden on this screen, leaving delete, navigation, publish, view and cancel.
                approveRoutebtn.setVisibility(View.GONE);
                editRoutebtn.setVisibility(View.GONE);
                removeRoutebtn.setVisibility(View.GONE);

                dialog.show();
                break;

            case CONFIRM_DIALOG:
                // Yes/No confirmation for delete; it reuses another dialog layout and replaces its
                // header text with the delete question.
                dialog = new Dialog(this);
                dialog.getWindow();

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.remove_route_from_navigation_dialog);

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final TextView actionHeader = (TextView) dialog.findViewById(R.id.action_header);
                actionHeader.setText(getResources().getString(R.string.delete_allroute_info));

                final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The confirmation closes first, so it is gone whatever the reply turns
                        // out to be.
                        WebcreatedRoutesActivity.this.removeDialog(CONFIRM_DIALOG);

                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            // The same args as ROUTE_DIALOG reach this dialog, so the id check
                            // repeats. The reply comes back as DELETE_ROUTE.
                            WebManager.getInstance().downloadRoutesByMethodName(WebcreatedRoutesActivity.this, args.getInt(ROUTE_ID), DELETE_ROUTE, null, false,
                                    "deleteRouteFromServer");

                        }

                    }
                });

                final Button noButton = (Button) dialog.findViewById(R.id.no_button);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // No sends nothing; the list stays as it is.
                        WebcreatedRoutesActivity.this.removeDialog(CONFIRM_DIALOG);

                    }
                });

                dialog.show();

                break;
            default:
                dialog = null;
        }

        return dialog;

    }

    public void loadImage(final String imageName, final ImageView imageView) {
        getImageLoader().displayImage("file://" + Utils.getAppRootFolder() + File.separator + imageName, imageView, getOptions(), getAnimateFirstListener());
    }


    /**
     * Stores the position, checks the row, and opens ROUTE_DIALOG with a bundle holding the tapped
     * route's id and the Route itself.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int pos, final long id) {
    	currentSelectedItem = pos;
    	listOfRoutes.setItemChecked(pos, true);
    	
        final Route route = (Route) adapterView.getItemAtPosition(pos);
        final Bundle bun = new Bundle();
        bun.putInt(ROUTE_ID, route.getRouteId());
        bun.putSerializable(ROUTE, route);
        // A managed dialog is reused by id, which would keep listeners bound to the earlier
        // bundle. Removing it makes showDialog call onCreateDialog with this bundle.
        removeDialog(ROUTE_DIALOG);
        showDialog(ROUTE_DIALOG, bun);

    }

	/**
	 * Uses mbRoutes.size() as the start index, so each request continues after the routes already
	 * held.
	 */
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
        // Triggered only when new data needs to be appended to the list
	      WebManager.getInstance().getWebCreatedRoutes(WebcreatedRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), GET_WEB_CREATED_ROUTES, false, "getWebCreatedRoutes");
        }
    };


}
