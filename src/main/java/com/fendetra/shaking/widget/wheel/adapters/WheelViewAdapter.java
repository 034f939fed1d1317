/*
 * Contract between a wheel view and its data: the view asks for the item count and for a view per
 * index or an empty filler view, each call passing a convertView and parent, and registers
 * observers for data changes.
 */
package com.fendetra.shaking.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
