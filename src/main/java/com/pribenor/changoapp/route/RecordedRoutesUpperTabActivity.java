/*
 * Hosts a RouteListFragment for recorded routes in a nested container and passes list events on to
 * it. onCreate adds the fragment once, with arguments naming which list it serves. onEventExecuted
 * and isRoutePublished forward to the fragment whenever one is held.
 */
package com.pribenor.changoapp.route;

import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.entity.Route;

public class RecordedRoutesUpperTabActivity extends CommonBaseFragmentActivity implements
		RouteListFragment.OnRouteSelectedListener, RouteListFragment.CustomDialogFragment.OnDialogEventListener
	{
	public static int NESTED_MY_ROOT_CONTAINER_ID = R.id.nestedMyRouteContainer;
	private RouteListFragment nestedRouteListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		init(R.layout.my_route_nested_layout, savedInstanceState,NESTED_MY_ROOT_CONTAINER_ID );
		Bundle bundle=new Bundle();
		// The fragment receives REC_ROUTE_NESTEDTAB_ACTIVITY under the REQUEST_FOR_DISPLAY_LIST
		// key.
		bundle.putInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST, ToursBottomTabActivity.REC_ROUTE_NESTEDTAB_ACTIVITY);
		// After recreation the container keeps its restored fragment, which the callbacks below
		// reach.
		if(savedInstanceState==null)
		{
			nestedRouteListFragment=new RouteListFragment();
			nestedRouteListFragment.setArguments(bundle);
			changeFragment(NESTED_MY_ROOT_CONTAINER_ID,nestedRouteListFragment);
		}
		else
		{
			nestedRouteListFragment=(RouteListFragment) getSupportFragmentManager().findFragmentById(NESTED_MY_ROOT_CONTAINER_ID);
		}
		
	}

	/**
	 * Selection and deletion callbacks do nothing in this host.
	 */
	public void onRouteSelected(int position, Route route)
		{

		}

	@Override
	public void onEventExecuted()
		{
			// The guard covers a container that holds no fragment after recreation, where
			// findFragmentById returns null.
			if(nestedRouteListFragment!=null)
				nestedRouteListFragment.refreshListView();
		}

	@Override
	public void onRouteDeleted(int routeId)
		{

		}
	public void isRoutePublished()
	{
		if(nestedRouteListFragment!=null)
			nestedRouteListFragment.isRoutePublished();
	}
	
}
