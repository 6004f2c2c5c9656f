/*
 * An osmdroid scale bar that also writes its length text to a given TextView. The bar and text
 * drawn on the map get paint at alpha 1 out of 255, so they are nearly invisible.
 * scaleBarLengthText picks a unit from the imperial and nautical fields rather than its
 * parameters; since both fields start false, metric is the default.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.ScaleBarOverlay;

public class MyScaleBarOverlay extends ScaleBarOverlay {
	
	private static final String TAG = MyScaleBarOverlay.class.getSimpleName();

	boolean imperial = false;

	private ResourceProxy resourceProxy;

	boolean nautical = false;

	private TextView scaleDistance;

	public MyScaleBarOverlay(Context ctx, ResourceProxy resourceProxy,
			TextView textView) {
		super(ctx, resourceProxy);
		this.resourceProxy = resourceProxy;
		this.scaleDistance = textView;
		Paint paintBar = new Paint();
		int greyValue = 255;
		// Alpha 1 of 255 leaves the drawn bar and text almost transparent, so the TextView carries
		// the visible distance.
		paintBar.setARGB(1, greyValue, greyValue, greyValue);
		this.setBarPaint(paintBar);
		this.setTextPaint(paintBar);
	}

	@Override
	public void setBarPaint(Paint pBarPaint) {
		// Any paint passed in is replaced, so callers cannot change the look.
		pBarPaint = new Paint();
		int greyValue = 255;
		pBarPaint.setARGB(1, greyValue, greyValue, greyValue);
		super.setBarPaint(pBarPaint);
	}

	@Override
	public void setTextPaint(Paint pTextPaint) {
		pTextPaint = new Paint();
		int greyValue = 255;
		pTextPaint.setARGB(1, greyValue, greyValue, greyValue);
		super.setTextPaint(pTextPaint);
	}

	@Override
	protected String scaleBarLengthText(int meters, boolean imperial,
			boolean nautical) {
		String distance = null;
		Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + meters);
		if (this.imperial) {
			// 8046.72 m is five miles; from there whole miles are shown, for example 10000 m gives
			// 6 miles after truncation.
			if (meters >= 8046.72) {
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_miles,
								(int) (meters / 1609.344));
				scaleDistance.setText(distance);
			} else if (meters >= 321.8688) {
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_miles,
								(double) ((int) (meters / 160.9344)) / 10);
				scaleDistance.setText(distance);
			} else {
				// Below that, feet are shown: 100 m gives 328 ft.
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_feet,
								(int) (meters * 3.2808399));
				scaleDistance.setText(distance);
			}
		} else if (this.nautical) {
			// 9260 m is five nautical miles and 370.4 m is a fifth of one, mirroring the imperial
			// steps with 1852 m per nautical mile.
			if (meters >= 9260) {
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_nautical_miles,
								(int) (meters / 1852.0));
				scaleDistance.setText(distance);
			} else if (meters >= 370.4) {
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_nautical_miles,
								(double) ((int) (meters / 185.2)) / 10);
				scaleDistance.setText(distance);
			} else {
				// Short nautical distances also fall back to feet.
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_feet,
								(int) (meters * 3.2808399));
				scaleDistance.setText(distance);
			}
		} else {
			// Metric: whole kilometres from 5 km, tenths from 200 m, metres below.
			if (meters >= 5000) {
				// Integer division truncates, for example 7600 m gives 7 km.
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_kilometers,
								meters / 1000);
				scaleDistance.setText(distance);
			} else if (meters >= 200) {
				// 1234 m / 100.0 = 12.34, truncated to 12 and divided by 10, gives 1.2 km.
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_kilometers,
								(double) ((int) (meters / 100.0)) / 10);
				scaleDistance.setText(distance);
			} else {
				distance = resourceProxy
						.getString(
								org.osmdroid.ResourceProxy.string.format_distance_meters,
								meters);
				scaleDistance.setText(distance);
			}
		}
		// Returns the same text that was written to the TextView, so the overlay and the view show
		// the same value.
		return distance;
	}

}
