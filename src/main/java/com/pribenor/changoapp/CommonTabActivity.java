/*
 * Gives tab screens a setup step that runs the base onCreate, sets the layout and optionally
 * builds an AppHeader. It also has helpers that add text tabs and thin black separator tabs to the
 * TabHost. Subclasses add tabs only after init, because the TabHost comes from the layout that
 * init sets.
 */
package com.pribenor.changoapp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.pribenor.changoapp.ui.AppHeader;

/**
 * Base of the screens that hold upper tabs (its layout holds a TabHost), with the app header on
 * top. The subclasses' onCreate calls only init, so init does the base class's onCreate.
 */
public class CommonTabActivity extends TabActivity {

	/**
	 * Null when init was called with isHeaderRequired false, so getAppHeader then returns null.
	 */
	private AppHeader appHeader;

	protected void init(int layoutRes, Bundle savedInstanceState, int rootContainerID, boolean isHeaderRequired) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		if (isHeaderRequired) {
			appHeader = new AppHeader(this, findViewById(rootContainerID));
		}
	}

	public void addBasicTab(Class<?> activity, String label, String tag) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, activity)));
	}

	/**
	 * A separator after a basic tab: a narrow bar that can't be selected.
	 */
	public void addDrawableTab(Class<?> activity, String label) {
		TabHost tabHost = getTabHost();
		View separator = new View(this);
		separator.setBackgroundResource(R.color.black);
		separator.setContentDescription(label);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		// The tag adds the current tab count, so separators with the same label get distinct tags;
		// for example, label "x" added as the fourth tab gets tag "x3".
		tabHost.addTab(tabHost.newTabSpec(label + tabHost.getTabWidget().getTabCount()).setIndicator(separator)
				.setContent(new Intent(this, activity)));
		// Disabled after the tab is added, so taps on the separator's indicator have no effect.
		separator.setEnabled(false);
	}

	public AppHeader getAppHeader() {
		return appHeader;
	}
}
