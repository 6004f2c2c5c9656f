package com.pribenor.changoapp;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pribenor.changoapp.data.DataAccessLayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the app's tests share: the stand-in server, this device, waiting for replies, and a fresh database. */
public class AppTestSupport {

	/** The device id that the stand-in server's first user registered. */
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";

	private static boolean serverUp;

	/** The stand-in server these tests started, or null when the README's server command runs it. */
	public static StubServer server;

	/** Starts the stand-in server once, on port 80, where the hosts entry sends the app's host names. */
	public static void startServer() throws IOException {
		if (!serverUp) {
			try {
				server = StubServer.start(80);
			} catch (BindException alreadyRunning) {
				// the README's server command is running
			}
			serverUp = true;
		}
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The message of the alert shown last, or null. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	/** Closes the database of this test, so that the next test opens its own. */
	public static void closeDatabase() {
		DataAccessLayer.closeDbConnection();
		OpenHelperManager.releaseHelper();
	}
}
