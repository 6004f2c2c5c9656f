package com.pribenor.changoapp.util;

import com.pribenor.changoapp.ChangoApplication;

import java.io.File;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

	/**
	 * The app's media folder on external storage: route images, description media and downloaded
	 * zips are kept here under their bare names.
	 */
	public static File getAppRootFolder() {
		return ChangoApplication.getAppContext().getExternalFilesDir(null);
	}
}
