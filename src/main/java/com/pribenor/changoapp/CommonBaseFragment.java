/*
 * Gives fragments one inflate helper and an empty hook that web calls invoke with their result; a
 * subclass overrides processResponse and tells the calls apart by reqId.
 */
package com.pribenor.changoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates their layout, and receives the results of the web calls
 * (HttpTask, DownloadFileFromURL) that they start.
 */
public class CommonBaseFragment extends Fragment {

	/**
	 * Passes false so the view is not attached here; the fragment manager adds it to container
	 * itself.
	 */
	protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutRes) {
		return inflater.inflate(layoutRes, container, false);
	}

	/**
	 * Called with a web call's result (null when it failed) and the request id it was started with.
	 */
	public <T> void processResponse(T response, int reqId) {
	}
}
