/*
 * Static, stateless helpers used across the app: dialogs, GPS and network checks, URL building,
 * downloads into the app's external files folder, zip unpacking, storage sizes, and screen and
 * photo orientation. getUrl builds the query strings for WebService.webGet. writeStreamToFile and
 * unpackZip both work in the folder that getAppRootFolder returns, so a zip saved there can be
 * unpacked by its bare name.
 */
package com.pribenor.changoapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.Surface;

import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	/**
	 * The app's media folder on external storage: route images, description media and downloaded
	 * zips are kept here under their bare names.
	 */
	public static File getAppRootFolder() {
		// Uses the application context, so no Activity is needed; the platform returns null here
		// when shared storage is not available.
		return ChangoApplication.getAppContext().getExternalFilesDir(null);
	}

	/** An alert with the given message and an OK button. */
	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(message)
				.setPositiveButton(R.string.ok_label, null).show();
	}

	public static void showBasicOkDialog(String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, listener).show();
	}

	/** Asks the user to switch GPS on; Yes opens the location settings. */
	public static void enableGPS(final Context context) {
		// The dialog only opens the settings screen; call isGpsEnable again afterwards to learn
		// whether GPS was switched on.
		new AlertDialog.Builder(context).setTitle(R.string.location_manager).setMessage(R.string.enable_gps)
				.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.no_label, null).show();
	}

	public static boolean isGpsEnable(Context context) {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not available.
		return info != null && info.isConnected();
	}

	/** Whether a data connection is up (same test as isNetworkAvailable). */
	public static boolean networkStatus(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Callers use it to choose the themed AlertDialog.Builder constructor, which needs Honeycomb.
	 */
	public static boolean isAndroidVersionGreaterThanEclair() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isValidEmail(CharSequence target) {
		return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/** base + method + "?" + the URL-encoded params joined with "&". */
	public static String getUrl(String base, String method, Map<String, ?> params) {
		StringBuilder url = new StringBuilder(base).append(method);
		char separator = '?';
		try {
			for (Map.Entry<String, ?> param : params.entrySet()) {
				url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return url.toString();
	}

	/** The bytes at the url, or null when they can't be fetched. */
	public static byte[] DownloadImage(String url) {
		try {
			// Reads the whole reply into memory. Any IOException gives null, a malformed url
			// included, since MalformedURLException is an IOException.
			return IOUtils.toByteArray(new URL(url));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves what the url serves into file; returns the file's path, or null on failure. */
	public static String writeStreamToFile(String url, File file) {
		try {
			// copyURLToFile creates missing parent folders and overwrites an existing file.
			FileUtils.copyURLToFile(new URL(url), file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void copyImage(File source, File destination) throws IOException {
		FileUtils.copyFile(source, destination);
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		IOUtils.copy(input, output);
	}

	/**
	 * Unpacks the zip <appRoot>/zipName into the app root folder.
	 * @return false when it could not be read or written
	 */
	public static boolean unpackZip(String zipName) {
		File root = getAppRootFolder();
		try {
			ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(root, zipName))));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					// Entry names are resolved against the app root, so the zip's folder layout is
					// recreated there.
					File file = new File(root, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Needed because a zip may list a file before its folder's entry, or without
					// one.
					file.getParentFile().mkdirs();
					FileOutputStream output = new FileOutputStream(file);
					try {
						// IOUtils.copy stops at the end of the current entry, because
						// ZipInputStream reports end of stream there.
						IOUtils.copy(zip, output);
					} finally {
						output.close();
					}
				}
			} finally {
				zip.close();
			}
			// Reached only when every entry was written; an IOException part way leaves the
			// entries written so far in place.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Free space on external storage, in MB. */
	public static int getAvailableExternalMemorySize() {
		return availableMegabytes(Environment.getExternalStorageDirectory());
	}

	/** Free space on internal storage, in MB. */
	public static int getAvailableInternalMemorySize() {
		return availableMegabytes(Environment.getDataDirectory());
	}

	private static int availableMegabytes(File path) {
		StatFs stat = new StatFs(path.getPath());
		// The long cast keeps the product from overflowing int: 1,000,000 blocks of 4096 bytes are
		// 4,096,000,000 bytes, which truncating division turns into 3906 MB.
		return (int) ((long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024));
	}

	/** e.g. "1.5 MB". */
	public static String readableFileSize(long size) {
		// Zero and negative sizes give "0" with no unit.
		if (size <= 0)
			return "0";
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// group is how many times 1024 fits: 1536 gives a log ratio of 1.06, so group 1, and
		// 1536/1024 = 1.5 is printed as "1.5 KB".
		int group = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
	}

	/**
	 * The ActivityInfo.SCREEN_ORIENTATION_* value that keeps the screen as it is now, from the
	 * display rotation and its current size.
	 */
	public static int orientationForSmallDevice(int rotation, int width, int height) {
		// naturalPortrait tells whether the unrotated device is portrait, judged by whether the
		// current size fits the rotation (taller at 0 or 180, wider at 90 or 270).
		boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
		// Example: rotation 90 at 800 x 480 is a natural-portrait device turned sideways, so
		// LANDSCAPE. A natural-landscape device at rotation 90 stands upright the other way, so
		// REVERSE_PORTRAIT. default covers ROTATION_270 and any other value.
		switch (rotation) {
		case Surface.ROTATION_0:
			return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case Surface.ROTATION_90:
			return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		case Surface.ROTATION_180:
			return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		default:
			return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}

	/** The rotation in degrees (0, 90, 180, 270) that the photo's EXIF data asks for. */
	public static int getCameraPhotoOrientation(Context context, Uri imageUri, File imageFile) {
		try {
			// Only the file is read; a missing tag counts as ORIENTATION_NORMAL.
			switch (new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Normal, flipped or transposed tags and any read failure all give 0.
		return 0;
	}
}
