/*
 * Activity for editing one POI, loaded by the "poiId" Intent extra: its name goes into an editable
 * field and its descriptions fill a drag-sortable list. Each resume reloads the descriptions from
 * DataAccessLayer, renumbers them with 1-based local indexes, writes them back and binds them to a
 * new adapter. A drop reorders the adapter's list and saves new indexes. Tapping a row stores its
 * position, id and text in fields that the Edit and Delete buttons of the popup dialog later read.
 * Saving through the header button or back press checks the name, updates the POI and finishes.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.ui.DragSortController;
import com.pribenor.changoapp.ui.DragSortListView;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * This Activity shows the details of poi and also provides an option to drag
 * and delete Rows(POI Descriptions)
 * The poi is filtered from the database 
 * according to the id passed via Intent
 * The user can add or edit any of the POI description stored in database.
 * The user can also drag the order of POI Description vertically 
 * and drop it.
 * Clicking the row will open a pop up with Edit and Delete options.
 * The background color of this Activity is set gradient.
 * It also handles the back button press with system back button or with Back Button present on ApplicationHeader
 */
public class EditPOIPageActivity extends CommonBaseActivity {

	/**
	 * After populateTouchListView this is the same list object as poiListFromDataBase and the
	 * adapter's backing list, so removing from it changes what the adapter shows.
	 */
	private List<MobilePoiDescription> poiList;
	// Drag starts on touch down
	public int dragStartMode = 0;
	/**
	 * These four flags are read only in buildController, so a change takes effect the next time
	 * populateTouchListView builds a controller.
	 */
	public boolean removeEnabled = false;
	// Fling remove mode
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	private DragSortListView movableListView;
	private POIDescriptionArrayAdapter adapter;
	/**
	 * The row position, poiDescriptionId and descriptionName hold the last tapped row; onItemClick
	 * sets them before showDialog, and the dialog's buttons read them.
	 */
	private int position;
	private String descriptionName;
	/**
	 * Set once from the Intent; every DataAccessLayer query in this activity is keyed by it.
	 */
	private int poiId;
	private int poiDescriptionId;

	/**
	 * Stays null when the data layer returns null, and then the add button does nothing.
	 */
	private List<MobilePoiDescription> poiListFromDataBase;

	/**
	 * Dialog id for showDialog and removeDialog; every button calls removeDialog, so
	 * onCreateDialog rebuilds the dialog on the next tap.
	 */
	private static final int SHOW_POPDIALOG = 0;

	/**
	 * Reloads on every resume, so descriptions added or edited in AddEditDescriptionPageActivity
	 * appear on return; onCreate has already set movableListView by then.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		populateTouchListView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.edit_pio_page, savedInstanceState, R.id.editPoiRootContainer, true);
		
		View backGroundColorContainer = findViewById(R.id.addDescrip);
		poiId = getIntent().getExtras().getInt("poiId");
		
		MobilePoi mPoi = DataAccessLayer.getInstance().getPoi(poiId);
		final EditText editPoiName = ((EditText) findViewById(R.id.poi_name));
		editPoiName.setText(mPoi.getPoiName());
		
		
		// Making gradient background.
		UtilForGradientBackground.gradientBgCreatorFromHex(backGroundColorContainer, "2E64FE", "819FF7");
		
		// The header save button and the back key both go through savePoi, so both apply the same
		// empty-name check.
		getAppHeader().getSaveBtnView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePoi();
			}
		});
		/**
		 * Applying click listener to back button on ApplicationHeader
		 */
		appHeaderBackButtonClick();
		movableListView = (DragSortListView) findViewById(R.id.list_of_descriptions);

		Button addButt = (Button) findViewById(R.id.add_description_button);

		addButt.setOnClickListener(onClickListener);

		// The position comes from the tapped row, and the description is read through the list's
		// adapter, which is this activity's POIDescriptionArrayAdapter.
		movableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditPOIPageActivity.this.position = position;
				Adapter adapter = parent.getAdapter();
				MobilePoiDescription mobilePoiDescription = (MobilePoiDescription) adapter.getItem(position);
				poiDescriptionId = mobilePoiDescription.getPoiDetailsId();
				descriptionName = mobilePoiDescription.getDescription();
				showDialog(SHOW_POPDIALOG);
			}
		});

	}
	/**
	 *Applying click listener to back button on ApplicationHeader
	 */
	private void appHeaderBackButtonClick() {
		getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called on every reload, so each reload gets a new controller; dragging starts only from the
	 * view with id R.id.drag inside each row.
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

		// A null result returns at once, leaving the list view, adapter and poiList as they were.
		poiListFromDataBase = DataAccessLayer.getInstance().getAllPoiDescription(poiId);
		if (poiListFromDataBase == null) {
			return;
		} else {
			int index = 0;
			poiList = poiListFromDataBase;
			// Renumbers rows in the order the data layer returned them; for three rows A, B, C
			// they get local indexes 1, 2, 3, and each row is written back, so every resume costs
			// one update per row.
			for (Iterator<MobilePoiDescription> iterator = poiListFromDataBase.iterator(); iterator.hasNext();) {
				MobilePoiDescription mobilePoiDescription = iterator.next();
				index++;
				mobilePoiDescription.setLocalIndex(index);
				DataAccessLayer.getInstance().updatePoiDetails(mobilePoiDescription);
			}
			// The new adapter wraps the same list object, so adapter.remove and poiList.remove act
			// on one list.
			adapter = new POIDescriptionArrayAdapter(this, poiListFromDataBase);
			DragSortController mController = buildController(movableListView);
			movableListView.setFloatViewManager(mController);
			movableListView.setOnTouchListener(mController);
			movableListView.setDragEnabled(true);
			movableListView.setAdapter(adapter);
			movableListView.setDropListener(onDrop);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Example: from 0 to 2 on [A, B, C]; removing A gives [B, C], inserting at 2 gives [B, C, A],
	 * then the indexes are saved as B=1, C=2, A=3.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				MobilePoiDescription item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				setLocalIndexOfAllItem();
			}
		}

		// The stored list only sets the loop count, one step per row saved for poiId; each step
		// reads the adapter row at the same position, so the stored count and the adapter's row
		// count are expected to match.
		private void setLocalIndexOfAllItem() {
			List<MobilePoiDescription> mPoiList = DataAccessLayer.getInstance().getAllPoiDescription(poiId);
			int index = 0;
			for (Iterator<MobilePoiDescription> iterator = mPoiList.iterator(); iterator.hasNext();) {
				iterator.next();
				MobilePoiDescription mobilePoiDescription = adapter.getItem(index);
				mobilePoiDescription.setLocalIndex(index + 1);
				DataAccessLayer.getInstance().updatePoiDetails(mobilePoiDescription);
				index++;
			}
		}
	};

	/**
	 * Array adapter class to host the View. It retrieves the image from the app folder using the image path received from the database and sets it on the image view.
	 */
	class POIDescriptionArrayAdapter extends ArrayAdapter<MobilePoiDescription> {

		/**
		 * values is the same list handed to super, so getItem and getView read the list that
		 * remove and insert change.
		 */
		private final Context context;
		private final List<MobilePoiDescription> values;

		public POIDescriptionArrayAdapter(Context context, List<MobilePoiDescription> arrayList) {
			super(context, R.layout.poi_list_drag_view, arrayList);
			this.context = context;
			this.values = arrayList;
		}

		@Override
		public MobilePoiDescription getItem(int position) {
			return values.get(position);
		}

		/**
		 * Inflates a new row on each call, then fetches the description again by id to get its
		 * image path.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.poi_list_drag_view, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.desciption_name);
			textView.setText(values.get(position).getDescription());
			(rowView.findViewById(R.id.drag)).setVisibility((View.VISIBLE));

			ImageView photoImageView =(ImageView) rowView.findViewById(R.id.poi_image_view);
			
			MobilePoiDescription poiDescription = DataAccessLayer.getInstance().getPoiDescriptionById(values.get(position).getPoiDetailsId());
			if(poiDescription!=null){
				if(poiDescription.getImageUrl()!=null && poiDescription.getImageUrl().length() !=0 && !poiDescription.getImageUrl().equalsIgnoreCase("routeno_image.png") ){
					String imageUrl = poiDescription.getImageUrl();
					// Clears the background resource before the loader puts the image into this
					// view.
					photoImageView.setBackgroundResource(0);
					getImageLoader().displayImage("file://" + Utils.getAppRootFolder() + File.separator + imageUrl, photoImageView,
							getOptions(),getAnimateFirstListener());
				}else{
					photoImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.poi_sample_image));
				}
			}
			
			return rowView;
		}

	}

	/**
	 * Reuses the route dialog layout and hides five buttons, which leaves Edit, Delete and Cancel;
	 * the dialog is shown here, inside onCreateDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog showPopDialog = null;
		switch (id) {

		case SHOW_POPDIALOG:
			showPopDialog = new Dialog(EditPOIPageActivity.this);
			showPopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			showPopDialog.setContentView(R.layout.my_route_dialog);
			showPopDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			Button uploadButt = (Button) showPopDialog.findViewById(R.id.upload_route_button);
			Button editButt = (Button) showPopDialog.findViewById(R.id.edit_route_button);
			Button navigateButt = (Button) showPopDialog.findViewById(R.id.navigate_route_button);
			Button removeRouteButt = (Button) showPopDialog.findViewById(R.id.remove_route_FromNavigation_button);
			Button addRouteButt = (Button) showPopDialog.findViewById(R.id.add_route_ToNavigation_button);
			Button cancelButt = (Button) showPopDialog.findViewById(R.id.cancel_button);
			Button deleteButt = (Button) showPopDialog.findViewById(R.id.delete_route_button);
			Button detailButt = (Button) showPopDialog.findViewById(R.id.routeDetails_button);

			uploadButt.setVisibility(View.GONE);
			navigateButt.setVisibility(View.GONE);
			removeRouteButt.setVisibility(View.GONE);
			addRouteButt.setVisibility(View.GONE);
			detailButt.setVisibility(View.GONE);

			deleteButt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the popup first; the confirmation is built only if the activity is
					// not finishing.
					removeDialog(SHOW_POPDIALOG);
					if (!EditPOIPageActivity.this.isFinishing()) {						
						AlertDialog.Builder ad = null;						
						if (Utils.isAndroidVersionGreaterThanEclair())
							ad = new AlertDialog.Builder(EditPOIPageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						else
							ad = new AlertDialog.Builder(EditPOIPageActivity.this);
						ad.setMessage(getString(R.string.delete_alldesc_info));
						// Copies the tapped position now, so the Yes handler deletes the row that
						// was tapped when Delete was pressed.
						final int positionToRemove = position;
						ad.setNegativeButton(getString(R.string.no_label), null);
						ad.setPositiveButton(getString(R.string.yes_label), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the row from the database, removes it from the shared
								// list, then reloads, which renumbers the remaining rows from 1.
								MobilePoiDescription item = adapter.getItem(positionToRemove);
								DataAccessLayer.getInstance().deletePoiDetails(item);
								poiList.remove(positionToRemove);
								adapter.notifyDataSetChanged();
								populateTouchListView();
							}
						});
						ad.show();
					}
				}
			});

			editButt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hands the editor the description id, POI id and current text saved from the
					// last tapped row.
					removeDialog(SHOW_POPDIALOG);
					Intent i = new Intent(EditPOIPageActivity.this, AddEditDescriptionPageActivity.class);
					i.putExtra("poiDescriptionId", poiDescriptionId);
					i.putExtra("poiId", poiId);
					i.putExtra("descriptionName", descriptionName);
					startActivity(i);
					overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
				}
			});

			cancelButt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(SHOW_POPDIALOG);
				}
			});

			showPopDialog.show();
			break;

		default:
			break;
		}
		return showPopDialog;
	}

	/**
	 * Queries the MediaStore DATA column for the given URI and returns the value from the first
	 * row, or null when the cursor has no rows; the cursor is closed in both cases.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Method to update the POI information to data base before closing the activity
	 */
	private void savePoi(){
		// Only an empty string is rejected, so a name of spaces passes. Rejection shows an alert
		// and keeps the activity open; otherwise the POI is reloaded, renamed, updated and the
		// activity finishes.
		EditText editPoiName = ((EditText) findViewById(R.id.poi_name));
		String chnagedPoiName=editPoiName.getText().toString();
		if (chnagedPoiName.length() == 0) {
			// The POI name must not be empty.
			Utils.showAlertDialog(EditPOIPageActivity.this, getResources().getString(R.string.poi_name_field_can_not_be_empty));
		} else {
			MobilePoi mPoi=DataAccessLayer.getInstance().getPoi(poiId);
			mPoi.setPoiName(chnagedPoiName);
			DataAccessLayer.getInstance().updatePoi(mPoi);
			finish();
		}
	}
	/**
	 * super is not called, so leaving by the back key always goes through savePoi, and an empty
	 * name keeps the user on this screen.
	 */
	@Override
	public void onBackPressed() {
		savePoi();
	}

	/**
	 * OnClickListener opening the description page on click of add description, allowing at most five descriptions
	 */
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The limit uses the size from the last populateTouchListView: with 4 descriptions the
			// editor opens, with 5 an alert is shown, and with a null list nothing happens.
			switch (v.getId()) {

			case R.id.add_description_button:
				if (poiListFromDataBase != null) {
					if (poiListFromDataBase.size() < 5) {
						Intent i = new Intent(EditPOIPageActivity.this, AddEditDescriptionPageActivity.class);
						i.putExtra("poiId", poiId);
						startActivity(i);
						overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);
					} else {
						Utils.showAlertDialog(EditPOIPageActivity.this, getString(R.string.only_five_descriptions_can_be_added));
					}
				}
				break;
			}
		}
	};

}
