/*
 * Binds each RssEntryJSON to an event_entry row that shows its title and an image taken from the
 * last token of its image field. getView inflates a row only when the ListView offers none to
 * recycle. It caches the row's title and image views in a ViewHolder stored as the row's tag, and
 * on every call rebinds those views to the item at the given position. Image fetching is handed to
 * the shared ImageLoader singleton.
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
import com.brinerex.helicecluster.json.RssEntryJSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.StringTokenizer;

public class EventJSONsAdapter extends ArrayAdapter<RssEntryJSON> {

	/**
	 * The list is handed to ArrayAdapter and read back through getItem; getView here inflates
	 * event_entry itself and does not use textViewResourceId.
	 */
	public EventJSONsAdapter(Context context, int textViewResourceId, List<RssEntryJSON> rssEntries) {
        super(context, textViewResourceId, rssEntries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A null convertView means there is nothing to recycle, so the row and its holder are
        // built here once; recycled rows already carry a holder in their tag.
        if (rowView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            rowView = li.inflate(R.layout.event_entry, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setTextViewTitle((TextView) rowView.findViewById(R.id.textViewEventsTitle));
            viewHolder.setImageView((ImageView) rowView.findViewById(R.id.imageViewRssIcon));

            // Keeping the holder as the tag lets later binds skip findViewById, and the cast below
            // relies on every row having been created in this branch.
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        RssEntryJSON rssEntry = getItem(position);
        // The image URL is the last whitespace-separated token of the image field
        String linea = rssEntry.getImage();
        // Splitting on whitespace and keeping the final token turns "a b c" into "c"; an empty or
        // all-blank field leaves image as "", and the field must be non-null because the tokenizer
        // is built from it directly.
        StringTokenizer st = new StringTokenizer(linea);
        String image = "";
        while (st.hasMoreTokens()){
            image = st.nextToken();
        }
        holder.getTextViewTitle().setText(rssEntry.getTitle());
        // displayImage works asynchronously and targets this row's ImageView, so a recycled row is
        // redrawn with the current entry's image.
        ImageLoader.getInstance().displayImage(image, holder.getImageView());

        return rowView;
    }

    private static class ViewHolder {
        public TextView textViewTitle;
        public ImageView imageView;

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
