package org.osmdroid.bonuspack.overlays;

import org.osmdroid.api.IGeoPoint;

/**
 * Stands in for osmbonuspack's MapEventsReceiver: what a MapEventsOverlay hands the map's taps
 * to, as the points tapped.
 */
public interface MapEventsReceiver {

	boolean singleTapUpHelper(IGeoPoint p);

	boolean longPressHelper(IGeoPoint p);
}
