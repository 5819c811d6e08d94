/*
 * Binds each CompanyCategory of the list to a row inflated from the caller's layout. The row's
 * title TextView gets the category name, and its ImageView gets the picture, loaded from the
 * category's image URL by the shared ImageLoader instance. A recycled row is reused as it is, so
 * both views are set again on every call.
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
import com.brinerex.helicecluster.json.CompanyCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Shows the catalogue's company categories, each with its picture and name, in the given row layout.
 */
public class CatalogAdapter extends ArrayAdapter<CompanyCategory> {

    /**
     * The caller's row layout, kept so getView can inflate it. It must contain
     * item_entry_title_textview and item_entry_imageview for the casts in getView to find their
     * views.
     */
    private final int resource;

    public CatalogAdapter(Context context, int resource, List<CompanyCategory> categories) {
        super(context, resource, categories);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated. attachToRoot is false because the list adds the returned row
        // itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        CompanyCategory category = getItem(position);
        ((TextView) row.findViewById(R.id.item_entry_title_textview)).setText(category.getCategoryName());
        ImageLoader.getInstance().displayImage(category.getCategoryImgUrl(),
                (ImageView) row.findViewById(R.id.item_entry_imageview));
        return row;
    }
}
