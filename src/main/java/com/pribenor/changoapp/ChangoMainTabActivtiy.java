/*
 * Builds the bottom tab bar from the parallel TABS and LABELS arrays, with one indicator view per
 * tab, and keeps a history of shown tabs for going back. The change listener pushes the tab being
 * left. callBackToPreviousTab pops a tab and raises goingBack so that the move is not pushed
 * again. refreshTabViewLabels rewrites the indicator texts from LABELS, so both arrays must keep
 * the same order and length.
 */
package com.pribenor.changoapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.pribenor.changoapp.account.AccountMainActivity;
import com.pribenor.changoapp.map.MainMapTabActivity;
import com.pribenor.changoapp.navigate.NavigateActivity;
import com.pribenor.changoapp.record.RecordActivity;
import com.pribenor.changoapp.route.OnTheMapToursUpperTabActivity;
import com.pribenor.changoapp.route.RecordedRoutesUpperTabActivity;
import com.pribenor.changoapp.route.ToursBottomTabActivity;
import com.pribenor.changoapp.search.SearchActivity;
import com.pribenor.changoapp.settings.SettingsActivity;

import java.util.Stack;

/**
 * The bottom tab bar that the app shows once logged in. Its tabs are the screens that nothing else
 * starts; they reach it through getParent().
 */
public class ChangoMainTabActivtiy extends TabActivity {

	/**
	 * Tab i shows TABS[i] and is labelled LABELS[i]; setTabPosition takes an index into this
	 * array.
	 */
	private static final Class<?>[] TABS = { ToursBottomTabActivity.class, SearchActivity.class, MainMapTabActivity.class,
			RecordActivity.class, NavigateActivity.class, AccountMainActivity.class, SettingsActivity.class,
			RecordedRoutesUpperTabActivity.class, OnTheMapToursUpperTabActivity.class };

	private static final int[] LABELS = { R.string.route_label, R.string.search_label, R.string.maplabel, R.string.record,
			R.string.navigate_label, R.string.account_label, R.string.settings_label, R.string.recorded_routes_label,
			R.string.on_the_map_label };

	private final TextView[] indicators = new TextView[TABS.length];

	/** The tabs shown before the current one, for the back button. */
	private final Stack<Integer> previousTabs = new Stack<Integer>();

	/**
	 * True only while callBackToPreviousTab switches tabs; during that time the change listener
	 * records nothing.
	 */
	private boolean goingBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		final TabHost tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			indicators[i] = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
			tabHost.addTab(tabHost.newTabSpec(TABS[i].getSimpleName()).setIndicator(indicators[i])
					.setContent(new Intent(this, TABS[i])));
		}
		refreshTabViewLabels();
		// Set after all tabs are added, so building the tabs does not fill the history.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			private int shown = tabHost.getCurrentTab();

			@Override
			public void onTabChanged(String tabId) {
				// Example: showing tabs 0, then 2, then 5 leaves the stack at [0, 2]; going back
				// shows 2 and leaves [0].
				if (!goingBack) {
					previousTabs.push(shown);
				}
				shown = tabHost.getCurrentTab();
			}
		});
	}

	public void setTabPosition(int position) {
		getTabHost().setCurrentTab(position);
	}

	/**
	 * Shows the tab shown before this one; with none left, the app is left.
	 */
	public void callBackToPreviousTab() {
		if (previousTabs.isEmpty()) {
			finish();
			return;
		}
		// TabHost calls the change listener inside setCurrentTab, so the flag must be up around
		// the call. Otherwise the tab being left would be pushed, and going back would bounce
		// between two tabs.
		goingBack = true;
		setTabPosition(previousTabs.pop());
		goingBack = false;
	}

	/**
	 * Writes the tab labels again, in the language now chosen.
	 */
	public void refreshTabViewLabels() {
		for (int i = 0; i < TABS.length; i++) {
			indicators[i].setText(getString(LABELS[i]));
		}
	}
}
