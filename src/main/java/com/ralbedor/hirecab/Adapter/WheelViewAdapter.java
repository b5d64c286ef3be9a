/*
 * Declares what a wheel-style view needs from its data source: an item count, a view per index or
 * an empty filler view, and observer registration for data changes.
 */
package com.ralbedor.hirecab.Adapter;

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
