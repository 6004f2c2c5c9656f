/*
 * Hosts a RouteListFragment in the nested route container and receives its callbacks. On a fresh
 * start it passes the fragment NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY under REQUEST_FOR_DISPLAY_LIST.
 * Of the callbacks, only onEventExecuted acts, and it refreshes the list.
 */
package com.pribenor.changoapp.route;

import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.entity.Route;

public class OnTheMapToursUpperTabActivity extends CommonBaseFragmentActivity implements RouteListFragment.OnRouteSelectedListener,
        RouteListFragment.CustomDialogFragment.OnDialogEventListener
{

	public int								NESTED_MY_ROOT_CONTAINER_ID	= R.id.nestedMyRouteContainer;
	private RouteListFragment					nestedRouteListFragment;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		init( R.layout.my_route_nested_layout, savedInstanceState, NESTED_MY_ROOT_CONTAINER_ID );
		
		Bundle bundle = new Bundle();
		bundle.putInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST, ToursBottomTabActivity.NAVIGATION_ROUTE_NESTEDTAB_ACTIVITY);
		
		// The fragment is created and added only on a fresh start, not when the activity is
		// recreated from saved state.
		if ( savedInstanceState == null )
		{
			nestedRouteListFragment = new RouteListFragment();
			
			nestedRouteListFragment.setArguments(bundle);

			changeFragment( NESTED_MY_ROOT_CONTAINER_ID, nestedRouteListFragment );
		}
	}

	@Override
	public void onRouteSelected( int position, Route route )
	{

	}

	@Override
	public void onEventExecuted()
	{
		// Only a fragment created by this instance is refreshed; after recreation the field is
		// null and nothing happens.
		if ( nestedRouteListFragment != null )
		{
			nestedRouteListFragment.refreshListView();
		}
	}

	@Override
	public void isRoutePublished()
	{

	}

	@Override
	public void onRouteDeleted(int id )
	{
		
	}
}
