/*
 * Checks the main tab screen for a user whose id comes in the Intent. It gathers every text shown
 * under the TabHost to find the tab labels. It then selects tabs in a set order and steps back
 * through them: each back call is expected to return to the tab chosen before, and the last one to
 * finish the activity.
 */
package com.pribenor.changoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangoMainTabActivtiyTest {

	/**
	 * Each test opens the app database through the activities it builds, so it is closed after
	 * every test and the next one starts from a fresh handle.
	 */
	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/**
	 * Walks the view tree depth first and appends each TextView's text in layout order; a view
	 * that is neither a TextView nor a group adds nothing.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	@Test
	public void tabsShowTheirLabelsAndGoBack() {
		// The user id 1 goes in as an extra because the tab screen reads it from its starting
		// Intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangoMainTabActivtiy.class).putExtra("userId", 1);
		ChangoMainTabActivtiy tabs = Robolectric.buildActivity(ChangoMainTabActivtiy.class, intent).setup().get();
		List<String> labels = new ArrayList<String>();
		// Starts at the TabHost rather than the window, because that is where the tab widgets hold
		// their label views.
		texts(tabs.getTabHost(), labels);
		assertTrue(labels.toString(), labels.containsAll(List.of(tabs.getString(R.string.route_label), tabs.getString(R.string.search_label),
				tabs.getString(R.string.maplabel), tabs.getString(R.string.settings_label))));
		// Pins the total count of texts under the TabHost, the four labels plus every other
		// TextView, so adding or dropping a tab or a text view fails here.
		assertEquals(9, labels.size());

		tabs.setTabPosition(1);
		assertEquals("SearchActivity", tabs.getTabHost().getCurrentTabTag());
		// Position 6 is chosen after 1, so the back calls below show that back returns to the tab
		// selected before (1, then 0) and not to the tab just before 6.
		tabs.setTabPosition(6);
		tabs.callBackToPreviousTab();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		tabs.callBackToPreviousTab();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// With no earlier tab left, back is expected to close the whole screen.
		tabs.callBackToPreviousTab();
		assertTrue(tabs.isFinishing());
	}
}
