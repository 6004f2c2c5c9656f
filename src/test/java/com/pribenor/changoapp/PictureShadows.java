package com.pribenor.changoapp;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The host's parts for the screens' pictures under Robolectric. */
public class PictureShadows {

	/**
	 * ImageView.setImageURI: Robolectric's native ImageDecoder gets no picture from a file
	 * descriptor, so here the view decodes the content resolver's stream, as Android did before 9.
	 */
	@Implements(ImageView.class)
	public static class ImageUri extends ShadowView {

		@RealObject
		private ImageView view;

		@Implementation
		protected Drawable getDrawableFromUri(Uri uri) {
			try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
				return Drawable.createFromStream(in, null);
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * The camera Intent's file Uri, which Android has the media store scan into a Uri of its own:
	 * Robolectric has no media store, so here the file's Uri is handed back.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {

		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}
}
