/*
 * All three members have empty bodies, so constructing this class and calling createDatabase or
 * close change no file, and createDatabase never actually throws.
 */
package com.pribenor.changoapp.data;

import android.content.Context;

import java.io.IOException;

/**
 * Prepares the database file before DatabaseHelper opens it. The app ships no prebuilt database,
 * so there is nothing to copy: DatabaseHelper.onCreate builds the empty tables.
 */
public class DatabaseInitializer {

	public DatabaseInitializer(Context context) {
	}

	public void createDatabase() throws IOException {
	}

	public void close() {
	}
}
