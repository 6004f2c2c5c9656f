/*
 * Shows and edits the signed-in user's profile, which is loaded either from the server or, when
 * offline, from the local store through DataAccessLayer. onResume calls renderDetails, and any
 * server reply comes back through processResponse, which rebuilds the MobileUser and fills the
 * form with setUserDetails. A profile picture can come from the gallery or the camera. It is
 * written to a shared file, passed through CropImage, and the cropped path is kept in picturePath,
 * which takes precedence over the server photo. Saving runs a chain of checks (terms, email,
 * password, question, answer), each calling the next, before postUpdate sends the form with
 * UpdateUserInfoTask.
 */
package com.pribenor.changoapp.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.activity.LoginActivity;
import com.pribenor.changoapp.activity.TermsAndConditionsActivity;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.User;
import com.pribenor.changoapp.entity.UserDetail;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.ui.DatePickerDailog;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.MobileUserResponse;
import com.pribenor.changoapp.web.UpdateUserInfoTask;
import com.pribenor.changoapp.web.WebManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyInfoActivity extends CommonBaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Request codes for startActivityForResult and WebManager calls; onActivityResult and
	 * processResponse branch on them, so each value must stay distinct from the others and from
	 * PIC_CROP.
	 */
	private static final int RESULT_FROM_CAMERA = 100, RESULT_FROM_GALLERY = 101, CHANGE_PASSWORD = 102;
	/**
	 * Ids for the managed dialogs built in onCreateDialog and opened with showDialog.
	 */
	private static final int SHOW_PASSWORD_POPUPDIALOG = 0, SHOW_IMAGE_POPUPDIALOG = 1;
	private static final int GET_SECURITY_QUESTIONS = 20;
	private EditText password;
	/**
	 * photo is the scratch file the camera or gallery writes into. userImageFile is the cached
	 * profile picture shown offline, refreshed after each server load and on save.
	 */
	private File photo, userImageFile = new File(Utils.getAppRootFolder() + File.separator + IMAGE_NAME);
	private static String IMAGE_NAME = "userPic.png";
	private ArrayAdapter<MobileSecurityQuestion> questionAdapter;
	private DatePickerDailog datePickerDailog;
	private Spinner securityQuestion;
	private int userId;
	private MobileUser mobileUser;
	private static final int PIC_CROP = 103;
	/**
	 * Uri of the latest picked or cropped picture; while it is non-null it wins over the server
	 * photo, and it survives recreation through onSaveInstanceState.
	 */
	private Uri picturePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init (from CommonBaseActivity) must run before any findViewById here, since it supplies
		// the layout and the app header used below.
		init(R.layout.edit_account, savedInstanceState, R.id.rootContainer, true);
		ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);
		addphoto.setOnClickListener(onClickListener);
		// The header background gets a gradient from two hex colours.
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.searchRoute), "2E64FE", "819FF7");
		((EditText) findViewById(R.id.email_box)).setKeyListener(null);

		backBtnClick();

		TextView termsAndConditionsText = (TextView) findViewById(R.id.terms_and_conditions);
		TextView acceptText = (TextView) findViewById(R.id.i_accept);

		// Tap text to open legal Info
		acceptText.setText(getResources().getString(R.string.i_accept));
		termsAndConditionsText.setText(getResources().getString(R.string.terms_and_conditions));
		termsAndConditionsText.setOnClickListener(onClickListener);

		findViewById(R.id.accept_container).setOnClickListener(onClickListener);
		getAppHeader().getSaveBtnView().setOnClickListener(onClickListener);

		password = (EditText) findViewById(R.id.password_box);
		securityQuestion = (Spinner) findViewById(R.id.questionDropDown);

		password.setOnClickListener(onClickListener);

		// Get Security questions
		List<MobileSecurityQuestion> securityQuestionList = DataAccessLayer.getInstance().getSecurityQuestion();
		// With no cached questions the spinner stays unset here, and the adapter is built later
		// when the GET_SECURITY_QUESTIONS reply reaches processResponse.
		if (securityQuestionList.size() == 0)
			WebManager.getInstance().getSecurityQuestionsForDifferentLanguages(this, GET_SECURITY_QUESTIONS, true);
		else {
			questionAdapter = new ArrayAdapter<MobileSecurityQuestion>(this, R.layout.security_question_spinner, DataAccessLayer.getInstance().getSecurityQuestion());

			questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			securityQuestion.setPrompt(getString(R.string.select_securty_question));
			// The question list is wrapped so the spinner can show a prompt row before any real
			// choice; postUpdate reads getSelectedItem from this wrapper.
			NothingSelectedSpinnerAdapter spinnerAdapter = new NothingSelectedSpinnerAdapter(questionAdapter,
					R.layout.security_question_spinner, this);
			securityQuestion.setAdapter(spinnerAdapter);
			securityQuestion.setOnItemSelectedListener(this);
		}

		// userId is set here, and onResume runs after onCreate, so renderDetails always has it
		// when it looks up the user.
		userId = new SessionManager(this).getUserId();
	}

	/**
	 * Copies every field of a MobileUser into the form, including the birthday wheels and gender
	 * radios; it is used both for the offline cache and for a fresh server reply.
	 */
	private void setUserDetails(MobileUser mobileUser) {

		((EditText) findViewById(R.id.firstName_box)).setText(mobileUser.getFirstName());
		((EditText) findViewById(R.id.lastname_box)).setText(mobileUser.getLastName());
		((EditText) findViewById(R.id.phone_no_box)).setText(mobileUser.getMobile());
		((EditText) findViewById(R.id.email_box)).setText(mobileUser.getEmail());
		((EditText) findViewById(R.id.password_box)).setText(mobileUser.getPassword());
		((EditText) findViewById(R.id.mapCountry)).setText(mobileUser.getCountryName());
		((EditText) findViewById(R.id.mapCity)).setText(mobileUser.getCityName());
		((EditText) findViewById(R.id.language_box)).setText(mobileUser.getLanguageName());
		// The stored question id is looked up again so the spinner can be pointed at it.
		MobileSecurityQuestion securityQuestionById = DataAccessLayer.getInstance().getSecurityQuestionById(
				mobileUser.getSecurityQuetionId());
		// Any exception from the lookup or the selection is swallowed, so the spinner keeps its
		// current choice.
		try {
			securityQuestion.setSelection(securityQuestionById.getId());
		} catch (Exception e) {

		}

		((EditText) findViewById(R.id.security_answerBox)).setText(mobileUser.getSecurityAnswer());

		// Date picker

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The parse result is discarded; parsing only checks that the string matches
			// yyyy-MM-dd before updateWheelView splits it by hand.
			simpleDateFormat.parse(mobileUser.getDob());
			updateWheelView(mobileUser.getDob());
		} catch (ParseException e) {
			e.printStackTrace();
			// no stored birth date: the wheels start on today, as on sign-up
			showWheelView(Calendar.getInstance());
		}

		// Gender

		if (mobileUser.getGender().equalsIgnoreCase("male")) {
			((RadioButton) findViewById(R.id.male_radiobutt)).setChecked(true);
			((RadioButton) findViewById(R.id.female_radiobutt)).setChecked(false);
		} else {
			((RadioButton) findViewById(R.id.male_radiobutt)).setChecked(false);
			((RadioButton) findViewById(R.id.female_radiobutt)).setChecked(true);
		}
		// Offline, the server photo cannot be shown, so the cached userImageFile appears unless a
		// new picture is waiting in picturePath.
		if (!Utils.isNetworkAvailable(MyInfoActivity.this)) {
			final ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);
			if (picturePath == null)
				getImageLoader().displayImage("file://" + userImageFile.getAbsolutePath(), addphoto, getOptions(),
						getAnimateFirstListener());
			else {
				// Clearing the background keeps the placeholder from showing behind the picked
				// picture.
				addphoto.setBackgroundResource(0);
				getImageLoader().displayImage("file://" + picturePath.getPath(), addphoto, getOptions(),
						getAnimateFirstListener());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The form is reloaded on every resume, so returning from another screen refreshes it, but
		// edits that were not saved are overwritten.
		renderDetails();
	}

	private void renderDetails() {
		// The device id goes with the stored email and password so the server can check this
		// device; its reply comes back in processResponse under
		// AccountMainActivity.MYINFOACTIVITY.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mobileUser = DataAccessLayer.getInstance().getUser(userId);
		// With no local user for userId nothing is loaded and the form stays empty.
		if (mobileUser != null) {
			if (Utils.isNetworkAvailable(this))
				WebManager.getInstance().getUserDetails(this, mobileUser.getEmail(), mobileUser.getPassword(), deviceId,
						userId, AccountMainActivity.MYINFOACTIVITY, true);
			else
				setUserDetails(mobileUser);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public <T> void processResponse(T response, int reqId) {
		/**
		 * Return when there are no data from server
		 */
		if (response == null)
			return;
		// Profile loads and profile updates share one handling path, since both return a
		// MobileUserResponse.
		if (reqId == AccountMainActivity.MYINFOACTIVITY || reqId == AccountMainActivity.UPDATE_USER_RESPONSE) {

			MobileUserResponse mobileUserResponse = (MobileUserResponse) response;

			if (!mobileUserResponse.isAuthenticationFaliure()) {
				User user = mobileUserResponse.getEntity();
				UserDetail userDetails = user.getUserDetail();
				// The password in the server entity is overwritten with the one stored locally
				// before the MobileUser is built, so the form keeps the local password.
				user.setPassword(mobileUser.getPassword());

				final MobileUser mobileUser = new MobileUser(user);
				mobileUser.setSecurityQustionId(userDetails.getSecurityQuestionId());
				// If the question id has no local match, the question text is left unset rather
				// than failing the whole load.
				try {
					mobileUser
							.setSecurityQuestion(DataAccessLayer.getInstance()
									.getSecurityQuestionById(userDetails.getSecurityQuestionId()).getQuestion());
				} catch (Exception e) {
				}

				// A picture picked in this session is shown instead of the server photo, so a
				// reload on resume does not undo an unsaved choice.
				if (picturePath == null)
					getImageLoader().displayImage("http://photos.example/userimages/" + user.getUserDetail().getPhotoUrl(),
							(ImageView) findViewById(R.id.addPhoto_button), getOptions(), getAnimateFirstListener());
				else
					getImageLoader().displayImage("file://" + picturePath.getPath(),
							(ImageView) findViewById(R.id.addPhoto_button), getOptions(), getAnimateFirstListener());

				setUserDetails(mobileUser);

				// After setUserDetails, the selection is set again using the id from the reply.
				securityQuestion.setSelection(mobileUser.getSecurityQuetionId());

				// The server photo is downloaded into userImageFile off the UI thread, so the
				// offline branch of setUserDetails has a recent copy to show.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						UserDetail userDetail = user.getUserDetail();
						String photoUrl = userDetail.getPhotoUrl();
						String writeStreamToFile = Utils.writeStreamToFile("http://photos.example/userimages/" + photoUrl,
								userImageFile);
						Log.e(MyInfoActivity.class.getSimpleName(), writeStreamToFile + "");
						return null;
					}
				}.execute();
			} else if (mobileUserResponse.getMessage().equalsIgnoreCase("device_not_registered")) {
				// An unregistered device or an unknown user cannot go on here, so the dialog
				// offers a way back to login.
				showLoginRedirectDialog(this, getResources().getString(R.string.device_not_registered));

			} else if (mobileUserResponse.getMessage().equalsIgnoreCase("invalid_user")) {
				showLoginRedirectDialog(this, getResources().getString(R.string.invalid_user));

			} else if (mobileUserResponse.getMessage().equalsIgnoreCase("user_deactivated")) {
				Utils.showAlertDialog(this, getResources().getString(R.string.user_deactivated));
			} else {
				Utils.showAlertDialog(this, mobileUserResponse.getMessage());
			}
		} else if (reqId == CHANGE_PASSWORD) {
			Utils.showAlertDialog(this, getResources().getString(R.string.password_successfully_changed));
		} else if (reqId == GET_SECURITY_QUESTIONS) {

			if (response instanceof MobileSecurityQuestion[]) {

				MobileSecurityQuestion[] questions = (MobileSecurityQuestion[]) response;

				for (MobileSecurityQuestion securityQuestion : questions) {

					// Only entries with a real id are cached, so the -1 entry is never stored
					// locally.
					if (securityQuestion.getSecurityQuestionId() != -1)
						DataAccessLayer.getInstance().saveSecurityQuestion(securityQuestion);
				}
				// Modifiable copy, so the placeholder entry can be removed
				List<MobileSecurityQuestion> qList = new ArrayList<MobileSecurityQuestion>(Arrays.asList(questions));

				// The -1 entry is dropped only when it comes first; the spinner wrapper supplies
				// its own prompt row.
				if (!qList.isEmpty() && qList.get(0).getSecurityQuestionId() == -1)
					qList.remove(0);

				questionAdapter = new ArrayAdapter<MobileSecurityQuestion>(this, R.layout.security_question_spinner,
						qList);

				questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				securityQuestion.setPrompt(getString(R.string.select_securty_question));
				NothingSelectedSpinnerAdapter spinnerAdapter = new NothingSelectedSpinnerAdapter(questionAdapter,
						R.layout.security_question_spinner, this);
				securityQuestion.setAdapter(spinnerAdapter);
				securityQuestion.setOnItemSelectedListener(this);

			} else {

				Toast.makeText(this, getResources().getString(R.string.securityQuestions_canNot_be_fetched),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any request code not handled above ends here.
			Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows a message with two buttons: OK opens LoginActivity and finishes this screen, and
	 * Cancel only closes the dialog and leaves the user on the form.
	 */
	public void showLoginRedirectDialog(Context context, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(context.getResources().getString(R.string.ok_label),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						Intent login = new Intent(MyInfoActivity.this, LoginActivity.class);
						startActivity(login);
						finish();
						overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
					}
				});

		alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel_label),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * Builds the starting date for the birthday wheels from a yyyy-MM-dd string. For example,
	 * "1990-04-15" gives year 1990, month index 3 and day 15, because Calendar months count from
	 * 0.
	 */
	private void updateWheelView(String date) {

		String[] dateAndTime = date.split("-");

		Calendar cal = Calendar.getInstance();

		int year = Integer.parseInt(dateAndTime[0]);
		int month = Integer.parseInt(dateAndTime[1]);
		int day = Integer.parseInt(dateAndTime[2]);

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);

		showWheelView(cal);
	}

	/**
	 * One listener serves several views, and each id test is separate, so a view runs only the
	 * branch for its own id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.addPhoto_button) {
				showDialog(SHOW_IMAGE_POPUPDIALOG);
			}
			// Saving needs a network connection. checkAcceptTerms then starts the validation
			// chain, in which each check calls the next only on success and shows an alert
			// otherwise.
			if (v.getId() == R.id.save_button) {

				if (Utils.isNetworkAvailable(MyInfoActivity.this)) {

					if (checkAcceptTerms()) {

						checkEmail();
					}

				} else {
					Utils.showBasicOkDialog(getResources().getString(R.string.alert), getResources().getString(
							R.string.no_internet_connection), getResources().getString(R.string.ok_label), null,
							MyInfoActivity.this);
				}
			}
			// The password box opens the change-password dialog instead of taking typing directly,
			// and only when online, because the change is sent to the server.
			if (v.getId() == R.id.password_box) {

				if (Utils.isNetworkAvailable(MyInfoActivity.this))
					showDialog(SHOW_PASSWORD_POPUPDIALOG);
				else
					Utils.showBasicOkDialog(getResources().getString(R.string.alert), getResources().getString(
							R.string.no_internet_connection), getResources().getString(R.string.ok_label), null,
							MyInfoActivity.this);
			}
			if (v.getId() == R.id.terms_and_conditions) {
				Intent intent = new Intent(MyInfoActivity.this, TermsAndConditionsActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.accept_container) {
				Intent intent = new Intent(MyInfoActivity.this, TermsAndConditionsActivity.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * picturePath is saved under "photo_index" so the picked picture is not lost when the activity
	 * is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (picturePath != null) {
			outState.putString("photo_index", picturePath.toString());
		}
		// The file that the camera or gallery is writing, for its result after a recreation.
		if (photo != null) {
			outState.putString("photo_file", photo.getPath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		final ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);

		// The restored picture is shown at once, without waiting for the next server reply.
		if (savedInstanceState.getString("photo_index") != null) {
			picturePath = Uri.parse(savedInstanceState.getString("photo_index"));
			getImageLoader().displayImage("file://" + picturePath.getPath(), addphoto, getOptions(),
					getAnimateFirstListener());
		}
		if (savedInstanceState.getString("photo_file") != null) {
			photo = new File(savedInstanceState.getString("photo_file"));
		}
	}

	/**
	 * The gallery result cannot be written straight to a file, so photo is reset to an empty
	 * Pic.jpg here and onActivityResult copies the chosen content into it.
	 */
	private void openGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");

		photo = new File(Utils.getAppRootFolder(), "Pic.jpg");
		photo.delete();
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		startActivityForResult(galleryIntent, RESULT_FROM_GALLERY);
	}

	/**
	 * The camera and the gallery share Pic.jpg. Deleting and recreating it gives each capture an
	 * empty file, and EXTRA_OUTPUT asks the camera app to write the full image there.
	 */
	protected void openCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		photo = new File(Utils.getAppRootFolder(), "Pic.jpg");
		photo.delete();
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

		startActivityForResult(cameraIntent, RESULT_FROM_CAMERA);
	}

	/**
	 * A new DatePickerDailog is built inside the birthday layout each time, starting at the given
	 * date; postUpdate later reads its getSelectedDate.
	 */
	private void showWheelView(final Calendar calendar) {
		final LinearLayout birthdayWheelLayout = (LinearLayout) findViewById(R.id.birthday);
		final LinearLayout birthdayContainer = (LinearLayout) findViewById(R.id.birthdayContainer);
		final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		datePickerDailog = new DatePickerDailog(this, calendar, birthdayWheelLayout);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		datePickerDailog.setLayoutParams(rlp);

		// When the birthday area is touched, the scroll view's parent is asked not to take over
		// the gesture. Returning false lets the touch go on to the wheels.
		birthdayContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				scrollView1.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * Copies the whole stream in chunks of up to 1024 bytes until read returns -1. Neither stream
	 * is closed here; the caller must close both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// The chosen gallery content is copied into photo, so cropping always works on a local
		// file. Any failure is logged and the crop is skipped.
		if (requestCode == RESULT_FROM_GALLERY && resultCode == RESULT_OK && null != imageReturnedIntent) {
			try {
				InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(photo);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				if (photo != null) {
					picturePath = Uri.fromFile(photo);
				}
				runCropImage();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// For the camera no copy is needed, because the image was already written to photo through
		// EXTRA_OUTPUT.
		if (requestCode == RESULT_FROM_CAMERA && resultCode == RESULT_OK) {

			if (photo != null) {
				picturePath = Uri.fromFile(photo);
			}
			runCropImage();

		}
		// CropImage returns the path of the cropped file in the "image-path" extra. That path
		// replaces picturePath, so postUpdate saves the cropped picture and not the original.
		if (requestCode == PIC_CROP && resultCode == RESULT_OK) {

			// get the returned data
			final ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);

			final String output = imageReturnedIntent.getStringExtra("image-path");

			if (output != null) {
				picturePath = Uri.fromFile(new File(output));
				// The old image is cleared before the new Uri is set, and the background is
				// removed so only the cropped picture shows.
				addphoto.setImageBitmap(null);
				addphoto.setImageURI(picturePath);
				addphoto.setBackgroundResource(0);
			}

		}
	}

	/**
	 * The picture at picturePath is sent to CropImage; its result returns to onActivityResult as
	 * PIC_CROP.
	 */
	private void runCropImage() {
		try {
			Intent i = new Intent(this, CropImage.class);
			i.putExtra("image-path", picturePath.getPath());
			i.putExtra("scale", true);
			i.putExtra("aspectX", 0);
			i.putExtra("aspectY", 0);

			startActivityForResult(i, PIC_CROP);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = getResources().getString(R.string.not_support_error_message);
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Builds the managed dialogs. Each one is closed with removeDialog instead of dismiss, so the
	 * next showDialog builds it again with empty fields and new listeners.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case SHOW_PASSWORD_POPUPDIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.reset_password_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.show();

			final Dialog passwordDialog = dialog;
			dialog.findViewById(R.id.submitPwdButt).setOnClickListener(new View.OnClickListener() {
				private int MINI_PASSWORD_LENGTH = 6;

				public void onClick(final View v) {

					EditText newPassword = (EditText) passwordDialog.findViewById(R.id.password);
					EditText confrimpassword = (EditText) passwordDialog
							.findViewById(R.id.resetpassword);

					// The length toast appears when both entries are shorter than
					// MINI_PASSWORD_LENGTH; otherwise the two entries are compared for equality.
					if (newPassword.getText().toString().length() < MINI_PASSWORD_LENGTH
							&& confrimpassword.getText().toString().length() < MINI_PASSWORD_LENGTH) {

						Toast.makeText(
								MyInfoActivity.this,
								MyInfoActivity.this.getResources().getString(
										R.string.enter_password_more_than_five_characters), Toast.LENGTH_SHORT)
								.show();
					} else if (newPassword.getText().toString().equals(confrimpassword.getText().toString())) {

						// On a match the dialog is removed first, then the new password is stored
						// locally and put into the form, and the server request follows.
						removeDialog(SHOW_PASSWORD_POPUPDIALOG);
						// A failure while saving locally is ignored, so the server update is still
						// sent.
						try {
							MobileUser userDetails = DataAccessLayer.getInstance().getUser(userId);
							userDetails.setPassword(newPassword.getText().toString());
							DataAccessLayer.getInstance().updateUser(userDetails);
							password.setText(newPassword.getText().toString());
						} catch (Exception e) {
						}
						// The server's answer arrives in processResponse as CHANGE_PASSWORD, which
						// shows the success alert.
						WebManager.getInstance().updatePassword(MyInfoActivity.this,
								newPassword.getText().toString(), CHANGE_PASSWORD, true);

					} else {
						Toast.makeText(MyInfoActivity.this,
								MyInfoActivity.this.getResources().getString(R.string.password_mismatch),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			dialog.findViewById(R.id.cancelPwdButt).setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					removeDialog(SHOW_PASSWORD_POPUPDIALOG);
				}
			});
			return dialog;

		case SHOW_IMAGE_POPUPDIALOG:
			dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.image_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Button addImagebtn = (Button) dialog.findViewById(R.id.add_image_button);
			Button useCamerabtn = (Button) dialog.findViewById(R.id.use_camera_button);
			Button useLibrarybtn = (Button) dialog.findViewById(R.id.use_library_button);
			Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_button);
			// These registrations are replaced below for the camera and library buttons, since a
			// view holds only one click listener.
			addImagebtn.setOnClickListener(onClickListener);
			useCamerabtn.setOnClickListener(onClickListener);
			useLibrarybtn.setOnClickListener(onClickListener);
			cancelbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
				}
			});
			useLibrarybtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View view) {
					// The chooser is removed before the gallery or camera opens, so it is not left
					// on screen on return.
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
					openGallery();
				}
			});
			useCamerabtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View view) {
					removeDialog(SHOW_IMAGE_POPUPDIALOG);
					openCamera();
				}
			});
			dialog.show();
			return dialog;

		}
		return null;

	}

	/**
	 * Returns true only when the terms box is checked, and shows an alert otherwise; it is the
	 * first link of the save chain.
	 */
	public boolean checkAcceptTerms() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
		boolean status = false;
		if (checkBox.isChecked())
			status = true;
		else {
			Utils.showAlertDialog(this, getResources().getString(R.string.Please_accept_terms_and_condition));
		}
		return status;
	}

	/**
	 * Second link: the email must pass Utils.isValidEmail before the password is checked.
	 */
	private void checkEmail() {

		String emailID = ((EditText) findViewById(R.id.email_box)).getText().toString();
		if (Utils.isValidEmail(emailID)) {

			isValidPassword();

		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.email_invalid));
		}

	}

	/**
	 * Third link: the password box must hold at least 6 characters, the same minimum as the
	 * change-password dialog.
	 */
	private void isValidPassword() {

		String password = ((EditText) findViewById(R.id.password_box)).getText().toString();

		if (password.length() >= 6) {

			isValidsecurityQuestion();

		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.password_invalid));
		}

	}

	/**
	 * Fourth link: a question must be selected in the spinner.
	 */
	private void isValidsecurityQuestion() {

		if (securityQuestion.getSelectedItem() != null) {
			isValidSecurityAnswer();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.security_question_invalid));
		}
	}

	/**
	 * Last check: an empty answer stops the save; any non-empty text is enough.
	 */
	private void isValidSecurityAnswer() {
		String securityAnswer = ((EditText) findViewById(R.id.security_answerBox)).getText().toString();
		if (securityAnswer.length() != 0) {
			postUpdate();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.security_answer_invalid));
		}

	}

	/**
	 * Sends the whole form to the server. Every field is read from the views at this moment, so
	 * edits made since the last load are included.
	 */
	private void postUpdate() {
		String sex;
		// TODO add Male and female string in resource
		if (((RadioButton) findViewById(R.id.male_radiobutt)).isChecked())
			sex = "Male";
		else
			sex = "Female";

		// The new picture is copied into userImageFile for offline display. With no picture
		// picked, the exception is logged and the cached file is kept.
		try {
			Utils.copyImage(new File(picturePath.getPath()), userImageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The constructor arguments are positional, so their order must match UpdateUserInfoTask.
		// The selected spinner item is cast to MobileSecurityQuestion to get the id sent.
		new UpdateUserInfoTask<MobileUserResponse>(this, ((EditText) findViewById(R.id.email_box)).getText()
				.toString(), ((EditText) findViewById(R.id.password_box)).getText().toString(),
				((EditText) findViewById(R.id.firstName_box)).getText().toString(), ((EditText) findViewById(R.id.lastname_box))
						.getText().toString(), ((EditText) findViewById(R.id.phone_no_box)).getText().toString(),
				((EditText) findViewById(R.id.security_answerBox)).getText().toString(),
				((EditText) findViewById(R.id.mapCountry)).getText().toString(),
				((EditText) findViewById(R.id.mapCity)).getText().toString(),
				((EditText) findViewById(R.id.language_box)).getText().toString(), datePickerDailog.getSelectedDate(),
				sex, ((MobileSecurityQuestion) securityQuestion.getSelectedItem()).getSecurityQuestionId(),
				MobileUserResponse.class).execute();

	}

	/**
	 * Nothing happens on a selection; the chosen question is read from the spinner only when
	 * saving.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
