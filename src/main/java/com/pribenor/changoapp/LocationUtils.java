/*
 * Unit-conversion constants plus helpers for GPS tracks. One helper measures the distance from a
 * point to a segment, one thins a track with Ramer-Douglas-Peucker and others check whether a fix
 * is valid and fresh. decimate calls distance for each interior point of the range it is working
 * on.
 */
package com.pribenor.changoapp;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

public class LocationUtils {
	public static final double MI_TO_FT = 5280.0;
	public static final double M_TO_FT = 3.28083989376;
	public static final double KM_TO_M = 1000.0;
	public static final double M_TO_KM = 0.001;
	public static final double M_TO_MI = 0.000621371192;
	public static final double KM_TO_MI = 0.621371192;
	public static final double S_TO_MIN = 0.016666666666666666;
	public static final double MIN_TO_S = 60.0;
	public static final double MIN_TO_HR = 0.016666666666666666;
	public static final double HR_TO_MIN = 60.0;
	public static final double FT_TO_MI = 0.0001893939393939394;
	public static final double MS_TO_S = 0.001;
	public static final double S_TO_MS = 1000.0;
	public static final double MI_TO_KM = 1.6093440006146922;

	public static final double KG_TO_LB = 2.2046;
	public static final double LB_TO_KG = 0.4535970244035199;
	public static final double W_TO_KGM = 6.12;
	public static final double KGM_TO_KCAL = 0.00234192037470726;
	public static final double L_TO_KCAL = 5.0;
	public static final double ML_TO_L = 0.001;
	public static final double MS_TO_KMH = 3.6;
	public static final double DEG_TO_RAD = 0.017453292519943295;
	private static final long MAX_LOCATION_AGE_MS = 60000L; // 1 min
	private static final String TAG = LocationUtils.class.getSimpleName();

	private LocationUtils() {
	}

	/**
	 * Gets the distance from a point to a line segment.
	 * 
	 * Basically, given a parameterized version of the line segment, t, find
	 * the projection onto the line and return t = 0 - 1 if it is on the
	 * segment, or find which endpoint is closer.
	 * 
	 * @param p0
	 *            The point.
	 * @param p1
	 *            One end of the line segment.
	 * @param p2
	 *            The other end of the line segment.
	 * @return The distance in meters.
	 */
	public static double distance(Location p0, Location p1, Location p2) {
		double ret = 0;
		// With equal endpoints there is no segment to project onto, so the plain point distance is
		// used, which also avoids dividing by zero below.
		if (p1.equals(p2)) {
			ret = p2.distanceTo(p0);
		} else {
			double u0 = DEG_TO_RAD * p0.getLatitude();
			double t0 = DEG_TO_RAD * p0.getLongitude();
			double u1 = DEG_TO_RAD * p1.getLatitude();
			double t1 = DEG_TO_RAD * p1.getLongitude();
			double u2 = DEG_TO_RAD * p2.getLatitude();
			double t2 = DEG_TO_RAD * p2.getLongitude();
			double dU = u2 - u1;
			double dT = t2 - t1;
			// Projects p0 onto the p1 to p2 line, treating radian latitude and longitude as flat
			// x/y. For p1=(0,0), p2=(0,2) and p0=(1,1) in degrees, dU is 0 and t = 1/2 = 0.5, so
			// the interior branch is taken.
			double t = ((u0 - u1) * dU + (t0 - t1) * dT) / (dU * dU + dT * dT);
			if (t <= 0) {
				ret = p0.distanceTo(p1);
			} else if (t >= 1) {
				ret = p0.distanceTo(p2);
			} else {
				// Interior case: measures between p0's offset from p1 and the projection's offset
				// from p1. In the example these are (1,1) and (0,1), which gives about one degree
				// of latitude in meters.
				Location delta1 = new Location("");
				delta1.setLatitude(p0.getLatitude() - p1.getLatitude());
				delta1.setLongitude(p0.getLongitude() - p1.getLongitude());
				Location delta2 = new Location("");
				delta2.setLatitude(t * (p2.getLatitude() - p1.getLatitude()));
				delta2.setLongitude(t * (p2.getLongitude() - p1.getLongitude()));
				ret = delta1.distanceTo(delta2);
			}
		}

		return ret;
	}

	/**
	 * Uses the Ramer-Douglas-Peucker algorithm to decimate the specified list
	 * of points (lat/lon, not x/y).
	 * 
	 * @param tolerance
	 *            The tolerance, in meters.
	 * @param locations
	 *            The original list of locations to decimate.
	 * @param decimated
	 *            Cleared and then filled with the kept locations.
	 */
	public static void decimate(double tolerance,
			ArrayList<Location> locations, ArrayList<Location> decimated) {
		// An empty list returns at once and leaves decimated untouched. With one or two points, no
		// distances are computed and every point is kept.
		int n = locations.size();
		if (n >= 1) {
			int i = 0;
			int i_last = n - 1;
			Stack<int[]> stack = new Stack<int[]>();
			// A non-zero entry marks a kept point; only points whose split distance exceeded the
			// tolerance get a value, besides the two ends.
			double dists[] = new double[n];

			// We always include the first and last points.
			dists[i] = 1;
			dists[i_last] = 1;

			if (n > 2) {
				// Start the algorithm by considering the entire line.
				stack.push(new int[] { i, i_last });

				// An explicit stack of [start, end] ranges replaces recursion. For three points
				// with tolerance 10, a middle point 15 m off the chord is kept and the two
				// sub-ranges are pushed, while one 5 m off is dropped, leaving 2 points.
				while (stack.size() > 0) {
					// Check the range
					int[] currentRange = stack.pop();

					double dist;
					double dist_max = 0;
					int i_max = 0;

					// Find the point with the maximum distance
					for (int j = currentRange[0] + 1; j < currentRange[1]; j++) {
						dist = distance(locations.get(j),
								locations.get(currentRange[0]),
								locations.get(currentRange[1]));
						if (dist > dist_max) {
							dist_max = dist;
							i_max = j;
						}
					}
					// If max distance is greater than epsilon, recursively
					// simplify
					if (dist_max > tolerance) {
						// Add the largest dists
						dists[i_max] = dist_max;

						// Push the subranges.
						stack.push(new int[] { currentRange[0], i_max });
						stack.push(new int[] { i_max, currentRange[1] });
					}
				}
			}

			int i_decimated = 0;
			// The output list is cleared before filling; kept points stay in their original order.
			decimated.clear();
			i = 0;
			for (Location l : locations) {
				if (dists[i] != 0) {
					decimated.add(l);
					i_decimated++;
				}
				i++;
			}
			Log.d(TAG, "Decimating " + n + " points to " + i_decimated
					+ " w/ tolerance = " + tolerance);
		}
	}

	/**
	 * 
	 * @return True if and only if the given location has valid coordinates.
	 */
	public static boolean isValidLocation(Location loc) {
		// Only range-checks the coordinates, so (0,0) counts as valid.
		return loc != null && Math.abs(loc.getLatitude()) <= 90
				&& Math.abs(loc.getLongitude()) <= 180;
	}

	/**
	 * Is this an old location? Also verify the coordinates here.
	 */
	public static boolean isLocationOld(Location loc) {
		// For example, a valid fix taken 90000 ms ago exceeds the 60000 ms limit and counts as
		// old; a null or out-of-range fix is always old.
		return !isValidLocation(loc)
				|| System.currentTimeMillis() - loc.getTime() > MAX_LOCATION_AGE_MS;
	}
}
