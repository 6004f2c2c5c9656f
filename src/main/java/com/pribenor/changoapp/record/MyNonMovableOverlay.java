/*
 * Map icon overlay of poi markers whose taps are routed to onTap rather than to the gesture
 * listener. Only an overlay built with a nonzero id reacts: it reads that stored poi, packs its id
 * and coordinates into a POI parcel and asks RecordActivity to open the POI edit dialog. An
 * overlay made with the first constructor keeps id at 0, so its taps are never handled.
 */
package com.pribenor.changoapp.record;

import android.content.Context;
import android.os.Bundle;

import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;

import java.util.ArrayList;

import org.osmdroid.bonuspack.location.POI;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

class MyNonMovableOverlay extends ItemizedIconOverlay<OverlayItem> {

	protected Context mContext;
	/**
	 * Holds the same list that was handed to the superclass.
	 */
	final ArrayList<OverlayItem> mOverlays;
	private int id;

	/**
	 * Constructor of MyNonMovableOverlay class
	 * 
	 * @param pContext
	 * @param aList
	 */
	public MyNonMovableOverlay(Context pContext,
			ArrayList<OverlayItem> aList) {
		// Both callbacks report the gesture as unhandled.
		super(pContext, aList, new OnItemGestureListener<OverlayItem>() {

			@Override
			public boolean onItemSingleTapUp(int index, OverlayItem item) {
				return false;
			}

			@Override
			public boolean onItemLongPress(int index, OverlayItem item) {
				return false;
			}
		});
		mContext = pContext;
		mOverlays = aList;
	}

	/**
	 * Constructor of MyNonMovableOverlay class
	 * 
	 * @param pContext
	 * @param aList
	 * @param aId
	 */
	public MyNonMovableOverlay(RecordActivity pContext,
			ArrayList<OverlayItem> aList, int aId) {
		super(pContext, aList, new OnItemGestureListener<OverlayItem>() {

			@Override
			public boolean onItemSingleTapUp(int index, OverlayItem item) {
				return false;
			}

			@Override
			public boolean onItemLongPress(int index, OverlayItem item) {
				return false;
			}
		});
		mContext = pContext;
		mOverlays = aList;
		id = aId;
	}

	@Override
	protected boolean onSingleTapUpHelper(int index, OverlayItem e, MapView mapView) {
		// Single taps skip the gesture listener and go straight to the poi lookup in onTap.
		return onTap(index);
	}

	@Override
	protected boolean onTap(final int index) {
		boolean isProcessed = false;
		// Zero means no stored poi is bound, so false is returned and the tap stays unhandled.
		if (id != 0) {
			// Show the marker dialog with the details of the stored poi
			DataAccessLayer dataAccessLayer = DataAccessLayer
					.getInstance();
			MobilePoi poiDetail = dataAccessLayer
					.getPoi(id);
			GeoPoint geoPoint = new GeoPoint(poiDetail.getLatitude(),
					poiDetail.getLongitude());
			Bundle poiInfo = new Bundle();
			POI poi = new POI(POI.POI_SERVICE_NOMINATIM);

			poi.mId = poiDetail.getPoiId();
			poi.mLocation = geoPoint;
			// Category, type and description are fixed placeholder values, not read from the
			// stored poi.
			poi.mCategory = "category";
			poi.mType = "Custom";
			poi.mDescription = "Undefined";
			poi.mThumbnail = null;
			poiInfo.putParcelable("poidetails", poi);
			((RecordActivity) mContext).onCreateDialog(RecordActivity.POI_EDIT_DIALOG, poiInfo);
			isProcessed = true;
		}
		return isProcessed;
	}

	/**
	 * Returns the int id widened to long, 0 when none was given.
	 */
	public long getUniquePoiId() {
		return id;
	}
}
