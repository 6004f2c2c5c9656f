/*
 * Contract for a wheel's string items: text by index, count, maximum length.
 */
package com.pribenor.changoapp.ui;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
