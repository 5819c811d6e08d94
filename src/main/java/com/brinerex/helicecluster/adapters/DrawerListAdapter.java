/*
 * Fills a drawer_list_item row for each DrawerItem. The icon ImageView takes the item's resource
 * id and the title TextView takes its text. A recycled row is reused, and both views are set on
 * every call so no content from the earlier item stays.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.view.DrawerItem;

import java.util.ArrayList;

/**
 * Shows the drawer's items in the drawer_list_item layout, each with its icon and title.
 */
public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
        super(context, R.layout.drawer_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        // The icon is a drawable resource id set directly, unlike the URL images that the
        // catalogue adapters load through ImageLoader.
        DrawerItem item = getItem(position);
        ((ImageView) rowView.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIconResId());
        ((TextView) rowView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return rowView;
    }
}
