/*
 * Fills event_entry rows from RssEntry objects with a time of day, a title and a remotely loaded
 * image. getView reuses recycled rows through a tag-held ViewHolder and builds a row and holder
 * only when none is offered. It reads each entry from the list passed to the constructor rather
 * than through getItem. Times go through the shared DATE_FORMAT, and images go through the
 * ImageLoader singleton.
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
import com.brinerex.helicecluster.model.RssEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends ArrayAdapter<RssEntry> {

	/**
	 * Uses a twelve-hour clock with an AM/PM marker, so a time of 14:05 prints as "2:05" followed
	 * by the locale's PM text; the locale is fixed when the class loads, so later locale changes
	 * are not picked up.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm aa", Locale.getDefault());
	
	/**
	 * getView indexes this reference directly, so every position it is asked for must be valid for
	 * this list.
	 */
	private final List<RssEntry> rssEntryList;

    public EventsAdapter(Context context, int textViewResourceId, List<RssEntry> rssEntryList) {
        super(context, textViewResourceId, rssEntryList);
        this.rssEntryList = rssEntryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a fresh row is inflated and wired to a holder; recycled rows keep the holder that
        // was set on them here.
        if (rowView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            rowView = li.inflate(R.layout.event_entry, null);

            ViewHolder viewHolder = new ViewHolder();
            // The hour view belongs to event_entry and receives the formatted time set below.
            viewHolder.setTextViewDate((TextView) rowView.findViewById(R.id.textViewEventsHour));
            viewHolder.setTextViewTitle((TextView) rowView.findViewById(R.id.textViewEventsTitle));
            viewHolder.setImageView((ImageView) rowView.findViewById(R.id.imageViewRssIcon));

            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        RssEntry rssEntry = rssEntryList.get(position);
        // getDate() must return a Date or a Number, because DateFormat.format throws
        // IllegalArgumentException for any other type.
        holder.getTextViewDate().setText(DATE_FORMAT.format(rssEntry.getDate()));
        holder.getTextViewTitle().setText(rssEntry.getTitle());
        ImageLoader.getInstance().displayImage(rssEntry.getUrlImage(), holder.getImageView());

        return rowView;
    }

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
}
