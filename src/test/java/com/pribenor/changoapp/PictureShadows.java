/*
 * Robolectric shadows that let the screens show pictures. ImageUri replaces ImageView's Uri
 * loading only for file Uris, decoding the bitmap straight from the path; content and other Uris
 * still run ImageView's own code. MediaScanner makes the media store's file scan return the file's
 * own Uri, so the camera result points at the file that ImageUri can later decode. Tests enable
 * them through Robolectric's shadow configuration.
 */
package com.pribenor.changoapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;

/** The host's parts for the screens' pictures under Robolectric. */
public class PictureShadows {

	/**
	 * ImageView.setImageURI with a file: Robolectric's native ImageDecoder gets no picture from a
	 * file descriptor, so here the view decodes the file by its path, as Android did before 9.
	 */
	@Implements(ImageView.class)
	public static class ImageUri extends ShadowView {

		/**
		 * Robolectric injects the ImageView this shadow belongs to, which supplies the resources
		 * and the direct call below.
		 */
		@RealObject
		private ImageView view;

		@Implementation
		protected Drawable getDrawableFromUri(Uri uri) {
			// For every scheme but file, the call goes through the @Direct reflector to
			// ImageView's real method, so content Uris keep the normal path.
			if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
				return reflector(ImageViewReflector.class, view).getDrawableFromUri(uri);
			// decodeFile returns null when the file cannot be decoded, so the drawable then holds
			// no bitmap rather than failing.
			return new BitmapDrawable(view.getResources(), BitmapFactory.decodeFile(uri.getPath()));
		}

		@ForType(ImageView.class)
		interface ImageViewReflector {
			@Direct
			Drawable getDrawableFromUri(Uri uri);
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
