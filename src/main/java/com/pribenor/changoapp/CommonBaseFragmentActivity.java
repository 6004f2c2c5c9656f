/*
 * Lets fragment screens set their layout through init and swap the fragment shown in a container
 * with changeFragment.
 */
package com.pribenor.changoapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the upper tabs that show fragments. The subclasses' onCreate calls only init, so init
 * does the base class's onCreate.
 */
public class CommonBaseFragmentActivity extends FragmentActivity {

	/**
	 * Must be the first call in a subclass's onCreate, since it is what runs FragmentActivity's
	 * onCreate; views can be found only after it returns.
	 */
	protected void init(int layoutRes, Bundle savedInstanceState, int containerId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
	}

	/**
	 * Shows the fragment in the container, in place of the one there.
	 */
	public void changeFragment(int containerId, Fragment fragment) {
		// commit schedules the swap instead of running it at once, and throws if the activity has
		// already saved its state.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
