package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

import android.content.Context;
import android.graphics.Color;

/**
 * Stands in for osmbonuspack's RoadManager, of which the code calls buildRoadOverlay only.
 */
public abstract class RoadManager {

	/** An osmdroid path through the road's shape points. */
	public static PathOverlay buildRoadOverlay(Road road, Context context) {
		PathOverlay roadOverlay = new PathOverlay(Color.BLUE, context);
		for (GeoPoint p : road.mRouteHigh) {
			roadOverlay.addPoint(p);
		}
		return roadOverlay;
	}
}
