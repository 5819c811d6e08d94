/*
 * Shows PublicationTypeEntry items as publications_type_entry rows with a grey title and a
 * subtitle. getView inflates a row only when none is recycled, then looks up both text views and
 * fills them on every call.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.PublicationTypeEntry;

import java.util.List;

/**
 * @class PublicationsTypeListAdapter
 * 
 * @brief Custom UI adapter for publication type entries.
 */
public class PublicationsTypeListAdapter extends ArrayAdapter {

	public PublicationsTypeListAdapter(Context context, List objects) {
		// Zero is passed as the layout resource because getView inflates its own row layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.publications_type_entry, null);
		}

		// No holder is cached, so both views are found again on every call, including for recycled
		// rows.
		TextView title = (TextView) convertView.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_edittext);
		TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        // The colour is reapplied on each bind, so a recycled row shows the grey title whatever it
        // showed before.
        title.setTextColor(getContext().getResources().getColor(R.color.grey));

		// The raw list is cast item by item, so any element that is not a PublicationTypeEntry
		// throws ClassCastException here.
		PublicationTypeEntry publicationsTypeEntry = (PublicationTypeEntry) getItem(position);
		title.setText(publicationsTypeEntry.getName());
		subtitle.setText(publicationsTypeEntry.getSubtitle());

		return convertView;
	}

}
