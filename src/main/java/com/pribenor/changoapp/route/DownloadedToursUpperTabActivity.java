/*
 * Hosts a RouteListFragment, started with the display mode MY_ROUTE_NESTEDTAB_ACTIVITY, in a
 * nested container. The fragment's dialog events are forwarded to it: list refresh, route deletion
 * and the publish check. Route selection is ignored.
 */
package com.pribenor.changoapp.route;

import android.os.Bundle;

import com.pribenor.changoapp.CommonBaseFragmentActivity;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.entity.Route;

public class DownloadedToursUpperTabActivity extends
		CommonBaseFragmentActivity implements RouteListFragment.OnRouteSelectedListener,
		RouteListFragment.CustomDialogFragment.OnDialogEventListener {
	/**
	 * Container that the fragment is placed in and, after recreation, looked up by.
	 */
	public static int NESTED_MY_ROOT_CONTAINER_ID = R.id.nestedMyRouteContainer;
	private RouteListFragment nestedRouteListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(R.layout.my_route_nested_layout, savedInstanceState,
				NESTED_MY_ROOT_CONTAINER_ID);
		Bundle bundle = new Bundle();
		bundle.putInt(ToursBottomTabActivity.REQUEST_FOR_DISPLAY_LIST,
				ToursBottomTabActivity.MY_ROUTE_NESTEDTAB_ACTIVITY);
		// After recreation the container keeps its restored fragment, which the callbacks below
		// reach.
		if (savedInstanceState == null) {
			nestedRouteListFragment = new RouteListFragment();
			nestedRouteListFragment.setArguments(bundle);
			changeFragment(NESTED_MY_ROOT_CONTAINER_ID,
					nestedRouteListFragment);
		} else {
			nestedRouteListFragment = (RouteListFragment) getSupportFragmentManager().findFragmentById(NESTED_MY_ROOT_CONTAINER_ID);
		}
	}

	@Override
	public void onRouteSelected(int position, Route route) {

	}

	/**
	 * Each forwarding callback is skipped while no fragment is held.
	 */
	@Override
	public void onEventExecuted() {
		if (nestedRouteListFragment != null) {
			nestedRouteListFragment.refreshListView();
		}
	}

	@Override
	public void onRouteDeleted(int routeId) {
		if (nestedRouteListFragment != null) {
			nestedRouteListFragment.deleteRoute(routeId);
		}

	}

	@Override
	public void isRoutePublished() {
		if (nestedRouteListFragment != null) {
			nestedRouteListFragment.isRoutePublished();
		}
	}
}
