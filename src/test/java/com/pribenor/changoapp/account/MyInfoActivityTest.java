/*
 * Tests the profile screen opened from the account dashboard's first icon, against the server that
 * AppTestSupport starts. Each test logs in a seeded user, and offline cases clear the active
 * NetworkInfo only while a screen is built. Screens are reopened after a save, and the tests wait
 * for the server's reply to show, to check what was stored. The photo tests follow a picture from
 * the gallery or camera through cropping to the saved profile, measuring it by the bitmap width on
 * the photo button.
 */
package com.pribenor.changoapp.account;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.MobileUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void closeDatabase() throws Exception {
		// Waits for the lookups that the login stores in the background before closing the
		// database, so that storing does not run against a closed handle.
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		AppTestSupport.closeDatabase();
	}

	/** Taps the account dashboard's info icon and opens the screen it starts. */
	private static ActivityController<MyInfoActivity> fromDashboard() {
		AccountMainActivity dashboard = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
		((GridView) dashboard.findViewById(R.id.dashboard_grid)).performItemClick(null, 0, 0);
		// Returns the controller, not the activity, so the camera test can recreate the screen
		// across the camera round trip.
		return Robolectric.buildActivity(MyInfoActivity.class, Shadows.shadowOf(dashboard).getNextStartedActivity()).setup();
	}

	private static MyInfoActivity openFromDashboard() {
		return fromDashboard().get();
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The photo's width is what the tests compare; a drawable that is not a bitmap, or no
	 * drawable, gives 0.
	 */
	private static int photoWidth(Activity screen) {
		Drawable photo = ((ImageView) screen.findViewById(R.id.addPhoto_button)).getDrawable();
		return photo instanceof BitmapDrawable ? ((BitmapDrawable) photo).getBitmap().getWidth() : 0;
	}

	@Test
	public void profileShowsTheAccountAndSavesChanges() throws Exception {
		AppTestSupport.logIn("clara@example.com", "clara123");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		// Built offline, the screen fills from the stored profile, so the stored last name shows
		// without a server reply.
		assertEquals("Martin", text(openFromDashboard(), R.id.lastname_box));
		Shadows.shadowOf(network).setActiveNetworkInfo(online);

		MyInfoActivity info = openFromDashboard();
		// The online screen fills in later, once the server's profile arrives; the first name is
		// the sign it has.
		waitUntil(() -> "Clara".equals(text(info, R.id.firstName_box)));
		assertEquals("Paris", text(info, R.id.mapCity));
		assertTrue(((RadioButton) info.findViewById(R.id.female_radiobutt)).isChecked());
		// The spinner's selection is compared by the question's id, not its text.
		assertEquals(2, ((MobileSecurityQuestion) ((Spinner) info.findViewById(R.id.questionDropDown)).getSelectedItem()).getSecurityQuestionId());
		((EditText) info.findViewById(R.id.firstName_box)).setText("Claire");
		((EditText) info.findViewById(R.id.mapCity)).setText("Moscow");
		((CheckBox) info.findViewById(R.id.checkBox1)).setChecked(true);
		info.findViewById(R.id.save_button).performClick();

		MyInfoActivity again = openFromDashboard();
		waitUntil(() -> "Claire".equals(text(again, R.id.firstName_box)));
		// Only the city was typed, yet the country field is expected to read Russia after the
		// save; the last name stays as stored.
		assertEquals("Moscow Russia Martin", text(again, R.id.mapCity) + " " + text(again, R.id.mapCountry) + " " + text(again, R.id.lastname_box));
		// The birthday group must still hold its three children after the save.
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.birthday)).getChildCount());
	}

	@Test
	public void galleryPhotoIsCroppedShownAndSent() throws Exception {
		AppTestSupport.logIn("clara@example.com", "clara123");
		MyInfoActivity info = openFromDashboard();
		waitUntil(() -> text(info, R.id.firstName_box).length() > 0);
		info.findViewById(R.id.addPhoto_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.use_library_button).performClick();
		Intent gallery = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content Uri must resolve to real image bytes, because the screen reads the
		// picture through the ContentResolver.
		Shadows.shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(AppTestSupport.photo()));
		Shadows.shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop is expected to leave a photo 20 pixels wide on the button.
		AppTestSupport.cropLeftHalf(info);
		assertEquals(20, photoWidth(info));

		((CheckBox) info.findViewById(R.id.checkBox1)).setChecked(true);
		info.findViewById(R.id.save_button).performClick();
		MyInfoActivity again = openFromDashboard();
		// The reopened screen shows the saved photo at the same width, which means the cropped
		// picture, not the original, was sent.
		waitUntil(() -> photoWidth(again) == 20);
	}

	@Test
	public void cameraPhotoReachesTheScreenRecreatedMeanwhile() throws Exception {
		AppTestSupport.logIn("clara@example.com", "clara123");
		// The screen is recreated while the camera is out; the photo must still land on the new
		// instance at the cropped width.
		assertEquals(20, photoWidth(AppTestSupport.cameraPhotoAcrossRecreation(fromDashboard())));
	}

	@Test
	public void withoutAStoredBirthDateTheWheelsStartTodayAndTheProfileSaves() throws Exception {
		AppTestSupport.logIn("clara@example.com", "clara123");
		// User 3's stored record loses its date of birth, and the screen is then built offline so
		// it fills from that record.
		MobileUser clara = DataAccessLayer.getInstance().getUser(3);
		clara.setDob("");
		DataAccessLayer.getInstance().updateUser(clara);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		MyInfoActivity info = openFromDashboard();
		Shadows.shadowOf(network).setActiveNetworkInfo(online);
		// With no stored date the birthday wheels are still built, three of them, starting at
		// today.
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.birthday)).getChildCount());
		((CheckBox) info.findViewById(R.id.checkBox1)).setChecked(true);
		info.findViewById(R.id.save_button).performClick();
		// The save shows a dialog that closes when the server replies; its closing shows the save
		// finished.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void matchingPasswordsAreSavedAndLogInWithThem() throws Exception {
		AppTestSupport.logIn("dmitri@example.com", "dmitri123");
		MyInfoActivity info = openFromDashboard();
		info.findViewById(R.id.password_box).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText("dmitri456");
		((EditText) dialog.findViewById(R.id.resetpassword)).setText("dmitri789");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		// Mismatched entries are refused at once with a toast; no request is sent.
		assertEquals(info.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.resetpassword)).setText("dmitri456");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		waitUntil(() -> info.getString(R.string.password_successfully_changed).equals(alertMessage()));
		// Logging in with the new password reaching the main tab screen shows the server stored
		// it.
		assertEquals(ChangoMainTabActivtiy.class.getName(), AppTestSupport.logIn("dmitri@example.com", "dmitri456").getComponent().getClassName());
	}
}
