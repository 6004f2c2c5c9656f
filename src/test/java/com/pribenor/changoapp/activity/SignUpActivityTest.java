/*
 * Drives the sign-up screen under Robolectric against the AppTestSupport test server. Setup opens
 * the login screen, clicks sign up and builds SignUpActivity from the intent that login started.
 * It keeps the controller so a test can recreate the screen. The main test fills every field,
 * takes a camera photo through the dialog, crops it and saves. It then logs in as the new user to
 * check that every field and the photo came back from the server into the local store. Other tests
 * check the order of the validation messages and the terms link, and teardown waits for the lookup
 * sync before closing the database.
 */
package com.pribenor.changoapp.activity;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.ui.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	/**
	 * Kept beside the activity because cameraPhotoAcrossRecreation needs the controller to
	 * recreate the screen.
	 */
	private ActivityController<SignUpActivity> signUpScreen;
	private SignUpActivity signUp;

	@Before
	public void openSignUp() throws Exception {
		AppTestSupport.startServer();
		LoginActivity login = AppTestSupport.openLogin();
		login.findViewById(R.id.sign_up).performClick();
		// Building from the started intent hands SignUpActivity whatever extras the login screen
		// put in it.
		signUpScreen = Robolectric.buildActivity(SignUpActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
		signUp = signUpScreen.get();
	}

	@After
	public void closeDatabase() throws Exception {
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		AppTestSupport.closeDatabase();
	}

	private void fill(int id, String text) {
		((EditText) signUp.findViewById(id)).setText(text);
	}

	@Test
	public void filledFormWithCameraPhotoRegistersAUserWhoCanLogIn() throws Exception {
		fill(R.id.email_box, "emma@example.com");
		fill(R.id.password_box, "emma123");
		fill(R.id.firstName_box, "Emma");
		fill(R.id.lastname_box, "Weber");
		fill(R.id.mapCountry, "France");
		fill(R.id.mapCity, "Paris");
		fill(R.id.language_box, "French");
		fill(R.id.security_answerBox, "Rex");
		((Spinner) signUp.findViewById(R.id.securityQuestions)).setSelection(2);
		signUp.findViewById(R.id.female_radiobutt).performClick();
		ViewGroup birthday = (ViewGroup) signUp.findViewById(R.id.birthday);
		((WheelView) birthday.getChildAt(2)).setCurrentItem(1995 - Calendar.getInstance().get(Calendar.YEAR) + 100);
		((WheelView) birthday.getChildAt(1)).setCurrentItem(5);
		((WheelView) birthday.getChildAt(0)).setCurrentItem(14);

		signUp.findViewById(R.id.addPhoto_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.use_camera_button).performClick();
		// Clicking the camera button starts an activity for result; its EXTRA_OUTPUT uri names the
		// file the screen reads back.
		Intent camera = Shadows.shadowOf(signUp).getNextStartedActivityForResult().intent;
		// Plays the camera's part by writing the test photo to that file before the result is
		// delivered.
		Files.write(Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), AppTestSupport.photo());
		Shadows.shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);
		// The screen then goes through cropping; the helper keeps the left half, which
		// assertBluePhoto expects to be 20 pixels wide.
		AppTestSupport.cropLeftHalf(signUp);
		assertBluePhoto(((BitmapDrawable) ((ImageView) signUp.findViewById(R.id.addPhoto_button)).getDrawable()).getBitmap());

		((CheckBox) signUp.findViewById(R.id.checkBox1)).setChecked(true);
		signUp.findViewById(R.id.save_button).performClick();
		// The screen finishes itself only after the server accepts the registration, so poll on
		// isFinishing.
		waitUntil(signUp::isFinishing);
		assertTrue(AppTestSupport.server.overHttps.contains("/m/osmmobile/register"));

		Intent main = AppTestSupport.logIn("emma@example.com", "emma123");
		assertEquals(ChangoMainTabActivtiy.class.getName(), main.getComponent().getClassName());
		MobileUser emma = DataAccessLayer.getInstance().getUser(main.getIntExtra("userId", 0));
		// One string compares all the fields at once, so a failure shows every value; the trailing
		// 2 is the security question position selected above.
		assertEquals("Emma Weber Female 1995-06-15 Paris France French 2", emma.getFirstName() + " " + emma.getLastName() + " " + emma.getGender() + " "
				+ emma.getDob() + " " + emma.getCityName() + " " + emma.getCountryName() + " " + emma.getLanguageName() + " " + emma.getSecurityQuetionId());
		// The photo is read back as bytes from the stored user and must still be the blue crop.
		assertBluePhoto(BitmapFactory.decodeByteArray(emma.getImage(), 0, emma.getImage().length));
	}

	@Test
	public void cameraPhotoReachesTheScreenRecreatedMeanwhile() throws Exception {
		// The helper returns the new activity instance; the photo taken before recreation must
		// appear on it.
		signUp = AppTestSupport.cameraPhotoAcrossRecreation(signUpScreen);
		assertBluePhoto(((BitmapDrawable) ((ImageView) signUp.findViewById(R.id.addPhoto_button)).getDrawable()).getBitmap());
	}

	/** The left half of the camera's blue photo. */
	private static void assertBluePhoto(Bitmap photo) {
		// Samples x 10, the middle column, halfway down, and requires it to be mostly blue, low in
		// red and fully opaque; the hex value becomes the failure message.
		assertEquals(20, photo.getWidth());
		int middle = photo.getPixel(10, photo.getHeight() / 2);
		assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 60 && Color.alpha(middle) == 255);
	}

	@Test
	public void eachCheckShowsItsMessage() {
		// Checks run in a fixed order and the first failing one shows its alert, so each step
		// fixes the previous fault to reach the next: terms, email format, password length (five
		// characters rejected, six pass), security question, then answer.
		signUp.findViewById(R.id.save_button).performClick();
		assertEquals(signUp.getString(R.string.Please_accept_terms_and_condition), alertMessage());
		((CheckBox) signUp.findViewById(R.id.checkBox1)).setChecked(true);
		fill(R.id.email_box, "emma.example.com");
		signUp.findViewById(R.id.save_button).performClick();
		assertEquals(signUp.getString(R.string.email_invalid), alertMessage());
		fill(R.id.email_box, "emma@example.com");
		fill(R.id.password_box, "emma1");
		signUp.findViewById(R.id.save_button).performClick();
		assertEquals(signUp.getString(R.string.password_invalid), alertMessage());
		fill(R.id.password_box, "emma12");
		signUp.findViewById(R.id.save_button).performClick();
		assertEquals(signUp.getString(R.string.security_question_invalid), alertMessage());
		((Spinner) signUp.findViewById(R.id.securityQuestions)).setSelection(1);
		signUp.findViewById(R.id.save_button).performClick();
		assertEquals(signUp.getString(R.string.security_answer_invalid), alertMessage());
	}

	@Test
	public void termsLinkShowsTheTerms() {
		signUp.findViewById(R.id.terms_and_conditions).performClick();
		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, Shadows.shadowOf(signUp).getNextStartedActivity()).setup().get();
		WebView page = (WebView) terms.findViewById(R.id.webView1);
		// The terms text is handed to loadDataWithBaseURL, so the test compares the data of the
		// last such call.
		assertEquals(terms.getString(R.string.terms_conditions_text), Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data);
	}
}
