/*
 * Starts the app under Robolectric and prints its screens to standard output. It starts the server
 * from AppTestSupport, opens the login screen, waits for its spinner to fill and prints every
 * visible text. Only when the email property is set does it type the credentials, tap login and
 * wait for either a started screen or an alert. It then prints the main tab screen, or the alert's
 * message if no screen was started.
 */
package com.pribenor.changoapp;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.changoapp.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The app's start on this machine, where Robolectric is its host: the stand-in server, then the
 * launcher screen, whose texts it prints. Given -Demail and -Dpassword it logs in and prints the
 * main tab screen. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server must run before the login screen is built, because the screen loads its
		// spinner entries from it.
		AppTestSupport.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Printing before the spinner has entries would show the screen still waiting on the
		// server.
		AppTestSupport.waitUntil(() -> ((Spinner) login.findViewById(R.id.spinner1)).getCount() > 0);
		print(login);
		String email = System.getProperty("email");
		// Without -Demail the run stops after the login screen; the password property alone does
		// nothing.
		if (email == null) {
			return;
		}
		((EditText) login.findViewById(R.id.user_email_box)).setText(email);
		((EditText) login.findViewById(R.id.passwrd_box)).setText(System.getProperty("password", ""));
		login.findViewById(R.id.login_button).performClick();
		String loading = login.getString(R.string.loading);
		// Waits for whichever comes first: a started activity, or an alert whose text is not the
		// loading message, since a progress alert with that text is expected while the login is in
		// flight.
		AppTestSupport.waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null
				|| (AppTestSupport.alertMessage() != null && !loading.equals(AppTestSupport.alertMessage())));
		// getNextStartedActivity consumes the Intent that the peek above only looked at; null here
		// means the wait ended on an alert.
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println("Alert: " + AppTestSupport.alertMessage());
			return;
		}
		// The login's own Intent builds the main tab screen, so the extras the login put on it
		// arrive as in the app.
		print(Robolectric.buildActivity(ChangoMainTabActivtiy.class, next).setup().get());
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		if (screen instanceof TabActivity) {
			// Robolectric keeps a TabActivity's tabs in a TabHost of its own, outside the window
			print(((TabActivity) screen).getTabHost());
		}
	}

	private static void print(View view) {
		// A GONE view is skipped together with all its children.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses, so a blank EditText shows what it
			// asks for; a null hint prints as (null).
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
