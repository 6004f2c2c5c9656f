/*
 * Lets the user edit a stored route's name, description, duration, price, country, city, type,
 * category, language and cover picture, then write the result back through DataAccessLayer.
 * onCreate loads the route by the "routeId" extra and fills the spinners before the fields.
 * Spinner choices reach the id fields through onItemSelected, and a country choice rebuilds the
 * city spinner. A picture flows from the dialog to the camera or gallery, into the photo file,
 * through CropImage and into the photo ImageView. Saving runs SaveRouteTask and closes the screen;
 * the header back button compares the screen with the stored route and can discard the edits.
 */
package com.pribenor.changoapp.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.gallery.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.DataWrapper;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.util.ZProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EditRouteDetailsActivity extends CommonBaseActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the crop, camera and
	 * gallery results apart by these three values.
	 */
	private static final int PIC_CROP = 102;

    private static final int RESULT_FROM_CAMERA = 100;

    private static final int RESULT_FROM_GALLERY = 101;

	private static final int SHOW_IMAGE_POPUPDIALOG = 0;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private AnimateFirstDisplayListener animateFirstListener;

	/**
	 * Read from the "routeId" extra in onCreate; every DataAccessLayer lookup of the route on this
	 * screen uses it.
	 */
	private int routeId;

	/**
	 * Starts as an empty Uri so onSaveInstanceState can call toString before any picture exists.
	 * It later holds a bare file name for a stored picture, a file URI after capture or a full
	 * path after cropping.
	 */
	private Uri picturePath = Uri.parse("");

	/**
	 * Selected ids, 0 until a spinner reports a choice; saveRouteToDB copies all five onto the
	 * route.
	 */
	int countryId;

	int cityId;

	int typeId;

	int categoryId;

	int languageId = 0;

	ArrayAdapter<Countries> countryAdapter;

	private ZProgressHUD progressHUD1;

	/**
	 * The route as loaded in onCreate; the discard branch of the back dialog writes it back
	 * through updateRoute.
	 */
	private MobileRoute existingMobileRoute;

	/**
	 * Optional extra; the value "REDIRECT_TO_SAVE_ROUTE" makes discarding delete the route instead
	 * of restoring it.
	 */
	private String recordingRoute;

	/**
	 * Points passed in through a DataWrapper extra; saveRouteToDB stores each of them before
	 * updating the route.
	 */
	private ArrayList<MobileRoutePoint> mobileRoutePointsList;


	/**
	 * Opens the image source dialog from the add photo button; onCreateDialog builds that dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.add_photo_button) {
				showDialog(SHOW_IMAGE_POPUPDIALOG);
			}
		}
	};

	/**
	 * File that the camera writes to or that a gallery pick is copied into; openCamera and
	 * openGallery set it, and saveRouteToDB only re-stores the picture when it is non-null.
	 */
	private File photo;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Base class setup with this screen's layout and root container; it must run first because
		// every findViewById below depends on the layout.
		init(R.layout.edit_route_page, savedInstanceState,
				R.id.editRoutePageRootContainer, true);

		imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable shows while loading, for an empty URI and on failure;
		// results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.penguin)
				.showImageForEmptyUri(R.drawable.penguin)
				.showImageOnFail(R.drawable.penguin).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		// getExtras() must be non-null here, so the screen has to be started with at least the
		// route id.
		routeId = getIntent().getExtras().getInt("routeId");
		if(getIntent().getExtras().getString("recordingRoute")!=null) {
			recordingRoute = getIntent().getExtras().getString("recordingRoute");
		}
		getIntent().getSerializableExtra("data");
		// Route points are optional; without the extra, mobileRoutePointsList stays null and
		// saving skips them.
		if(getIntent().getSerializableExtra("route_points")!=null){
		DataWrapper dw = (DataWrapper) getIntent().getSerializableExtra("route_points");
		mobileRoutePointsList = dw.getMobileRoutePoints();}

		ImageView addPhotobtn = (ImageView) findViewById(R.id.add_photo_button);
		TextView addtext = (TextView) findViewById(R.id.add_photo_text);
		addPhotobtn.setOnClickListener(onClickListener);

		MobileRoute mobileRoute = DataAccessLayer.getInstance().getRoute(
				routeId);

		existingMobileRoute = DataAccessLayer.getInstance().getRoute(
				routeId);
		// cityId is set before checkData so that when the country selection later fills the city
		// spinner, fillCitiesAccToCouuntry can select this city.
		if (existingMobileRoute != null) {
			cityId = existingMobileRoute.getCityId();
		}
		// Spinners need their adapters before fillRouteDetails calls setSelection on them, so this
		// order matters.
		checkData();
		if (mobileRoute != null) {
			fillRouteDetails(addPhotobtn, addtext, mobileRoute,
					savedInstanceState);
		}

		appHeaderBackButtonClick();

		// Saving is wired to the header's save view, which goes through the same saveRoute
		// validation.
		getAppHeader().getSaveBtnView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveRoute();
					}
				});

	}

	/**
	 * Returns the DATA column of the first row for the URI, or null when the query gives no cursor
	 * or no rows; saveRouteToDB uses it to find the stored image's path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = null;
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				path = cursor.getString(column_index);
			}
			cursor.close();
		}

		return path;
	}

	/**
	 * Copies a stored route into the widgets, skipping placeholder values: "no_description", a
	 * duration or price of 0.0, and a null, empty or "routeno_image.png" image name.
	 */
	private void fillRouteDetails(ImageView addPhotobtn, TextView addtext,
			MobileRoute mobileRoute, Bundle savedInstanceState) {

		((EditText) findViewById(R.id.route_name)).setText(mobileRoute
				.getRouteName());
		if (!mobileRoute.getDescription().equals("no_description")) {
			((EditText) findViewById(R.id.route_descrip_field))
					.setText(mobileRoute.getDescription());
		}
		if (mobileRoute.getDuration() != 0.0) {
			((EditText) findViewById(R.id.duration_hourBox))
					.setText(""+ mobileRoute.getDuration());
		}
		if (mobileRoute.getPriceToBuy() != 0.0) {
			((EditText) findViewById(R.id.price_box))
					.setText(""+mobileRoute.getPriceToBuy());
		}

		// Clears the background first so a loaded picture does not sit over the placeholder; the
		// else branch puts the placeholder back.
		addPhotobtn.setBackgroundResource(0);
		if (mobileRoute.getImageUrl() != null
				&& !mobileRoute.getImageUrl().equals("routeno_image.png")
				&& mobileRoute.getImageUrl().length() != 0) {
			imageLoader.displayImage("file://" + Utils.getAppRootFolder()
					+ File.separator + mobileRoute.getImageUrl(), addPhotobtn,
					options, animateFirstListener);
			// Keeps the bare name so a recreation can redraw the same picture.
			picturePath = Uri.parse(mobileRoute.getImageUrl());
			addtext.setVisibility(View.GONE);
		} else {
			addPhotobtn.setBackgroundResource(R.drawable.penguin);
		}

		Language language = DataAccessLayer.getInstance().getLanguageById(
				mobileRoute.getLanguageId());

		Categories category = DataAccessLayer.getInstance().getCategoryById(
				mobileRoute.getCategoryId());

		Countries country = DataAccessLayer.getInstance().getCountryById(
				mobileRoute.getCountryId());

		Type type = DataAccessLayer.getInstance().getTypeById(
				mobileRoute.getTypeId());

		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);
		Spinner spinnerType = (Spinner) findViewById(R.id.mapType);
		Spinner spinnerCategory = (Spinner) findViewById(R.id.mapCategory);
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.mapLanguage);
		// Spinner position is taken as id - 1: the first list row is dropped in checkData and
		// position 0 is the placeholder that fillCitiesAccToCouuntry offsets by one, so an entity
		// with id 3 lands at position 2. This only holds when ids run from 1 without gaps.
		if (language != null) {
			spinnerLanguage.setSelection(language.getId() - 1);
		}

		if (type != null) {
			spinnerType.setSelection(type.getId() - 1);
		}
		if (category != null) {
			spinnerCategory.setSelection(category.getId() - 1);
		}

		if (country != null) {
			spinnerCountry.setSelection(country.getId() - 1);
		}

	}

	/**
	 * Returns the last position from 1 upward whose text equals myString, ignoring case; with no
	 * match it returns 1. Example: items [placeholder, "Rome", "Milan"] and "milan" give 2.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 1;
		for (int i = 1; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString()
					.equalsIgnoreCase(myString)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * An empty name shows an alert and saves nothing; otherwise the name goes onto a freshly
	 * loaded route and the rest is written by SaveRouteTask.
	 */
	private void saveRoute() {
		EditText routeText = (EditText) findViewById(R.id.route_name);
		MobileRoute route = DataAccessLayer.getInstance().getRoute(routeId);
		if (routeText.getText().toString().length() == 0) {
			Utils.showAlertDialog(EditRouteDetailsActivity.this, getResources().getString(R.string.route_name_field_can_not_be_empty));
		} else {

			// If no route exists for routeId, nothing is saved and the screen stays open.
			if (route != null) {
				try {
					route.setRouteName(routeText.getText().toString());
					new SaveRouteTask().execute(route);
				} catch (Exception e) {
				}
			}

		}

	}

	public double getRouteSize(MobileRoute route){
		double routeSize= 0;
		List<MobilePoi> pois = DataAccessLayer.getInstance().getPois(route.getRouteId());
		for(MobilePoi mobilePoi:pois){
			List<MobilePoiDescription> allPoiDescription = DataAccessLayer.getInstance().getAllPoiDescription(mobilePoi.getPoiId());
			for(MobilePoiDescription mobilePoiDescription:allPoiDescription){
				mobilePoiDescription.getImageUrl();
				mobilePoiDescription.getVideoUrl();
				mobilePoiDescription.getAudioUrl();
				double size=mobilePoiDescription.getImageSize()+mobilePoiDescription.getVideoSize()+mobilePoiDescription.getAudioSize();
				routeSize += size;
			}
		}
		return routeSize;
	}

	/**
	 * Runs from SaveRouteTask.doInBackground; it stores the route points, copies the selected ids
	 * and field values onto the route, and ends with one updateRoute call.
	 */
	private void saveRouteToDB(MobileRoute route) {
		if(mobileRoutePointsList!=null){
		for(MobileRoutePoint mRoutePoint: mobileRoutePointsList){
			DataAccessLayer.getInstance().saveRoutePoint(mRoutePoint);
		}}
		route.setCountryId(countryId);
		route.setCityId(cityId);
		route.setCategoryId(categoryId);
		route.setTypeId(typeId);
		route.setLanguageId(languageId);
		SessionManager sessionManager = new SessionManager(EditRouteDetailsActivity.this);
		String userEmail = sessionManager.getUserEmail();
		int indexOf = userEmail.indexOf("@");
		route.setAuthor(userEmail.substring(0, indexOf));
		// The picture is re-stored only after a camera or gallery choice in this session; any
		// failure in this block leaves the route's image URL as it was.
		if (photo != null) {
			try {
				ImageView addphoto = (ImageView) findViewById(R.id.add_photo_button);
				// The bytes come from what the ImageView currently shows, which after a crop is
				// the cropped image, not the raw photo file.
				BitmapDrawable drawable = (BitmapDrawable) addphoto
				.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				Uri storeImage = storeImage(byteArray);
				// Only the last path segment is kept, so "/a/b/170_42.jpg" becomes "170_42.jpg".
				String[] split = getRealPathFromURI(storeImage).split("/");
				route.setImageUrl(split[split.length - 1]);
			} catch (Exception e) {
			}
		}
		
		// An empty description field replaces the stored text, including the "no_description"
		// placeholder, with an empty string.
		if (((EditText)findViewById(R.id.route_descrip_field)).getText().toString().equals("")) {
			route.setDescription("");
		} else {
			route.setDescription(((EditText) findViewById(R.id.route_descrip_field)).getText().toString());
		}

		// Blank duration or price fields, or ones that hold no number, leave the stored value
		// unchanged.
		try {
			if (!((EditText) findViewById(R.id.duration_hourBox)).getText()
					.toString().equals("")) {
				route.setDuration(Double
						.valueOf(((EditText) findViewById(R.id.duration_hourBox))
								.getText().toString()));
			}
		} catch (NumberFormatException e) {
		}
		try {
			if (!((EditText) findViewById(R.id.price_box)).getText().toString()
					.equals("")) {
				route.setPriceToBuy(Double.valueOf(((EditText) findViewById(R.id.price_box))
						.getText().toString()));
			}
		} catch (NumberFormatException e) {
		}
		// Runs even when the image, duration or price steps above failed, so the other fields are
		// still saved.
		DataAccessLayer.getInstance().updateRoute(route);

		Intent intent = new Intent();
		// When hosted inside a parent such as the tab activity, the result is set on the parent.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * Adds the bytes through ImageManager under the camera bucket with the name
	 * "<millis>_<userId>.jpg" and returns the new content URI, or null if anything throws.
	 */
	private Uri storeImage(byte[] imagedata) {
		// Writing the byte array to the image file destination and return the
		// URI
		Uri source = null;
		try {
			long dateTaken = System.currentTimeMillis();
			String filename = dateTaken + "_"
					+ new SessionManager(EditRouteDetailsActivity.this).getUserId()
					+ ".jpg";
			int[] degree = new int[1];
			source = ImageManager.addImage(getContentResolver(), dateTaken
					+ "", dateTaken, null,
					ImageManager.CAMERA_IMAGE_BUCKET_NAME, filename, null,
					imagedata, degree);
		} catch (Exception e) {
		}
		return source;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every field and selected id goes into the bundle so onRestoreInstanceState can rebuild
		// the form after the activity is recreated.
		outState.putString("photo_index", picturePath.toString());
		// The file that the camera or gallery is writing, for its result after a recreation.
		if (photo != null) {
			outState.putString("photo_file", photo.getPath());
		}

		outState.putString("route_name",
				((EditText) findViewById(R.id.route_name)).getText().toString());
		outState.putString("route_descrip",
				((EditText) findViewById(R.id.route_descrip_field)).getText()
						.toString());
		outState.putString("duration",
				((EditText) findViewById(R.id.duration_hourBox)).getText()
						.toString());
		outState.putString("price",
				((EditText) findViewById(R.id.price_box)).getText().toString());

		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);

		outState.putInt("category_id", categoryId);
		outState.putInt("type_id", typeId);
		outState.putInt("language_id", languageId);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The photo file is restored too, because a camera or gallery result can arrive after a
		// recreation and onActivityResult writes to or reads from it.
		picturePath = Uri.parse(savedInstanceState.getString("photo_index"));
		if (savedInstanceState.getString("photo_file") != null) {
			photo = new File(savedInstanceState.getString("photo_file"));
		}
		ImageView addphoto = (ImageView) findViewById(R.id.add_photo_button);
		if (picturePath != null) {
			try {

				addphoto.setBackgroundResource(0);
				// A stored route's picture is a bare file name in the app root folder; a new
				// crop's is a full path.
				imageLoader.displayImage(
						"file://" + (picturePath.toString().startsWith(File.separator) ? "" : Utils.getAppRootFolder() + File.separator)
								+ picturePath,
						addphoto, options, animateFirstListener);
			} catch (Exception e) {
			}
		}

		// Only cityId is read back into its field here; it must be set before the country
		// selection fires, since that rebuilds the city spinner and selects cityId.
		cityId = savedInstanceState.getInt("city_id");

		((EditText) findViewById(R.id.route_name)).setText(savedInstanceState
				.getString("route_name"));
		((EditText) findViewById(R.id.route_descrip_field))
				.setText(savedInstanceState.getString("route_descrip"));
		((EditText) findViewById(R.id.duration_hourBox)).setText(savedInstanceState
				.getString("duration"));
		((EditText) findViewById(R.id.price_box)).setText(savedInstanceState
				.getString("price"));

		// Each saved id is looked up again and mapped to a spinner position the same way as in
		// fillRouteDetails.
		Language language = DataAccessLayer.getInstance().getLanguageById(
				savedInstanceState.getInt("language_id"));

		Categories category = DataAccessLayer.getInstance().getCategoryById(
				savedInstanceState.getInt("category_id"));

		Countries country = DataAccessLayer.getInstance().getCountryById(
				savedInstanceState.getInt("country_id"));

		Type type = DataAccessLayer.getInstance().getTypeById(
				savedInstanceState.getInt("type_id"));

		Cities city = DataAccessLayer.getInstance().getCityById(
				savedInstanceState.getInt("city_id"));

		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);
		Spinner spinnerType = (Spinner) findViewById(R.id.mapType);
		Spinner spinnerCategory = (Spinner) findViewById(R.id.mapCategory);
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.mapLanguage);
		Spinner spinnerCity = (Spinner) findViewById(R.id.mapCity);
		
		if (language != null) {
			spinnerLanguage.setSelection(language.getId() - 1);
		}

		if (type != null) {
			spinnerType.setSelection(type.getId() - 1);
		}
		if (category != null) {
			spinnerCategory.setSelection(category.getId() - 1);
		}

		if (country != null) {
			spinnerCountry.setSelection(country.getId() - 1);
		}
		if (city != null) {
			// Cities use a text match via getIndex instead of id - 1, because the city list
			// depends on the selected country.
			spinnerCity.setSelection(getIndex(spinnerCity, city.toString()));
		}

	}

	/**
	 * checked when the activity is closing; set once the route data on this
	 * screen differs from the stored route
	 */
	protected boolean dataChanged;

	/**
	 * True if any difference counts, checked in order. Name, country, city, category, type and
	 * language differences always count. Description, duration and price differences count only
	 * when the stored value is not its placeholder ("no_description" or 0.0). Numbers are compared
	 * as text, so a stored 2.0 against a typed "2" counts as changed.
	 */
	private boolean isDataChanged(MobileRoute mRoute) {
		return !mRoute.getRouteName()
				.equals(((EditText) findViewById(R.id.route_name)).getText()
						.toString()) ? true
				: !mRoute.getDescription()
						.equals(((EditText) findViewById(R.id.route_descrip_field))
														.getText().toString())&& !mRoute.getDescription()
														.equals("no_description") ? true
						: (!String.valueOf(mRoute.getDuration())
								.equals(((EditText) findViewById(R.id.duration_hourBox))
																.getText()
																.toString())&& mRoute
																.getDuration() != 0.0) ? true
								: (!String.valueOf(mRoute.getPriceToBuy())
								.equals(((EditText) findViewById(R.id.price_box))
																.getText()
																.toString())&& mRoute.getPriceToBuy() != 0.0) ? true
								: mRoute.getCountryId() != countryId ? true
										: mRoute.getCityId() != cityId ? true
												: mRoute.getCategoryId() != categoryId ? true
														: mRoute.getTypeId() != typeId ? true
																: mRoute.getLanguageId() != languageId;

	}

	/**
	 * called when the back button in the header is clicked; if the route data
	 * was changed, an alert asks the user to confirm before going back,
	 * otherwise it goes back to the previous tab
	 */
	private void appHeaderBackButtonClick() {
		getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once true, the flag stays set and the comparison is not run again.
				if (!dataChanged) {
					dataChanged = isDataChanged(DataAccessLayer.getInstance()
							.getRoute(routeId));
				}
				if (dataChanged) {
					if (!isFinishing()) {
						AlertDialog.Builder ad;
						// Newer platforms get the Holo light dialog theme; older ones use the
						// default builder.
						if (Utils.isAndroidVersionGreaterThanEclair()) {
							ad = new AlertDialog.Builder(EditRouteDetailsActivity.this,
									AlertDialog.THEME_HOLO_LIGHT);
						} else {
							ad = new AlertDialog.Builder(EditRouteDetailsActivity.this);
						}
						ad.setMessage(getString(R.string.save_changes_before_you_go_back));
						// Cancel has no listener, so it only closes the dialog and keeps the edits
						// on screen.
						ad.setNegativeButton(
								getString(R.string.cancel_label), null);
						ad.setPositiveButton(getString(R.string.ok_label),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming discards: a route created by the recording
										// flow is deleted, and any other route gets its state from
										// onCreate written back.
										if(recordingRoute!=null && recordingRoute.equals("REDIRECT_TO_SAVE_ROUTE")) {
											DataAccessLayer.getInstance().deleteRoute(DataAccessLayer.getInstance().getRoute(routeId));
										}else {
											DataAccessLayer.getInstance().updateRoute(
												existingMobileRoute);
									}
										Intent intent = new Intent();
										if (getParent() == null) {
											setResult(Activity.RESULT_OK,intent);
										} else {
											getParent().setResult(Activity.RESULT_OK, intent);
										}
										finish();
									}
								});
						ad.show();
					}
				} else {
					// With no changes, a tab host steps back to the previous tab; a standalone
					// activity just finishes.
					if (getParent() != null)
						((ChangoMainTabActivtiy) getParent())
								.callBackToPreviousTab();
					else
						finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills the country, category, type and language spinners from the database and registers this
	 * activity as their selection listener; the city spinner waits for a country choice.
	 */
	private void checkData() {

		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);
		Spinner spinnerType = (Spinner) findViewById(R.id.mapType);
		Spinner spinnerCategory = (Spinner) findViewById(R.id.mapCategory);
		Spinner spinnerLanguage = (Spinner) findViewById(R.id.mapLanguage);

		// add item listener and fill the combobox from the local db.
		// In case of country spinner is selected fill the cities also in order
		// to make them filtered according to the selected country

		List<Countries> countryList = DataAccessLayer.getInstance()
				.getCountries();
		// The first row from each list is dropped before display, so each list must hold at least
		// one row or remove(0) throws.
		countryList.remove(0);
		// If nothing is left after the removal, the spinner gets no adapter and no listener, and
		// its id stays 0.
		if (countryList.size() > 0) {
			countryAdapter = new ArrayAdapter<Countries>(this,
					R.layout.contact_spinner_country_row_nothing_selected,
					countryList);
			countryAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCountry.setPrompt(getString(R.string.select_your_country));
			spinnerCountry
					.setAdapter(new NothingSelectedSpinnerAdapter(
							countryAdapter,
							R.layout.contact_spinner_country_row_nothing_selected,
							EditRouteDetailsActivity.this));
			spinnerCountry.setOnItemSelectedListener(this);
		}

		List<Categories> categoryList = DataAccessLayer.getInstance()
				.getCategories();
		categoryList.remove(0);
		if (categoryList.size() > 0) {
			ArrayAdapter<Categories> categoryAdapter = new ArrayAdapter<Categories>(
					this,
					R.layout.contact_spinner_category_row_nothing_selected,
					categoryList);
			categoryAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCategory
					.setPrompt(getString(R.string.select_your_category));
			spinnerCategory
					.setAdapter(new NothingSelectedSpinnerAdapter(
							categoryAdapter,
							R.layout.contact_spinner_category_row_nothing_selected,
							EditRouteDetailsActivity.this));
			spinnerCategory.setOnItemSelectedListener(this);
		}

		List<Type> typeList = DataAccessLayer.getInstance().getTypes();
		typeList.remove(0);
		if (typeList.size() > 0) {

			ArrayAdapter<Type> typeAdapter = new ArrayAdapter<Type>(this,
					R.layout.contact_spinner_type_row_nothing_selected,
					typeList);
			typeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerType.setPrompt(getString(R.string.select_type));
			spinnerType.setAdapter(new NothingSelectedSpinnerAdapter(
					typeAdapter,
					R.layout.contact_spinner_type_row_nothing_selected,
					EditRouteDetailsActivity.this));
			spinnerType.setOnItemSelectedListener(this);
		}

		List<Language> languageList = DataAccessLayer.getInstance()
				.getLanguages();
		languageList.remove(0);
		if (languageList.size() > 0) {
			ArrayAdapter<Language> languageAdapter = new ArrayAdapter<Language>(
					this,
					R.layout.contact_spinner_language_row_nothing_selected,
					languageList);
			languageAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLanguage.setPrompt(getString(R.string.select_language));
			spinnerLanguage
					.setAdapter(new NothingSelectedSpinnerAdapter(
							languageAdapter,
							R.layout.contact_spinner_language_row_nothing_selected,
							EditRouteDetailsActivity.this));
			spinnerLanguage.setOnItemSelectedListener(this);
		}

	}

	/**
	 * Handles three results in turn: a gallery pick is copied into photo and then cropped, a
	 * camera shot already in photo is cropped with its orientation, and a crop result is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_FROM_GALLERY
				&& resultCode == Activity.RESULT_OK && null != data) {

			try {
				// The picked content is copied into the file made by openGallery, so the cropper
				// always works on a local path.
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(photo);
				Utils.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				if (photo != null) {

					picturePath = Uri.fromFile(photo);
					runCropImageFromGallery();
				}
			} catch (Exception e) {
			}
		}
		if (requestCode == RESULT_FROM_CAMERA
				&& resultCode == Activity.RESULT_OK && photo != null) {
			picturePath = Uri.fromFile(photo);
			// The orientation is read from the captured file so the cropper can rotate the shot.
			runCropImage(Utils.getCameraPhotoOrientation(this, picturePath,
					photo));

		}

		if (requestCode == PIC_CROP && resultCode == Activity.RESULT_OK) {
			ImageView addphoto = (ImageView) findViewById(R.id.add_photo_button);
			addphoto.setImageBitmap(null);
			// CropImage returns the cropped image's full path in the "image-path" extra, which
			// then drives the displayed picture.
			picturePath = Uri.parse(data.getStringExtra("image-path"));
			addphoto.setImageURI(picturePath);
			addphoto.setBackgroundResource(0);
		}

	}

	/**
	 * Starts CropImage on picturePath with the given rotation; if the activity cannot be found, a
	 * short toast is shown instead.
	 */
	private void runCropImage(int Orientation) {
		try {
			Intent in = new Intent(this, CropImage.class);
			in.putExtra("image-path", picturePath.getPath());
			in.putExtra("scale", true);
			in.putExtra("orientation_in_degrees", Orientation);
			in.putExtra("aspectX", 0);
			in.putExtra("aspectY", 0);
			startActivityForResult(in, PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = getString(R.string.not_support_error_message);
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Same as runCropImage but without an orientation extra, for gallery picks.
	 */
	private void runCropImageFromGallery() {
		try {
			Intent in = new Intent(this, CropImage.class);
			in.putExtra("image-path", picturePath.getPath());
			in.putExtra("scale", true);
			in.putExtra("aspectX", 0);
			in.putExtra("aspectY", 0);
			startActivityForResult(in, PIC_CROP);

		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = getString(R.string.not_support_error_message);
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * gallery open
	 */
	private void openGallery() {
		// Asks any app that can supply an image; the result comes back with RESULT_FROM_GALLERY.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// A millisecond-stamped name, e.g. images<millis>.png, gives each pick a new file; it is
		// deleted and created empty so the copy starts from nothing.
		photo = new File(Utils.getAppRootFolder() + File.separator
				+ "images" + System.currentTimeMillis() + ".png");
		photo.delete();
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(intent, RESULT_FROM_GALLERY);
	}

	/**
	 * camera open
	 */

	protected void openCamera() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photo = new File(Utils.getAppRootFolder() + File.separator
				+ "images" + System.currentTimeMillis() + ".png");
		photo.delete();
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The camera writes the full image to photo; onActivityResult then reads it from there
		// instead of from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photo));
		startActivityForResult(intent, RESULT_FROM_CAMERA);

	}

	/**
	 * Builds the untitled image source dialog on a transparent background. Removing the dialog in
	 * each handler makes the next showDialog call build it again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog sImagePopDialog = null;
		switch (id) {
		case SHOW_IMAGE_POPUPDIALOG:
			sImagePopDialog = new Dialog(this);

			sImagePopDialog.getWindow();
			sImagePopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sImagePopDialog.setContentView(R.layout.image_dialog);
			sImagePopDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			Button addImagebtn = (Button) sImagePopDialog
					.findViewById(R.id.add_image_button);
			Button useCamerabtn = (Button) sImagePopDialog
					.findViewById(R.id.use_camera_button);
			Button useLibrarybtn = (Button) sImagePopDialog
					.findViewById(R.id.use_library_button);
			Button cancelbtn = (Button) sImagePopDialog
					.findViewById(R.id.cancel_button);

			addImagebtn.setOnClickListener(onClickListener);
			useCamerabtn.setOnClickListener(onClickListener);
			useLibrarybtn.setOnClickListener(onClickListener);
			cancelbtn.setOnClickListener(onClickListener);

			// These later listeners replace the shared onClickListener set just above, so the
			// library, camera and cancel buttons act only through them.
			useLibrarybtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
					openGallery();
				}
			});

			useCamerabtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
					openCamera();
				}
			});

			cancelbtn.setOnClickListener(onClickListener);
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					removeDialog(SHOW_IMAGE_POPUPDIALOG);
				}
			});

			// The add image button is hidden, so only camera, library and cancel are offered.
			addImagebtn.setVisibility(View.GONE);

			sImagePopDialog.show();

			break;
		default:
			break;
		}
		return sImagePopDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button: {
			saveRoute();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Stores the id of the chosen entity in the field for its spinner; a country choice also
	 * rebuilds the city list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the "nothing selected" row, so choosing it leaves the previous id
		// unchanged.
		if (position != 0) {
			if (parent.getId() == R.id.mapCountry) {
				Countries countries = (Countries) parent
						.getItemAtPosition(position);
				countryId = countries.getCountryId();
				fillCitiesAccToCouuntry();
			}
			if (parent.getId() == R.id.mapCity) {
				Cities cities = (Cities) parent.getItemAtPosition(position);
				cityId = cities.getCityId();
			}
			if (parent.getId() == R.id.mapType) {
				Type type = (Type) parent.getItemAtPosition(position);
				typeId = type.getTypeId();
			}
			if (parent.getId() == R.id.mapCategory) {
				Categories categories = (Categories) parent
						.getItemAtPosition(position);
				categoryId = categories.getCategoryId();
			}
			if (parent.getId() == R.id.mapLanguage) {
				Language language = (Language) parent
						.getItemAtPosition(position);
				languageId = language.getLanguageId();
			}
		}

	}

	/**
	 * Loads the cities of the selected country into the city spinner and reselects cityId when it
	 * is among them; with no country or no cities, the spinner is disabled.
	 */
	private void fillCitiesAccToCouuntry() {
		Spinner spinnerCity = (Spinner) findViewById(R.id.mapCity);
		Spinner spinnerCountry = (Spinner) findViewById(R.id.mapCountry);
		int country = 0;
		try {
			// Spinner position p maps to countryAdapter item p - 1; e.g. position 3 reads item 2.
			// A failed lookup leaves country at 0, which disables the city spinner.
			country = countryAdapter.getItem(
					spinnerCountry.getSelectedItemPosition() - 1)
					.getCountryId();
		} catch (Exception e) {
		}
		List<Cities> cityList = null;
		if (country != 0) {
			cityList = DataAccessLayer.getInstance().getCitiesAccToCountry(
					country);
		}
		if (cityList == null || cityList.size() == 0) {
			spinnerCity.setEnabled(false);
		} else {
			if (cityList.size() > 0) {
				ArrayAdapter<Cities> cityAdapter = new ArrayAdapter<Cities>(
						this,
						R.layout.contact_spinner_city_row_nothing_selected,
						cityList);
				cityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCity.setPrompt(getString(R.string.select_your_city));
				spinnerCity
						.setAdapter(new NothingSelectedSpinnerAdapter(
								cityAdapter,
								R.layout.contact_spinner_city_row_nothing_selected,
								EditRouteDetailsActivity.this));
				spinnerCity.setEnabled(true);
				spinnerCity.setOnItemSelectedListener(this);

				// Keeps the route's city selected after the list is rebuilt, for example when the
				// country selection is restored.
				Cities city = DataAccessLayer.getInstance().getCityById(cityId);
				if (city != null) {
					spinnerCity.setSelection(getIndex(spinnerCity, city.toString()));
				}
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * for the image loader
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list serves every instance for the life of the process; each URI fades in
		 * only the first time it loads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only non-null bitmaps count, so a failed load can still fade in on a later
				// success.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Runs saveRouteToDB off the main thread behind a progress HUD, then confirms with a toast and
	 * closes the screen.
	 */
	private class SaveRouteTask extends AsyncTask<MobileRoute, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Stored in the activity field so onPostExecute can dismiss the same HUD.
			progressHUD1 = new ZProgressHUD(EditRouteDetailsActivity.this);
			progressHUD1.setMessage(getResources().getString(R.string.loading));
			if (progressHUD1 != null) {
				progressHUD1.show();
			}
		}

		@Override
		protected Void doInBackground(MobileRoute... params) {
			// Only the first route is saved; saveRoute always passes exactly one.
			saveRouteToDB(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressHUD1 != null && progressHUD1.isShowing()) {
				progressHUD1.dismiss();
			}
			Toast.makeText(
					EditRouteDetailsActivity.this,
					getResources()
							.getString(R.string.tour_has_been_saved),
					Toast.LENGTH_SHORT).show();
			// Finishing after the save sends the RESULT_OK set in saveRouteToDB back to the
			// caller.
			finish();
		}

	}

}
