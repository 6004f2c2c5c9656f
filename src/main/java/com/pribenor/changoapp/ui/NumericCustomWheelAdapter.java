/*
 * Labels wheel items with numbers from minValue upward in steps of MIN_DIFF (5), formatted with an
 * optional String.format pattern.
 */
package com.pribenor.changoapp.ui;

import android.content.Context;

public class NumericCustomWheelAdapter extends AbstractWheelTextAdapter {
    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int MIN_DIFF = 5;
    private int maxValue;
    private int minValue;
    private String format;

    public NumericCustomWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    public NumericCustomWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericCustomWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = this.minValue + (index * MIN_DIFF);
        return this.format != null ? String.format(this.format, new Object[]{Integer.valueOf(value)}) : Integer.toString(value);
    }

    public int getItemsCount() {
        // Integer division drops a partial step: with the defaults 0 and 9, (9 - 0) / 5 + 1 = 2
        // items labelled 0 and 5, so maxValue appears only when it is minValue plus a multiple of
        // 5.
        return (((this.maxValue - this.minValue) / MIN_DIFF) + 1);
    }
}
