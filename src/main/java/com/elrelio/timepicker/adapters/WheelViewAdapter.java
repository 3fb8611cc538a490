/*
 * Contract through which a wheel gets its item count and builds item views, possibly reusing a
 * passed-in convertView, and registers DataSetObservers to hear of data changes.
 */
package com.elrelio.timepicker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.elrelio.timepicker.config.PickerConfig;

public interface WheelViewAdapter {
    void setConfig(PickerConfig config);
    PickerConfig getConfig();
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
