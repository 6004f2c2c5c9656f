package com.android.camera.gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.pribenor.changoapp.util.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stands in for the camera app's ImageManager, of which the code calls addImage only: it writes
 * the picture into the app's own folder and adds it to the MediaStore, whose DATA column gives
 * the callers the file's path back.
 */
public class ImageManager {

	/** The folder pictures are stored in: the app's root folder. */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Utils.getAppRootFolder().getPath();

	/**
	 * Writes jpegData to filename in the app's root folder and returns the MediaStore Uri of the
	 * picture; degree[0] gets the rotation its EXIF data asks for. The callers pass no location
	 * and no bitmap, and as directory the bucket above, which is the root folder when the class
	 * loads: the root is asked again here, as it is another folder for each test of one run.
	 */
	public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location,
			String directory, String filename, Bitmap source, byte[] jpegData, int[] degree) throws IOException {
		File file = new File(Utils.getAppRootFolder(), filename);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(jpegData);
		} finally {
			out.close();
		}
		int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		degree[0] = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
