/*
 * Shows the top-up payment page in a WebView. onCreate reads the user id and email from
 * SessionManager, the stored password from the local user record and the amount from the starting
 * intent, adds them to the page address as query parameters, and loads it with JavaScript enabled
 * and a PayPalInterFace exposed to the page as Android. Back presses step through the page history
 * before leaving the activity, and finishActivity returns a balance string to the caller with
 * RESULT_OK.
 */
package com.pribenor.changoapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pribenor.changoapp.PayPalInterFace;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.util.SimpleAppWebViewClients;

/**
 * <p>Paypal to load webpage for processing top-up</p>
 *
 */
public class PaypalWebViewActivity extends CommonBaseActivity {

	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This is Activity's onCreate because CommonBaseActivity does not override it. init never
		// runs, so there is no header, image loader or keyboard-hiding setup, though onResume
		// still applies the saved locale.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
		SessionManager sessionManager = new SessionManager(this);
		final String USER_ID =""+sessionManager.getUserId();
		final String USER_EMAIL = sessionManager.getUserEmail();
		final String URL = "http://app-server.example/paypalProcessing.jsp?";
		// The starting intent must carry extras or this throws; a missing amount key yields 0.0.
		double amount = getIntent().getExtras().getDouble("amount");
		MobileUser user = DataAccessLayer.getInstance().getUser(sessionManager.getUserId());
		
		webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SimpleAppWebViewClients((ProgressBar)findViewById(R.id.progressBar1)));
		webView.addJavascriptInterface(new PayPalInterFace(this), "Android");

		// Email and password are percent-encoded. The user id and amount are appended as they are,
		// the amount in Java's double form, so 25 becomes amount=25.0.
		String url = URL
				+ "userId" + "=" + USER_ID + "&"
				+ "email" + "=" + Uri.encode(USER_EMAIL) + "&"
				+ "password"+"="+Uri.encode(user.getPassword())+"&"
				+ "amount" + "=" + amount;
		// log only the base address, the full url carries the credentials
		Log.e(PaypalWebViewActivity.class.getSimpleName(), URL);
		webView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back moves one page back while the history allows it. Otherwise the base handling
		// reaches CommonBaseActivity.onBackPressed, which finishes this activity when it has no
		// parent.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// clearCache(true) also deletes the disk-cached files, so pages from this session are
			// not kept after the activity closes.
			webView.clearCache(true);
		}
	}
	public class myWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	/**
	 * Puts the balance under the extra key myBalance for the activity that started this one for a
	 * result, then closes.
	 */
	public void finishActivity(String balance) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("myBalance", balance);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
