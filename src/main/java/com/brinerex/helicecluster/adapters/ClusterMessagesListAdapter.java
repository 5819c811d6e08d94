/*
 * Shows messages from the cluster as rows with a title, body and date, and marks read messages
 * with a light grey background. It reuses the consult row view ids on its own entry layout and
 * looks those views up on every call instead of caching them.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.MessageFromCluster;

import java.util.List;

/**
 * Adapter to use with the list of messages from the cluster
 * 
 * 
 */
public class ClusterMessagesListAdapter extends ArrayAdapter {

	public ClusterMessagesListAdapter(Context context, List messagesList) {
		super(context, 0, messagesList);
	}

	/**
	 * This is the key method on the ArrayAdapter to inflate every list item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clustermessages_entry, null);
		}

		final TextView messageTitleTextView = (TextView) convertView.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_textview);
		final TextView messageDetailTextView = (TextView) convertView.findViewById(R.id.activity_cluster_consult_detail_singleconsult_text_textview);
		final TextView messageDateTextView = (TextView)convertView.findViewById(R.id.dateClusterMessage);

		messageTitleTextView.setTextColor(getContext().getResources().getColor(R.color.grey));

		// The cast expects every element of the list given to the constructor to be a
		// MessageFromCluster.
		MessageFromCluster currentMessage = (MessageFromCluster) getItem(position);

		messageTitleTextView.setText(currentMessage.getTitle());
		messageDetailTextView.setText(currentMessage.getMessage());
		messageDateTextView.setText(currentMessage.getDate());


		// Los mensajes ya leídos se muestran con otro color de fondo
		if (currentMessage.getMessageReadState()) {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.light_grey_old));
		} else {
			// Clearing the background for unread messages is needed because a recycled row may
			// still carry the grey background of a read message it showed before.
			convertView.setBackground(null);
		}

		return convertView;

	}

}
