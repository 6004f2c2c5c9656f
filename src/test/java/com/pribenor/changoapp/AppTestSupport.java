/*
 * Static helpers for the app's Robolectric tests. A test calls startServer first, since it also
 * sets the device id the server knows. openLogin and logIn drive the real login screen, waitUntil
 * runs the main looper while background requests finish, and closeDatabase ends a test so the next
 * one gets a fresh database. serverUp and server last for the whole JVM, so the server starts only
 * once across all tests.
 */
package com.pribenor.changoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribenor.changoapp.activity.LoginActivity;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.data.DatabaseHelper;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the app's tests share: the stand-in server, this device, waiting for replies, and a fresh database. */
public class AppTestSupport {

	/** The device id that the stand-in server's first user registered. */
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";

	/**
	 * Set even when the port was taken, so later calls do not try to bind again.
	 */
	private static boolean serverUp;

	/** The stand-in server these tests started, or null when the README's server command runs it. */
	public static StubServer server;

	/** Starts the stand-in server once, on port 80, where the hosts entry sends the app's host names. */
	public static void startServer() throws IOException {
		if (!serverUp) {
			try {
				// A BindException means port 80 is already held; server then stays null and the
				// tests talk to the process already listening.
				server = StubServer.start(80);
			} catch (BindException alreadyRunning) {
				// the README's server command is running
			}
			serverUp = true;
		}
		// Runs on every call, outside the once-only block, because Robolectric gives each test
		// fresh settings; the app then reads DEVICE_ID as its ANDROID_ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Polls every 20 ms of real time and idles the main looper on each pass so that replies
		// posted to it get handled. The check after the loop fails the test with "timed out"
		// unless the condition holds at the end.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The reminder that a large route is still being saved has stopped: its next tick, 3 s on, shows no toast. */
	public static void reminderStops() throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		// 3.5 s of real time covers the 3 s tick with half a second to spare; the idle then runs
		// whatever fell due.
		Thread.sleep(3500);
		ShadowLooper.idleMainLooper();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** The message of the alert shown last, or null. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	/** Stores a server route as the download screens do (a "myRoute" with its POIs and points), and returns its local id. */
	public static int storeDownloaded(Route route) throws Exception {
		DataAccessLayer dal = DataAccessLayer.getInstance();
		MobileRoute mobileRoute = new MobileRoute(route);
		mobileRoute.setType("myRoute");
		mobileRoute.setDescriptionDownloaded(1);
		// Saved first, because the id it returns ties the POIs and points to the route.
		int routeId = dal.saveRoute(mobileRoute);
		dal.updateMUltiplePois(route.getPoi(), routeId);
		dal.saveMultipleRoutePoints(route.getRoutePoints(), routeId);
		// The stored points are polled for instead of being taken as stored when the call returns;
		// the wait ends once at least as many are stored as the route carries.
		waitUntil(() -> dal.getRoutePoint(routeId).size() >= route.getRoutePoints().size());
		return routeId;
	}

	/** A GPS fix two seconds after the last one, handed to the location manager's listeners. */
	public static void gpsFix(ShadowLocationManager gps, double latitude, double longitude) {
		// Advancing the main looper's clock first runs whatever falls due in those two seconds and
		// places this location 2 s after the last one.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(fix);
	}

	/**
	 * Closes the database of this test, so that the next test opens its own. The helper is closed
	 * whatever its count: the app's receiver takes it once more each time it runs.
	 */
	public static void closeDatabase() {
		DataAccessLayer.closeDbConnection();
		// close is called directly rather than releasing, because the usage count may be above
		// one; setHelper(null) then makes the next getHelper build a new helper.
		OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
		OpenHelperManager.setHelper(null);
	}

	/** Opens the login screen, as the launcher does, and waits for its languages and security questions. */
	public static LoginActivity openLogin() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// 3 languages and 3 security questions are what the server supplies, so waiting on both
		// means both requests have been handled.
		waitUntil(() -> ((Spinner) login.findViewById(R.id.spinner1)).getCount() == 3 && DataAccessLayer.getInstance().getSecurityQuestion().size() == 3);
		return login;
	}

	/** Logs in on a new login screen and waits until the user is stored; returns the Intent it started. */
	public static Intent logIn(String email, String password) throws InterruptedException {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.user_email_box)).setText(email);
		((EditText) login.findViewById(R.id.passwrd_box)).setText(password);
		// Clears the starts left over from opening the screen, so the wait below sees only the one
		// the login click causes.
		Shadows.shadowOf(login).clearNextStartedActivities();
		login.findViewById(R.id.login_button).performClick();
		waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		waitUntil(() -> {
			// userId 0 is used when the extra is absent; no user is then found and the wait times
			// out.
			MobileUser user = DataAccessLayer.getInstance().getUser(next.getIntExtra("userId", 0));
			return user != null && password.equals(user.getPassword());
		});
		return next;
	}

	/** A 40 x 30 JPEG, as the camera or the gallery gives it. */
	public static byte[] photo() {
		// 40 x 30 is the size that cropLeftHalf's drag assumes: x 40 is the right edge, 20 the
		// middle, and y 15 half the height.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Takes a camera photo with the screen's photo button, the screen being recreated (as on a
	 * rotation) while the camera is open; crops it as cropLeftHalf does and returns the new screen.
	 */
	public static <T extends Activity> T cameraPhotoAcrossRecreation(ActivityController<T> screen) throws IOException {
		screen.get().findViewById(R.id.addPhoto_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.use_camera_button).performClick();
		// The camera is not run; its request, carrying the output Uri the screen chose, is taken
		// from the started activities.
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(screen.get()).getNextStartedActivityForResult();
		// Writing the JPEG to the EXTRA_OUTPUT path does what the camera app would.
		Files.write(Paths.get(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo());
		// The result goes to the recreated screen, which must keep the photo path across
		// recreation to find the file.
		T recreated = screen.recreate().get();
		Shadows.shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		cropLeftHalf(recreated);
		return recreated;
	}

	/**
	 * The screen recreated as on a rotation, inside the parent the old one had (which Robolectric's
	 * own recreate leaves out): its state saved, the old one destroyed, a new one made from the state.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> recreated(ActivityController<T> screen) {
		Bundle state = new Bundle();
		// Read before the old screen is destroyed.
		Activity parent = screen.get().getParent();
		// State is saved before the old screen is taken down.
		screen.saveInstanceState(state).pause().stop().destroy();
		// Same class and Intent as before; the cast is needed because getClass is not typed as
		// Class<T>.
		ActivityController<T> again = Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.getIntent());
		// Set before setup so onCreate already sees the parent.
		Shadows.shadowOf(again.get()).setParent(parent);
		return again.setup(state);
	}

	/** Works the crop screen that the screen started: drags the box's right edge to the middle of the photo, saves, and hands the result back. */
	public static void cropLeftHalf(Activity screen) {
		ShadowActivity.IntentForResult started = Shadows.shadowOf(screen).getNextStartedActivityForResult();
		CropImage crop = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
		ImageView image = (ImageView) crop.findViewById(R.id.crop_image_view);
		float[] drag = { 40, 15, 20, 15 };
		// mapPoints turns photo pixel positions into view positions in place, through the image's
		// current matrix.
		image.getImageMatrix().mapPoints(drag);
		// A press on the middle of the right edge followed by a move to the photo's centre narrows
		// the box to the left half.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], drag[1], 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag[2], drag[3], 0));
		crop.findViewById(R.id.crop_save).performClick();
		// The crop screen's result code and Intent are handed to the screen as the answer to its
		// original request.
		Shadows.shadowOf(screen).receiveResult(started.intent, Shadows.shadowOf(crop).getResultCode(), Shadows.shadowOf(crop).getResultIntent());
	}
}
