/*
 * Shows a paged list of routes fetched with WebManager.getWebCreatedRoutes, twenty per request,
 * and offers actions on one route through a dialog. onCreate sets up the list and asks for the
 * first page. WebManager answers through processResponse, which tells requests apart by the
 * request id sent with each call. Route pages are appended to mbRoutes and the adapter is rebuilt
 * from that list, and scrolling near the end asks for the next page starting at mbRoutes.size(). A
 * row tap opens ROUTE_DIALOG, whose buttons send delete, publish or add-to-navigation requests or
 * open the detail screen. A successful action reply empties mbRoutes and reloads from the first
 * page.
 */
package com.pribenor.changoapp.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.List;

public class UploadedRoutesActivity extends CommonBaseActivity {

    /**
     * Request ids sent with each WebManager call; processResponse compares the reply's id against
     * these, so they must differ from one another in this activity.
     */
    private static final int GET_UPLOADED_ROUTES = 0xB0;
    protected static final int PUBLISH_ROUTE = 0xAF;

    private static final int DELETE_ROUTE_FROM_SERVER = 0xB1;

    /**
     * Id of the managed row-action dialog; onCreateDialog builds a dialog only for this id and
     * returns null for any other.
     */
    private static final int ROUTE_DIALOG = 0;

    protected static final int ADD_ROUTE_TO_NAVIGATION = 0xB2;

    protected static final String ROUTE = "route";

    /**
     * List position of the last tapped row. It survives recreation through onSaveInstanceState,
     * and populateListView re-checks it, treating 0 as nothing to restore.
     */
    private int currentSelectedItem;

    protected static final String ROUTE_ID = "routeId";
    /**
     * Every route received so far, in arrival order. Each page reply appends to it, its size is
     * the start of the next page request, and a successful action clears it before reloading.
     */
    List<Route> mbRoutes = new ArrayList<Route>();
    private ListView listOfRoutes;

    /**
     * Page size passed on every request this activity makes.
     */
    protected static final int NO_OF_ROUTES = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
        backBtnClick();
        UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");

        ((TextView) findViewById(R.id.route_type)).setText(getResources().getString(R.string.uploaded_routes_strings));

        listOfRoutes = (ListView) findViewById(R.id.routeList);
        listOfRoutes.setCacheColorHint(Color.TRANSPARENT);
        listOfRoutes.setScrollingCacheEnabled(false);
        listOfRoutes.requestFocus(0);
        // Single choice mode lets setItemChecked mark one row at a time, so the tapped row stays
        // highlighted under the selector.
        listOfRoutes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listOfRoutes.setSelector(R.drawable.list_selector_on_top);
        listOfRoutes.setItemsCanFocus(true); // For Respond Row Click

        listOfRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored before the dialog opens so a later list rebuild, or recreation, can check
                // and scroll back to this row.
                currentSelectedItem = position;
                listOfRoutes.setItemChecked(position, true);

                // The Route comes from the adapter at the tapped position, so it is the route that
                // row displays.
                Route route = (Route) parent.getAdapter().getItem(position);

                // The bundle carries the id, which the actions check against 0, and the whole
                // Route, which the view action needs.
                final Bundle bundle = new Bundle();
                bundle.putInt(ROUTE_ID, route.getRouteId());
                bundle.putSerializable(ROUTE, route);
                // Every button calls removeDialog first, and so does this tap (Back or an outside
                // tap closes the dialog without it), so showDialog builds a fresh dialog bound to
                // this bundle.
                removeDialog(ROUTE_DIALOG);
                showDialog(ROUTE_DIALOG, bundle);
            }
        });
        
    	// Restored before the first page is requested, so populateListView already has it when
    	// that page arrives.
    	if (savedInstanceState != null) {
    		currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
    	}        
        // Scrolling toward the end triggers onLoadMore, which requests the next page.
        listOfRoutes.setOnScrollListener(endlessScrollListener);

        // First page starts at 0 and holds up to NO_OF_ROUTES routes; the reply reaches
        // processResponse as GET_UPLOADED_ROUTES.
        getUploadedRoutes();

    }

    /**
     * showDialog calls this only when no dialog is cached for the id. args is the bundle from the
     * row tap, and each button reads the route id and Route from it.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        final Dialog dialog;

        switch (id) {
            case ROUTE_DIALOG:
                dialog = new Dialog(this);

                dialog.getWindow();
                // Must come before setContentView, since a window feature cannot be requested once
                // content is set.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.my_account_route_dialog);

                // Transparent window background, so only the layout's own drawing shows around the
                // buttons.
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
                        // The action dialog closes before the AlertDialog is built, so only the
                        // confirmation stays on screen.
                        removeDialog(ROUTE_DIALOG);

                        // A missing bundle or a route id of 0 means no route, and the tap does
                        // nothing more.
                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(UploadedRoutesActivity.this);
                            ad.setMessage(getString(R.string.delete_allroute_info));

                            ad.setNegativeButton(R.string.no_label, null);
                            ad.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // The delete request is sent only on Yes, while No just closes
                                    // the alert. The reply returns as DELETE_ROUTE_FROM_SERVER.
                                    WebManager.getInstance().downloadRoutesByMethodName(UploadedRoutesActivity.this, args.getInt(ROUTE_ID), DELETE_ROUTE_FROM_SERVER, null,
                                            false, "deleteRouteFromServer");

                                }
                            });
                            ad.show();
                        }
                    }
                });
                cancelbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(ROUTE_DIALOG);
                    }
                });
                publishRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(ROUTE_DIALOG);

                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            // Sent with the page size, start 0 and the route id; processResponse
                            // matches the reply by PUBLISH_ROUTE.
                            WebManager.getInstance().requestRoutesByMethodName(UploadedRoutesActivity.this, NO_OF_ROUTES, 0, args.getInt(ROUTE_ID),
                                    PUBLISH_ROUTE, null, false, "publishRoute");
                        }
                    }
                });

                navigationRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(ROUTE_DIALOG);

                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            // Same call shape as publish, but with ADD_ROUTE_TO_NAVIGATION and
                            // true as the boolean argument.
                            WebManager.getInstance().requestRoutesByMethodName(UploadedRoutesActivity.this, NO_OF_ROUTES, 0, args.getInt(ROUTE_ID),
                                    ADD_ROUTE_TO_NAVIGATION, null, true, "addRouteToNavigation");
                        }
                    }
                });

                viewRoutebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog(ROUTE_DIALOG);
                        if (args != null && args.getInt(ROUTE_ID) != 0) {
                            Intent navigatePage = new Intent(UploadedRoutesActivity.this, AvailableTourDetailsActivity.class);
                            // The extra named ROUTE_ID carries the whole serialized Route from the
                            // bundle, not the int id.
                            navigatePage.putExtra(ROUTE_ID, args.getSerializable(ROUTE));
                            startActivity(navigatePage);
                            overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);

                        }
                    }
                });

                // These three buttons share the layout but stay hidden here, leaving delete,
                // publish, navigation, view and cancel.
                editRoutebtn.setVisibility(View.GONE);
                approveRoutebtn.setVisibility(View.GONE);
                removeRoutebtn.setVisibility(View.GONE);
                break;
            default:
                dialog = null;
        }
        return dialog;

    }

    /**
     * Adds nothing, because every show is preceded by removeDialog, so all setup happens in
     * onCreateDialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

    }

    /**
     * Always requests from index 0. Replies are appended, so callers that replace the list clear
     * mbRoutes first.
     */
    public void getUploadedRoutes() {
        WebManager.getInstance().getWebCreatedRoutes(UploadedRoutesActivity.this, NO_OF_ROUTES, 0, GET_UPLOADED_ROUTES, true, "getUploadedRoutes");
    }

    @Override
    public <T> void processResponse(final T resp, final int reqId) {
        if (resp != null) {
            if(reqId == GET_UPLOADED_ROUTES){
                if(resp instanceof Route[]){
                    final Route[] routes = (Route[]) resp;
                    for(Route route : routes) {
                        // Pages are appended, not replaced. For example, two replies of 20 give 40
                        // rows, and the next onLoadMore request starts at 40.
                        mbRoutes.add(route);
                    }
                    populateListView(mbRoutes);
                }
            }
            else if (reqId == PUBLISH_ROUTE) {

                if (resp instanceof MobileRouteResponse) {
                    final MobileRouteResponse userResponse = (MobileRouteResponse) resp;
                    if (userResponse.isSuccess()) {
                        // Clearing and drawing the empty list first takes the stale rows off
                        // screen before page one is requested again.
                        mbRoutes.clear();
                        populateListView(mbRoutes);
                        getUploadedRoutes();
                        // Publish success shows a fixed pending-approval text, while the other
                        // actions show the server's message.
                        Toast.makeText(this, getResources().getString(R.string.pending_for_approval), Toast.LENGTH_LONG).show();
                    } else {
                        // On failure the list is left as it is, and only the server's message is
                        // shown.
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (reqId == ADD_ROUTE_TO_NAVIGATION) {
                if (resp instanceof MobileRouteResponse) {
                    final MobileRouteResponse userResponse = (MobileRouteResponse) resp;
                    if (userResponse.isSuccess()) {
                        mbRoutes.clear();
                        populateListView(mbRoutes);
                        getUploadedRoutes();
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (reqId == DELETE_ROUTE_FROM_SERVER) {
                if (resp instanceof MobileRouteResponse) {
                    final MobileRouteResponse userResponse = (MobileRouteResponse) resp;
                    if (userResponse.isSuccess()) {
                        mbRoutes.clear();
                        populateListView(mbRoutes);
                        getUploadedRoutes();
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, userResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

	/**
	 * Saves the tapped position under the key onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}

    /**
     * Builds a new adapter over the whole list on each call, so the list after a reply reflects
     * mbRoutes in full. It then gives the ListView the saved state held by endlessScrollListener,
     * to put back the scroll position it holds, and re-checks the remembered row. A null list does
     * nothing.
     */
    private void populateListView(List<Route> routes) {
		if (routes != null) {

			final RouteListAdapter objAdapter = new RouteListAdapter(this, R.layout.nested_route_list_view_item, routes);
			listOfRoutes.setAdapter(objAdapter);

		      listOfRoutes.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
		      
		      // Position 0 is skipped. For example, a saved 5 checks row 5 and scrolls to it,
		      // while a saved 0 leaves nothing checked.
		      if (currentSelectedItem != 0) {
		        listOfRoutes.setItemChecked(currentSelectedItem, true);
		        listOfRoutes.setSelection(currentSelectedItem);
		      }			

		}	
	}


	/**
	 * Shares mbRoutes with processResponse: the start index is the number of routes already held,
	 * so each page continues where the last ended.
	 */
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
        // Triggered only when new data needs to be appended to the list
	      WebManager.getInstance().getWebCreatedRoutes(UploadedRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), GET_UPLOADED_ROUTES, false, "getUploadedRoutes");
        }
    };

	


}
