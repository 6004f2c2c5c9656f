package org.osmdroid.bonuspack.location;

import org.osmdroid.util.GeoPoint;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for osmbonuspack's POI: a point of interest with the fields the code sets and reads,
 * passed in a Bundle.
 */
public class POI implements Parcelable {

	/** The service a POI comes from: Nominatim. */
	public static final int POI_SERVICE_NOMINATIM = 100;

	public int mServiceId;
	public long mId;
	public GeoPoint mLocation;
	public String mCategory;
	public String mType;
	public String mDescription;
	public Bitmap mThumbnail;

	public POI(int serviceId) {
		mServiceId = serviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mServiceId);
		out.writeLong(mId);
		out.writeParcelable(mLocation, 0);
		out.writeString(mCategory);
		out.writeString(mType);
		out.writeString(mDescription);
		out.writeParcelable(mThumbnail, 0);
	}

	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		@Override
		public POI createFromParcel(Parcel in) {
			POI poi = new POI(in.readInt());
			poi.mId = in.readLong();
			poi.mLocation = in.readParcelable(GeoPoint.class.getClassLoader());
			poi.mCategory = in.readString();
			poi.mType = in.readString();
			poi.mDescription = in.readString();
			poi.mThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
			return poi;
		}

		@Override
		public POI[] newArray(int size) {
			return new POI[size];
		}
	};
}
