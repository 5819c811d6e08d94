/*
 * Shows consults sent to the cluster as list rows, each with a title, body and date taken from a
 * ConsultToCluster. The layout id passed to ArrayAdapter is 0 because getView always inflates its
 * own entry layout instead of relying on a default row.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ConsultToCluster;

import java.util.List;

/**
 * Adapter to use with the list of consults to the cluster
 * 
 * 
 */
public class ClusterConsultsListAdapter extends ArrayAdapter {

	public ClusterConsultsListAdapter(Context context, List consultList) {
		super(context, 0, consultList);
	}

	/**
	 * This is the key method on the ArrayAdapter to inflate every list item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clusterconsults_entry, null);
		}

		// The three text views are looked up on every call, because no holder is cached on the
		// row.
		final TextView consultTitleTextView = (TextView) convertView.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_textview);
		final TextView consultDetailTextView = (TextView) convertView.findViewById(R.id.activity_cluster_consult_detail_singleconsult_text_textview);
		final TextView consultDateTextView = (TextView)convertView.findViewById(R.id.dateClusterMessage);


		// getItem reads from the list given to the constructor, and the cast fails with
		// ClassCastException for any element that is not a ConsultToCluster.
		ConsultToCluster currentConsult = (ConsultToCluster) getItem(position);

		consultTitleTextView.setText(currentConsult.getTitle());
		consultDetailTextView.setText(currentConsult.getConsult());
		consultDateTextView.setText(currentConsult.getDate());



		return convertView;

	}

}
