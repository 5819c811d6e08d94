/*
 * Renders cluster entries as rows with a date, a title and an image loaded through Universal Image
 * Loader. Each row's child views are found once, when the row is inflated, and cached in a
 * ViewHolder stored as the row's tag. On a recycled row, getView skips those lookups and only
 * rebinds data from the constructor's list by position.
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
import com.brinerex.helicecluster.model.ClusterEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to use with the list of cluster entries
 * 
 */
public class ClusterEntriesAdapter extends ArrayAdapter<ClusterEntry> {

    /**
     * Caches the three child views of an entry row so they are looked up only when the row is
     * first inflated.
     */
    private static class ViewHolder {

        public TextView textViewDate;
        public TextView textViewTitle;
        public ImageView imageView;

        public TextView getTextViewDate() {
            return textViewDate;
        }

        public void setTextViewDate(TextView textViewDate) {
            this.textViewDate = textViewDate;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public void setTextViewTitle(TextView textViewTitle) {
            this.textViewTitle = textViewTitle;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }

	/**
	 * Pattern for the hour and minutes with an AM/PM marker in the device's default locale, for
	 * instance 3:05 PM.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm aa", Locale.getDefault());

	private final List<ClusterEntry> clusterEntriesList;

	public ClusterEntriesAdapter(Context context, int resourceId, List<ClusterEntry> entriesList) {
		super(context, resourceId, entriesList);
		this.clusterEntriesList = entriesList;

	}

	/**
	 * This is the key method on the ArrayAdapter to inflate every list item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

        if (rowView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.event_entry, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setTextViewDate((TextView) rowView.findViewById(R.id.textViewEventsHour));
            viewHolder.setTextViewTitle((TextView)rowView.findViewById(R.id.textViewEventsTitle));
            viewHolder.setImageView((ImageView)rowView.findViewById(R.id.imageViewRssIcon));
            // Storing the holder as the tag is what lets the getTag call below work for both new
            // and recycled rows.
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        ClusterEntry currentClusterEntry = clusterEntriesList.get(position);

        holder.getTextViewDate().setText(currentClusterEntry.getDateToShowFormatted());
        holder.getTextViewTitle().setText(currentClusterEntry.getEntryTitle());
        // The date text comes already formatted from the entry. The image URL goes to the global
        // ImageLoader, which has to be initialised before this call, and the image loads
        // asynchronously into the reused ImageView.
        ImageLoader.getInstance().displayImage(currentClusterEntry.getEntryImageUrl(), holder.getImageView());


		return rowView;

	}
}
