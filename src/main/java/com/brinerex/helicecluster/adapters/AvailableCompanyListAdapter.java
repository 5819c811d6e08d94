/*
 * Binds a list of available companies to list rows, showing each company's name in the standard
 * text1 view of whatever row layout the caller passes in. The adapter keeps its own reference to
 * the list it hands to ArrayAdapter, and getView reads each row's company from that list by
 * position.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinerex.helicecluster.model.AvailableCompany;
import com.brinerex.helicecluster.utils.LogUtil;

import java.util.ArrayList;

/**
 * Adapter to use with the ListView that will display all available companies
 * for a user
 *
 */
public class AvailableCompanyListAdapter extends ArrayAdapter {

    private final int layoutResource;
    private final ArrayList<AvailableCompany> companiesList;

    public AvailableCompanyListAdapter(Context context, int layoutResource, ArrayList<AvailableCompany> companiesList) {
        super(context, layoutResource, companiesList);
        this.layoutResource = layoutResource;
        this.companiesList = companiesList;
    }

    /**
     * This is the key method on the ArrayAdapter to inflate every list item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated only when there is no row to recycle. A recycled row keeps
            // its existing views, and only its text is rewritten below.
            convertView = inflater.inflate(this.layoutResource, null);
        }
        view = convertView;

        TextView titleTextView = (TextView)view.findViewById(android.R.id.text1);
        LogUtil.d("Company name: " + this.companiesList.get(position).getCompanyName());
        titleTextView.setText(this.companiesList.get(position).getCompanyName());

        return view;
    }
}
