/*
 * A ProgressDialog with two closing methods that both simply dismiss it, so callers can name the
 * outcome while the dialog closes the same way.
 */
package com.pribenor.changoapp.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request or a download runs. setMessage, show, isShowing and
 * dismiss are ProgressDialog's.
 */
public class ZProgressHUD extends ProgressDialog {

	public ZProgressHUD(Context context) {
		super(context);
	}

	/** Closes the dialog once the work it stood for succeeded. */
	public void dismissWithSuccess() {
		dismiss();
	}

	/** Closes the dialog once the work it stood for failed. */
	public void dismissWithFailure() {
		dismiss();
	}
}
