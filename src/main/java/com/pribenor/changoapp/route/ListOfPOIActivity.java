/*
 * Shows the points of interest of one route, read through the data access layer, in a
 * drag-sortable list and keeps their stored order numbers matched to the list. On each resume,
 * populateTouchListView renumbers the route's POIs from 1, saves them and binds a fresh adapter,
 * drag controller and drop listener. A drop moves the item in the adapter and rewrites every index
 * from the adapter's order. Tapping a row records its position, id and name in fields that the
 * popup dialog's edit and delete buttons read later. Editing the route runs for a result, and a
 * successful result closes this screen.
 */
package com.pribenor.changoapp.route;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.ui.DragSortController;
import com.pribenor.changoapp.ui.DragSortListView;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.util.List;

public class ListOfPOIActivity extends CommonBaseActivity {

	/**
	 * Request code for the route-edit activity; onActivityResult only acts on results carrying it.
	 */
	private static final int REQUEST_CODE = 123;

	private int routeId;

	private String poiName;

	private int poiId;

	protected static final int SHOW_POPUPDIALOG = 0;

	private DragSortListView movableListView;

	private POIListArrayAdapter adapter;

	/**
	 * Adapter position of the last tapped row, set by the item click listener and read by the
	 * delete confirmation.
	 */
	private int position;

	/**
	 * Settings handed to the drag controller by buildController; with these defaults, removal and
	 * sorting are off.
	 */
	public int dragStartMode = 0;

	public boolean removeEnabled = false;

	public int removeMode = 1;

	public boolean sortEnabled = false;

	public boolean dragEnabled = false;

	/**
	 * Called when a dragged row is dropped at a new position.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop back on the same row changes nothing, so no database writes are made.
			if (from != to) {
				MobilePoi mobilePoi = adapter.getItem(from);
				adapter.remove(mobilePoi);
				adapter.insert(mobilePoi, to);
				// Example: rows A, B, C with A dragged from 0 to 2 become B, C, A after the remove
				// and insert, and the renumbering then stores B=1, C=2, A=3.
				setLocalIndexOfAllItem();
			}
		}

		// Writes 1-based local indexes in adapter order. The database list only sets how many rows
		// are renumbered, so the adapter must hold at least that many items or getItem fails.
		private void setLocalIndexOfAllItem() {
			int localIndex = 0;
			List<MobilePoi> poiListFromDataBase = DataAccessLayer
					.getInstance().getPois(routeId);
			for (@SuppressWarnings("unused")
			MobilePoi poi : poiListFromDataBase) {
				MobilePoi mobilePoi = adapter.getItem(localIndex);
				mobilePoi.setLocalIndex(localIndex + 1);
				DataAccessLayer.getInstance().updatePoi(mobilePoi);
				localIndex++;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.list_of_poi, savedInstanceState, R.id.listOfPurchasedContainer, true);
		UtilForGradientBackground.gradientBgCreatorFromHex(
				findViewById(R.id.addDescrip), "2E64FE", "819FF7");
		// The starting intent must carry an int extra named routeId; the POI and route queries
		// here use it.
		routeId = getIntent().getExtras().getInt("routeId");
		Button editButt = (Button) findViewById(R.id.edit_routeDetails_button);
		editButt.setOnClickListener(onClickListener);
		backBtnClick();
		movableListView = (DragSortListView) findViewById(R.id.listOfPOI);
		movableListView.setCacheColorHint(0);
		movableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobilePoi mobilePoi = (MobilePoi) parent.getAdapter().getItem(
						position);
				// Kept in fields because the dialog is built later by showDialog and its buttons
				// need the tapped row.
				ListOfPOIActivity.this.position = position;
				poiId = mobilePoi.getPoiId();
				poiName = mobilePoi.getPoiName();
				showDialog(SHOW_POPUPDIALOG);
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_routeDetails_button:
				Intent editRoute = new Intent(ListOfPOIActivity.this,
						EditRouteDetailsActivity.class);
				editRoute.putExtra("routeId", routeId);
				// Started for a result so onActivityResult can close this screen when the route
				// edit succeeds.
				startActivityForResult(editRoute, REQUEST_CODE);
				overridePendingTransition(R.anim.left_to_right,
						R.anim.left_to_right);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made in the POI and route edit screens.
		populateTouchListView();
		MobileRoute route = DataAccessLayer.getInstance().getRoute(routeId);
		TextView routename = (TextView) findViewById(R.id.route_name);
		routename.setText(route.getRouteName());
	}

	/**
	 * Builds a controller that takes drags from the row view with id drag and copies the public
	 * mode fields into it.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private void populateTouchListView() {
		int localIndex = 0;
		List<MobilePoi> poiListFromDataBase = DataAccessLayer.getInstance()
				.getPois(routeId);
		// Numbers run from 1 in the order the database returns, and each new index is saved at
		// once; for example, three POIs get 1, 2, 3.
		for (MobilePoi poi : poiListFromDataBase) {
			localIndex++;
			poi.setLocalIndex(localIndex);
			DataAccessLayer.getInstance().updatePoi(poi);
		}
		// A new adapter is made on every call, and the drop listener and dialog reach it through
		// the adapter field, so they always use the current one.
		adapter = new POIListArrayAdapter(this, poiListFromDataBase);
		DragSortController mController = buildController(movableListView);
		movableListView.setFloatViewManager(mController);
		// The controller serves as both float view manager and touch listener, so it can start
		// drags from touches and draw the dragged row.
		movableListView.setOnTouchListener(mController);
		movableListView.setDragEnabled(true);
		movableListView.setAdapter(adapter);
		movableListView.setDropListener(onDrop);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog showPopDialog;
		switch (id) {
		case SHOW_POPUPDIALOG:
			showPopDialog = new Dialog(this);
			showPopDialog.getWindow();
			// The no-title feature has to be requested before setContentView.
			showPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			showPopDialog.setContentView(R.layout.my_route_dialog);
			showPopDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button uploadButt = (Button) showPopDialog
					.findViewById(R.id.upload_route_button);
			Button editButt = (Button) showPopDialog
					.findViewById(R.id.edit_route_button);
			Button navigateButt = (Button) showPopDialog
					.findViewById(R.id.navigate_route_button);
			Button removeRouteButt = (Button) showPopDialog
					.findViewById(R.id.remove_route_FromNavigation_button);
			Button delailsButt = (Button) showPopDialog
					.findViewById(R.id.routeDetails_button);
			Button addRouteButt = (Button) showPopDialog
					.findViewById(R.id.add_route_ToNavigation_button);
			Button cancelButt = (Button) showPopDialog
					.findViewById(R.id.cancel_button);
			Button deleteButt = (Button) showPopDialog
					.findViewById(R.id.delete_route_button);
			// Of the buttons looked up, only edit, delete and cancel stay visible for a POI.
			uploadButt.setVisibility(View.GONE);
			navigateButt.setVisibility(View.GONE);
			removeRouteButt.setVisibility(View.GONE);
			delailsButt.setVisibility(View.GONE);
			addRouteButt.setVisibility(View.GONE);

			cancelButt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// removeDialog discards the dialog rather than hiding it, so the next
					// showDialog builds it again.
					removeDialog(SHOW_POPUPDIALOG);

				}
			});

			deleteButt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeDialog(SHOW_POPUPDIALOG);
					// Skips the confirmation when the activity is already finishing, because a
					// dialog shown then has no live window to attach to.
					if (!isFinishing()) {
						AlertDialog.Builder ad;
						if (Utils.isAndroidVersionGreaterThanEclair()) {
							ad = new AlertDialog.Builder(ListOfPOIActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						} else {
							ad = new AlertDialog.Builder(ListOfPOIActivity.this);
						}
						ad.setMessage(getString(R.string.delete_allpoi_info));
						ad.setNegativeButton(getString(R.string.no_label), null);
						ad.setPositiveButton(getString(R.string.yes_label),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The POI deleted from the database is the adapter's item
										// at the tapped position.
										int positionToRemove = position;
										List<MobilePoi> poiListFromDataBase = DataAccessLayer
												.getInstance().getPois(routeId);
										poiListFromDataBase
												.remove(positionToRemove);
										MobilePoi mbp = adapter
												.getItem(positionToRemove);
										DataAccessLayer.getInstance()
												.deletePoi(mbp);
										adapter.notifyDataSetChanged();
										movableListView.invalidate();
										// Rebuilding from the database renumbers the remaining
										// POIs, so deleting the second of three leaves indexes 1
										// and 2.
										populateTouchListView();
									}
								});
						ad.show();
					}
				}
			});

			editButt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeDialog(SHOW_POPUPDIALOG);
					Intent editPoiPage = new Intent(ListOfPOIActivity.this,
							EditPOIPageActivity.class);
					// Passes the id and name captured by the last row tap.
					editPoiPage.putExtra("poiName", poiName);
					editPoiPage.putExtra("poiId", poiId);
					startActivity(editPoiPage);
					overridePendingTransition(R.anim.left_to_right,
							R.anim.left_to_right);
				}
			});
			showPopDialog.show();
			break;
		default:
			// Any other id yields no dialog.
			showPopDialog = null;
		}
		return showPopDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Only a successful route edit closes this screen; any other result returns to the
			// list, which onResume reloads.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
	
	/**
	 * Reads the media DATA column for a content URI, returning the first row's value, or null when
	 * the query has no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String path = null;
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor.moveToFirst()){
           int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
           path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }
	

	/**
	 * Binds POIs to rows that show the name and, when a description exists, its image loaded from
	 * the app root folder.
	 */
	class POIListArrayAdapter extends ArrayAdapter<MobilePoi> {

		private final Context context;
		private final List<MobilePoi> values;

		public POIListArrayAdapter(Context context, List<MobilePoi> values) {
			super(context, R.layout.poi_list_drag_view, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.poi_list_drag_view,
					parent, false);
			// The drag handle view is hidden in every row.
			rowView.findViewById(R.id.drag).setVisibility(View.GONE);
			TextView textView = (TextView) rowView
					.findViewById(R.id.desciption_name);
			textView.setText(values.get(position).getPoiName());
			ImageView photoImageView = (ImageView) rowView
					.findViewById(R.id.poi_image_view);
			MobilePoiDescription poiDescription = DataAccessLayer.getInstance()
					.getPoiDescription(values.get(position).getPoiId());
			// Without a description, the image view keeps what the layout gives it.
			if (poiDescription != null) {
				String imageUrl = poiDescription.getImageUrl();
				photoImageView.setBackgroundResource(0);
				getImageLoader()
						.displayImage(
								"file://" + Utils.getAppRootFolder()
										+ File.separator + imageUrl,
								photoImageView, getOptions(),
								getAnimateFirstListener());
			}

			return rowView;
		}
	}

}
