package com.pribenor.changoapp.record;

import android.content.Intent;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.navigate.PoiPageActivity;
import com.pribenor.changoapp.util.Utils;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Marker of a navigation route's POI on the record map. A tap opens PoiPageActivity for mobilePoi,
 * or an alert when it has no description.
 */
class MyItemizedOverlay extends ItemizedIconOverlay<OverlayItem> {

	private RecordActivity mContext;
	private MobilePoi mobilePoi;

	public MyItemizedOverlay(RecordActivity ctx, ArrayList<OverlayItem> overlays, MobilePoi mobilePoi) {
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
		this.mobilePoi = mobilePoi;
	}

	@Override
	protected boolean onSingleTapUpHelper(final int index, final OverlayItem item, final MapView mapView) {
		if (DataAccessLayer.getInstance().getPoiDescription(mobilePoi.getPoiId()) != null) {
			Intent poiPage = new Intent(mContext, PoiPageActivity.class);
			poiPage.putExtra("mobilePoi", mobilePoi.getPoiId());
			mContext.startActivity(poiPage);
		} else
			Utils.showAlertDialog(mContext, mContext.getString(R.string.no_description_of_poi));
		return true;
	}
}
