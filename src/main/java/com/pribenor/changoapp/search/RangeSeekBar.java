/*
 * Thumb positions are kept as normalized values from 0 to 1. toX maps them to pixels, toNormalized
 * maps a touch back to a position, and valueOf maps a position to a value of the limits' boxed
 * type. onTouchEvent picks a thumb on touch down, then moves it on every move and up event. The
 * min thumb can never pass the max thumb. After each move the bar redraws and reports both values
 * to the listener.
 */
package com.pribenor.changoapp.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a range between an absolute minimum and maximum. While a thumb
 * is dragged the listener gets the selected minimum and maximum, of the type of the limits.
 */
public class RangeSeekBar<T extends Number> extends View {
	private final T absoluteMin;
	/**
	 * The limits are held as doubles so all interpolation happens in double; absoluteMin is kept
	 * only so valueOf can tell the boxed type.
	 */
	private final double min;
	private final double max;
	/**
	 * Thumb radius of 12 dp, in pixels. It also pads the track at both ends so the thumbs fit, and
	 * it sets the preferred size.
	 */
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Positions of the two thumbs, from 0 (absolute minimum) to 1 (absolute maximum).
	private double normalizedMin = 0;
	private double normalizedMax = 1;
	private boolean draggingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.min = absoluteMin.doubleValue();
		this.max = absoluteMax.doubleValue();
		this.radius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// Linear interpolation, rounded for integer types. With limits 0 and 10, normalized 0.46
		// gives 4.6, so an Integer bar reports 5 and a Double bar reports 4.6.
		double value = min + normalized * (max - min);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		}
		if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		}
		if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}

	private float toX(double normalized) {
		// The track is the width minus one radius at each end. For width 240 px and radius 24 px,
		// 0.5 maps to 24 + 0.5 * 192 = 120.
		return (float) (radius + normalized * (getWidth() - 2 * radius));
	}

	private double toNormalized(float x) {
		// Clamped, so a finger beyond either end pins the thumb at that limit.
		return Math.max(0, Math.min(1, (x - radius) / (getWidth() - 2 * radius)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is 10 radii wide and 2.5 radii high, adjusted to the parent's measure
		// specs.
		setMeasuredDimension(resolveSize((int) (radius * 10), widthMeasureSpec), resolveSize((int) (radius * 2.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(0xFFBBBBBB);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(0xFF2E64FE);
		canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
		canvas.drawCircle(toX(normalizedMin), y, radius, paint);
		canvas.drawCircle(toX(normalizedMax), y, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double position = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// The nearer thumb is taken; when both sit together, the one that can still move.
			double toMin = Math.abs(position - normalizedMin);
			double toMax = Math.abs(position - normalizedMax);
			// Example: with both thumbs at 1, toMin equals toMax and normalizedMin == 1, so the
			// min thumb is taken. Likewise, a touch left of two thumbs that sit together takes
			// min.
			draggingMin = toMin < toMax || (toMin == toMax && (position < normalizedMin || normalizedMin == 1));
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (draggingMin) {
				// Each thumb is clamped by the other, so min stays at or below max. ACTION_UP also
				// applies the final position before the last report.
				normalizedMin = Math.min(position, normalizedMax);
			} else {
				normalizedMax = Math.max(position, normalizedMin);
			}
			invalidate();
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
			}
			return true;
		default:
			return true;
		}
	}
}
