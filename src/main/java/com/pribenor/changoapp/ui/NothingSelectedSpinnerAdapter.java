/*
 * Shifts every position of an inner SpinnerAdapter up by one and serves its own row at position 0.
 * Counts, items, ids and views are translated by subtracting 1 and then delegated. Change
 * observers, stable-id queries and emptiness queries go straight to the inner adapter.
 */
package com.pribenor.changoapp.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "nothing selected" row before the items of the wrapped adapter: position 0 shows the
 * given layout and its item is null, item i of the wrapped adapter is at position i + 1. The
 * drop-down list leaves position 0 empty and disabled, so it cannot be picked again.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final Context context;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.context = context;
    }

    public int getCount() {
        // One more than the inner count, so an empty inner adapter still gives the single
        // placeholder row.
        return adapter.getCount() + 1;
    }

    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - 1);
    }

    public long getItemId(int position) {
        // The placeholder gets id -1; position 3 returns the inner id of item 2.
        return position == 0 ? -1 : adapter.getItemId(position - 1);
    }

    // Views are not recycled: the placeholder and the wrapped rows are of different kinds.
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getView(position - 1, null, parent);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A bare View with no content stands in for the placeholder in the drop-down list.
            return new View(context);
        }
        return adapter.getDropDownView(position - 1, null, parent);
    }

    public int getItemViewType(int position) {
        // One view type is enough, because getView and getDropDownView never use the convertView
        // they are given.
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    public boolean isEmpty() {
        // Follows the inner adapter, so the spinner counts as empty when there are no real items,
        // even though the placeholder row exists.
        return adapter.isEmpty();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers sit on the inner adapter, so its change notices reach the spinner directly;
        // shifted positions are recomputed on the next getCount.
        adapter.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    public boolean areAllItemsEnabled() {
        // False because position 0 is disabled; isEnabled gives the answer for each position.
        return false;
    }

    public boolean isEnabled(int position) {
        return position != 0;
    }
}
