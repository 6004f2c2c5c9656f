/*
 * Shows map markers on an osmdroid overlay, and when the overlay is bound to a POI a tap opens
 * that POI's page if it has a description, or shows an alert otherwise. Both constructors pass a
 * gesture listener that handles nothing, and single taps are routed through onSingleTapUpHelper to
 * onTap instead.
 */
package com.pribenor.changoapp.navigate;

import android.content.Context;
import android.content.Intent;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.util.Utils;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MyItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {

	protected Context mContext;
	final ArrayList<OverlayItem> mOverlays;
	private MobilePoi mobilePoi;

	/**
	 * Leaves mobilePoi null: a tap on it opens nothing.
	 */
	public MyItemizedOverlay(Context ctx, ArrayList<OverlayItem> overlays) {
		super(ctx, overlays, new OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				return false;
			}

			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				return false;
			}

		});
		mContext = ctx;
		mOverlays = overlays;
	}

	/**
	 * Every item in this overlay opens the same mobilePoi, whatever index was tapped.
	 */
	public MyItemizedOverlay(Context ctx, ArrayList<OverlayItem> overlays, MobilePoi mobilePoi) {
		super(ctx, overlays, new OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				return false;
			}

			@Override
			public boolean onItemLongPress(final int index, final OverlayItem item) {
				return false;
			}

		});
		mContext = ctx;
		mOverlays = overlays;
		this.mobilePoi = mobilePoi;
	}

	@Override
	protected boolean onTap(int i) {
		if (mobilePoi == null)
			return false;
		// Checks that a description exists before starting PoiPageActivity with the POI id in the
		// mobilePoi extra.
		if (DataAccessLayer.getInstance().getPoiDescription(mobilePoi.getPoiId()) != null) {
			Intent poi_page_activity = new Intent(mContext, PoiPageActivity.class);
			poi_page_activity.putExtra("mobilePoi", mobilePoi.getPoiId());
			mContext.startActivity(poi_page_activity);
		} else
			Utils.showAlertDialog(mContext, mContext.getResources().getString(R.string.no_description_of_poi));

		// Reports the tap as handled in both cases, whether the page opened or the alert was
		// shown.
		return true;
	}

	@Override
	protected boolean onSingleTapUpHelper(final int index, final OverlayItem item, final MapView mapView) {
		// Takes over osmdroid's single-tap handling from the gesture listener; the index is passed
		// on but onTap does not use it.
		return onTap(index);
	}
}
