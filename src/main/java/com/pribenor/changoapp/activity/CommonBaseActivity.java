/*
 * Provides a shared Activity base that subclasses set up by calling init from their own onCreate
 * instead of calling super.onCreate. init applies the locale saved in SessionManager (English when
 * none is saved), inflates the layout, adds keyboard-hiding touch listeners across the whole view
 * tree, can build an AppHeader on the root container, and prepares image loading options. onResume
 * applies the saved locale again, and back handling either hands control to a
 * ChangoMainTabActivtiy parent or finishes. Other helpers show and cancel one shared Boast
 * progress indicator, start or stop LocationService together with MyBroadCastReceiver, and empty
 * six local tables.
 */
package com.pribenor.changoapp.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.table.TableUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.LocationService;
import com.pribenor.changoapp.MyBroadCastReceiver;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DatabaseHelper;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.AppHeader;
import com.pribenor.changoapp.util.Boast;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CommonBaseActivity extends Activity implements Preference.OnPreferenceChangeListener {
	private AppHeader appHeader;
	/**
	 * Static, so one indicator is shared by every activity; showLoadingDialog replaces it, and
	 * dismissLoadingDialog can only reach the most recent one.
	 */
	public static Boast progressHUD;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Static and replaced on every init, so all instances end up sharing the listener created by
	 * the latest init.
	 */
	private static AnimateFirstDisplayListener animateFirstListener;

	/**
	 * <p>
	 * Common init call must register in oncreate.
	 * this will set should app header or not
	 * </p>
	 * @param routeNestedLayout
	 * @param savedInstanceState
	 */
	protected void init(int routeNestedLayout,Bundle savedInstanceState,int rootContainerID,boolean isHeaderRequired) {
		// This calls Activity.onCreate, so a subclass must call init from onCreate instead of
		// super.onCreate. When isHeaderRequired is true, rootContainerID must name a LinearLayout
		// because the root is cast for AppHeader.
		super.onCreate(savedInstanceState);
		// for default enter to left animation 
		overridePendingTransition(R.anim.left_to_right, R.anim.left_to_right);

		//Its important to change the locale according to user choose language
		if(new SessionManager(this).getAPP_LOCALE().length()==0) {
			// An empty saved locale falls back to English. The configuration is updated before
			// setContentView so the layout is inflated with strings in the chosen language.
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());	
			
		}else {
			// The saved value is passed straight to Locale as a language code; for example a saved
			// "fr" selects the values-fr resources if the app has them.
			Locale locale = new Locale(new SessionManager(this).getAPP_LOCALE());
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			
		}
		// setupUI must run after setContentView because it walks the inflated tree. If the id is
		// absent, findViewById returns null and setupUI does nothing.
		setContentView(routeNestedLayout);
		// for hide keyboard when touch outside the textview
		setupUI(findViewById(rootContainerID));

		// keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if(isHeaderRequired){
			// The cast throws ClassCastException when the root container is not a LinearLayout.
			setAppHeader(new AppHeader(this,(LinearLayout)findViewById(rootContainerID)));
			//make keyboard hide while toutching on header
			setupUI(getAppHeader());
		}

		//For image loader load Dynamic Image
		setImageLoader(ImageLoader.getInstance());

		// Memory and disk caching are both off, so an image is fetched again each time it is
		// displayed. The same placeholder is used while loading, for an empty URI and on failure.
		setOptions(new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.poi_sample_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.poi_sample_image) // resource or drawable
		.showImageOnFail(R.drawable.poi_sample_image) // resource or drawable
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.build());

		// for dynamic image load animation
		animateFirstListener = new AnimateFirstDisplayListener();
		// This replaces the static listener for all instances. The static displayedImages list
		// survives the swap, so an image already faded in on any screen is not animated again.
		setAnimateFirstListener(animateFirstListener);
	}

	/**
	 * <p>
	 * setup UI for hide keyboard touching outside of editable views
	 * </p>
	 * @param view
	 */
	public void setupUI(View view) {	    
		// Null is ignored, which lets init pass the result of findViewById directly; the walk over
		// child views is depth-first.
		if(view != null) {
			//Set up touch listener for non-text box views to hide keyboard.
			if(!(view instanceof EditText)) {
				// This replaces any touch listener set earlier on the view, so a subclass that
				// needs its own touch listeners should set them after init.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideSoftKeyboard(v);
						// Returning false leaves the touch unconsumed, so clicks and scrolling on
						// the view still work after the keyboard is hidden.
						return false;
					}
				});
			}

			//If a layout container, iterate over children and seed recursion.
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
					View innerView = ((ViewGroup)view).getChildAt(i);
					setupUI(innerView);
				}
			}
		}
	}
	/**
	 * <p>
	 * Should override this method to manually change the language key
	 * </p>
	 */

	@Override
	protected void onResume() {
		// The locale is applied again on every resume, so a language saved while another screen
		// was in front takes effect here. This path updates the base context's resources.
		super.onResume();
		if(new SessionManager(this).getAPP_LOCALE().length()==0) {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else {
			Locale locale = new Locale(new SessionManager(this).getAPP_LOCALE());
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		// invalidate only redraws the content. Text already set in views keeps its old language
		// until it is set again.
		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();

	}	
	/**
	 * <p>
	 * To show ProgressDialog
	 * </p>
	 */
	public static void showLoadingDialog(Context context) {
		// Every call creates a new indicator and overwrites the shared one, so an earlier
		// indicator still showing can no longer be cancelled through dismissLoadingDialog.
		progressHUD = Boast.makeText(context, context.getResources().getString(R.string.loading), Toast.LENGTH_SHORT);
		progressHUD.show(true);
	}

	/**
	 * <p>
	 * To dismiss ProgressDialog
	 * </p>
	 */
	public static void dismissLoadingDialog(boolean success) {
		// A call made before any showLoadingDialog does nothing; the success flag is passed to
		// Boast.cancel unchanged.
		if(progressHUD !=null){
			progressHUD.cancel(success);
		} 

	}

	@Override
	protected void onPause() {
		// hideKeyboard only changes the window's soft input mode hint. The transition set here is
		// the exit animation used as this activity leaves.
		super.onPause();
		hideKeyboard();
		//exit animation when the activity is paused
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_left);
	}

	public void backBtnClick() {
		// This needs init with isHeaderRequired set, or getAppHeader returns null and this throws.
		// The keyboard is hidden when the listener is installed, not when the button is clicked.
		hideKeyboard();
		getAppHeader().getBackBtnView().setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View arg0) {
				// Inside a tab host the parent must be a ChangoMainTabActivtiy; any other parent
				// type fails the cast.
				if(getParent()!=null) {
					((ChangoMainTabActivtiy)getParent()).callBackToPreviousTab();
				}else {
					finish();
				}

			}
		});
	}
	@Override
	public void onBackPressed() {

		hideKeyboard();
		// This mirrors the header back button, so the hardware back key and the header behave the
		// same.
		if(getParent()!=null) {
			((ChangoMainTabActivtiy)getParent()).callBackToPreviousTab();
		}else {
			finish();
		}
	}

	public View getAppHeaderBackButton() {
		// Throws NullPointerException when init ran without a header.
		return getAppHeader().getBackBtnView();
	}
	public AppHeader getAppHeader() {
		return appHeader;
	}
	public void setAppHeader(AppHeader appHeader) {
		this.appHeader = appHeader;
	}


	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {
		// Returning false tells the preference framework not to store the new value for any
		// preference that uses this activity as its listener.
		return false;
	}
	
	/**
	 * Does nothing here. A subclass can override it to handle a response, with processId telling
	 * which request produced it.
	 */
	public <T> void processResponse(T responseData, int processId){
		
		
	}
	public void hideSoftKeyboard(View v) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The view must be attached to a window, since its window token selects which keyboard to
		// hide.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	public void hideKeyboard() {
		// Unlike hideSoftKeyboard this needs no view; it only sets the window's soft input state.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
	}
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// This toggles, so calling it while the keyboard is already shown hides it.
		imm.toggleSoftInput(0, 1);
	}

	/**
	 * <p>
	 * Registers (enables) the LocationService and Broadcast Receiver.
	 * </p>
	 */
	public void registerService() {

		// First, enable the service.
		Intent intent = new Intent(this, LocationService.class);
		// If the service is already running, this sends it another start command rather than
		// creating a second instance.
		startService(intent);

		// Second, enable the Broadcast Receiver.
		PackageManager pm = getPackageManager();
		ComponentName compName = new ComponentName(getApplicationContext(),
				MyBroadCastReceiver.class);
		// The enabled state persists until unRegisterService disables it, and DONT_KILL_APP keeps
		// the app process running while the change is applied.
		pm.setComponentEnabledSetting(compName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * <p>
	 * Unregisters (disables) the LocationService and Broadcast Receiver.
	 * </p>
	 */
	public void unRegisterService() {

		// First, stop the service.
		Intent intent = new Intent(this, LocationService.class);
		stopService(intent);

		// Second, disable the Broadcast Receiver
		PackageManager pm = getPackageManager();
		ComponentName compName = new ComponentName(getApplicationContext(),
				MyBroadCastReceiver.class);
		pm.setComponentEnabledSetting(compName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Fades an image in over 500 ms only the first time a given URI finishes loading; later loads
	 * of the same URI show without animation. The static list is shared by every instance, and
	 * nothing here removes entries, so it grows by one per distinct URI.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The cast assumes the load target is an ImageView.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	public AnimateFirstDisplayListener getAnimateFirstListener() {
		return animateFirstListener;
	}
	public void setAnimateFirstListener(AnimateFirstDisplayListener animateFirstListener) {
		CommonBaseActivity.animateFirstListener = animateFirstListener;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	public DisplayImageOptions getOptions() {
		return options;
	}
	public void setOptions(DisplayImageOptions options) {
		this.options = options;
	}
	/**
	 * Empties six tables one after another and returns true only if all succeed. An SQLException
	 * stops at the failing table, leaves the tables cleared before it empty, and returns false.
	 * Each call creates a new DatabaseHelper.
	 */
	public boolean clearTable() {
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		boolean result = false;
		try {
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Categories.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Cities.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Countries.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Type.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), Language.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), SupportLanguage.class);
			
			result = true;
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
}
