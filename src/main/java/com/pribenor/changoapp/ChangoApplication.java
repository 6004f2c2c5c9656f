package com.pribenor.changoapp;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the classes that have none of their own (DataAccessLayer,
 * the entities' localized names).
 */
public class ChangoApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
