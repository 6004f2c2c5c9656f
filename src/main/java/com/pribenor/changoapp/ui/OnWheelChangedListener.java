/*
 * Callback receiving a wheel with its old and new values on change.
 */
package com.pribenor.changoapp.ui;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheelView, int oldValue, int newValue);
}
