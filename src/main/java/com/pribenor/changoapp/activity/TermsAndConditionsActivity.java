/*
 * Shows the terms text in a web view, with a progress bar that the web view client drives while
 * the page loads.
 */
package com.pribenor.changoapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.util.SimpleAppWebViewClients;

/**
 * <p>Shows the terms and conditions; started without extras from sign-up and my info</p>
 *
 */
public class TermsAndConditionsActivity extends CommonBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// The client is set before loading so that it sees the start and end of this load and can
		// update the progress bar.
		webView.setWebViewClient(new SimpleAppWebViewClients((ProgressBar) findViewById(R.id.progressBar1)));
		// the terms are an html text of the app's strings
		webView.loadDataWithBaseURL(null, getString(R.string.terms_conditions_text), "text/html", "utf-8", null);
	}
}
