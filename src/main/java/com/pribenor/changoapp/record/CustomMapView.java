/*
 * Sets a sticky flag whenever the user drags the map, and leaves the panning itself to osmdroid.
 * Only the owner can clear the flag again.
 */
package com.pribenor.changoapp.record;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;

import android.content.Context;
import android.view.MotionEvent;

/**
 * osmdroid MapView that records whether the user has moved the map by hand since the app last
 * cleared the flag through setMapMoved(false).
 */
public class CustomMapView extends MapView {
	private boolean mapMoved;

	public CustomMapView(Context context, int tileSizePixels, ResourceProxy resourceProxy) {
		super(context, tileSizePixels, resourceProxy);
	}

	public void setMapMoved(boolean mapMoved) {
		this.mapMoved = mapMoved;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_MOVE counts, so a plain tap (down and up with no move) leaves the flag
		// unchanged.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mapMoved = true;
		}
		// The event is always passed on, so the map still pans as usual.
		return super.onTouchEvent(event);
	}
}
