/*
 * Tests the balance page as the account dashboard opens it, against the server that AppTestSupport
 * starts. Helpers log a seeded user in with the password rule name plus 123, tap the dashboard's
 * second icon, and wait for the balance text to end in an expected amount. Network loss is
 * simulated by clearing the active NetworkInfo only while a page is built, so that page alone
 * takes the stored data. Amounts are traced from one test step to the next: a payout, the upgrade
 * price and a paid top-up each change the balance by a known sum.
 */
package com.pribenor.changoapp.account;

import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.PayPalInterFace;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.PaypalWebViewActivity;
import com.pribenor.changoapp.data.DataAccessLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The balance page from the account dashboard: its figures, bank details, a payout, the upgrade and a PayPal top-up. */
@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

	/**
	 * The Robolectric application, used for the SessionManager and the connectivity service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		AppTestSupport.startServer();
	}

	/**
	 * Closes the app database after every test, so each test starts from a fresh handle.
	 */
	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** Taps the account dashboard's balance icon and opens the page it starts. */
	private static MyBalanceActivity page() {
		// Grid position 1 is the balance icon; the Intent the dashboard starts is what builds the
		// page, so its extras are the app's own.
		AccountMainActivity dashboard = Robolectric.buildActivity(AccountMainActivity.class).setup().get();
		((GridView) dashboard.findViewById(R.id.dashboard_grid)).performItemClick(null, 1, 1);
		return Robolectric.buildActivity(MyBalanceActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
	}

	/** The balance page once it shows this balance. */
	private static MyBalanceActivity loaded(String balance) throws Exception {
		MyBalanceActivity page = page();
		// Matches on the end of the text, so "Your balance: $ 150.00" passes for 150.00 whatever
		// comes before it.
		waitUntil(() -> text(page, R.id.ur_balance_amount).endsWith("$ " + balance));
		return page;
	}

	/** Logs the seeded user in, then opens the balance page. */
	private static MyBalanceActivity open(String name, String balance) throws Exception {
		AppTestSupport.logIn(name + "@example.com", name + "123");
		// The login stores its lookups in the background; waiting for the route description limits
		// means they are stored before the page opens.
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		return loaded(balance);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the view and waits for a toast; returns its text. */
	private static String toast(View view) throws Exception {
		// Counts toasts before the tap, so a toast left from an earlier step cannot satisfy the
		// wait.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void buyMoreOpensWhenTheServerRefusesTheBalance() throws Exception {
		// The id 999 belongs to no seeded account, so the balance request is refused; buying more
		// must still open its dialog.
		new SessionManager(app).setUserId(999);
		MyBalanceActivity page = page();
		page.findViewById(R.id.buy_more_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageShowsTheServersFiguresAndOfflineTheStoredOnes() throws Exception {
		MyBalanceActivity page = open("ivan", "150.00");
		// The purchased count, total spent, published count and total sold, joined with spaces,
		// must equal the server's figures for this user.
		assertEquals("1 10.0 0 0.0", text(page, R.id.purchased_routes_qnty) + " " + text(page, R.id.totally_spent_textview) + " "
				+ text(page, R.id.published_routes_textview) + " " + text(page, R.id.totally_sold_textview));
		assertEquals("DE89 3704 0044 0532 0130 00", text(page, R.id.bankDetails_view));
		assertEquals("$ 10 per month", text(page, R.id.price_value));

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Only the page built while the network info is null is offline; the connection is
		// restored right after, so the later waits still reach the server.
		shadowOf(network).setActiveNetworkInfo(null);
		MyBalanceActivity offline = page();
		shadowOf(network).setActiveNetworkInfo(online);
		// Offline, the page shows the balance, purchase count and bank details that the online
		// visit stored.
		assertEquals("Your balance: $ 150.00 1 DE89 3704 0044 0532 0130 00", text(offline, R.id.ur_balance_amount) + " "
				+ text(offline, R.id.purchased_routes_qnty) + " " + text(offline, R.id.bankDetails_view));
		// still an ordinary user, who may upgrade
		assertEquals("$ 10 per month", text(offline, R.id.price_value));
		assertEquals(View.VISIBLE, offline.findViewById(R.id.upgradeButton).getVisibility());
		// getUserType false means the user is not upgraded, which matches the visible upgrade
		// button.
		assertFalse(new SessionManager(app).getUserType());
	}

	@Test
	public void bankDetailsAreSavedOnTheServer() throws Exception {
		MyBalanceActivity page = open("karl", "0.00");
		((EditText) page.findViewById(R.id.bankDetails_view)).setText("GB29 NWBK 6016 1331 9268 19");
		assertEquals(page.getString(R.string.balance_details_saved), toast(page.findViewById(R.id.save_button)));
		// A fresh page showing the new IBAN proves it was saved on the server, not only typed into
		// the field.
		assertEquals("GB29 NWBK 6016 1331 9268 19", text(loaded("0.00"), R.id.bankDetails_view));
	}

	@Test
	public void payoutNeedsBankDetailsAndAHundredThenReloadsThePage() throws Exception {
		MyBalanceActivity page = open("jana", "120.00");
		EditText bank = page.findViewById(R.id.bankDetails_view);
		String details = bank.getText().toString();
		bank.setText("");
		// Clearing the field first checks that a payout with empty bank details stops at a toast,
		// before any amount dialog.
		assertEquals(page.getString(R.string.bank_details_empty), toast(page.findViewById(R.id.request_payment)));
		bank.setText(details);
		page.findViewById(R.id.request_payment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.enter_amount), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		((EditText) dialog.findViewById(R.id.balanceTobuy)).setText("100");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		// A payout of 100 from 120.00 leaves 20.00, and the page reloads itself to show it.
		waitUntil(() -> text(page, R.id.ur_balance_amount).endsWith("$ 20.00"));
		// 20.00 is now under the payout floor, so the same button only shows the not enough
		// balance toast.
		assertEquals(page.getString(R.string.not_enough_baalnce), toast(page.findViewById(R.id.request_payment)));
	}

	@Test
	public void upgradeNeedsTheBalanceToCoverThePriceThenGivesTheLargerLimits() throws Exception {
		MyBalanceActivity page = open("lena", "5.00");
		// 5.00 does not cover the 10 a month upgrade price, so the upgrade is refused and the user
		// stays ordinary.
		assertEquals(page.getString(R.string.not_enough_baalnce), toast(page.findViewById(R.id.upgradeButton)));
		assertFalse(new SessionManager(app).getUserType());

		AppTestSupport.server.topUp("lena@example.com", 10); // the test's own paid top-up
		// A top-up of 10 brings 5.00 to 15.00; paying the 10 upgrade then leaves 5.00, as the wait
		// below expects.
		MyBalanceActivity again = loaded("15.00");
		again.findViewById(R.id.upgradeButton).performClick();
		waitUntil(() -> text(again, R.id.ur_balance_amount).endsWith("$ 5.00"));
		// After the upgrade the button is hidden and the price text becomes the advanced user
		// message.
		assertEquals(View.GONE, again.findViewById(R.id.upgradeButton).getVisibility());
		assertEquals("You are an advanced user", text(again, R.id.price_value));
		assertTrue(new SessionManager(app).getUserType());
	}

	@Test
	public void topUpGoesToPaypalWhichLeavesTheBalanceUntilATestPays() throws Exception {
		MyBalanceActivity page = open("hanna", "5.00");
		page.findViewById(R.id.buy_more_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.balanceTobuy)).setText("20");
		dialog.findViewById(R.id.submitPwdButt).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(PaypalWebViewActivity.class.getName(), pay.intent.getComponent().getClassName());
		// The amount of 20 typed in the dialog must reach PaypalWebViewActivity as a double extra.
		assertEquals(20.0, pay.intent.getDoubleExtra("amount", 0), 0);
		PaypalWebViewActivity paypal = Robolectric.buildActivity(PaypalWebViewActivity.class, pay.intent).setup().get();
		// Fetches the URL the WebView last loaded; until a payment is made, that page reports a
		// failed payment and the unchanged 5.0 balance.
		try (InputStream billing = new URL(shadowOf((WebView) paypal.findViewById(R.id.webView1)).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(billing.readAllBytes(), StandardCharsets.UTF_8).contains("showPaymentFailureDialog('Payment not completed', 5.0)"));
		}

		// the test's own paid top-up, whose new balance it hands to the app as the paid page would
		String paid = String.valueOf(AppTestSupport.server.topUp("hanna@example.com", 20));
		new PayPalInterFace(paypal).showPaymentSuccessfulDialog("Payment received", paid);
		// Passes the PayPal screen's result back to the balance page, as Android does when the
		// started activity finishes.
		shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(paypal).getResultIntent());
		// This text comes from the result path and has no space after the dollar sign, unlike the
		// loaded text.
		assertEquals("Your balance: $25.0", text(page, R.id.ur_balance_amount));
		// The new balance of 25.0 is also stored locally, in the balance row read by id 41.
		assertEquals("25.0", DataAccessLayer.getInstance().getBalanceById(41).getUserBalance());
	}
}
