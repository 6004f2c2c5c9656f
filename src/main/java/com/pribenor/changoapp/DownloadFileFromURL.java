/*
 * Runs a route-description download as an AsyncTask and shows a modal progress dialog while it
 * works. onPreExecute fixes the screen orientation and shows the dialog. doInBackground streams
 * the zip named by the first argument from a fixed base URL into Utils.getAppRootFolder(),
 * publishing the running byte total. onPostExecute unpacks the saved zip and then asks WebManager
 * to fetch the route data, either as a purchase or as a free download. The dialog, lenghtOfFile
 * and operationSuccessString are shared between the background thread and the UI callbacks.
 */
package com.pribenor.changoapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.WebManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a description zip into the app root folder and unpacks it.
 */
public class DownloadFileFromURL extends AsyncTask<String, Long, String> {
	ProgressDialog dialog;
	/**
	 * Set from the response's Content-Length in doInBackground and used as the divisor for the
	 * progress percentage.
	 */
	private long lenghtOfFile;
	private Activity _context;
	private CommonBaseFragment commonBaseFragment;
	private int routeId;
	private int reqId;
	private static final int MAX_PROGRESS = 100;
	/**
	 * Holds the requested file name, or "failed" after a cancel. onPostExecute runs unpacking only
	 * when the result equals this value.
	 */
	private String operationSuccessString;
	private static String TAG = DownloadFileFromURL.class.getSimpleName();
	private boolean isPurchaseRoute;
	private String userBalance;
	public DownloadFileFromURL(Activity _context, int routeId,
			CommonBaseFragment commonBaseFragment, int reqId,boolean isPurchaseRoute,String userBalance) {
		this._context = _context;
		this.routeId = routeId;
		this.commonBaseFragment = commonBaseFragment;
		this.reqId = reqId;
		this.isPurchaseRoute=isPurchaseRoute;
		this.userBalance=userBalance;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		lockScreenOrientation();
		try {
			// Cancel calls cancel(true), which sets the isCancelled() flag polled by the read
			// loop. The dialog's own back-key cancel is turned off so that this button is the only
			// way out.
			dialog = new ProgressDialog(_context,ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setCancelable(false);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			dialog.setMessage(_context.getResources().getString(R.string.downloading));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setButton(Dialog.BUTTON_NEGATIVE, _context.getResources().getString(R.string.cancel_label),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
						}
					});

			dialog.setMax(MAX_PROGRESS);

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url) {
		// On success the file name is returned unchanged, and onPostExecute later passes it to
		// Utils.unpackZip.
		operationSuccessString = f_url[0];

		try {
			URL url = new URL("https://downloads.example/poidescriptionzip" + File.separator+f_url[0]);
			Log.e("zipURl","https://downloads.example/poidescriptionzip" + File.separator+f_url[0]);
			URLConnection conection = url.openConnection();
			// getting file length
			lenghtOfFile = conection.getContentLength();
			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(url.openStream(), 8192);
			// If there is no root folder, nothing is written and the method falls through to
			// return null, which onPostExecute reports as a failed download.
			if (Utils.getAppRootFolder() != null) {
				Log.e(TAG, Utils.getAppRootFolder().getCanonicalPath());
				// Output stream to write file
				OutputStream output = new FileOutputStream(Utils
						.getAppRootFolder() + File.separator + f_url[0]);
				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					// After a cancel, AsyncTask delivers the result to onCancelled instead of
					// onPostExecute, so the "failed" value is not seen by onPostExecute.
					if (isCancelled()) {
						operationSuccessString = "failed";
						break;
					}
					total += count;
					// writing data to file
					output.write(data, 0, count);

					// Publishes cumulative bytes, not a delta; for example, 512000 of 1024000
					// bytes becomes 50% in onProgressUpdate.
					publishProgress(total);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				return operationSuccessString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// An exception here runs on the background thread, so dismissal and unlocking are
				// attempted here, and the method still returns null.
				dialog.dismiss();
			} catch (Exception e2) {
			}
			unlockScreenOrientation();
			Log.i("Error: ", String.valueOf(e.getMessage()));
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		unlockScreenOrientation();
	}

	/**
	 * Updating progress bar
	 * */
	protected void onProgressUpdate(Long... progress) {
		// setting progress percentage
		if (!String.valueOf((progress[0] * MAX_PROGRESS) / lenghtOfFile).equals("99")) {
			dialog.setProgressNumberFormat(Utils.readableFileSize(progress[0]) + "/" + Utils.readableFileSize(lenghtOfFile));
			dialog.setProgress((int) ((progress[0] * MAX_PROGRESS) / lenghtOfFile));
		} else {
			dialog.setProgress(MAX_PROGRESS);
			dialog.setMessage(_context.getResources().getString(
					R.string.configuring));
			dialog.setProgressNumberFormat(_context.getResources().getString(
					R.string.configuring));
		}

	}

	/**
	 * After completing update, dismiss the progress dialog
	 * **/
	@Override
	protected void onPostExecute(String file_url) {
		dialog.setProgress(MAX_PROGRESS);
		dialog.setMessage(_context.getResources().getString(
				R.string.configuring));
		dialog.setProgressNumberFormat(_context.getResources().getString(
				R.string.configuring));
		// release the screen orientation
		unlockScreenOrientation();
		if (file_url == null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			Toast.makeText(_context,
					_context.getResources().getString(R.string.downloading_failed), Toast.LENGTH_LONG)
					.show();
		}
		// Reached after a null result as well as a success; a successful download dismisses the
		// dialog, unpacks the zip and, only if unpacking succeeds, starts the matching WebManager
		// call.
		if (operationSuccessString.equals(file_url)) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			boolean unpackSuccess=Utils.unpackZip(file_url);
			if(unpackSuccess){
			if (isPurchaseRoute) {
				// for purchase descriptions
				WebManager.getInstance().purchaseRouteDescriptionDownload(_context, routeId, userBalance, reqId, true);
			} else {
				// for free download description
				WebManager.getInstance().downloadRouteDetails(_context,
						routeId, reqId, commonBaseFragment, true);
			}
			}

		} else {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pins the activity to its current orientation so it is not rotated while the dialog is up;
	 * unlockScreenOrientation hands control back to the sensor.
	 */
	private void lockScreenOrientation() {
		int currentOrientation = getScreenOrientation();
		_context.setRequestedOrientation(currentOrientation);
	}

	private int getScreenOrientation() {
		int rotation = _context.getWindowManager().getDefaultDisplay()
				.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		_context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Utils.orientationForSmallDevice turns the display rotation and pixel size into an
		// ActivityInfo orientation constant.
		return Utils.orientationForSmallDevice(rotation, width, height);
	}

	private void unlockScreenOrientation() {
		_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

}
