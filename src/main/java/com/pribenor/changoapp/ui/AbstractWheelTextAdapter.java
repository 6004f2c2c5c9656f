/*
 * Base for wheel adapters. getItem reuses or creates a TextView, styles it, and fills it from
 * getItemText. A DataSetObservable passes change notices to the observers a wheel registers.
 * Subclasses supply getItemText and getItemsCount.
 */
package com.pribenor.changoapp.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred TextViews showing getItemText. Subclasses give the texts
 * and the count, and call notifyDataChangedEvent when either changes.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView that is a TextView is restyled and reused; null or any other view gets a
        // new TextView. Size 18 is in sp, the default unit of setTextSize, while the padding is in
        // raw pixels.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(0xFF111111);
        view.setPadding(8, 6, 8, 6);
        view.setText(getItemText(index));
        return view;
    }

    // Slots before the first and after the last item stay blank.
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        observable.registerObserver(dataSetObserver);
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        observable.unregisterObserver(dataSetObserver);
    }

    protected void notifyDataChangedEvent() {
        // Reaches every registered observer. For WheelView, this re-clamps the current item to the
        // new count.
        observable.notifyChanged();
    }
}
