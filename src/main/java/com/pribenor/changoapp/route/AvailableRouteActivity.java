package com.pribenor.changoapp.route;

import android.content.Intent;
import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.entity.Route;

/**
 * Hosts the route list, plus a details pane in two-pane layouts, and passes list and dialog events
 * on to the list fragment.
 */
public class AvailableRouteActivity extends CommonBaseFragmentActivity implements RouteListFragment.OnRouteSelectedListener, RouteListFragment.CustomDialogFragment.OnDialogEventListener{

	
	/*The container parent layout id which will contain Route fragment and Route Details fragment
	 * layout 
	 */
	public static int NESTED_ROOT_CONTAINER_ID = R.id.nestedRouteContainer;
	
	private RouteListFragment nestedRouteListFragment;
	private RouteDetailsFragment nestedRouteDetailsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
 		// Add the layout for the AvailableRouteActivity
		init(R.layout.route_nested_layout, savedInstanceState,NESTED_ROOT_CONTAINER_ID);
		
		Bundle args = new Bundle();
		// These args tell the list fragment which tab asked for it.
		args.putInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST, ToursBottomTabActivity.ROUTE_NESTEDTAB_ACTIVITY);

		//Add the fragments only on first creation, not when restoring a previous state
		if (savedInstanceState == null) {
			// The inflated layout decides between two panes and one: two panes only when it
			// contains multiPaneLayoutContainer.
			if (findViewById(R.id.multiPaneLayoutContainer) != null) {
				//multi pane layout
				nestedRouteListFragment = new RouteListFragment();
				nestedRouteListFragment.setArguments(args);
				changeFragment(R.id.leftPaneContainer, nestedRouteListFragment);
				
				nestedRouteDetailsFragment = new RouteDetailsFragment();
				changeFragment(R.id.rightPaneContainer, nestedRouteDetailsFragment);	
			} else {
				//single pane layout
				nestedRouteListFragment= new RouteListFragment();
				nestedRouteListFragment.setArguments(args);
				changeFragment(NESTED_ROOT_CONTAINER_ID, nestedRouteListFragment);
				
			}
			
		} else {
			// Restored: the list fragment is the one the container kept.
			nestedRouteListFragment = (RouteListFragment) getSupportFragmentManager().findFragmentById(
					findViewById(R.id.multiPaneLayoutContainer) != null ? R.id.leftPaneContainer : NESTED_ROOT_CONTAINER_ID);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	public void onRouteSelected(int position, Route route) {
		
		// Capture the Route fragment from the activity layout
		 if (getSupportFragmentManager().findFragmentById(R.id.rightPaneContainer) != null) {
			 RouteDetailsFragment routeDetailsFragment = (RouteDetailsFragment)
					 getSupportFragmentManager().findFragmentById(R.id.rightPaneContainer);
			 //Refresh right pane view
			 routeDetailsFragment.updateRouteFragmentView(route);		     
		 } else {
			//Open AvailableTourDetailsActivity
			Intent downloadRouteDetails = new Intent(this, AvailableTourDetailsActivity.class);
			downloadRouteDetails.putExtra("routeId",route);
			startActivity(downloadRouteDetails);
			overridePendingTransition(R.anim.left_to_right,R.anim.left_to_right);
		}
		 
	}
	
	@Override
	public void onEventExecuted() {
		
		if (null != nestedRouteListFragment) {
			nestedRouteListFragment.refreshListView();
		}
		
	}
	
	@Override
		public void onRouteDeleted(int routeId) {
			if (null != nestedRouteListFragment) {
				nestedRouteListFragment.deleteRoute(routeId);
			}
			
		}
	
	@Override
	public void isRoutePublished() {
		if(nestedRouteListFragment != null){
			 nestedRouteListFragment.isRoutePublished();
		}
	}
}
