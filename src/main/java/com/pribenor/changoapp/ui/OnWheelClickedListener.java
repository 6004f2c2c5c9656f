/*
 * Callback receiving a wheel and the index of the item clicked.
 */
package com.pribenor.changoapp.ui;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheelView, int itemIndex);
}
