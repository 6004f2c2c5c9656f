/*
 * Wraps ORMLite's OpenHelperManager so that callers get the app's DatabaseHelper, typed as H,
 * through one generic class.
 */
package com.pribenor.changoapp.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Hands out the one shared helper of the app's database. Every getHelper is counted and is
 * matched by a releaseHelper; after the last release the helper is closed, and the next
 * getHelper opens a new one.
 */
public class DatabaseManager<H extends OrmLiteSqliteOpenHelper> {

	@SuppressWarnings("unchecked")
	public H getHelper(Context context) {
		// Unchecked cast: H must be DatabaseHelper or one of its supertypes, or the caller fails
		// with a ClassCastException where it uses the result.
		return (H) OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public void releaseHelper(H helper) {
		OpenHelperManager.releaseHelper();
	}
}
