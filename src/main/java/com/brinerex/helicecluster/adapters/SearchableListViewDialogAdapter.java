package com.brinerex.helicecluster.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of strings, one per android.R.layout.simple_list_item_1 row, for
 * SearchableListViewDialog. The dialog filters by itself and binds a new adapter for each search,
 * so this one copies the list it is given and never changes.
 */
public class SearchableListViewDialogAdapter extends BaseAdapter {

    private final List<String> items;
    private final LayoutInflater inflater;

    public SearchableListViewDialogAdapter(List<String> items, Activity activity) {
        // A copy, because the dialog clears and refills the list it passes in on every keystroke.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<String>();
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position));
        return row;
    }
}
