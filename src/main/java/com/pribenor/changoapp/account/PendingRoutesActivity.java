/*
 * Lists routes awaiting approval in pages of 20 and offers actions on each route in a dialog.
 * Fetches go through WebManager with this activity as the receiver, and results return to
 * processResponse keyed by request id. Each page is appended to mbRoutes and the adapter is
 * rebuilt from it. Users whose type is editor get the editor-wide pending list and an approve
 * action, while other users get their own pending routes. A successful approve or unpublish
 * response clears the list and fetches again from offset 0.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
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

public class PendingRoutesActivity extends CommonBaseActivity {

	/**
	 * Bundle key for the clicked route's id, which onCreateDialog reads before sending any
	 * request.
	 */
	protected static final String ROUTE_ID = "routeId";
	/**
	 * Request ids passed to WebManager and matched in processResponse, where all three
	 * route-action ids share one branch.
	 */
	protected static final int UNPUBLISH_ROUTE = 179;
	protected static final int PUBLISH_ROUTE = 180;
	/**
	 * Bundle key for the clicked Route itself, used for the publish label and handed on to the
	 * details screen.
	 */
	protected static final String ROUTE = "route";
	/**
	 * Ids of the managed dialogs built in onCreateDialog.
	 */
	private static final int ROUTE_DIALOG = 0;
	private static final int CONFIRM_DIALOG = 1;
	/**
	 * Page size for every route request; it is also the offset step, because the next offset is
	 * the count already loaded.
	 */
	protected static final int NO_OF_ROUTES = 20;
	/**
	 * Request ids for the two list sources and the approve action; processResponse tells responses
	 * apart by them.
	 */
	public static int PENDING_ROUTES = 176;
	public static int ALL_PENDING_ROUTES = 177;
	public static int APPROVE_ROUTES = 178;
	/**
	 * Position of the last clicked row, kept across recreation; setAdapter treats 0 as nothing to
	 * restore.
	 */
	private int currentSelectedItem;
	private ListView listView;
	private POIListArrayAdapter poiListArrayAdapter;

	/**
	 * Every route fetched so far, in arrival order; its size is the offset of the next page, so it
	 * must be emptied before fetching again from 0.
	 */
	List<Route> mbRoutes = new ArrayList<Route>();
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

		// Requests the next page, starting at the number of routes already held, using the same
		// editor/non-editor split as getPendingroutes; nothing is requested when no user is stored
		// for the session id. After two full pages of 20, this asks for 20 routes at offset 40.
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			MobileUser user = DataAccessLayer.getInstance().getUser(new SessionManager(PendingRoutesActivity.this).getUserId());
			if(user!=null) {
				if(DataAccessLayer.getInstance().getUser(new SessionManager(PendingRoutesActivity.this).getUserId()).getUserType().equalsIgnoreCase("editor")) {
					WebManager.getInstance().getEditorPendingRoutes(PendingRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), ALL_PENDING_ROUTES, true);
				} else {
					WebManager.getInstance().getWebCreatedRoutes(PendingRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), PENDING_ROUTES, true, "getPendingRoutes");
				}
			}
		}
	};

	private Route currentRoute;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
		backBtnClick();
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");
		((TextView) findViewById(R.id.route_type)).setText(getResources().getString(R.string.pending_routes_string));

		// Restored before the first fetch, so setAdapter checks the previously clicked row again
		// once data arrives.
		if(savedInstanceState!=null) {
			currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
		}
		// The list view has to be set up first, because setAdapter writes into listView when the
		// response comes back.
		loadListViewWithPendingRoutes();
		getPendingroutes();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}

	public void setAdapter(List<Route> routes) {
		// The adapter gets a copy of routes, so routes appended to mbRoutes later appear only
		// after the next setAdapter call.
		poiListArrayAdapter = new POIListArrayAdapter(PendingRoutesActivity.this, new ArrayList<Route>(routes));
		listView.setAdapter(poiListArrayAdapter);
		// Replacing the adapter would otherwise reset the list; this reapplies the list state that
		// endlessScrollListener keeps.
		listView.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
		if(currentSelectedItem!=0) {
			listView.setItemChecked(currentSelectedItem, true);
			listView.setSelection(currentSelectedItem);
		}
	}
	
	private void loadListViewWithPendingRoutes() {
		listView = (ListView) findViewById(R.id.routeList);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setScrollingCacheEnabled(false);
		listView.requestFocus(0);
		// Single choice mode lets setItemChecked mark one row, and the activated background set in
		// getView makes that row visible.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.drawable.list_selector_on_top);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelectedItem = position;
				// onCreateDialog chooses the publish button label from the route in args, which a
				// recreated screen restores with the dialog.
				currentRoute = (Route) parent.getItemAtPosition(position);
				final Bundle args = new Bundle();
				args.putInt(ROUTE_ID, currentRoute.getRouteId());
				Route selectedRoute = (Route) parent.getItemAtPosition(position);
				args.putSerializable(ROUTE, selectedRoute);
				// Dropping the cached dialog makes onCreateDialog run again with this route's
				// args; otherwise a dialog built for an earlier route would be shown again.
				removeDialog(ROUTE_DIALOG);
				showDialog(ROUTE_DIALOG, args);
			}
		});
		listView.setOnScrollListener(endlessScrollListener);
	}
	
	public void loadImage(String url, ImageView view) {
		getImageLoader().displayImage(url, view, getOptions(), getAnimateFirstListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds either the route action dialog or the unpublish confirmation; args is the bundle from
	 * the row click, and every button handler reads the route from it.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		final Dialog dialog;
		switch (id) {
		case ROUTE_DIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.my_account_route_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			final Button deleteRoutebtn = (Button) dialog.findViewById(R.id.delete_route_button);
			final Button approveRoutebtn = (Button) dialog.findViewById(R.id.approve_route_button);
			final Button editRoutebtn = (Button) dialog.findViewById(R.id.edit_route_button);
			final Button navigationRoutebtn = (Button) dialog.findViewById(R.id.navigation_route_button);
			final Button removeRoutebtn = (Button) dialog.findViewById(R.id.remove_route_button);
			final Button publishRoutebtn = (Button) dialog.findViewById(R.id.publish_route_button);
			final Button viewRoutebtn = (Button) dialog.findViewById(R.id.view_button);
			final Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_button);

			if (((Route) args.getSerializable(ROUTE)).getIsPublished() == 1) {
				publishRoutebtn.setText(getString(R.string.unpublish_button));
			} else {
				publishRoutebtn.setText(getString(R.string.cancel_publish_button));
			}

			publishRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PendingRoutesActivity.this.removeDialog(ROUTE_DIALOG);
					// Bundle.getInt returns 0 for a missing key, so a route without an id sends
					// nothing.
					if (args != null && args.getInt(ROUTE_ID) != 0) {
						final WebManager webManager = WebManager.getInstance();
						// Sends the route id with offset 0 and the page size; the reply comes to
						// processResponse under UNPUBLISH_ROUTE.
						webManager.requestRoutesByMethodName(PendingRoutesActivity.this, PendingRoutesActivity.NO_OF_ROUTES, 0, args.getInt(ROUTE_ID), UNPUBLISH_ROUTE, null, false, "unPublishRoute");
					}
				}
			});

			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PendingRoutesActivity.this.removeDialog(ROUTE_DIALOG);
				}
			});

			viewRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PendingRoutesActivity.this.removeDialog(ROUTE_DIALOG);
					if (args != null && args.getSerializable(ROUTE) != null) {
						final Intent downloadRouteDetails = new Intent(PendingRoutesActivity.this, AvailableTourDetailsActivity.class);
						downloadRouteDetails.putExtra(ROUTE_ID, args.getSerializable(ROUTE));
						startActivity(downloadRouteDetails);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
					}
				}
			});
			// Only a user whose type equals editor, ignoring case, sees the approve button; this
			// lookup needs a user to be stored for the session id.
			if(DataAccessLayer.getInstance().getUser(new SessionManager(this).getUserId()).getUserType().equalsIgnoreCase("editor")) {
				approveRoutebtn.setVisibility(View.VISIBLE);
			} else {
				approveRoutebtn.setVisibility(View.GONE);
			}
			approveRoutebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PendingRoutesActivity.this.removeDialog(ROUTE_DIALOG);
						if (args != null && args.getInt(ROUTE_ID) != 0) {
							final WebManager webManager = WebManager.getInstance();
							// The reply comes back under APPROVE_ROUTES, and on success the list
							// is reloaded.
							webManager.requestRoutesByMethodName(PendingRoutesActivity.this, PendingRoutesActivity.NO_OF_ROUTES, 0, args.getInt(ROUTE_ID), APPROVE_ROUTES, null, false, "approveRoute");
						}
				}
			});
			// The shared dialog layout's other actions are hidden on this screen.
			editRoutebtn.setVisibility(View.GONE);
			deleteRoutebtn.setVisibility(View.GONE);
			navigationRoutebtn.setVisibility(View.GONE);
			removeRoutebtn.setVisibility(View.GONE);
			break;

		case CONFIRM_DIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.unpublish_route_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			final Button noButton = (Button) dialog.findViewById(R.id.no_button);

			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(CONFIRM_DIALOG);
					if (args != null && args.getInt(ROUTE_ID) != 0) {
						final WebManager webManager = WebManager.getInstance();
						webManager.requestRoutesByMethodName(PendingRoutesActivity.this, PendingRoutesActivity.NO_OF_ROUTES, 0, args.getInt(ROUTE_ID), UNPUBLISH_ROUTE, null, false, "unPublishRoute");
					}
				}
			});
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(CONFIRM_DIALOG);
				}
			});
			dialog.show();
			break;
		// An unknown id yields no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Fetches the first page at offset 0. Editors get every pending route under
	 * ALL_PENDING_ROUTES, and other users get their own under PENDING_ROUTES through the
	 * getPendingRoutes method name. Nothing is fetched when no user is stored.
	 */
	private void getPendingroutes() {
		MobileUser user = DataAccessLayer.getInstance().getUser(new SessionManager(this).getUserId());
		if(user!=null) {
			if(user.getUserType().equalsIgnoreCase("editor")) {
				WebManager.getInstance().getEditorPendingRoutes(this, NO_OF_ROUTES, 0, ALL_PENDING_ROUTES, true);
			} else {
				WebManager.getInstance().getWebCreatedRoutes(PendingRoutesActivity.this, NO_OF_ROUTES, 0, PENDING_ROUTES, true, "getPendingRoutes");
			}
		}
	}

	/**
	 * Handles WebManager results by request id. Both list ids append the page to mbRoutes and
	 * rebuild the adapter, and a null result or an unexpected type is ignored.
	 */
	@Override
	public <T> void processResponse(T t, int reqId) {
		if (t != null) {
			if(reqId == PENDING_ROUTES) {
				if(t instanceof Route[]) {
					Route[] routes = (Route[]) t;
					for (Route route : routes) {
						mbRoutes.add(route);
					}
					setAdapter(mbRoutes);
				}
			}
			
			if(reqId == ALL_PENDING_ROUTES) {
				if(t instanceof Route[]) {
					Route[] routes = (Route[]) t;
					for (Route route : routes) {
						mbRoutes.add(route);
					}
					setAdapter(mbRoutes);
				}
			}
			
			
			// Route-action replies show the server message as a toast either way. On success,
			// mbRoutes is cleared before the refetch, so paging starts again at offset 0 instead
			// of appending to the old list.
			if (reqId == APPROVE_ROUTES || reqId == PUBLISH_ROUTE || reqId == UNPUBLISH_ROUTE) {
				if (t instanceof MobileRouteResponse) {
					final MobileRouteResponse response = (MobileRouteResponse) t;
					if (response.isSuccess()) {
						mbRoutes.clear();
						getPendingroutes();
						Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
	}
		}

	/**
	 * Row adapter over a fixed copy of the routes, showing each route's name and image.
	 */
	class POIListArrayAdapter extends ArrayAdapter<Route> {
		private final Context context;
		private final ArrayList<Route> values;

		public POIListArrayAdapter(Context context, ArrayList<Route> values) {
			super(context, R.layout.poi_list_view, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * Inflates a new row for every position and fills in the route name. It loads the image
		 * from the image host path with the route's image name appended.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.poi_list_view, parent, false);

			final TextView textView = (TextView) rowView.findViewById(R.id.loc_name);
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.poi_image_view);

			textView.setText(values.get(position).getName());
			imageView.setBackgroundResource(0);
			final String uri = "http://images.example/routeimages/" + values.get(position).getImageUrl();
			loadImage(uri, imageView);
			// On Honeycomb and later the row uses the theme's activated background, so the row
			// checked through setItemChecked is highlighted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final TypedArray styledAttrs = context.obtainStyledAttributes(new int[] { android.R.attr.activatedBackgroundIndicator });
				final int back = styledAttrs.getResourceId(0, 0);
				styledAttrs.recycle();
				rowView.setBackground(context.getResources().getDrawable(back));
			}
			return rowView;
		}
	}
}
