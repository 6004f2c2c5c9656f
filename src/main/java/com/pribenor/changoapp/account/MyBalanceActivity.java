/*
 * Shows the user's balance and sales figures and handles topping up, requesting a payout and
 * upgrading the account. When online, onCreate asks the web layer for balance details and
 * description limits; offline, it reads the last saved balance from the local database. Web
 * answers arrive in processResponse, keyed by the request ids below. The current MobileBalance
 * lives in mobileBalanceFromMessage, which the display code, the click handlers and the PayPal
 * result handler all share. It is saved back to the database whenever the balance changes, and
 * top-up and payout amounts are entered in two dialogs built by onCreateDialog.
 */
package com.pribenor.changoapp.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.activity.PaypalWebViewActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.MobileBalance;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.MobileRouteResponse;
import com.pribenor.changoapp.web.WebManager;

import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONException;

public class MyBalanceActivity extends CommonBaseActivity implements View.OnClickListener {

	/**
	 * Request ids passed to WebManager and matched in processResponse. REQUEST_PAYMENT is shared
	 * by the payout and upgrade calls, and either answer triggers a fresh balance fetch.
	 */
	private static final int REQUEST_PAYMENT = 10;
	private static final int GET_BALANCE_PAGE_DETAIL = 11;
	private static final int SAVE_BALANCE_PAGE_DETAIL = 12;
	/**
	 * Ids for showDialog and onCreateDialog: DIALOG_1 is the top-up dialog and DIALOG_2 the payout
	 * dialog.
	 */
	private static final int DIALOG_1 = 13;
	private static final int DIALOG_2 = 15;
	/**
	 * Request code for the PayPal screen, checked in onActivityResult.
	 */
	private static final int GET_BALANCE_FROM_WEB = 100;

	/**
	 * Latest balance, from the server or the database. It stays null until one of them supplies
	 * it, and until then onClick treats the balance as 0.
	 */
	private MobileBalance mobileBalanceFromMessage;

	private static int GET_MEMORY_ATTRIBUTES = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.balance_info, savedInstanceState, R.id.rootContainer, true);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.scrollTo(0, 0);
		backBtnClick();
		Button but = (Button) findViewById(R.id.request_payment);
		Button upgradeButt = (Button) findViewById(R.id.upgradeButton);
		upgradeButt.setWidth(but.getWidth());
		findViewById(R.id.upgradeButton).setOnClickListener(this);
		findViewById(R.id.request_payment).setOnClickListener(this);
		findViewById(R.id.buy_more_button).setOnClickListener(this);
		getAppHeader().getSaveBtnView().setOnClickListener(this);
		if (Utils.isNetworkAvailable(this)) {
			getBalanceDetails();
		} else {
			fillBalnceDetailsFromDB();
		}

	}

	private void getBalanceDetails() {
		WebManager.getInstance().getBalancePageDetails(this, new SessionManager(this).getUserId(),
				GET_BALANCE_PAGE_DETAIL, true);
		// The two requests are independent; each answer comes back through processResponse under
		// its own id.
		WebManager.getInstance().getMemoryAttributes(this, GET_MEMORY_ATTRIBUTES, true);
	}

	@Override
	public <T> void processResponse(T response, int reqId) {

		// A null response means the request produced nothing usable, so the saved copy from the
		// database is shown instead, whatever the request id.
		if (response != null) {

			if (reqId == GET_BALANCE_PAGE_DETAIL) {
				if (response instanceof MobileRouteResponse) {
					MobileRouteResponse mRouteResponse = (MobileRouteResponse) response;
					if (mRouteResponse.isSuccess()) {
						try {
							mobileBalanceFromMessage = mRouteResponse.getMobileBalanceFromMessage();
							mobileBalanceFromMessage.setUserId(new SessionManager(this).getUserId());
							// Normalises the balance to two decimals before it is stored and
							// shown; for example, 12.5 becomes 12.50.
							mobileBalanceFromMessage.setUserBalance(String.format("%.2f",
									Double.valueOf(mobileBalanceFromMessage.getUserBalance())));
							DataAccessLayer.getInstance().saveMobileBalance(mobileBalanceFromMessage);
							fillValues(mobileBalanceFromMessage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			} else if (reqId == REQUEST_PAYMENT) {
				// A payout or upgrade answer changes the balance, so both balance details and
				// limits are fetched again.
				getBalanceDetails();
			} else if (reqId == SAVE_BALANCE_PAGE_DETAIL) {
				Toast.makeText(this, getString(R.string.balance_details_saved), Toast.LENGTH_LONG).show();
			} else if (reqId == GET_MEMORY_ATTRIBUTES) {
				if (response instanceof UserRouteDescriptionLimits[]) {
					UserRouteDescriptionLimits[] limits = (UserRouteDescriptionLimits[]) response;
					// Each limit row is stored locally; the row read back afterwards is only
					// logged.
					for (UserRouteDescriptionLimits userRouteDescriptionLimits : limits) {
						int id = DataAccessLayer.getInstance().createRouteDescriptionLimits(userRouteDescriptionLimits);
						Log.i("GET_MEMORY_ATTRIBUTES", String.valueOf(id));
					}
					UserRouteDescriptionLimits udl = DataAccessLayer.getInstance().getUserRouteDescriptionLimits();
					Log.i("VideoSize", String.valueOf(udl.getMaxAdvUserDscVideoSize()));
				}

			}

		} else {
			fillBalnceDetailsFromDB();
		}
	}

	private void fillBalnceDetailsFromDB() {
		mobileBalanceFromMessage = DataAccessLayer.getInstance().getBalanceById(
				new SessionManager(this).getUserId());
		// With no saved balance and no server data there is nothing to show, so the user gets the
		// no-connection dialog.
		if (mobileBalanceFromMessage != null) {
			fillValues(mobileBalanceFromMessage);
		}else {
			Utils.showBasicOkDialog(null, getResources().getString(R.string.no_internet_connection),
					getResources().getString(R.string.ok_label), null, this);
		}
	}

	private void fillValues(MobileBalance mobileBalance) {
		// An empty premium message marks a regular user: the user type is set to false and the
		// upgrade price is shown per month. Any other message, null included, marks a premium
		// user: the type is set to true, the upgrade button is hidden and the message takes the
		// price field's place.
		if (mobileBalance.getPremium_message()!= null && mobileBalance.getPremium_message().equals("")) {
			new SessionManager(this).setUserType(false);
			((EditText) findViewById(R.id.price_value)).setText("$ " + mobileBalance.getPriceToBecomeAdvanceUser()+" "+getResources().getString(R.string.per_month));
		} else {
			new SessionManager(this).setUserType(true);
			findViewById(R.id.upgradeButton).setVisibility(View.GONE);
			((EditText) findViewById(R.id.price_value)).setTextSize(15f);
			((EditText) findViewById(R.id.price_value)).setText(mobileBalance.getPremium_message());
			((EditText) findViewById(R.id.price_value)).setGravity(Gravity.CENTER);
		}
		((EditText) findViewById(R.id.bankDetails_view)).setText(mobileBalance.getBankDetails());
		TextView tt = (TextView) findViewById(R.id.ur_balance_amount);
		// Only the label is coloured black; the amount is appended after it without a span, giving
		// the label followed by text such as "$ 12.50".
		Spannable WordToSpan = new SpannableString(getResources().getString(R.string.ur_balance));
		WordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, WordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tt.setText(WordToSpan);
		Spannable userBalanceText = new SpannableString("$ " + mobileBalance.getUserBalance());
		tt.append(userBalanceText);
		((TextView) findViewById(R.id.purchased_routes_qnty)).setText(mobileBalance.getPurchasedRoutes());
		((TextView) findViewById(R.id.totally_spent_textview)).setText(mobileBalance.getAmountSpentOnPurchase());
		((TextView) findViewById(R.id.published_routes_textview)).setText(mobileBalance.getPublishedRouteSize());
		((TextView) findViewById(R.id.totally_sold_textview)).setText(mobileBalance.getSoldAmountCount());
	}

	private void startPayPalWebViewActivity(double balance) {
		Intent intent = new Intent(this, PaypalWebViewActivity.class);
		intent.putExtra("amount", balance);
		startActivityForResult(intent, GET_BALANCE_FROM_WEB);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The PayPal screen hands back the new balance as the myBalance extra. It is shown,
		// written into the shared balance and saved, so a later offline open shows it too. Any
		// other request or result code leaves everything unchanged.
		if (requestCode == GET_BALANCE_FROM_WEB && resultCode == RESULT_OK) {
			TextView tt = (TextView) findViewById(R.id.ur_balance_amount);
			Spannable WordToSpan = new SpannableString(getResources().getString(R.string.ur_balance));
			WordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, WordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tt.setText(WordToSpan);
			Spannable userBalanceText = new SpannableString("$" + data.getExtras().getString("myBalance"));
			tt.append(userBalanceText);
			mobileBalanceFromMessage.setUserBalance(data.getExtras().getString("myBalance"));
			DataAccessLayer.getInstance().saveMobileBalance(mobileBalanceFromMessage);
		}
	}

	@Override
	public void onClick(View v) {
		// Every button needs the network; offline, a tap only shows the no-connection dialog.
		if(Utils.isNetworkAvailable(this))
		{
			double myNumber = 0;
			// Parses with the configuration locale's number format; for example, "150.00" reads as
			// 150.0 in an English locale. If parsing fails, the balance stays 0.
			NumberFormat nf = NumberFormat.getInstance(getResources().getConfiguration().locale);
			try {
				// No balance has come yet (or the server refused it): the balance counts as 0.
				if (mobileBalanceFromMessage != null)
					myNumber = nf.parse(mobileBalanceFromMessage.getUserBalance()).doubleValue();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (v.getId() == R.id.request_payment) {
				EditText bank_details = (EditText) findViewById(R.id.bankDetails_view);
				// A payout needs a balance of at least 100 and non-empty bank details, and the
				// toasts are checked in order. A balance of 99.50 shows the not-enough toast; a
				// balance of 150 with empty bank details shows the bank-details toast.
				if (mobileBalanceFromMessage != null && mobileBalanceFromMessage.getUserBalance() != null && myNumber >= 100 && !bank_details.getText().toString().equals("")) {
					showDialog(DIALOG_2);
				} else if (myNumber < 100) {
					Toast.makeText(this, getString(R.string.not_enough_baalnce), Toast.LENGTH_LONG).show();
				} else if (bank_details.getText().toString().equals("")) {
					Toast.makeText(this, getString(R.string.bank_details_empty), Toast.LENGTH_LONG).show();
				} else if (bank_details.getText().toString().equals("")) {
					Toast.makeText(this, getString(R.string.enter_amount), Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.save_button) {
				// Sends whatever is in the bank details field, empty text included; the answer
				// only raises the saved toast.
				EditText bankDetails = (EditText) findViewById(R.id.bankDetails_view);
				String details = bankDetails.getText().toString();
				WebManager.getInstance().saveBankDetails(this, details,
						new SessionManager(this).getUserId(), SAVE_BALANCE_PAGE_DETAIL, true);
			} else if (v.getId() == R.id.buy_more_button) {
				// Opens the top-up dialog, whose submit button leads to PayPal.
				showDialog(DIALOG_1);
			} else if (v.getId() == R.id.upgradeButton) {
				// additional payment
				try {
					// Balance and price are parsed with the same locale. With no balance loaded,
					// or text that will not parse, the exception is caught below and nothing is
					// sent. For example, a balance of 20.00 against a price of 9.99 sends an
					// upgrade for 9.99.
					double userBalance=nf.parse(mobileBalanceFromMessage.getUserBalance()).doubleValue();
					double priceFroAdvUser=nf.parse(mobileBalanceFromMessage.getPriceToBecomeAdvanceUser()).doubleValue();
					if (userBalance>= priceFroAdvUser) {
						WebManager.getInstance().upgradeUserAccount(this, REQUEST_PAYMENT,
								Double.valueOf(mobileBalanceFromMessage.getPriceToBecomeAdvanceUser()), null, true);
					} else {
						Toast.makeText(this, getString(R.string.not_enough_baalnce), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else
		{
			Utils.showBasicOkDialog(null, getResources().getString(R.string.no_internet_connection),
					getResources().getString(R.string.ok_label), null, this);
		}
		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each case builds and shows its dialog itself, then returns it. The buttons call
		// removeDialog, so the next showDialog builds a fresh dialog with an empty field.
		Dialog dialog=null;
		switch (id) {
		case DIALOG_1:
			Dialog buyMoreDialog = new Dialog(this);
			buyMoreDialog.getWindow();
			buyMoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			buyMoreDialog.setContentView(R.layout.buy_more_layout);
			buyMoreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			buyMoreDialog.show();
			buyMoreDialog.findViewById(R.id.submitPwdButt).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText balance_to_buy = (EditText) (buyMoreDialog.findViewById(R.id.balanceTobuy));
					String balanceTobuy = balance_to_buy.getText().toString();
					double balance = 0;
					try {
						// Unparsable text leaves balance at 0, and 0 is ignored, so only a
						// non-zero amount such as 25.5 closes the dialog and opens PayPal with it.
						balance = Double.valueOf(balanceTobuy);
					} catch (Exception e) {
					}
					if (balance != 0 && !balanceTobuy.equals("")) {
						removeDialog(DIALOG_1);
						startPayPalWebViewActivity(balance);
					}
				}
			});

			buyMoreDialog.findViewById(R.id.cancelPwdButt).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_1);

				}
			});
			dialog=buyMoreDialog;
			break;
		case DIALOG_2:
			 Dialog requestPaymentDialog = new Dialog(this);
			 requestPaymentDialog.getWindow();
			 requestPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 // Reuses the top-up layout, retitled to ask for an amount.
			 requestPaymentDialog.setContentView(R.layout.buy_more_layout);
			 requestPaymentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			 ((TextView)requestPaymentDialog.findViewById(R.id.title)).setText(R.string.enter_amount);
			 requestPaymentDialog.show();
			 requestPaymentDialog.findViewById(R.id.submitPwdButt).setOnClickListener(new View.OnClickListener() {
			
				 @Override
				 public void onClick(View v) {
					EditText balance_to_buy = (EditText)(requestPaymentDialog.findViewById(R.id.balanceTobuy));
					String balanceTobuy = balance_to_buy.getText().toString();
					int balance = 0;
					try
					{
						// Whole amounts only: "50" requests a payout of 50, while "50.5" or empty
						// text leaves 0, so the dialog stays open.
						balance = Integer.valueOf(balanceTobuy);
					 } catch (Exception e) {
					 }
					 if(balance!=0 && !balanceTobuy.equals(""))
					 {
					 removeDialog(DIALOG_2);
					 WebManager.getInstance().requestPayment(MyBalanceActivity.this,
					 new SessionManager(MyBalanceActivity.this).getUserId(), balance,
					 REQUEST_PAYMENT, true);
					 }
				 }
			 });
			
			 requestPaymentDialog.findViewById(R.id.cancelPwdButt).setOnClickListener(new
			 View.OnClickListener() {
			
				 @Override
				 public void onClick(View v) {
					 removeDialog(DIALOG_2);
				 }
			 });
			dialog=requestPaymentDialog;
			break;
		}
		
		return dialog;
	}
}
