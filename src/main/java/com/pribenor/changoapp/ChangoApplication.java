/*
 * Stores the application context in a static field when the app starts, and configures the shared
 * image loader once with default settings.
 */
package com.pribenor.changoapp;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its context for the classes that have none of their own (DataAccessLayer,
 * the entities' localized names), and sets up the image loader that the screens share.
 */
public class ChangoApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any activity is created, so getAppContext returns null only when called
		// before this runs.
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static Context getAppContext() {
		return context;
	}
}
