/*
 * Bridges page JavaScript to the app: each exposed call shows a long toast, then closes the
 * hosting activity, passing the balance on success.
 */
package com.pribenor.changoapp;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.pribenor.changoapp.activity.PaypalWebViewActivity;

public class PayPalInterFace {
	/**
	 * Must be a PaypalWebViewActivity, because both callbacks cast it before closing the screen.
	 */
	Context mContext;

	/** Instantiate the interface and set the context */
	public PayPalInterFace(Context c) {
		mContext = c;
	}

	/**
	 * Callable from page script once this object is added to the WebView as a JavaScript
	 * interface.
	 */
	@JavascriptInterface
	public void showPaymentSuccessfulDialog(String toast, String balance) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		((PaypalWebViewActivity) mContext).finishActivity(balance);
	}
	@JavascriptInterface
	public void showPaymentFailureDialog(String toast, double balance) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
		((PaypalWebViewActivity) mContext).finish();
	}
}
