/*
 * Shows a map list in a nested container and tells it, through its arguments, that it is shown
 * from the nested tab. Each download request raised by the list's dialog is passed to whichever
 * list fragment currently fills that container.
 */
package com.pribenor.changoapp.map;

import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;

public class MapNestedTabActivity extends CommonBaseFragmentActivity implements  MapListFragment.CustomDialogFragment.OnDialogEventListener  {
		public static int NESTED_DOWNLOAD_MAP_CONTAINER_ID=R.id.nestedDownloadMapContainer;
		MapListFragment downloadMapListFragment;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			init(R.layout.download_map_nested_layout, savedInstanceState, NESTED_DOWNLOAD_MAP_CONTAINER_ID);
			
			Bundle arguments = new Bundle();
			arguments.putInt(MainMapTabActivity.REQUEST_FOR_DISPLAY_LIST,MainMapTabActivity.MAP_NESTEDTAB_ACTIVITY);
			// The list is added only on a fresh start. After recreation the framework restores the
			// earlier fragment, and adding another would stack a second list in the container.
			if (savedInstanceState == null) {
				downloadMapListFragment = new MapListFragment();
				downloadMapListFragment.setArguments(arguments);
				changeFragment(NESTED_DOWNLOAD_MAP_CONTAINER_ID,downloadMapListFragment);
	            
	        }
		}
		@Override
		public void onEventExecuted() {
			
		}
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}

		@Override
		public void downloadMap(String metaFileName) {
			// The fragment is looked up here rather than read from the field, because the field
			// stays null after recreation. If the container is empty, the request is dropped.
			if(getSupportFragmentManager().findFragmentById(R.id.nestedDownloadMapContainer)!=null)
			{
				MapListFragment downloadList=(MapListFragment) getSupportFragmentManager().findFragmentById(R.id.nestedDownloadMapContainer);
				downloadList.downloadMap(metaFileName);
			}
			
			
		}
}
