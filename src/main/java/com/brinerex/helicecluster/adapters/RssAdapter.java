/*
 * Binds RssEntry items to rss_entry rows that show a short date, a title and a remotely loaded
 * image. getView creates a row and a ViewHolder only when no recycled row is offered and keeps the
 * holder in the row's tag. It then fills all three views from getItem for the position. Dates are
 * formatted by the shared DATE_FORMAT, and images are handled by the ImageLoader singleton.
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

public class RssAdapter extends ArrayAdapter<RssEntry> {

	private static final String TAG = "RssAdapter";

	/**
	 * Prints a two-digit day and an abbreviated month name, so day 5 prints as "05" followed by
	 * the locale's short month name, such as "Mar" in English; the locale is read once, when the
	 * class loads.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM", Locale.getDefault());

    public RssAdapter(Context context, int textViewResourceId, List<RssEntry> rssEntries) {
        super(context, textViewResourceId, rssEntries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflation and view lookups happen once per created row; later binds of that row reuse
        // its holder.
        if (rowView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            rowView = li.inflate(R.layout.rss_entry, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setTextViewDate((TextView) rowView.findViewById(R.id.textViewRssDate));
            viewHolder.setTextViewTitle((TextView) rowView.findViewById(R.id.textViewRssTitle));
            viewHolder.setImageView((ImageView) rowView.findViewById(R.id.imageViewRssIcon));

            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        RssEntry rssEntry = getItem(position);
        // getDate() must yield a Date or a Number, otherwise DateFormat.format throws
        // IllegalArgumentException.
        holder.getTextViewDate().setText(DATE_FORMAT.format(rssEntry.getDate()));
        holder.getTextViewTitle().setText(rssEntry.getTitle());
        // Loading is asynchronous and aimed at this row's ImageView, so a recycled row is redrawn
        // with the current entry's image.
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
