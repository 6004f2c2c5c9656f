/*
 * Shows the tours screen as tabs for available routes and downloaded tours. Each section is added
 * as a basic tab and as a drawable tab. The class also defines the integer codes that route lists
 * pass to RouteListAdapter to choose how rows are shown.
 */
package com.pribenor.changoapp.route;

import android.os.Bundle;
import android.util.Log;

import com.pribenor.changoapp.CommonTabActivity;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;

public class ToursBottomTabActivity extends CommonTabActivity {
	public static int ROUTE_NESTEDTAB_ACTIVITY = 1;
	public static int MY_ROUTE_NESTEDTAB_ACTIVITY = 2;
	public static int REC_ROUTE_NESTEDTAB_ACTIVITY = 3;
	public static int NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY = 4;
	/**
	 * Unlike the other codes, this one is final and is not one of the values RouteListAdapter
	 * compares against.
	 */
	public static final int RightContainer = 5;
	
	public static String REQUEST_FOR_DISPLAY_LIST = "requestForDisplayListFragment";
	

	protected void onCreate(Bundle savedInstanceState) {
		
		init(R.layout.upper_tabs, savedInstanceState, R.id.rootContainer, true);
		
		addBasicTab(AvailableRouteActivity.class, getString(R.string.route_label_upper), "tab_test1");
		addDrawableTab(AvailableRouteActivity.class, getString(R.string.route_label));
		addBasicTab(DownloadedToursUpperTabActivity.class, getString(R.string.my_route_label), "tab_test2");
		addDrawableTab(DownloadedToursUpperTabActivity.class, getString(R.string.route_label));

	}
	
 @Override
protected void onDestroy() {
	super.onDestroy();
	// Closes the shared database connection when this activity is destroyed.
	DataAccessLayer.closeDbConnection();
	Log.i("DbClosed", "DBCLOSED");
}
 @Override
protected void onResume() {
	super.onResume();

}
}
