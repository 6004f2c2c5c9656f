/*
 * Callback pair told when a wheel's scrolling starts and finishes.
 */
package com.pribenor.changoapp.ui;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
