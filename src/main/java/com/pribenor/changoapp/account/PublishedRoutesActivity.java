/*
 * Lists the routes the user has published in pages of 20, and lets the user view a route or
 * unpublish it after a confirmation. WebManager delivers pages to processResponse under
 * REQUEST_FOR_PUBLISHED_ROUTES, which appends them to mbRoutes and rebuilds the list adapter.
 * Scrolling asks for the next page at offset mbRoutes.size(). Unpublishing goes from ROUTE_DIALOG
 * to CONFIRM_DIALOG with the same args, then sends a request. A successful reply clears the list
 * and fetches the first page again.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class PublishedRoutesActivity extends CommonBaseActivity {

	/**
	 * Request id for list pages, sent with every fetch and matched in processResponse.
	 */
	public static int REQUEST_FOR_PUBLISHED_ROUTES = 123;
	/**
	 * Ids of the managed dialogs built in onCreateDialog.
	 */
	protected static final int ROUTE_DIALOG = 132;
	protected static final int CONFIRM_DIALOG = 131;
	protected static final String ROUTE_ID = "routeId";
	/**
	 * Request id of the unpublish call; processResponse reloads the list when a successful reply
	 * arrives under it.
	 */
	protected static final int UNPUBLISH_ROUTE = 149;
	protected static final String ROUTE = "route";
	protected static final int NO_OF_ROUTES = 20;

	/**
	 * Last clicked position, saved in onSaveInstanceState; setAdapter checks it again unless it is
	 * 0.
	 */
	private int currentSelectedItem;

	/**
	 * Routes loaded so far; its size is the offset of the next page.
	 */
	List<Route> mbRoutes = new ArrayList<Route>();
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {

		// Asks for the next page, starting at the count already held, so after one full page the
		// offset is 20.
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			WebManager.getInstance().getWebCreatedRoutes(PublishedRoutesActivity.this, NO_OF_ROUTES, mbRoutes.size(), REQUEST_FOR_PUBLISHED_ROUTES, false, "getPublishedRoutes");
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		init(R.layout.route_list_page, savedInstanceState, R.id.listOfPurchasedContainer, true);
		backBtnClick();
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.routeLabel), "2E64FE", "819FF7");
		((TextView) findViewById(R.id.route_type)).setText(getResources().getString(R.string.published_routes_string));

		final ListView listView = (ListView) findViewById(R.id.routeList);

		// Starts with an empty adapter because mbRoutes is still empty; setAdapter replaces it
		// when the first page arrives.
		listView.setAdapter(new POIListArrayAdapter(PublishedRoutesActivity.this, new ArrayList<Route>(mbRoutes)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSelectedItem = position;
				final Route selectedRoute = (Route) parent.getItemAtPosition(position);
				final Bundle args = new Bundle();
				args.putInt(ROUTE_ID, selectedRoute.getRouteId());
				args.putSerializable(ROUTE, selectedRoute);
				// Removing the dialog first makes onCreateDialog rebuild it with this row's args
				// instead of reusing one built for an earlier row.
				removeDialog(ROUTE_DIALOG);
				showDialog(ROUTE_DIALOG, args);
			}
		});

		// Restored before the fetch below, so the first setAdapter checks the saved row again.
		if (savedInstanceState != null) {
			currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
		}

		listView.setOnScrollListener(endlessScrollListener);

		getPublishedRoutes();
	}

	/**
	 * Rebuilds the adapter from a copy of routes and reapplies the list state kept by
	 * endlessScrollListener. It then checks the saved position and scrolls to it when that
	 * position is not 0.
	 */
	private void setAdapter(List<Route> routes) {
		ListView listView;
		listView = (ListView) findViewById(R.id.routeList);
		listView.setAdapter(new POIListArrayAdapter(PublishedRoutesActivity.this, new ArrayList<Route>(routes)));
		listView.onRestoreInstanceState(endlessScrollListener.getOnSaveInstanceState());
		if (currentSelectedItem != 0) {
			listView.setItemChecked(currentSelectedItem, true);
			listView.setSelection(currentSelectedItem);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}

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
			final Button unublishRoutebtn = (Button) dialog.findViewById(R.id.publish_route_button);
			final Button viewRoutebtn = (Button) dialog.findViewById(R.id.view_button);
			final Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_button);

			// The shared layout's publish button is always labelled and used as unpublish on this
			// screen.
			unublishRoutebtn.setText(getString(R.string.unpublish_button));

			// Unpublishing first asks for confirmation in CONFIRM_DIALOG, which is handed the same args.
			unublishRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublishedRoutesActivity.this.removeDialog(ROUTE_DIALOG);
					if (args != null && args.getInt(ROUTE_ID) != 0) {
						PublishedRoutesActivity.this.removeDialog(CONFIRM_DIALOG);
						PublishedRoutesActivity.this.showDialog(CONFIRM_DIALOG, args);
					}
				}
			});

			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublishedRoutesActivity.this.removeDialog(ROUTE_DIALOG);
				}
			});

			viewRoutebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublishedRoutesActivity.this.removeDialog(ROUTE_DIALOG);
					// Needs a nonzero route id; the details screen receives the whole route under
					// the ROUTE_ID key.
					if (args != null && args.getInt(ROUTE_ID) != 0) {
						final Intent navigatePage = new Intent(PublishedRoutesActivity.this, AvailableTourDetailsActivity.class);
						navigatePage.putExtra(ROUTE_ID, args.getSerializable(ROUTE));
						startActivity(navigatePage);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
					}
				}
			});

			// Only the view, unpublish and cancel buttons stay visible.
			deleteRoutebtn.setVisibility(View.GONE);
			approveRoutebtn.setVisibility(View.GONE);
			editRoutebtn.setVisibility(View.GONE);
			navigationRoutebtn.setVisibility(View.GONE);
			removeRoutebtn.setVisibility(View.GONE);

			break;

		// The confirmation reuses the remove-from-navigation layout, with its header retitled for
		// unpublishing.
		case CONFIRM_DIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.remove_route_from_navigation_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			final TextView dialogHeaderText = (TextView) dialog.findViewById(R.id.action_header);
			dialogHeaderText.setText(getResources().getString(R.string.unpublish_route));

			final Button yesButton = (Button) dialog.findViewById(R.id.yes_button);
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublishedRoutesActivity.this.removeDialog(CONFIRM_DIALOG);
					// Sends the unpublish request for the confirmed route id; the reply comes to
					// processResponse under UNPUBLISH_ROUTE.
					if (args != null && args.getInt(ROUTE_ID) != 0) {
						final WebManager webManager = WebManager.getInstance();
						webManager.downloadRoutesByMethodName(PublishedRoutesActivity.this, args.getInt(ROUTE_ID), UNPUBLISH_ROUTE, null, false, "unpublishPublishedRoute");
					}
				}
			});
			final Button noButton = (Button) dialog.findViewById(R.id.no_button);
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublishedRoutesActivity.this.removeDialog(CONFIRM_DIALOG);
				}
			});
			dialog.show();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Appends each page of published routes and refreshes the list. For unpublish replies it shows
	 * the server message as a toast, and on success it clears mbRoutes and fetches again from
	 * offset 0. Null results and other types are ignored.
	 */
	@Override
	public <T> void processResponse(T t, int reqId) {

		if (t != null) {
			if (reqId == REQUEST_FOR_PUBLISHED_ROUTES) {
				if (t instanceof Route[]) {
					final Route[] routes = (Route[]) t;
					for (Route route : routes) {
						mbRoutes.add(route);
					}
					setAdapter(mbRoutes);
				}
			}

			if (reqId == UNPUBLISH_ROUTE) {
				if (t instanceof MobileRouteResponse) {
					final MobileRouteResponse response = (MobileRouteResponse) t;
					if (response.isSuccess()) {
						mbRoutes.clear();
						getPublishedRoutes();
						Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Fetches the first page at offset 0. It runs at start and after a successful unpublish, and
	 * in that case mbRoutes must be cleared first.
	 */
	private void getPublishedRoutes() {
		WebManager.getInstance().getWebCreatedRoutes(this, NO_OF_ROUTES, 0, REQUEST_FOR_PUBLISHED_ROUTES, true, "getPublishedRoutes");
	}

	class POIListArrayAdapter extends ArrayAdapter<Route> {
		private final Context context;
		private final ArrayList<Route> values;

		public POIListArrayAdapter(Context context, ArrayList<Route> values) {
			super(context, R.layout.poi_list_view, values);
			this.context = context;
			this.values = values;
		}

		/**
		 * Reuses convertView when one is given, so each row must be a LinearLayout as inflated
		 * from poi_list_view. Each call clears the image background, loads the route image from
		 * the host path with the route's image name appended, and sets the route name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = (LinearLayout) inflater.inflate(R.layout.poi_list_view, null);
			}
			final TextView textView = (TextView) rowView.findViewById(R.id.loc_name);
			final ImageView imageView = (ImageView) rowView.findViewById(R.id.poi_image_view);
			imageView.setBackgroundResource(0);
			final String uri = "http://images.example/routeimages/" + values.get(position).getImageUrl();
			getImageLoader().displayImage(uri, imageView, getOptions(), getAnimateFirstListener());
			textView.setText(values.get(position).getName());
			return rowView;
		}
	}
}
