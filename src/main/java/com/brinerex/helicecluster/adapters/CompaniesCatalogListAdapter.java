/*
 * Binds each CatalogCompanyEntry to a company_catalog_entry row. The only view it sets is the logo
 * ImageView, filled from the entry's logo URL through the shared ImageLoader instance. A recycled
 * row is reused as it is, so the logo is set again on every call.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CatalogCompanyEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the companies of a catalogue category, each by its logo, in the company_catalog_entry layout.
 */
public class CompaniesCatalogListAdapter extends ArrayAdapter<CatalogCompanyEntry> {

    public CompaniesCatalogListAdapter(Context context, List<CatalogCompanyEntry> companies) {
        super(context, R.layout.company_catalog_entry, companies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is fixed here, unlike the caller-given layout of CatalogAdapter. It is
        // inflated only when the list has no row to recycle.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.company_catalog_entry, parent, false);
        ImageLoader.getInstance().displayImage(getItem(position).getLogoUrl(),
                (ImageView) row.findViewById(R.id.company_catalog_entry_logo));
        return row;
    }
}
