/*
 * Stands in for the MediaStore content provider under Robolectric. Each insert appends its values
 * to an in-memory list and returns the given Uri with the row's 1-based position appended. A query
 * on such a Uri reads that position back and returns one row holding only the requested columns.
 * Tests call register() before code that writes to the media store, and the stored rows last as
 * long as the provider instance.
 */
package com.pribenor.changoapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for MediaStore, which Robolectric doesn't have: a provider under its authority that
 * keeps the inserted rows and answers a query for a row's Uri with the asked columns (no row for
 * one it never gave).
 */
public class MediaStoreProvider extends ContentProvider {

	/**
	 * Row n of the list answers the Uri ending in id n+1; rows are never removed, so every id
	 * handed out stays valid.
	 */
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	/**
	 * Installs this class under MediaStore.AUTHORITY, so a ContentResolver call on a media Uri
	 * reaches the rows kept here.
	 */
	public static void register() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(values);
		// The id is the list size after the add: the first insert yields .../1, the second .../2.
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// An id above the number of inserts, such as 3 after two inserts, gets an empty cursor
		// that still carries the requested column names.
		if (ContentUris.parseId(uri) > rows.size())
			return cursor;
		ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
			values[i] = row.get(projection[i]);
		cursor.addRow(values);
		return cursor;
	}

	/**
	 * No MIME type is reported, and delete and update below change nothing and report zero rows.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
