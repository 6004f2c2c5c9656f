/*
 * Hosts the downloaded-maps tab. It places a MapListFragment, with the download-tab code as its
 * argument, into its container. When the fragment's item dialog reports an event such as a
 * deletion, it makes that fragment reload the stored maps.
 */
package com.pribenor.changoapp.map;

import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;

public class DownloadMapNestedTabActivity extends CommonBaseFragmentActivity implements MapListFragment.CustomDialogFragment.OnDialogEventListener{
	public static int NESTED_DOWNLOAD_MAP_CONTAINER_ID = R.id.nestedDownloadMapContainer;
	private MapListFragment downloadMapListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(R.layout.download_map_nested_layout, savedInstanceState, NESTED_DOWNLOAD_MAP_CONTAINER_ID);
		Bundle args = new Bundle();
		args.putInt(MainMapTabActivity.REQUEST_FOR_DISPLAY_LIST, MainMapTabActivity.DOWNLOAD_MAP_NESTEDTAB_ACTIVITY);
	
		// The fragment is added only on a first creation; after a recreation the fragment manager
		// restores the existing one.
		if(savedInstanceState == null)
		{
		   	downloadMapListFragment = new MapListFragment();
			downloadMapListFragment.setArguments(args);
			changeFragment(NESTED_DOWNLOAD_MAP_CONTAINER_ID, downloadMapListFragment);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	

	
	@Override
	public void downloadMap(String url) {
	
	}

	@Override
	public void onEventExecuted() {
	// The container may be empty. The fragment found there is assumed to be a MapListFragment.
	if(getSupportFragmentManager().findFragmentById(R.id.nestedDownloadMapContainer) != null)
	{
		MapListFragment myFragment = (MapListFragment) getSupportFragmentManager().findFragmentById(R.id.nestedDownloadMapContainer);
		     myFragment.loadDownloadedMaps();
	}
		
	}

	
}
