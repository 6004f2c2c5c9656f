/*
 * A sign-up screen that gathers an email, password, names, phone, country, city, language, a
 * birthday from a wheel date picker, gender from radio buttons, a security question with its
 * answer and a photo, then submits them through a RegistrationTask. Security questions come from
 * DataAccessLayer when it has them, or are fetched through WebManager and arrive in
 * processResponse under GET_SECURITY_QUESTIONS, which stores them and fills the spinner. The photo
 * passes through one file, Pic.jpg on external storage: the camera or gallery result fills it,
 * onActivityResult points picturePath at it and starts CropImage, and once CropImage returns, the
 * add-photo view loads picturePath. postData later reads that view's bitmap. Saving runs a chain
 * of checks (network, terms, email, password, question, answer), and each step calls the next only
 * on success, otherwise showing an alert.
 */
package com.pribenor.changoapp.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.ui.DatePickerDailog;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.MobileUserResponse;
import com.pribenor.changoapp.web.RegistrationTask;
import com.pribenor.changoapp.web.WebManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the security-question spinner's selection listener, but both
 * callbacks are empty; the choice is read straight from the spinner when validating and posting.
 */
public class SignUpActivity extends CommonBaseActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Inclusive minimum checked in isValidPassword: a 5-character password is rejected and a
	 * 6-character one passes.
	 */
	private static final int MIN_PASSWD_LENGTH = 6;
	protected static final int PHOTO_DIALOG = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
	 * crop results apart by them.
	 */
	private static final int RESULT_FROM_CAMERA = 100;
	private static final int RESULT_FROM_GALLERY = 101;
	private static final int PIC_CROP = 102;
	/**
	 * Request id handed to WebManager and matched in processResponse to recognise the question
	 * list.
	 */
	private static final int GET_SECURITY_QUESTIONS = 1;

	/**
	 * File the camera writes into or the gallery pick is copied into; kept in the instance state
	 * so a result arriving after recreation still finds it.
	 */
	private File photo;
	/**
	 * Uri of photo, set once a camera or gallery result arrives; saved as "photo_index" and
	 * reloaded into the view on restore.
	 */
	private Uri picturePath;
	/**
	 * Sent as-is in postData; stays "Male" unless a radio click changes it.
	 */
	private String gender = "Male";
	private DatePickerDailog datePickerDailog;
	private ArrayAdapter<MobileSecurityQuestion> questionAdapter;
	private Spinner securityQuestionsSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		init(R.layout.signup_account, savedInstanceState, R.id.rootContainer, true);
		backBtnClick();
		ImageView imageButton = (ImageView) findViewById(R.id.addPhoto_button);
		securityQuestionsSpinner = (Spinner) findViewById(R.id.securityQuestions);
		// Three cases: a null list fetches with false, an empty list fetches with true, and a
		// non-empty list fills the spinner at once.
		List<MobileSecurityQuestion> securityQuestionList = DataAccessLayer.getInstance().getSecurityQuestion();
		if (securityQuestionList != null) {
			if (securityQuestionList.size() == 0) {
				WebManager.getInstance().getSecurityQuestionsForDifferentLanguages(this, GET_SECURITY_QUESTIONS, true);
			} else {
				questionAdapter = new ArrayAdapter<MobileSecurityQuestion>(this, R.layout.security_question_spinner, securityQuestionList);
				questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				securityQuestionsSpinner.setPrompt(getString(R.string.select_securty_question));
				// The same adapter setup processResponse repeats after a fetch, so both paths give
				// the spinner the same wrapper and prompt.
				securityQuestionsSpinner.setAdapter(new NothingSelectedSpinnerAdapter(questionAdapter, R.layout.security_question_spinner, this));
				securityQuestionsSpinner.setOnItemSelectedListener(this);
			}
		} else {
			WebManager.getInstance().getSecurityQuestionsForDifferentLanguages(this, GET_SECURITY_QUESTIONS, false);
		}
		findViewById(R.id.accept_container).setOnClickListener(onClickListener);
		findViewById(R.id.terms_and_conditions).setOnClickListener(onClickListener);
		TextView termsAndConditionsText = (TextView) findViewById(R.id.terms_and_conditions);
		((TextView) findViewById(R.id.i_accept)).setText(getResources().getString(R.string.i_accept));
		termsAndConditionsText.setText(getResources().getString(R.string.terms_and_conditions));
		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.searchRoute), "2E64FE", "819FF7");

		imageButton.setOnClickListener(onClickListener);
		getAppHeader().getSaveBtnView().setOnClickListener(onClickListener);
		termsAndConditionsText.setOnClickListener(onClickListener);
		showWheelView();
	}

	/**
	 * Any view whose id is not the male radio button sets "Female".
	 */
	public void onRadioButtonClicked(View view) {
		if (view.getId() == R.id.male_radiobutt) {
			gender = "Male";
		} else {
			gender = "Female";
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored as a string because Bundle holds it that way; onRestoreInstanceState parses it
		// back with Uri.parse.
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Reloads the photo into the view and clears its background so a recreated screen still
		// shows the chosen picture.
		ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);
		if (savedInstanceState.getString("photo_index") != null) {
			picturePath = Uri.parse(savedInstanceState.getString("photo_index"));
			addphoto.setImageURI(picturePath);
			addphoto.setBackgroundResource(0);
		}
		if (savedInstanceState.getString("photo_file") != null) {
			photo = new File(savedInstanceState.getString("photo_file"));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * One listener shared by the add-photo view, the save button, both terms views and, at first,
	 * the dialog buttons.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.addPhoto_button) {
				showDialog(PHOTO_DIALOG);
			}

			// Save order: network first, then the terms checkbox, then validateForm, which starts
			// the field checks.
			if (v.getId() == R.id.save_button) {
				if (Utils.isNetworkAvailable(SignUpActivity.this)) {
					if (checkAcceptTerms()) {
						validateForm();
					}
				} else {
					Utils.showBasicOkDialog(getString(R.string.alert), getResources().getString(R.string.no_internet_connection), "Ok", null, SignUpActivity.this);
				}

			}

			// Both the terms link and the accept container open the same terms screen.
			if (v.getId() == R.id.terms_and_conditions) {

				Intent intent = new Intent(SignUpActivity.this, TermsAndConditionsActivity.class);
				startActivity(intent);

			} else if (v.getId() == R.id.accept_container) {
				Intent intent = new Intent(SignUpActivity.this, TermsAndConditionsActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Deletes and recreates Pic.jpg as an empty file before the picker starts, so the copy in
	 * onActivityResult writes into a fresh file; a createNewFile failure is only printed.
	 */
	private void openGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
		photo.delete();
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(galleryIntent, RESULT_FROM_GALLERY);
	}

	/**
	 * EXTRA_OUTPUT asks the camera app to write the full image into photo, so the camera branch of
	 * onActivityResult reads the file and not the returned intent.
	 */
	protected void openCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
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
	 * Copies in chunks of up to 1024 bytes until read returns -1, and closes neither stream,
	 * leaving that to the caller. For example, 2500 bytes are written as 1024, 1024 and 452.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A gallery pick is a content Uri, so its bytes are copied into photo to give the crop
		// step a file path; any exception is swallowed and the view stays unchanged.
		if (requestCode == RESULT_FROM_GALLERY) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						InputStream inputStream = getContentResolver().openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(photo);
						copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
						if (photo != null) {
							picturePath = Uri.fromFile(photo);
						}
						runCropImage();
					} catch (Exception e) {
					}
				}
			}
		}
		// The camera has already written photo, so only the Uri is set before cropping.
		if (requestCode == RESULT_FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				if (photo != null) {
					picturePath = Uri.fromFile(photo);
				}
				runCropImage();
			}
		}

		// The view is updated only when CropImage returns a non-null "image-path" extra.
		if (requestCode == PIC_CROP) {
			if (resultCode == RESULT_OK) {
				ImageView addphoto = (ImageView) findViewById(R.id.addPhoto_button);
				String path = data.getStringExtra("image-path");
				if (path != null) {
					// Clearing first resets the Uri the ImageView remembers, so setImageURI
					// reloads the file even when picturePath equals the previous Uri.
					addphoto.setImageBitmap(null);
					addphoto.setImageURI(picturePath);
					addphoto.setBackgroundResource(0);
				}
			}
		}
	}

	/**
	 * Passes the file path, scale and aspect extras to CropImage; a missing activity only shows a
	 * toast, leaving the photo uncropped and not displayed.
	 */
	private void runCropImage() {
		try {

			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", picturePath.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 0);
			intent.putExtra("aspectY", 0);
			startActivityForResult(intent, PIC_CROP);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException e) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * A MobileUserResponse is handled whatever reqId is: success shows its message and closes the
	 * screen, failure shows it in an alert.
	 */
	@Override
	public <T> void processResponse(T response, int reqId) {
		if (response != null) {
			if (response instanceof MobileUserResponse) {
				MobileUserResponse mobileRespo = (MobileUserResponse) response;
				boolean success = mobileRespo.isSuccess();
				if (success) {
					Toast.makeText(SignUpActivity.this, mobileRespo.getMessage(), Toast.LENGTH_LONG).show();
					finish();
				} else {
					Utils.showAlertDialog(SignUpActivity.this, mobileRespo.getMessage());
				}
			} else if (reqId == GET_SECURITY_QUESTIONS) {

				if (response instanceof MobileSecurityQuestion[]) {
					MobileSecurityQuestion[] securityQuestions = (MobileSecurityQuestion[]) response;
					for (MobileSecurityQuestion securityQuestion : securityQuestions) {
						// Entries with id -1 are not stored locally.
						if (securityQuestion.getSecurityQuestionId() != -1)
							DataAccessLayer.getInstance().saveSecurityQuestion(securityQuestion);
					}
					List<MobileSecurityQuestion> securityQuestionList = new ArrayList<MobileSecurityQuestion>(Arrays.asList(securityQuestions));
					// Only index 0 is checked for id -1: for ids [-1, 3, 5] the spinner shows 3
					// and 5.
					if (securityQuestionList.get(0).getSecurityQuestionId() == -1) {
						securityQuestionList.remove(0);
					}
					questionAdapter = new ArrayAdapter<MobileSecurityQuestion>(this, R.layout.security_question_spinner, securityQuestionList);
					questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					securityQuestionsSpinner.setPrompt(getString(R.string.select_securty_question));
					securityQuestionsSpinner.setAdapter(new NothingSelectedSpinnerAdapter(questionAdapter, R.layout.security_question_spinner,
							this));
					securityQuestionsSpinner.setOnItemSelectedListener(this);
				} else {
					Toast.makeText(SignUpActivity.this, getResources().getString(R.string.securityQuestions_canNot_be_fetched),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any other non-null response type, with any request id, ends here.
				Toast.makeText(SignUpActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A null response is reported as an unreachable server.
			Toast.makeText(SignUpActivity.this, "Server unreachable", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the birthday wheel starting at the current date in the default locale, inside the
	 * birthday layout.
	 */
	private void showWheelView() {
		LinearLayout birthdayWheelLayout = (LinearLayout) findViewById(R.id.birthday);
		LinearLayout birthdayContainer = (LinearLayout) findViewById(R.id.birthdayContainer);
		final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		// to view wheel list
		Calendar dateandtime = Calendar.getInstance(Locale.getDefault());
		datePickerDailog = new DatePickerDailog(SignUpActivity.this, dateandtime, birthdayWheelLayout);
		// set datePickeer to full width
		datePickerDailog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		birthdayContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the scroll view's parent not to intercept the gesture; returning false
				// still lets the touch reach the wheel views.
				scrollView1.getParent().requestDisallowInterceptTouchEvent(true);
				return false;

			}
		});
	}

	/**
	 * showDialog caches the dialog built here, so this runs again for PHOTO_DIALOG only after
	 * removeDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		final Dialog d;
		switch (id) {

		case PHOTO_DIALOG: {

			d = new Dialog(this);
			d.getWindow();
			// requestWindowFeature has to come before setContentView, or the window rejects it.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.image_dialog);
			d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Button addImagebtn = (Button) d.findViewById(R.id.add_image_button);
			Button useCamerabtn = (Button) d.findViewById(R.id.use_camera_button);
			Button useLibrarybtn = (Button) d.findViewById(R.id.use_library_button);
			Button cancelbtn = (Button) d.findViewById(R.id.cancel_button);

			// These shared-listener bindings are replaced below for the camera and library
			// buttons, and the add-image button is hidden.
			addImagebtn.setOnClickListener(onClickListener);
			useCamerabtn.setOnClickListener(onClickListener);
			useLibrarybtn.setOnClickListener(onClickListener);

			cancelbtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Removing PHOTO_DIALOG drops the dialog that showDialog cached,
					// so the next tap on the photo builds a fresh one through onCreateDialog.
					removeDialog(PHOTO_DIALOG);

				}
			});

			addImagebtn.setVisibility(View.GONE);
			useLibrarybtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// dismiss keeps the cached dialog for the next tap, unlike the cancel button,
					// which removes it.
					d.dismiss();
					openGallery();
				}

			});

			useCamerabtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					d.dismiss();
					openCamera();
				}
			});
			break;
		}

		// Only PHOTO_DIALOG is built here; any other id gets a null dialog.
		default:
			d = null;
		}

		return d;
	}

	private void validateForm() {
		checkEmail();

	}

	/**
	 * Shows an alert and returns false when the checkbox is unchecked.
	 */
	public boolean checkAcceptTerms() {
		boolean isAccepted = true;
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
		if (checkBox.isChecked()) {
			isAccepted = true;
		} else {
			isAccepted = false;
			Utils.showAlertDialog(this, getResources().getString(R.string.Please_accept_terms_and_condition));
		}
		return isAccepted;
	}

	private void checkEmail() {
		EditText emailId = (EditText) findViewById(R.id.email_box);

		boolean isValidId = Utils.isValidEmail(emailId.getText().toString());
		if (isValidId) {
			isValidPassword();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.email_invalid));
		}
	}

	private void isValidPassword() {

		EditText passwordBox = (EditText) findViewById(R.id.password_box);
		boolean isValidLength = passwordBox.getText().toString().length() >= MIN_PASSWD_LENGTH;
		if (isValidLength) {
			isValidsecurityQuestion();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.password_invalid));
		}
	}

	private void isValidsecurityQuestion() {

		Spinner securityQuestions = (Spinner) findViewById(R.id.securityQuestions);

		// Passes only when getSelectedItem returns non-null.
		boolean isValidSecurityQues = securityQuestions.getSelectedItem() != null;
		if (isValidSecurityQues) {
			isValidSecurityAnswer();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.security_question_invalid));
		}

	}

	private void isValidSecurityAnswer() {

		EditText answerBox = (EditText) findViewById(R.id.security_answerBox);

		// Only emptiness is rejected: an answer of a single space has length 1 and passes.
		boolean isValidAnswer = answerBox.getText().toString().length() != 0;
		if (isValidAnswer) {
			postData();
		} else {
			Utils.showAlertDialog(this, getResources().getString(R.string.security_answer_invalid));
		}
	}

	/**
	 * The deprecation suppression covers getResources().getDrawable(int).
	 */
	@SuppressWarnings({ "deprecation" })
	private void postData() {
		Bitmap bitmap = null;
		ImageView imageView = (ImageView) findViewById(R.id.addPhoto_button);
		// Uses the add-photo view's bitmap, falling back to the penguin drawable when that bitmap
		// is null.
		if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
			bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			Drawable d = getResources().getDrawable(R.drawable.penguin);
			bitmap = ((BitmapDrawable) d).getBitmap();
		}

		// Collects every field plus the selected question's id and runs the task; its
		// MobileUserResponse returns through processResponse.
		new RegistrationTask<MobileUserResponse>(SignUpActivity.this, bitmap, ((EditText) findViewById(R.id.email_box)).getText().toString(),
				((EditText) findViewById(R.id.password_box)).getText().toString(), ((EditText) findViewById(R.id.firstName_box)).getText().toString(),
				((EditText) findViewById(R.id.lastname_box)).getText().toString(), ((EditText) findViewById(R.id.phone_no_box)).getText().toString(),
				((EditText) findViewById(R.id.security_answerBox)).getText().toString(),
				((EditText) findViewById(R.id.mapCountry)).getText().toString(), ((EditText) findViewById(R.id.mapCity)).getText().toString(),
				((EditText) findViewById(R.id.language_box)).getText().toString(), datePickerDailog.getSelectedDate(), gender,
				((MobileSecurityQuestion) ((Spinner) findViewById(R.id.securityQuestions)).getSelectedItem()).getSecurityQuestionId(),
				MobileUserResponse.class).execute();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
