package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a SpinnerAdapter and puts one extra row at position 0, inflated from the given layout, in
 * both the closed spinner and its dropdown. That row shows while no real item is chosen and cannot
 * be picked from the dropdown. Real items follow from position 1, so the wrapped adapter's
 * position is always position - 1.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private static final int EXTRA_ROWS = 1;

    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getView(position - EXTRA_ROWS, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        return adapter.getDropDownView(position - EXTRA_ROWS, convertView, parent);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + EXTRA_ROWS;
    }

    /**
     * Position 0 has no item and returns null.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA_ROWS);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : adapter.getItemId(position - EXTRA_ROWS);
    }

    /**
     * Spinner accepts only one view type, so the extra row is marked IGNORE_ITEM_VIEW_TYPE
     * instead: list views then never recycle it, and it is never handed to the wrapped adapter as
     * a convertView. Its own getView ignores convertView.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? Adapter.IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - EXTRA_ROWS);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            return false;
        }
        return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - EXTRA_ROWS);
    }
}
