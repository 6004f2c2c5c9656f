/*
 * Map overlay of osmdroid icons whose taps open the page of one point of interest. The gesture
 * listeners given to the superclass handle nothing and return false, and single taps reach onTap
 * through onSingleTapUpHelper. When the POI has descriptions, onTap saves it as selected, with its
 * location, in SessionManager and opens PoiPageActivity with its id; otherwise it shows an alert.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.content.Intent;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.navigate.PoiPageActivity;
import com.pribenor.changoapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

class MyItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {

	private MobilePoi mobilePoi;

	protected Context mContext;

	final ArrayList<OverlayItem> mOverlays;

	/**
	 * Leaves mobilePoi unset, although onTap reads it.
	 */
	public MyItemizedOverlay(final Context context,
			final ArrayList<OverlayItem> aList) {
		super(
				context,
				aList,
				new org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemSingleTapUp(int index, OverlayItem item) {
						return false;
					}

					@Override
					public boolean onItemLongPress(int index, OverlayItem item) {
						return false;
					}
				});
		mContext = context;
		mOverlays = aList;
	}

	/**
	 * Only this constructor sets the POI that every tap on this overlay refers to.
	 */
	public MyItemizedOverlay(NavigatePageActivity context,
			ArrayList<OverlayItem> list, MobilePoi mobilePoi) {
		super(
				context,
				list,
				new org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemSingleTapUp(int index, OverlayItem item) {
						return false;
					}

					@Override
					public boolean onItemLongPress(int index, OverlayItem item) {
						return false;
					}

				});
		mContext = context;
		mOverlays = list;
		this.mobilePoi = mobilePoi;
	}

	@Override
	protected boolean onSingleTapUpHelper(final int index,
			final OverlayItem item, final MapView mapView) {
		// The item and map view are not used; handling goes to onTap.
		return onTap(index);
	}

	@Override
	protected boolean onTap(int index) {
		// The index is ignored, so a tap on any item leads to the same mobilePoi.
		List<MobilePoiDescription> allPoiDescription = DataAccessLayer.getInstance()
				.getAllPoiDescription(mobilePoi.getPoiId());
		if (allPoiDescription != null && allPoiDescription.size() > 0) {
			Intent intent = new Intent(mContext, PoiPageActivity.class);
			intent.putExtra("mobilePoi", mobilePoi.getPoiId());
			new SessionManager(mContext).setSelectedPoiStatus(true);
			new SessionManager(mContext).setSelectedPoiLocation(mobilePoi.getLatitude(), mobilePoi.getLongitude());
			mContext.startActivity(intent);
		} else {
			Utils.showAlertDialog(mContext, mContext.getResources().getString(R.string.no_description_of_poi));
		}
		// Returns true in both branches, so the tap counts as handled.
		return true;
	}
}
