/*
 * Wraps a platform Toast so that showing a new one can first cancel the one shown before. The
 * static current is shared by every instance, so whichever screen made it, the last shown Boast is
 * the one a later show(true) cancels.
 */
package com.pribenor.changoapp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that can take the place of the one shown before it: the loading indicator of
 * CommonBaseActivity and LoadSearchData.
 */
public class Boast {

	/** The Boast shown last, cancelled when a later one is shown with cancelCurrent. */
	private static Boast current;

	private final Toast toast;

	private Boast(Toast toast) {
		this.toast = toast;
	}

	public static Boast makeText(Context context, CharSequence text, int duration) {
		return new Boast(Toast.makeText(context, text, duration));
	}

	/**
	 * @param cancelCurrent true to cancel the Boast shown before this one first.
	 */
	public void show(boolean cancelCurrent) {
		if (cancelCurrent && current != null) {
			current.toast.cancel();
		}
		// Set even when cancelCurrent is false, so the next show(true) cancels this one rather
		// than an older one.
		current = this;
		toast.show();
	}

	/**
	 * Takes the toast off the screen.
	 * @param success whether the load it stood for succeeded; the toast goes away either way.
	 */
	public void cancel(boolean success) {
		toast.cancel();
	}
}
