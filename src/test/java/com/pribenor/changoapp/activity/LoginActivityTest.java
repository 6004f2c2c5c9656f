/*
 * Exercises the login screen under Robolectric against the test server that AppTestSupport starts
 * before each test. Setup builds LoginActivity and waits for its language spinner to fill.
 * Teardown waits for the background lookup sync and closes the database, so every test starts from
 * a fresh screen and an empty store. The logIn helper only types credentials and clicks the
 * button. Tests then poll with waitUntil for what the server round trip changes: the next started
 * activity, the stored user, the session, an alert message, or the lookup tables in
 * DataAccessLayer.
 */
package com.pribenor.changoapp.activity;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Built fresh for each test in openLoginScreen; the helper and the tests read views from it.
	 */
	private LoginActivity login;

	@Before
	public void openLoginScreen() throws Exception {
		AppTestSupport.startServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Three entries are the support languages the test server offers, and
		// lookupTablesAreSyncedWhenEmpty expects three as well; waiting here keeps tests from
		// touching the spinner before it is filled.
		waitUntil(() -> ((Spinner) login.findViewById(R.id.spinner1)).getCount() == 3);
	}

	@After
	public void closeDatabase() throws Exception {
		// the lookup sync that the screen started runs in the background: let it end in this test
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		AppTestSupport.closeDatabase();
	}

	/**
	 * Fills and clicks without waiting, so callers must wait for any server reply themselves.
	 */
	private void logIn(String email, String password) {
		((EditText) login.findViewById(R.id.user_email_box)).setText(email);
		((EditText) login.findViewById(R.id.passwrd_box)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void seedUserLogsInAndIsStoredWithPhoto() throws Exception {
		// The address is typed with a capital letter but is read back in lower case, so the stored
		// email is expected to be lowercased.
		logIn("Anna@example.com", "anna123");
		// The main screen starts only after the server answers, so peek until it appears;
		// getNextStartedActivity then takes it off Robolectric's queue.
		waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(ChangoMainTabActivtiy.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("userId", 0));
		// The user row is written apart from starting the next screen, hence a second wait.
		waitUntil(() -> DataAccessLayer.getInstance().getUser(1) != null);
		assertEquals("anna@example.com", DataAccessLayer.getInstance().getUser(1).getEmail());
		assertTrue(DataAccessLayer.getInstance().getUser(1).getImage().length > 0);
		assertEquals(1, new SessionManager(login).getUserId());
		// Checks that the login request path reached the test server over HTTPS.
		assertTrue(AppTestSupport.server.overHttps.contains("/m/osmmobile/login"));
	}

	@Test
	public void accountWithoutDetailsLogsInAndIsStored() throws Exception {
		// AppTestSupport.logIn runs the whole flow on its own screen and returns the started
		// intent; an account with no extra details must still reach the main tabs.
		assertEquals(ChangoMainTabActivtiy.class.getName(), AppTestSupport.logIn("olga@example.com", "olga123").getComponent().getClassName());
	}

	@Test
	public void badCredentialsAreRefused() throws Exception {
		logIn("anna@example.com", "wrong-password");
		// Only the wrong password needs the server, so only it is awaited; the malformed email and
		// the empty password are asserted at once, which means those alerts are shown before any
		// request.
		waitUntil(() -> login.getString(R.string.invalid_user).equals(alertMessage()));
		logIn("anna.example.com", "anna123");
		assertEquals(login.getString(R.string.email_invalid), alertMessage());
		logIn("anna@example.com", "");
		assertEquals(login.getString(R.string.enter_password), alertMessage());
	}

	@Test
	public void languagesComeWithFlagsAndChangeTheScreen() throws Exception {
		Spinner languages = (Spinner) login.findViewById(R.id.spinner1);
		// The row for position 1; its flag loads in the background, so the drawable becomes a
		// BitmapDrawable only later.
		ImageView flag = (ImageView) languages.getAdapter().getView(1, null, languages).findViewById(R.id.languagePhoto);
		waitUntil(() -> flag.getDrawable() instanceof BitmapDrawable);

		// a flag already stored on the device is shown from its file
		Bitmap stored = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		// The server's flags give no reason to be solid magenta, so seeing magenta later shows
		// that the row used the file.
		stored.eraseColor(Color.MAGENTA);
		// Written before the position 2 row is built, so that row finds fr.png in the app root
		// folder.
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getAppRootFolder(), "fr.png"))) {
			stored.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView french = (ImageView) languages.getAdapter().getView(2, null, languages).findViewById(R.id.languagePhoto);
		// Pixel (8, 6) is the centre of the 16 by 12 image.
		waitUntil(() -> french.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) french.getDrawable()).getBitmap().getPixel(8, 6) == Color.MAGENTA);

		languages.setSelection(1);
		// Selecting position 1 stores sequence "2", so sequences are one-based while spinner
		// positions are zero-based; the abbreviation and the locale follow from that sequence.
		waitUntil(() -> "2".equals(new SessionManager(login).getLANGUAGE_SEQUENCE()));
		assertEquals("ru", new SessionManager(login).getLANGUAGE_ABBREVIATION());
		assertEquals("ru", new SessionManager(login).getAPP_LOCALE());
		assertEquals(login.getString(R.string.log_in), ((Button) login.findViewById(R.id.login_button)).getText().toString());
		// The button label must now contain a Cyrillic letter, showing that the strings come from
		// the Russian resources.
		assertTrue(login.getString(R.string.log_in).matches(".*[А-я].*"));

		languages = (Spinner) login.findViewById(R.id.spinner1);
		languages.setSelection(2);
		waitUntil(() -> "3".equals(new SessionManager(login).getLANGUAGE_SEQUENCE()));
		assertEquals("fr", new SessionManager(login).getLANGUAGE_ABBREVIATION());
	}

	@Test
	public void forgottenPasswordNeedsTheRightAnswer() throws Exception {
		login.findViewById(R.id.forget_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner questions = (Spinner) dialog.findViewById(R.id.securityQuestions);
		// The question list fills in the background, so wait for its four entries before selecting
		// one.
		waitUntil(() -> questions.getCount() == 4);
		questions.setSelection(1);
		((EditText) dialog.findViewById(R.id.email)).setText("anna@example.com");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		// With no answer the check fails without waiting and shows a toast rather than an alert.
		assertEquals(login.getString(R.string.please_enter_security_answer), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.security_answerBox)).setText("brown");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		// The same dialog is reused: the right answer for this account brings the email-sent
		// alert, and a wrong one brings the mismatch alert.
		waitUntil(() -> login.getString(R.string.email_sent_to_you).equals(alertMessage()));

		((EditText) dialog.findViewById(R.id.security_answerBox)).setText("Smith");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		waitUntil(() -> login.getString(R.string.username_security_nt_match).equals(alertMessage()));
	}

	@Test
	public void lookupTablesAreSyncedWhenEmpty() throws Exception {
		DataAccessLayer data = DataAccessLayer.getInstance();
		// The limits are the same table the teardown waits on, so they are taken as the end of the
		// sync.
		waitUntil(() -> data.getUserRouteDescriptionLimits() != null);
		assertEquals(4, data.getCountries().size());
		// Only the cities of country id 3 are counted.
		assertEquals(2, data.getCitiesAccToCountry(3).size());
		assertEquals(4, data.getCategories().size());
		assertEquals(5, data.getTypes().size());
		assertEquals(5, data.getLanguages().size());
		assertEquals(3, data.getSupportLanguages().size());
		assertNotNull(data.getUserRouteDescriptionLimits().getMaxUserDscImageSize());
	}
}
