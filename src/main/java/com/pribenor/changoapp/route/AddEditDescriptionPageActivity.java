/*
 * Lets the user build one description of a point of interest from a name plus an optional photo,
 * video, voice and text, shown as a four-cell grid whose cells switch between an add label and a
 * change/delete label as each field fills. Opened with a descriptionName extra, it edits a stored
 * description and keeps a snapshot to write back if the user discards. Without that extra, it
 * first stores an empty description and deletes it on discard. Media picks and captures come back
 * through onActivityResult, which writes the file name and size into the description and saves it
 * at once. refreshListView reloads the description from the data layer and redraws the grid, and
 * the name is saved only through the header save button or the back key.
 */
package com.pribenor.changoapp.route;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.gallery.ImageManager;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Screen for adding or editing a POI description.
 */
@SuppressLint("SimpleDateFormat")
public class AddEditDescriptionPageActivity extends CommonBaseActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Set only in create mode. Its row is stored in onCreate before the user does anything, so a
	 * discard has to delete it again.
	 */
	private MobilePoiDescription newPoiDescription;

	/**
	 * Loaded from the route id of the POI; the route name is the fallback for the description
	 * name.
	 */
	private MobileRoute route;

	private String descriptionName;

	private int poiId;

	/**
	 * Request codes that onActivityResult tests one after another; each must differ from the
	 * others so that only one branch matches a result.
	 */
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public static int MEDIA_TYPE_VIDEO = 212;
	private static final int RESULT_FROM_CAMERA = 100;
	private static final int RESULT_FROM_GALLERY = 101;
	private static final int RESULT_LOAD_VIDEO = 151;
	private static final int PIC_CROP = 102;
	private static final int ADD_TEXT = 210;
	private static final int ADD_VOICE = 211;
	static final String EXTRA_MAP = "map";
	private GridView gridview;
	/**
	 * Output Uri chosen when a camera video is started; it is carried across recreation in the
	 * state bundle.
	 */
	private Uri fileUri;
	/**
	 * Uri of the image being processed. It holds a file Uri of photo before cropping, then the
	 * media store Uri that storeImage returns after cropping.
	 */
	private Uri picturePath;
	/**
	 * Empty file created just before the camera or gallery opens. The camera writes into it, a
	 * gallery pick is copied into it, and the crop result is read back from it.
	 */
	private File photo;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int SHOW_VIDEO_POPUP_DIALOG = 0;
	private static final int CHANGE_VIDEO_POPUP_DIALOG = 1;
	private static final int SHOW_IMAGE_POPUPDIALOG = 2;
	private static final int CHANGE_IMAGE_POPUP_DIALOG = 3;
	private static final int CHANGE_TEXT_POPUP_DIALOG = 4;
	private static final int CHANGE_VOICE_POPUP_DIALOG = 5;
	/**
	 * Id of the row created for a new description. It stays zero when editing, and every child
	 * screen is then given existingPoiDescriptionId under a different extra key.
	 */
	private int poiDescriptionId;
	private SessionManager sessionManager;
	/**
	 * Size limits held as decimal strings in megabytes and parsed with Integer.parseInt at each
	 * check. The Adv pair applies when sessionManager.getUserType() returns true.
	 */
	private String maxAdvUserDscImageSize;
	private String maxAdvUserDscVideoSize;
	private String maxUserDscImageSize;
	private String maxUserDscVideoSize;
	private int existingPoiDescriptionId;
	/**
	 * Raised by every media change and by a changed name when the header back button is pressed.
	 * Nothing here lowers it again, and it decides whether going back asks for confirmation.
	 */
	private boolean isChangeInDescription;

	/**
	 * Grid cells read by the adapter on each getView. The starting labels are, in order, add
	 * photo, add voice, add video and add text; onCreate and refreshListView replace entries in
	 * place, and refreshListView puts video at index 1 and voice at index 2.
	 */
	LauncherIcon[] ICONS = {
			new LauncherIcon(R.drawable.lphoto_gr, R.string.add_photo,
					"add_photo.png"),
			new LauncherIcon(R.drawable.sound_gr, R.string.add_voice,
					"add_video.png"),
			new LauncherIcon(R.drawable.juk_9703_gr, R.string.add_video,
					"add_voice.png"),

			new LauncherIcon(R.drawable.text_document_gr, R.string.add_txt,
					"change_text.png") };
	/**
	 * Working copy in edit mode; media actions change it and save it immediately.
	 */
	private MobilePoiDescription existingPoiDescription;
	private ImageAdapter adapter;
	/**
	 * Copy of the description as it was when editing began; a confirmed discard writes it back
	 * over the row.
	 */
	private MobilePoiDescription existingPoiDescriptionAtStart;

	/**
	 * One grid cell: a drawable, a label string id and a file-name string. onItemClick chooses the
	 * action from the label, so the cell's position does not decide it.
	 */
	static class LauncherIcon {
		final int imgId;
		int textId;
		final String map;

		public LauncherIcon(int img, int txt, String m) {
			imgId = img;
			textId = txt;
			map = m;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.edit_description_page, savedInstanceState,
				R.id.addEditDescriptionPageContainer, true);
		adapter = new ImageAdapter(this);
		sessionManager = new SessionManager(this);
		// The presence of the descriptionName extra selects edit mode; its absence selects create
		// mode.
		if (getIntent().getExtras().getString("descriptionName") != null) {

			existingPoiDescriptionId = getIntent().getExtras().getInt(
					"poiDescriptionId");
			poiId = getIntent().getExtras().getInt("poiId");

			MobilePoi poi = DataAccessLayer.getInstance().getPoi(poiId);
			route = DataAccessLayer.getInstance().getRoute(poi.getRouteId());
			if (getIntent().getExtras().getString("descriptionName") == null) {
				descriptionName = route.getRouteName();
			} else {
				descriptionName = getIntent().getExtras().getString(
						"descriptionName");
			}

			// On a first start the snapshot is read from the database. After recreation it comes
			// from the bundle, because by then the stored row may already hold media changes made
			// in this session.
			if (savedInstanceState == null) {
				existingPoiDescriptionAtStart = DataAccessLayer.getInstance()
						.getPoiDescriptionById(existingPoiDescriptionId);
			} else {
				existingPoiDescriptionAtStart = savedInstanceState
						.getParcelable("originalDesc");
			}

			// Working copy; the snapshot above is what a discard restores.
			existingPoiDescription = DataAccessLayer.getInstance()
					.getPoiDescriptionById(existingPoiDescriptionId);
		} else {
			newPoiDescription = new MobilePoiDescription();
			if (savedInstanceState == null) {
				poiId = getIntent().getExtras().getInt("poiId");
				newPoiDescription.setPoiId(poiId);
				// Every text field starts as "" rather than null, because refreshListView calls
				// length() on the image, video, audio and text values.
				newPoiDescription.setAudioUrl("");
				newPoiDescription.setDescription("");
				newPoiDescription.setImageUrl("");
				newPoiDescription.setText("");
				newPoiDescription.setVideoUrl("");
				newPoiDescription.setLocalIndex(0);
				newPoiDescription.setAudioSize(0.0);
				newPoiDescription.setVideoSize(0.0);
				newPoiDescription.setImageSize(0.0);

				// Stored at once so that child screens and previews can load the row by
				// poiDescriptionId.
				poiDescriptionId = DataAccessLayer.getInstance()
						.savePoiDetails(newPoiDescription);
			} else {
				// After recreation the row already exists, so it is reloaded by the id saved in
				// onSaveInstanceState instead of being inserted a second time. The
				// poiDescriptionId field itself is restored later, in onRestoreInstanceState.
				newPoiDescription = DataAccessLayer.getInstance()
						.getPoiDescriptionById(
								savedInstanceState.getInt("poidesc_id"));
			}
		}

		EditText descriptionNameEditText = (EditText) findViewById(R.id.route_name_field);
		descriptionNameEditText.setText(descriptionName);

		// Turns a cell into its change/delete form when the field already has content;
		// refreshListView repeats the same choice on every resume.
		if (existingPoiDescription != null) {
			if (existingPoiDescription.getImageUrl().length() != 0) {
				ICONS[0] = new LauncherIcon(R.drawable.lphoto,
						R.string.change_delete_photo, "add_photo.png");
			}
			if (existingPoiDescription.getVideoUrl().length() != 0) {
				ICONS[1] = new LauncherIcon(R.drawable.sound,
						R.string.change_delete_video, "add_video.png");
			}
			if (existingPoiDescription.getAudioUrl().length() != 0) {
				ICONS[2] = new LauncherIcon(R.drawable.juk_9703,
						R.string.change_delete_voice, "add_voice.png");
			}
			if (existingPoiDescription.getText().length() != 0) {

				ICONS[3] = new LauncherIcon(R.drawable.text_document,
						R.string.change_delete_text, "change_text.png");
			}
		}

		gridview = (GridView) findViewById(R.id.dashboard_grid);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(this);

		appHeaderBackButtonClick();

		getAppHeader().getSaveBtnView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						savePoiDescription();
					}
				});

		// The limits are read once per creation and used by every later size check.
		getDataLimits();
	}

	/**
	 * Copies the four size limits from the data layer into the string fields that onActivityResult
	 * parses.
	 */
	private void getDataLimits() {
		UserRouteDescriptionLimits userRouteDescriptionLimits = DataAccessLayer
				.getInstance().getUserRouteDescriptionLimits();

		maxAdvUserDscImageSize = userRouteDescriptionLimits
				.getMaxAdvUserDscImageSize();
		maxAdvUserDscVideoSize = userRouteDescriptionLimits
				.getMaxAdvUserDscVideoSize();
		maxUserDscImageSize = userRouteDescriptionLimits
				.getMaxUserDscImageSize();
		maxUserDscVideoSize = userRouteDescriptionLimits
				.getMaxUserDscVideoSize();
	}

	/**
	 * Saves poi description.
	 */
	private void savePoiDescription() {
		EditText descriptionNameEditText = (EditText) findViewById(R.id.route_name_field);
		String chnagedDescriptionName = descriptionNameEditText.getText()
				.toString();
		// An empty name shows an alert and keeps the screen open without saving anything.
		if (chnagedDescriptionName.length() == 0) {
			Utils.showAlertDialog(
					AddEditDescriptionPageActivity.this,
					getResources().getString(
							R.string.description_name_field_can_not_be_empty));
		} else {
			// Writes the whole description, so the new name is stored together with media changes
			// that were already saved.
			if (existingPoiDescription != null) {
				existingPoiDescription.setDescription(chnagedDescriptionName);
				DataAccessLayer.getInstance().updatePoiDetails(
						existingPoiDescription);
			} else {
				newPoiDescription.setDescription(chnagedDescriptionName);
				DataAccessLayer.getInstance().updatePoiDetails(
						newPoiDescription);
			}
			finish();
		}
	}

	/**
	 * Cancels new poi description.
	 * 
	 * @param newDescription
	 */
	private void deleteNewDescription(MobilePoiDescription newDescription) {
		// When a change is flagged, OK deletes the created row and finishes, while Cancel leaves
		// the screen open. With no change, the empty row is deleted without asking.
		if (isChangeInDescription) {
			AlertDialog.Builder alertDialog = null;
			// No dialog is built once the activity is already finishing.
			if (!isFinishing()) {
				if (Utils.isAndroidVersionGreaterThanEclair()) {
					alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					alertDialog = new AlertDialog.Builder(this);
				}
				alertDialog
						.setMessage(getString(R.string.save_changes_before_you_go_back));
				alertDialog.setNegativeButton(
						getResources().getString(R.string.cancel_label), null);

				alertDialog.setPositiveButton(getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the newPoiDescription field rather than the argument;
								// the back button passes that same object.
								DataAccessLayer.getInstance().deletePoiDetails(
										newPoiDescription);
								finish();

							}
						});

				alertDialog.show();
			}
		} else {
			DataAccessLayer.getInstance().deletePoiDetails(newDescription);
			// When hosted inside a tab parent, it asks the parent to switch back to the previous
			// tab; otherwise it finishes.
			if (getParent() != null) {
				((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
			} else {
				finish();
			}
		}
	}

	/**
	 * Discard path for edit mode. When a change is flagged, OK writes the snapshot back over the
	 * row, undoing the media changes saved since the screen opened. With no change, it only
	 * navigates back.
	 */
	private void unSaveChangesToExistingDescription(
			MobilePoiDescription newDescription) {
		if (isChangeInDescription) {
			AlertDialog.Builder alertDialog = null;
			if (!isFinishing()) {
				if (Utils.isAndroidVersionGreaterThanEclair()) {
					alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					alertDialog = new AlertDialog.Builder(this);
				}
				alertDialog
						.setMessage(getString(R.string.save_changes_before_you_go_back));
				alertDialog.setNegativeButton(
						getResources().getString(R.string.cancel_label), null);

				alertDialog.setPositiveButton(getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DataAccessLayer.getInstance().updatePoiDetails(
										existingPoiDescriptionAtStart);
								finish();

							}
						});

				alertDialog.show();
			}
		} else {
			if (getParent() != null) {
				((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();
			} else {
				finish();
			}
		}
	}

	private void appHeaderBackButtonClick() {
		getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideKeyboard();

				EditText descriptionNameEditText = (EditText) findViewById(R.id.route_name_field);
				String chnagedDescriptionName = descriptionNameEditText
						.getText().toString();

				// In edit mode, a name that differs from the snapshot's description counts as a
				// change; in create mode, any non-empty name does. The flag is only raised here,
				// so earlier media changes still count.
				if (existingPoiDescription != null) {
					if (!chnagedDescriptionName
							.equals(existingPoiDescriptionAtStart
									.getDescription())) {
						isChangeInDescription = true;
					}
					unSaveChangesToExistingDescription(existingPoiDescription);
				}
				if (newPoiDescription != null) {
					if (!(chnagedDescriptionName.equals(""))) {
						isChangeInDescription = true;
					}

					deleteNewDescription(newPoiDescription);
				}

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("fileUri", fileUri);
		if (picturePath != null) {
			outState.putString("photo_index", picturePath.toString());
		}
		// The file that the camera, gallery or crop screen is writing, for its result after a
		// recreation.
		if (photo != null) {
			outState.putString("photo_file", photo.getPath());
		}
		// The snapshot is saved so that a discard after recreation restores the original state
		// rather than the partly edited row.
		outState.putParcelable("originalDesc", existingPoiDescriptionAtStart);
		outState.putBoolean("isChangeInDescription", isChangeInDescription);
		// Both ids are kept. onCreate reads poidesc_id directly from the bundle to reload a new
		// description.
		outState.putInt("poidesc_id", poiDescriptionId);
		outState.putInt("existPoidesc_id", existingPoiDescriptionId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Any exception from parsing the saved path is swallowed, which leaves picturePath
		// unchanged.
		try {
			picturePath = Uri
					.parse(savedInstanceState.getString("photo_index"));
		} catch (Exception e) {

		}

		fileUri = savedInstanceState.getParcelable("fileUri");
		if (savedInstanceState.getString("photo_file") != null) {
			photo = new File(savedInstanceState.getString("photo_file"));
		}
		// Restored after onCreate has run, because the platform calls this method later in
		// startup.
		poiDescriptionId = savedInstanceState.getInt("poidesc_id");
		isChangeInDescription = savedInstanceState
				.getBoolean("isChangeInDescription");
		existingPoiDescriptionId = savedInstanceState
				.getInt("existPoidesc_id");
	}

	/** Crop the captured image using an other intent */
	private void runCropImage() {
		// Create an intent to "crop" the image
		try {
			// CropImage receives the file path of picturePath, so picturePath must be a file Uri
			// at this point; both callers set it from photo just before calling.
			Intent intent = new Intent(AddEditDescriptionPageActivity.this,
					CropImage.class);
			intent.putExtra("image-path", picturePath.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 0);
			intent.putExtra("aspectY", 0);
			startActivityForResult(intent, PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = AddEditDescriptionPageActivity.this
					.getString(R.string.not_support_error_message);
			Toast toast = Toast.makeText(
					AddEditDescriptionPageActivity.this, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Returns null when the provider has no data column or no row for the Uri.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		// Returns the path stored in the media DATA column for the Uri. The finally block closes
		// the cursor on the early return as well.
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// getColumnIndex returns -1 when the provider has no such column, and moveToFirst
			// returns false when there is no row.
			if (column_index < 0 || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** makes activities to be performed after a sub-activity*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery pick: the chosen file is copied into photo so that the crop works on photo
		// rather than on the gallery's file. Any failure, including a pick whose path cannot be
		// resolved, is swallowed, and then no crop starts.
		if (requestCode == RESULT_FROM_GALLERY && resultCode == RESULT_OK
				&& null != data) {

			try {
				FileInputStream in = new FileInputStream(new File(
						getRealPathFromURI(AddEditDescriptionPageActivity.this,
								data.getData())));
				FileOutputStream out = new FileOutputStream(photo);
				copyStream(in, out);
				out.close();
				in.close();

				if (photo != null) {
					picturePath = Uri.fromFile(photo);
					runCropImage();
				}
			} catch (Exception e) {
			}

		}

		// The camera wrote directly into photo through EXTRA_OUTPUT, so there is nothing to copy
		// before cropping.
		if (requestCode == RESULT_FROM_CAMERA && resultCode == RESULT_OK) {
			// Successfully captured the image
			if (photo != null) {
				picturePath = Uri.fromFile(photo);
				runCropImage();
			}

		}
		// Crop result: the bytes of photo are added to the media store, and picturePath becomes
		// the returned Uri, or null if storing failed.
		if (requestCode == PIC_CROP && resultCode == RESULT_OK) {
			try {
				picturePath = storeImage((FileUtils.readFileToByteArray(photo)));
				try {
					// The size is cast and then divided, which gives whole megabytes rounded down;
					// 3,500,000 bytes gives 3. With a limit of 2, the alert shows the limit
					// followed by "2 MB", but the image is still recorded below. A limit string
					// that is not a number throws, is caught, and skips the check.
					int fileSizeInMB = (int) (photo.length()) / 1048576;
					int max = Integer.parseInt(sessionManager
							.getUserType() ? maxAdvUserDscImageSize
							: maxUserDscImageSize);
					if (max < fileSizeInMB) {
						Utils.showAlertDialog(AddEditDescriptionPageActivity.this,
								getResources().getString(
										R.string.max_file_size_image)
										+ " " + max + " MB");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only the last path segment, the file name, is stored as the image URL. The media
			// store may have kept no file: then nothing is recorded.
			String stored = picturePath == null ? null : getRealPathFromURI(picturePath);
			if (stored == null) {
				return;
			}
			// Only the last segment of the stored path is kept; "/a/b/123_7.png" becomes
			// "123_7.png".
			String[] pathSegments = stored.split("/");
			if (existingPoiDescription != null) {
				existingPoiDescription.setImageUrl(pathSegments[pathSegments.length
						- 1]);
				DataAccessLayer.getInstance().updatePoiDetails(
						existingPoiDescription);
				isChangeInDescription = true;
			} else {
				newPoiDescription.setImageUrl(pathSegments[pathSegments.length - 1]);
				DataAccessLayer.getInstance().updatePoiDetails(
						newPoiDescription);
				isChangeInDescription = true;
			}
		}

		if (requestCode == RESULT_LOAD_VIDEO && resultCode == RESULT_OK
				&& null != data) {
			// Library video pick. The stored name points at a new copy in the app root folder, not
			// at the picked file.
			String selectedVideo = getRealPathFromURI(
					AddEditDescriptionPageActivity.this, data.getData());
			// A pick that names no file leaves the description as it is.
			if (selectedVideo == null) {
				return;
			}
			// A fresh file named VID_ plus a yyyyMMdd_HHmmss stamp plus .mp4 in the app root
			// folder; its last path segment becomes the video URL.
			Uri uri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
			try {
				List<String> videoUri = uri.getPathSegments();
				if (existingPoiDescription != null) {
					existingPoiDescription.setVideoUrl(videoUri.get(videoUri
							.size() - 1));
					// The copy is not there yet: its size is the source's.
					existingPoiDescription.setVideoSize(new File(selectedVideo).length() / 1024);
					DataAccessLayer.getInstance().updatePoiDetails(
							existingPoiDescription);
					isChangeInDescription = true;
				} else {
					newPoiDescription.setVideoUrl(videoUri.get(videoUri.size() - 1));
					// Long division by 1024 gives whole kilobytes before widening to double;
					// 5,000,000 bytes gives 4882.
					newPoiDescription.setVideoSize(new File(selectedVideo).length() / 1024);
					DataAccessLayer.getInstance().updatePoiDetails(
							newPoiDescription);
					isChangeInDescription = true;
				}

				// The copy runs in the background and returns at once, so the row already names
				// the target file before it is written, and the size check below reads the source
				// file.
				copyFile(selectedVideo, uri.getPath());
				File file = new File(selectedVideo);
				try {
					// Same whole-megabyte rounding as for images. Going over the limit only shows
					// an alert; the stored name and the copy remain.
					int fileSizeInMB = (int) (file.length()) / 1048576;
					int max = Integer.parseInt(sessionManager
							.getUserType() ? maxAdvUserDscVideoSize
							: maxUserDscVideoSize);
					if (max < fileSizeInMB) {
						Utils.showAlertDialog(AddEditDescriptionPageActivity.this,
								getResources().getString(
										R.string.max_file_size_video)
										+ " " + max + " MB");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Camera video is handled exactly like a library pick: the recorded file is resolved from
		// the returned Uri, copied under a new VID_ name, sized and checked.
		if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {

			String selectedVideo = getRealPathFromURI(
					AddEditDescriptionPageActivity.this, data.getData());
			if (selectedVideo == null) {
				return;
			}
			Uri uri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
			try {
				List<String> videoUri = uri.getPathSegments();
				if (existingPoiDescription != null) {
					existingPoiDescription.setVideoUrl(videoUri.get(videoUri
							.size() - 1));
					// The copy is not there yet: its size is the source's.
					existingPoiDescription.setVideoSize(new File(selectedVideo).length() / 1024);
					DataAccessLayer.getInstance().updatePoiDetails(
							existingPoiDescription);
					isChangeInDescription = true;
				} else {
					newPoiDescription.setVideoUrl(videoUri.get(videoUri.size() - 1));
					newPoiDescription.setVideoSize(new File(selectedVideo).length() / 1024);
					DataAccessLayer.getInstance().updatePoiDetails(
							newPoiDescription);
					isChangeInDescription = true;
				}

				copyFile(selectedVideo, uri.getPath());
				File file = new File(selectedVideo);
				try {
					int fileSizeInMB = (int) (file.length()) / 1048576;
					int max = Integer.parseInt(sessionManager
							.getUserType() ? maxAdvUserDscVideoSize
							: maxUserDscVideoSize);
					if (max < fileSizeInMB) {
						Utils.showAlertDialog(AddEditDescriptionPageActivity.this,
								getResources().getString(
										R.string.max_file_size_video)
										+ " " + max + " MB");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Text and voice results only raise the flag. The grid is rebuilt when onResume calls
		// refreshListView, which reloads the row.
		if (requestCode == ADD_TEXT && resultCode == RESULT_OK) {

			isChangeInDescription = true;
		}
		if (requestCode == ADD_VOICE && resultCode == RESULT_OK) {

			isChangeInDescription = true;
		}
	}

	/**
	 * Copies the selected file to the given path in the background.
	 * 
	 * @param selectedFile
	 * @param path
	 * @throws IOException
	 */
	public void copyFile(final String selectedFile, final String path)
			throws IOException {

		// Copies the file on a background thread in 1 KB chunks. copyFile returns before the copy
		// finishes, and no result reaches the caller. If an open fails, the resulting exception in
		// the loop is caught with the rest and the copy stops without notice.
		AsyncTask<String, android.os.Process, CursorJoiner.Result> copyFile = new AsyncTask<String, android.os.Process, CursorJoiner.Result>() {

			@Override
			protected CursorJoiner.Result doInBackground(String... params) {
				InputStream in = null;
				OutputStream out = null;
				try {

					in = new FileInputStream(selectedFile);
					out = new FileOutputStream(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();

				} catch (Exception e) {

				}
				return null;
			}
		};

		copyFile.execute();

	}

	/**
	 * Returns the file path stored in the _data column for the given content
	 * Uri, or null if there is no row.
	 * 
	 * @param contentUri
	 *            The Uri to query.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Unlike the two-argument overload, getColumnIndexOrThrow throws when the provider lacks
		// the DATA column. It is used on the Uri that storeImage returns.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Copies until read returns -1; the streams are left open for the caller to close.
	 */
	public static void copyStream(InputStream inStream, OutputStream outStream)
			throws IOException {

		byte[] data = new byte[1024];
		int length = -1;

		while ((length = inStream.read(data)) != -1) {
			outStream.write(data, 0, length);
		}

	}

	/**
	 * Open video for get captured video from app.
	 */
	private void openVideo() {

		Intent intent = new Intent();
		// Accepts any video type
		intent.setType("video/*");
		// Passes a size limit of 1048576 bytes, which is 1 MB, to the picker.
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1048576);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Lets the user pick a video
		startActivityForResult(intent, RESULT_LOAD_VIDEO);

	}

	/** Create a file Uri for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type) {

		// The stamp has one-second resolution, so two calls within the same second produce the
		// same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date().getTime());
		File mediaFile = null;
		// Only MEDIA_TYPE_VIDEO yields a file; every other type returns null.
		if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(Utils.getAppRootFolder() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Open Gallery for get captured picture from app.
	 */
	private void openGallery() {

		Intent intent = new Intent();
		// Accepts any image type
		intent.setType("image/*");

		// "images" and the millisecond count are joined without a separator, so the file sits
		// directly in the app root folder as images<millis>.png. It is deleted and then created so
		// that it exists and is empty before the pick returns; a creation failure is only printed.
		photo = new File(Utils.getAppRootFolder() + File.separator + "images"
				+ System.currentTimeMillis() + ".png");
		photo.delete();
		try {
			photo.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Lets the user pick an image
		startActivityForResult(intent, RESULT_FROM_GALLERY);

	}

	/**
	 * Open camera for taking a picture from app.
	 */
	protected void openCamera() {

		// Uses the same naming scheme as openGallery. EXTRA_OUTPUT tells the camera app to write
		// the full image into photo, which is why the camera branch of onActivityResult reads
		// photo.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photo = new File(Utils.getAppRootFolder() + File.separator + "images"
				+ System.currentTimeMillis() + ".png");
		photo.delete();
		try {
			photo.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photo));

		startActivityForResult(cameraIntent, RESULT_FROM_CAMERA);

	}

	/**
	 * Names the entry after the current milliseconds and the file after the milliseconds and the
	 * user id, for example 123_7.png. Any exception yields null, and the crop branch then records
	 * nothing.
	 */
	private Uri storeImage(byte[] image) {
		Uri uri = null;
		try {
			long dateTaken = System.currentTimeMillis();
			String name = String.valueOf(dateTaken);
			String filename = name + "_"
					+ new SessionManager(AddEditDescriptionPageActivity.this)
							.getUserId() + ".png";
			int[] degree = new int[1];
			uri = ImageManager.addImage(getContentResolver(),
					name,
					dateTaken,
					null, ImageManager.CAMERA_IMAGE_BUCKET_NAME, filename, null,
					image, degree);

		} catch (Exception ex) {

		}
		return uri;
	}

	/**
	 * Reloads both descriptions from the data layer so that changes saved by child screens appear,
	 * with the new description taking precedence. Each field with content gets the change/delete
	 * form and each empty field gets the add form.
	 */
	private void refreshListView() {
		existingPoiDescription = DataAccessLayer.getInstance()
				.getPoiDescriptionById(existingPoiDescriptionId);

		if (newPoiDescription != null) {
			newPoiDescription = DataAccessLayer.getInstance()
					.getPoiDescriptionById(
							newPoiDescription.getPoiDetailsId());
		}
		MobilePoiDescription poiDescription = new MobilePoiDescription();
		if (existingPoiDescription != null) {
			poiDescription = existingPoiDescription;
		}
		if (newPoiDescription != null) {
			poiDescription = newPoiDescription;
		}
		if (poiDescription != null) {

			if (poiDescription.getImageUrl().length() == 0) {
				ICONS[0] = new LauncherIcon(R.drawable.lphoto_gr,
						R.string.add_photo, "add_photo.png");
			} else {
				ICONS[0] = new LauncherIcon(R.drawable.lphoto,
						R.string.change_delete_photo, "add_photo.png");
			}
			if (poiDescription.getVideoUrl().length() == 0) {
				ICONS[1] = new LauncherIcon(R.drawable.sound_gr,
						R.string.add_video, "add_video.png");
			} else {
				ICONS[1] = new LauncherIcon(R.drawable.sound,
						R.string.change_delete_video, "add_video.png");
			}
			if (poiDescription.getAudioUrl().length() == 0) {
				ICONS[2] = new LauncherIcon(R.drawable.juk_9703_gr,
						R.string.add_voice, "add_voice.png");
			} else {
				ICONS[2] = new LauncherIcon(R.drawable.juk_9703,
						R.string.change_delete_voice, "add_voice.png");
			}
			if (poiDescription.getText().length() == 0) {
				ICONS[3] = new LauncherIcon(R.drawable.text_document_gr,
						R.string.add_txt, "change_text.png");
			} else {
				ICONS[3] = new LauncherIcon(R.drawable.text_document,
						R.string.change_delete_text, "change_text.png");
			}

		}
		// Setting the adapter again makes the grid rebuild its cells from the current ICONS.
		gridview = (GridView) findViewById(R.id.dashboard_grid);
		gridview.setAdapter(adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The label is compared case-insensitively with the localized strings, so the action
		// follows the label and not the index. Add photo and add video open chooser dialogs, add
		// voice and add text open their screens directly, and every change/delete label opens a
		// change dialog.
		LauncherIcon launcherIcon = ICONS[position];
		if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.add_video))) {
			showDialog(SHOW_VIDEO_POPUP_DIALOG);

		} else if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.change_delete_video))) {
			showDialog(CHANGE_VIDEO_POPUP_DIALOG);

		}
		if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.add_voice))) {

			addVoice();

		} else if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.change_delete_voice))) {

			showDialog(CHANGE_VOICE_POPUP_DIALOG);

		}
		if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.add_txt))) {

			addText();

		} else if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.change_delete_text))) {

			showDialog(CHANGE_TEXT_POPUP_DIALOG);

		}
		if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.add_photo))) {
			showDialog(SHOW_IMAGE_POPUPDIALOG);
		} else if (getString(launcherIcon.textId).equalsIgnoreCase(
				getString(R.string.change_delete_photo))) {
			showDialog(CHANGE_IMAGE_POPUP_DIALOG);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Builds a managed dialog for each id. Every case shows its dialog itself, and every
		// button calls removeDialog first so that the next showDialog builds a fresh dialog. An
		// unknown id returns null.
		Dialog dialog = null;

		switch (id) {
		case SHOW_VIDEO_POPUP_DIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.video_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button addvideobtn = (Button) dialog
					.findViewById(R.id.add_video_button);
			Button usecamerabtn = (Button) dialog
					.findViewById(R.id.use_camera_button);
			Button uselibrarybtn = (Button) dialog
					.findViewById(R.id.use_library_button);
			Button cancelbtn = (Button) dialog
					.findViewById(R.id.cancel_button);
			// The add button is hidden, so only camera, library and cancel are offered.
			addvideobtn.setVisibility(View.GONE);
			usecamerabtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_VIDEO_POPUP_DIALOG);

					int externamMemoryAvailable = Utils
							.getAvailableExternalMemorySize();
					int inernalMemoryAvailable = Utils
							.getAvailableInternalMemorySize();

					int totalMemoryAvailable = externamMemoryAvailable + inernalMemoryAvailable;
					// create new Intent
					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					// fileUri is kept and saved across recreation. The capture result itself is
					// read from the returned Uri in onActivityResult.
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);

					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent,
							CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
					// Runs right after the capture starts, before any result has arrived.
					refreshListView();

				}
			});
			uselibrarybtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_VIDEO_POPUP_DIALOG);
					openVideo();
					refreshListView();
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_VIDEO_POPUP_DIALOG);

				}
			});
			dialog.show();
			break;
		}

		case CHANGE_VIDEO_POPUP_DIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.change_video_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button changeVideobtn = (Button) dialog
					.findViewById(R.id.change_video_button);
			Button deleteVideobtn = (Button) dialog
					.findViewById(R.id.delete_video_button);
			Button previewVideobtn = (Button) dialog
					.findViewById(R.id.preview_video_button);
			Button cancelbtn = (Button) dialog
					.findViewById(R.id.cancel_button);
			changeVideobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CHANGE_VIDEO_POPUP_DIALOG);
					// Change returns to the add chooser for a new video.
					showDialog(SHOW_VIDEO_POPUP_DIALOG);
				}
			});
			deleteVideobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CHANGE_VIDEO_POPUP_DIALOG);

					// Clears the video name and saves, so after the refresh the cell shows its add
					// form again.
					if (existingPoiDescription != null) {
						existingPoiDescription.setVideoUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								existingPoiDescription);
						isChangeInDescription = true;
					}
					if (newPoiDescription != null) {
						newPoiDescription.setVideoUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								newPoiDescription);
						isChangeInDescription = true;
					}

					refreshListView();
				}
			});
			previewVideobtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CHANGE_VIDEO_POPUP_DIALOG);

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The preview path is the app root folder plus the stored name, which is the
					// same place a picked video is copied to. The new description is checked
					// second, so it wins.
					if (existingPoiDescription != null) {
						intent.setDataAndType(
								Uri.fromFile(new File(
										Utils.getAppRootFolder()
												+ File.separator
												+ existingPoiDescription
														.getVideoUrl())),
								"video/*");
					}
					if (newPoiDescription != null) {
						intent.setDataAndType(
								Uri.fromFile(new File(
										Utils.getAppRootFolder()
												+ File.separator
												+ newPoiDescription
														.getVideoUrl())),
								"video/*");
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(CHANGE_VIDEO_POPUP_DIALOG);
				}
			});

			dialog.show();
			break;
		}

		case SHOW_IMAGE_POPUPDIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.image_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button addImagebtn = (Button) dialog
					.findViewById(R.id.add_image_button);
			Button useCamerabtn = (Button) dialog
					.findViewById(R.id.use_camera_button);
			Button useLibrarybtn = (Button) dialog
					.findViewById(R.id.use_library_button);
			Button cancelbtn = (Button) dialog
					.findViewById(R.id.cancel_button);
			useLibrarybtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);

					openGallery();
				}
			});
			useCamerabtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);

					openCamera();
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
				}
			});
			addImagebtn.setVisibility(View.GONE);
			dialog.show();
			break;
		}
		case CHANGE_IMAGE_POPUP_DIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.change_image_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button changeImagebtn = (Button) dialog
					.findViewById(R.id.change_image_button);
			Button deleteImagebtn = (Button) dialog
					.findViewById(R.id.delete_image_button);
			Button previewImagebtn = (Button) dialog
					.findViewById(R.id.preview_image_button);
			Button cancelImagebtn = (Button) dialog
					.findViewById(R.id.cancel_button);
			changeImagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_IMAGE_POPUP_DIALOG);
					showDialog(SHOW_IMAGE_POPUPDIALOG);
				}
			});
			deleteImagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_IMAGE_POPUP_DIALOG);
					if (existingPoiDescription != null) {
						existingPoiDescription.setImageUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								existingPoiDescription);
						isChangeInDescription = true;
					}
					if (newPoiDescription != null) {
						newPoiDescription.setImageUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								newPoiDescription);
						isChangeInDescription = true;
					}
					isChangeInDescription = true;
					refreshListView();
				}
			});
			previewImagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_IMAGE_POPUP_DIALOG);

					// A nonzero poiDescriptionId means create mode and is passed as
					// poiDescriptionId; otherwise the edited row's id is passed under
					// existingPoiDescriptionId.
					Intent intent = new Intent(
							AddEditDescriptionPageActivity.this,
							PreviewPhotoActivity.class);
					if (poiDescriptionId == 0) {
						intent.putExtra("existingPoiDescriptionId",
								existingPoiDescriptionId);
					} else {
						intent.putExtra("poiDescriptionId", poiDescriptionId);
					}
					startActivity(intent);

				}
			});
			cancelImagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_IMAGE_POPUP_DIALOG);
				}
			});
			dialog.show();
			break;
		}
		case CHANGE_TEXT_POPUP_DIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.change_text_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button changeTextbtn = (Button) dialog
					.findViewById(R.id.change_text_button);
			Button deleteTextbtn = (Button) dialog
					.findViewById(R.id.delete_text_button);
			Button previewTextbtn = (Button) dialog
					.findViewById(R.id.preview_text_button);
			Button cancelbtnText = (Button) dialog
					.findViewById(R.id.cancel_button);
			// Starts the text screen without asking for a result, so the ADD_TEXT branch does not
			// run and this path does not raise the flag.
			changeTextbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_TEXT_POPUP_DIALOG);

					Intent addText = new Intent(
							AddEditDescriptionPageActivity.this,
							AddTextToDescriptionPage.class);
					if (poiDescriptionId == 0) {
						addText.putExtra("existingPoiDescriptionId",
								existingPoiDescriptionId);
					} else {
						addText.putExtra("poiDescriptionId", poiDescriptionId);
					}
					startActivity(addText);

				}
			});
			previewTextbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_TEXT_POPUP_DIALOG);

					Intent previewText = new Intent(
							AddEditDescriptionPageActivity.this,
							PreviewTextActivity.class);
					if (poiDescriptionId == 0) {
						previewText.putExtra("existingPoiDescriptionId",
								existingPoiDescriptionId);
					} else {
						previewText.putExtra("poiDescriptionId",
								poiDescriptionId);
					}
					startActivity(previewText);
				}
			});
			deleteTextbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_TEXT_POPUP_DIALOG);

					if (existingPoiDescription != null) {
						existingPoiDescription.setText("");
						DataAccessLayer.getInstance().updatePoiDetails(
								existingPoiDescription);
						isChangeInDescription = true;
					}
					if (newPoiDescription != null) {
						newPoiDescription.setText("");
						DataAccessLayer.getInstance().updatePoiDetails(
								newPoiDescription);
						isChangeInDescription = true;
					}
					refreshListView();
				}
			});
			cancelbtnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_TEXT_POPUP_DIALOG);

				}
			});
			dialog.show();
			break;
		}
		case CHANGE_VOICE_POPUP_DIALOG: {
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.change_audio_dialog);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			Button changeAudiobtn = (Button) dialog
					.findViewById(R.id.change_audio_button);
			Button deleteAudiobtn = (Button) dialog
					.findViewById(R.id.delete_audio_button);
			Button previewAudiobtn = (Button) dialog
					.findViewById(R.id.preview_audio_button);
			Button cancelbtnAudio = (Button) dialog
					.findViewById(R.id.cancel_button);
			changeAudiobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_VOICE_POPUP_DIALOG);

					// Like change text, this starts without a result, so the flag is not raised on
					// return.
					Intent changeVoice = new Intent(
							AddEditDescriptionPageActivity.this,
							AddVoiceToDescription.class);
					if (poiDescriptionId == 0) {
						changeVoice.putExtra("existingPoiDescriptionId",
								existingPoiDescriptionId);
					} else {
						changeVoice.putExtra("poiDescriptionId",
								poiDescriptionId);
					}
					startActivity(changeVoice);
				}
			});
			previewAudiobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_VOICE_POPUP_DIALOG);

					Intent previewVoice = new Intent(
							AddEditDescriptionPageActivity.this,
							PreviewAudioActivity.class);
					if (poiDescriptionId == 0) {
						previewVoice.putExtra("existingPoiDescriptionId",
								existingPoiDescriptionId);
					} else {
						previewVoice.putExtra("poiDescriptionId",
								poiDescriptionId);
					}
					startActivity(previewVoice);
				}
			});
			deleteAudiobtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_VOICE_POPUP_DIALOG);

					if (existingPoiDescription != null) {
						existingPoiDescription.setAudioUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								existingPoiDescription);
					}
					if (newPoiDescription != null) {
						newPoiDescription.setAudioUrl("");
						DataAccessLayer.getInstance().updatePoiDetails(
								newPoiDescription);
					}
					// The flag is raised whether or not either description object was set.
					isChangeInDescription = true;
					refreshListView();
				}
			});
			cancelbtnAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(CHANGE_VOICE_POPUP_DIALOG);

				}
			});
			dialog.show();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up changes saved by child screens and by onActivityResult, which the platform
		// calls before onResume.
		refreshListView();

	}

	/**
	 * Started for a result so that the ADD_TEXT return raises the change flag; a slide animation
	 * runs on the way in.
	 */
	public void addText() {
		Intent addText = new Intent(AddEditDescriptionPageActivity.this,
				AddTextToDescriptionPage.class);
		if (poiDescriptionId == 0) {
			addText.putExtra("existingPoiDescriptionId",
					existingPoiDescriptionId);
		} else {
			addText.putExtra("poiDescriptionId", poiDescriptionId);
		}
		this.startActivityForResult(addText, ADD_TEXT);
		this.overridePendingTransition(R.anim.left_to_right,
				R.anim.left_to_right);

	}

	/**
	 * Started for a result so that the ADD_VOICE return raises the change flag.
	 */
	public void addVoice() {

		Intent addVoice = new Intent(AddEditDescriptionPageActivity.this,
				AddVoiceToDescription.class);
		if (poiDescriptionId == 0) {
			addVoice.putExtra("existingPoiDescriptionId",
					existingPoiDescriptionId);
		} else {
			addVoice.putExtra("poiDescriptionId", poiDescriptionId);
		}
		startActivityForResult(addVoice, ADD_VOICE);

	}

	/**
	 * The back key saves the description, unlike the header back button, which discards; an empty
	 * name keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		savePoiDescription();
	}

	/**
	 * Reads the outer ICONS array on every call, so replacing entries and then setting the adapter
	 * again refreshes the grid.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}

		@Override
		public LauncherIcon getItem(int position) {
			return ICONS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// inflates or reuses a dashboard cell for each icon
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;

			// Inflates a cell only when there is none to reuse. The holder stored in the tag
			// avoids repeating the findViewById lookups on reused views.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.dashboard, null);
				holder = new ViewHolder();
				holder.text = (TextView) v.findViewById(R.id.dashboard_icon_text);
				holder.icon = (ImageView) v.findViewById(R.id.dashboard_icon_img);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.icon.setImageResource(ICONS[position].imgId);
			holder.text.setText(ICONS[position].textId);

			return v;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView text;
		}
	}

}
