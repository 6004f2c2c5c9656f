package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for osmbonuspack's Road: a road drawn straight through its waypoints, kept across a
 * saved instance state.
 */
public class Road implements Parcelable {

	/** The status of a road made straight through its waypoints, with no routing service. */
	public static final int STATUS_DEFAULT = 2;

	public int mStatus;
	/** The points of the road's shape, in order. */
	public ArrayList<GeoPoint> mRouteHigh;

	public Road(ArrayList<GeoPoint> waypoints) {
		mStatus = STATUS_DEFAULT;
		mRouteHigh = new ArrayList<GeoPoint>(waypoints);
	}

	private Road(Parcel in) {
		mStatus = in.readInt();
		mRouteHigh = new ArrayList<GeoPoint>();
		in.readTypedList(mRouteHigh, GeoPoint.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mStatus);
		out.writeTypedList(mRouteHigh);
	}

	public static final Parcelable.Creator<Road> CREATOR = new Parcelable.Creator<Road>() {
		@Override
		public Road createFromParcel(Parcel in) {
			return new Road(in);
		}

		@Override
		public Road[] newArray(int size) {
			return new Road[size];
		}
	};
}
