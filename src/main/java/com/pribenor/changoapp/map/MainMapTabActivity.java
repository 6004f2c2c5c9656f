/*
 * Builds the map tab host with three tabs: two that open MapNestedTabActivity and one that opens
 * the downloaded-maps activity.
 */
package com.pribenor.changoapp.map;

import android.os.Bundle;

import com.pribenor.changoapp.CommonTabActivity;
import com.pribenor.changoapp.R;

public class MainMapTabActivity extends CommonTabActivity {
	/**
	 * Codes stored under REQUEST_FOR_DISPLAY_LIST tell MapListFragment whether to page server maps
	 * (1) or show stored maps (2).
	 */
	public static int MAP_NESTEDTAB_ACTIVITY = 1;
	public static int DOWNLOAD_MAP_NESTEDTAB_ACTIVITY = 2;
		
	public static String REQUEST_FOR_DISPLAY_LIST = "requestForDisplayListFragment";
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(R.layout.upper_tabs, savedInstanceState, R.id.rootContainer, true);

		addBasicTab(MapNestedTabActivity.class, getString(R.string.maplabel), "tab_test1");
		addDrawableTab(MapNestedTabActivity.class, getString(R.string.route_label));
		addBasicTab(DownloadMapNestedTabActivity.class, getString(R.string.downloaded_maps), "tab_test2");

	}

	public void getAppheaderi(){
		this.getAppHeader().getMapSearch();
	} 
	
}
