/*
 * Ties a ProgressBar to a WebView's page-load callbacks: the bar is visible from onPageStarted
 * until onPageFinished, then GONE, so it frees its layout space.
 */
package com.pribenor.changoapp.util;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Loads every page in the WebView itself and shows the given progress bar while a page loads.
 */
public class SimpleAppWebViewClients extends WebViewClient {

	private final ProgressBar progressBar;

	public SimpleAppWebViewClients(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
	}
}
