/*
 * Shows a list of maps in one of two modes, chosen by the REQUEST_FOR_DISPLAY_LIST argument:
 * server maps fetched in pages of 20 through ApiClient, or the maps stored by DataAccessLayer.
 * Server replies pass through myCallBack to processResponse and fillMpas. These append to mapList
 * and rebuild the adapter in populateListView, and scrolling asks for further pages at an offset
 * from getOffset. Tapping an item stores it in the static selectedMap and opens
 * CustomDialogFragment, whose buttons report to the hosting activity. DownloadFileFromURL saves a
 * map file with a progress dialog, then marks the map downloaded and stores it.
 */
package com.pribenor.changoapp.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.Map;
import com.pribenor.changoapp.mobileentity.MobileMap;
import com.pribenor.changoapp.route.EndlessScrollListener;
import com.pribenor.changoapp.route.MapListAdapter;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.ApiClient;
import com.pribenor.changoapp.web.MapResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MapListFragment extends CommonBaseFragment {
	/**
	 * Page size used for every server map request.
	 */
	private static final int NO_OF_ROUTES = 20;
	/**
	 * Static, so it is shared by every MapListFragment instance. onResume overwrites it with the
	 * resuming fragment's argument, and the click handler, scroll listener and dialog all branch
	 * on it.
	 */
	private static int requestForDisplayList;
	private View view;
	/**
	 * Incremented for each dialog shown and passed to it as its num argument.
	 */
	private int mStackLevel;
	/**
	 * Checked list position, kept across recreation under the key currentSelectedRoute. A value of
	 * 0 is never restored by populateListView.
	 */
	private int currentSelectedItem;
	public static final int DIALOG_1 = 0;
	/**
	 * Download progress dialog, shared with DownloadFileFromURL. onResume skips reloading the list
	 * while it is showing.
	 */
	ProgressDialog dialog;
	private MapListAdapter objAdapter;
	static CustomDialogFragment editNameDialog;
	private ListView listOfMaps;
	/**
	 * Backing list for the adapter. loadDownloadedMaps replaces this object with whatever
	 * DataAccessLayer returns.
	 */
	List<MobileMap> mapList = new ArrayList<MobileMap>();
	/**
	 * Static parent activity, set in onCreate and used as the context for both dialogs.
	 */
	private static Context _context;
	/**
	 * Request id that processResponse accepts for map replies; other ids are ignored.
	 */
	public static final int GET_MAP_ID = 0x86;
	/**
	 * Static map taken from the last clicked item; the dialog buttons and onPostExecute act on it.
	 */
	protected static MobileMap selectedMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps view, mapList and the adapter across configuration changes,
		// which is why onCreateView can reuse view.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			currentSelectedItem = savedInstanceState.getInt("currentSelectedRoute");
		}

		_context = getActivity().getParent();
	}

	/**
	 * Invoked when Fragement's view is being created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built only once. Later calls return the retained view unchanged, so its
		// listeners are not added twice.
		if (view == null) {
			view = init(inflater, container, savedInstanceState, R.layout.navigate_list);

			listOfMaps = (ListView) view.findViewById(R.id.listOfRoutes);

			listOfMaps.setCacheColorHint(Color.TRANSPARENT);
			listOfMaps.setScrollingCacheEnabled(false);
			listOfMaps.requestFocus(Color.TRANSPARENT);
			listOfMaps.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listOfMaps.setSelector(R.drawable.list_selector_on_top);
			listOfMaps.setItemsCanFocus(true);

			listOfMaps.setOnItemClickListener(onItemClickListener);
			listOfMaps.setOnScrollListener(endlessScrollListener);
			
			
			// The search field belongs to the parent tab activity's header, so this cast fails
			// unless the parent is a MainMapTabActivity.
			EditText mapSearch = ((MainMapTabActivity) getActivity().getParent()).getAppHeader().getMapSearch();
			mapSearch.addTextChangedListener(new TextWatcher() {
				
				
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Filtering narrows what the adapter shows without changing mapList.
					// onLoadMore relies on that difference to detect an active search.
					if (objAdapter != null)
						objAdapter.getFilter().filter(s);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
				}
				
				@Override
				public void afterTextChanged(Editable s) {	
				}
			});
				
			
		}
		return view;
	}

	/**
	 * calculate offset for server call
	 */
	private int getOffset() {
		// Counts the server rows already consumed. fillMpas drops downloaded maps from each page,
		// so their number is added back. For example, a first page of 20 that held 3 downloaded
		// maps leaves 17 in mapList and gives 17 + 3 = 20. An empty mapList gives 0.
		int myOffset;
		List<MobileMap> downlaodedMaps = DataAccessLayer.getInstance().getDownloadedMaps();
		if (downlaodedMaps == null || mapList.size() == 0) {
			myOffset = mapList.size();
		} else {
			myOffset = mapList.size() + downlaodedMaps.size();
		}
		return myOffset;
	}

	/**
	 * Load my downloaded maps
	 */
	public void loadDownloadedMaps() {
		// Clearing first empties the list the current adapter still holds; then mapList is
		// replaced by the stored maps.
		mapList.clear();
		mapList = DataAccessLayer.getInstance().getDownloadedMaps();
		populateListView();
	}

	/**
	 * Invoked to save the current selection of the list
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSelectedRoute", currentSelectedItem);
	}

	/**
	 * Download maps Asynchronously
	 */
	public void downloadMap(String url) {
		// A missing or empty URL shows the failure toast and starts no task.
		if (url == null || url.equals("")) {
			Toast.makeText(getActivity().getParent(), getResources().getString(R.string.downloading_failed), Toast.LENGTH_LONG).show();
			return;
		}
		/** Async task for downloading maps **/
		new DownloadFileFromURL().execute(url);
	}

	/**
	 * Load WebServer Routes in AsynchTask
	 */
	public void loadRoutesinAsyncTask() {
		// Starts again from offset 0, so earlier pages are discarded; the reply arrives in
		// myCallBack.
		mapList.clear();
		ApiClient.getTwitchTvApiClient(getActivity().getParent(), true).getMap(new SessionManager(getActivity()).getAPP_LOCALE(), NO_OF_ROUTES, 0, myCallBack);
	}
	

	/**
	 * Populate Normal route list view containing server and downloaded routes
	 */
	private void populateListView() {

		try {
			if (mapList != null) {

				// A new adapter is built on every call, which also drops any filter the search
				// field had applied.
				objAdapter = new MapListAdapter(getActivity(), R.layout.nested_route_list_view_item, mapList);
				objAdapter.notifyDataSetChanged();
				listOfMaps.setAdapter(objAdapter);
				// Integer.valueOf("0") unboxes to 0, so the selection is restored only for
				// positions other than the first.
				if (currentSelectedItem != Integer.valueOf("0")) {
					listOfMaps.setItemChecked(currentSelectedItem, true);
					listOfMaps.setSelection(currentSelectedItem);
				}
			}

		} catch (Exception e) {
		}
	}
	
	@Override
	public <T> void processResponse(T response, int reqId) {
		// Null replies and other request ids are ignored.
		if (response != null) {
			if (reqId == GET_MAP_ID) {
				MapResponse mobileMapResponse = (MapResponse) response;
				fillMpas(mobileMapResponse);
			} 
		}
	}
	
	
	Callback<MapResponse> myCallBack = new Callback<MapResponse>() {

		@Override
		public void success(MapResponse mapResponse, Response response) {
			// The loading dialog is dismissed in both outcomes; a failure adds nothing to the
			// list.
			CommonBaseActivity.dismissLoadingDialog(true);
			processResponse(mapResponse, GET_MAP_ID);
		}

		@Override
		public void failure(RetrofitError error) {
			CommonBaseActivity.dismissLoadingDialog(false);
		}
	};

	/**
	 * Obtains MobileEntity Routes from Server Entities
	 * 
	 * @param mobileMapResponse
	 */
	private void fillMpas(MapResponse mobileMapResponse) {
		// An unsuccessful reply shows its message in an alert and leaves mapList unchanged. A
		// successful reply with no entities does nothing.
		if(mobileMapResponse.isSuccess()){
			if(mobileMapResponse.getEntities() != null){
				List<MobileMap> downloadedMaps = DataAccessLayer.getInstance().getDownloadedMaps();
				Map[] maps = mobileMapResponse.getEntities();
				for (Map map : maps) {
					MobileMap mobileMap = new MobileMap(map);
					if (downloadedMaps == null || downloadedMaps.size() == 0) {
						mapList.add(mobileMap);
					} else {
						// Server maps that equal a stored downloaded map under MobileMap's equals
						// are skipped, so they are not listed twice.
						boolean contains = downloadedMaps.contains(mobileMap);
						if (!contains) {
							mapList.add(mobileMap);
						}
					}
				}
				// Rebuilds the adapter from the grown mapList, so each new page appears after the
				// existing rows.
				populateListView();
			}
		}else{
			Utils.showAlertDialog(this.getActivity(), mobileMapResponse.getMessage());
		}
		
	}

	/**
	 * Loads more maps from the server when the list is scrolled further
	 */
	EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {

			// a list shortened by the search field asks for no page: its reply would undo the search
			if (requestForDisplayList == MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY && objAdapter.getCount() == mapList.size()) {
				// The next 20 maps are requested from the offset that getOffset derives. The reply
				// flows through myCallBack into fillMpas.
				int myOffset = getOffset();
				ApiClient.getTwitchTvApiClient(getActivity().getParent(), false).getMap(new SessionManager(getActivity()).getAPP_LOCALE(), NO_OF_ROUTES, myOffset, myCallBack);
			}

		}

	};

	/**
	 * Invoked when normal Listitem is clicked
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored so that populateListView can re-check it after the list is
			// rebuilt.
			currentSelectedItem = position;
			listOfMaps.setItemChecked(position, true);
			if (requestForDisplayList == MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY) {
				selectedMap = objAdapter.getItem(position);
				// In the map tab the dialog opens only for maps with a file URL, because its
				// action there is the download button.
				if (selectedMap != null && selectedMap.getFileUrl() != null) {
					showMyRouteListDialog(MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY);
				}
			} else if (requestForDisplayList == MainMapTabActivity.DOWNLOAD_MAP_NESTEDTAB_ACTIVITY) {
				selectedMap = objAdapter.getItem(position);
				// Downloaded maps always open the dialog, which then offers deletion.
				showMyRouteListDialog(MainMapTabActivity.DOWNLOAD_MAP_NESTEDTAB_ACTIVITY);
			}
		}
	};

	/**
	 * Show dialog for the selected map list item
	 */
	public void showMyRouteListDialog(int requestForDialog) {
		// Each call creates a new retained dialog, numbered by the incremented counter, and shows
		// it under the tag dialog.
		mStackLevel++;
		editNameDialog = CustomDialogFragment.newInstance(mStackLevel);
		editNameDialog.setRetainInstance(true);

		FragmentManager fragmentManager = getFragmentManager();

		CustomDialogFragment tPrev = (CustomDialogFragment) fragmentManager.findFragmentByTag("dialog");
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (tPrev != null) {
			fragmentTransaction.remove(tPrev);
		}
		editNameDialog.show(getFragmentManager().beginTransaction(), "dialog");
	}

	/**
	 * Custom dilaog for map list item
	 * 
	 */
	@SuppressLint("ValidFragment")
	public static class CustomDialogFragment extends DialogFragment {

		static CustomDialogFragment newInstance(int num) {
			CustomDialogFragment f = new CustomDialogFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		// Container Activity must implement this interface
		public interface OnDialogEventListener {
			/**
			 * Called after the dialog deletes the selected map, so the host can refresh its list.
			 */
			public void onEventExecuted();
			/**
			 * Receives the file URL of the selected map when the download button is pressed.
			 */
			public void downloadMap(String url);
		}
		
		OnDialogEventListener mCallback;
		
		@Override
		  public void onAttach(Activity activity) {
		    super.onAttach(activity);   
		    // This makes sure that the container activity has implemented
		    // the callback interface. If not, it throws an exception
		    try {
		      // The host activity must implement OnDialogEventListener; otherwise attaching throws
		      // ClassCastException.
		      mCallback = (OnDialogEventListener) activity;
		    } catch (ClassCastException e) {
		      throw new ClassCastException(activity.toString()
		          + " must implement OnHeadlineSelectedListener");
		    }
		  }


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The dialog is built on the static parent activity saved in MapListFragment.onCreate,
			// not on this fragment's activity.
			final Dialog dialog = new Dialog(_context);
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			// The title feature must be requested before setContentView, or Android throws at that
			// call.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			dialog.setContentView(R.layout.my_route_dialog);
			// Colour 0 is fully transparent, so only the layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCanceledOnTouchOutside(true);

			Button uploadButt = (Button) dialog.findViewById(R.id.upload_route_button);
			Button editButt = (Button) dialog.findViewById(R.id.edit_route_button);
			Button navigateButt = (Button) dialog.findViewById(R.id.navigate_route_button);
			Button removeRouteButt = (Button) dialog.findViewById(R.id.remove_route_FromNavigation_button);
			Button addRouteButt = (Button) dialog.findViewById(R.id.add_route_ToNavigation_button);
			Button cancelButt = (Button) dialog.findViewById(R.id.cancel_button);
			Button detailButt = (Button) dialog.findViewById(R.id.routeDetails_button);
			Button downloadButt = (Button) dialog.findViewById(R.id.download_map_button);
			Button deleteButton = (Button) dialog.findViewById(R.id.delete_route_button);

			/** Set onClick Listeners **/

			deleteButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Dismisses first, deletes the static selectedMap from storage, then asks the
					// host to reload. DownloadMapNestedTabActivity does this through
					// loadDownloadedMaps.
					DataAccessLayer.getInstance().deleteMap(selectedMap);
					mCallback.onEventExecuted();
				}
			});

			cancelButt.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			/** Set Button Visibility **/

			if (requestForDisplayList == MainMapTabActivity.DOWNLOAD_MAP_NESTEDTAB_ACTIVITY) {
				editButt.setVisibility(View.GONE);
				addRouteButt.setVisibility(View.GONE);
				navigateButt.setVisibility(View.GONE);
				uploadButt.setVisibility(View.GONE);
				downloadButt.setVisibility(View.GONE);
				removeRouteButt.setVisibility(View.GONE);
				detailButt.setVisibility(View.GONE);
			}

			// In the map tab only the download and cancel buttons stay visible. Any other code
			// keeps the layout's defaults.
			if (requestForDisplayList == MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY) {
				editButt.setVisibility(View.GONE);
				addRouteButt.setVisibility(View.GONE);
				navigateButt.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				uploadButt.setVisibility(View.GONE);
				downloadButt.setVisibility(View.VISIBLE);
				removeRouteButt.setVisibility(View.GONE);
				detailButt.setVisibility(View.GONE);
			}

			downloadButt.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The host receives the file URL of the map stored by the last item click.
					mCallback.downloadMap(selectedMap.getFileUrl());
				}
			});

			return dialog;
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance()) {
				// Clearing the dismiss message keeps the retained dialog from being dismissed when
				// its view is destroyed during a configuration change.
				getDialog().setDismissMessage(null);
			}
			super.onDestroyView();
		}

	}

	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, Long, String> {

		public static final int progress_bar_type = 0;
		/**
		 * Holds the requested file name as the task result. It becomes failed on cancel and null
		 * on error.
		 */
		private String operationSuccessString;
		/**
		 * Size in bytes reported by the server, or -1 when the server sends no length.
		 */
		private int lenghtOfFile;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The orientation is locked so that a rotation does not recreate the activity during
			// the download.
			lockScreenOrientation();
			try {
				// The dialog is stored in the outer dialog field so that onProgressUpdate,
				// onPostExecute and onResume can reach it.
				dialog = new ProgressDialog(_context, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setCancelable(false);
				dialog.setMessage(_context.getResources().getString(R.string.downloading));
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setProgress(0);
				dialog.setMax(100);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _context.getResources().getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) makes isCancelled true for the copy loop, and AsyncTask
						// then calls onCancelled instead of onPostExecute.
						cancel(true);
					}
				});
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
			try {
				operationSuccessString = f_url[0];

				// Maps are stored in the osmdroid folder on external storage, which is created if
				// missing.
				File mapDir = new File(Environment.getExternalStorageDirectory() + File.separator + "osmdroid");
				mapDir.mkdirs();
				File mapFile = new File(mapDir, f_url[0]);
				// Rejects names whose canonical path lands outside the folder. For example, ../x
				// resolves to the storage root and throws, which the catch turns into a null
				// result and the failure toast.
				if (!mapFile.getCanonicalPath().startsWith(mapDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Map file name outside map folder: " + f_url[0]);
				}

				// The download address is a fixed base with the file name appended.
				URL url = new URL("https://downloads.example/maps/" + f_url[0]);

				URLConnection conection = url.openConnection();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				InputStream input = new BufferedInputStream(url.openStream(), 2048);
				conection.connect();
				lenghtOfFile = conection.getContentLength();

				// Output stream to write file
				OutputStream output = new FileOutputStream(mapFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				// Copies the file in 1024-byte chunks, publishing the running byte total after
				// each read.
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						// On cancel the partial file is deleted and the loop ends.
						operationSuccessString = "failed";
						// File exists?
						boolean exists = mapFile.exists();
						if (exists) {
							mapFile.delete();
						}
						break;
					}

					total += count;
					publishProgress(total);
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// Returns the file name, which onPostExecute treats as success.
				return operationSuccessString;
			} catch (Exception e) {
				unlockScreenOrientation();
				try {
					dialog.dismiss();

				} catch (Exception ex) {
				}
				Log.e("Error: ", e.getMessage());
				// A null result makes onPostExecute show the failure toast.
				operationSuccessString = null;
			}

			return operationSuccessString;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			unlockScreenOrientation();
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			dialog.setProgressNumberFormat(Utils.readableFileSize(progress[0]) + "/" + Utils.readableFileSize(lenghtOfFile));
			// content length is unknown when the server does not send it
			if (lenghtOfFile > 0) {
				// Percent of bytes so far: 512000 of 1024000 gives 50. The product is computed in
				// long, so 30000000 bytes times 100 does not overflow.
				dialog.setProgress((int) ((progress[0] * 100) / (lenghtOfFile)));
			}
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/

		@Override
		protected void onPostExecute(String file_url) {
			unlockScreenOrientation();
			// A null or empty result dismisses the progress dialog and shows the failure toast.
			if (file_url == null || file_url.equals("")) {
				try {
					dialog.dismiss();
				} catch (Exception ex) {
				}
				Toast.makeText(getActivity().getParent(), getResources().getString(R.string.downloading_failed), Toast.LENGTH_LONG).show();
			}

			// On success the map leaves the server list, is marked downloaded with 1 and is saved.
			// The downloads tab then lists it, and fillMpas skips it in later pages.
			if (file_url != null && selectedMap != null) {
				try {
					dialog.dismiss();
				} catch (Exception ex) {
				}

				mapList.remove(selectedMap);
				/**
				 * Save Map For offline use
				 */
				selectedMap.setDownloaded(1);
				DataAccessLayer.getInstance().saveMap(selectedMap);
			}
			// Runs in every outcome, rebuilding the adapter from mapList.
			populateListView();

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Called when fragment is resumed from the stack
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(getArguments() !=null){
			// Sets the shared static mode from this fragment's arguments before anything below
			// reads it.
			requestForDisplayList = getArguments().getInt(MainMapTabActivity.REQUEST_FOR_DISPLAY_LIST);
		}		
		
		// While the download dialog is showing the list is not reloaded, so the download's own
		// later update of mapList is not overwritten.
		if (dialog == null || (!dialog.isShowing())) {
			// The map tab refetches the first server page; any other mode reads the stored maps.
			if (requestForDisplayList == MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY) {
				loadRoutesinAsyncTask();
			} else {
				loadDownloadedMaps();
			}
		}
	}

	/**
	 * Get orientation of the device
	 */
	private int getScreenOrientation() {

		int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Rotation and pixel size go to Utils.orientationForSmallDevice, whose result is used as
		// the requested orientation.
		int orientation = Utils.orientationForSmallDevice(rotation, width, height);

		return orientation;
	}

	/**
	 * Lock the screen orientation
	 */
	private void lockScreenOrientation() {

		int currentOrientation;

		currentOrientation = getScreenOrientation();

		getActivity().setRequestedOrientation(currentOrientation);
	}

	/**
	 * Unlock screen orientation
	 */
	private void unlockScreenOrientation() {
		// Returns orientation control to the sensor on the parent activity.
		getActivity().getParent().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

}
