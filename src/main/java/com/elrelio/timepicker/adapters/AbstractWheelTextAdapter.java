/*
 * Base of the text adapters of a wheel: an item is the given item layout (or a plain TextView when
 * none is given) whose text view shows getItemText(index), styled by configureTextView from the
 * picker config.
 */
package com.elrelio.timepicker.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrelio.timepicker.config.PickerConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** No item layout: items are plain TextViews */
    protected static final int TEXT_VIEW_ITEM_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    /**
     * With 0, a TextView item is its own text view; otherwise the text view is looked up by this
     * id inside the item.
     */
    protected int itemTextResourceId;

    private PickerConfig config;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    /**
     * Only views created after the call use the new layout; WheelView keeps rows it has already
     * built in its cache until invalidateItems clears it.
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * A null result is shown as empty row text.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public void setConfig(PickerConfig config) {
        // With no config, configureTextView keeps the TextView's own colour and size.
        this.config = config;
    }

    @Override
    public PickerConfig getConfig() {
        return config;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index out of range gives null, and WheelView then asks for getEmptyItem instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed-in view is reused; its text and style are set again on every call.
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = findTextView(convertView);
        // An item without a reachable TextView is returned as it is, with no text set.
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            configureTextView(textView);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = findTextView(convertView);
        if (textView != null) {
            // Empty rows get blank text but none of the configureTextView styling.
            textView.setText("");
        }
        return convertView;
    }

    /**
     * Text size, colour and centring from the config (if any); subclasses may add to it.
     */
    protected void configureTextView(TextView view) {
        // Text is centred, kept to one line and ellipsized at the end. For rows that are
        // TextViews, WheelView.refreshTextStatus sets colour and size again before each draw,
        // replacing the config values set here with the selected or normal ones.
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (config != null) {
            view.setTextColor(config.mWheelTVNormalColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.mWheelTVSize);
        }
    }

    private View createView(ViewGroup parent) {
        // A bare TextView gets no layout params. A layout is inflated with the parent only to get
        // its params and is never attached.
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            return new TextView(context);
        }
        return inflater.inflate(itemResourceId, parent, false);
    }

    /**
     * When the id finds nothing, or finds a view that is not a TextView, null comes back and
     * getItem leaves the text unset.
     */
    private TextView findTextView(View view) {
        if (itemTextResourceId == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        View found = view.findViewById(itemTextResourceId);
        return found instanceof TextView ? (TextView) found : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
