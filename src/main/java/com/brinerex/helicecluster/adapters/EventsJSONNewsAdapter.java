/*
 * Shows RssEntryJSON items as rss_entry rows with a title, a short day-and-month label and an
 * image. For each position, getView recycles or builds a row with its ViewHolder and takes the
 * image address as the last token of the image field. It builds the label by splitting the date
 * text on whitespace and keeping the second and third tokens. Both strings are recomputed on every
 * bind, and image loading goes through the ImageLoader singleton.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class EventsJSONNewsAdapter extends ArrayAdapter<RssEntryJSON> {


    public EventsJSONNewsAdapter(@NonNull Context context, @NonNull int resource, @NonNull List<RssEntryJSON>
            objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // New rows are inflated and given a holder once; a recycled row reuses the holder already
        // in its tag.
        if (rowView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            rowView = li.inflate(R.layout.rss_entry, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.setTextViewTitle((TextView) rowView.findViewById(R.id.textViewRssTitle));
            viewHolder.setTextViewDate((TextView) rowView.findViewById(R.id.textViewRssDate));
            viewHolder.setImageView((ImageView) rowView.findViewById(R.id.imageViewRssIcon));

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        RssEntryJSON rssEntry = getItem(position);

        // The image URL is the last whitespace-separated token of the image field
        String linea = rssEntry.getImage();
        // Only the last token survives the loop, so "a b" gives "b"; an empty field leaves image
        // as "", and a null field cannot be tokenized.
        StringTokenizer st = new StringTokenizer(linea);
        String image = "";

        while (st.hasMoreTokens()){
            image = st.nextToken();
        }

        String date = rssEntry.getDate();
        String month = "";
        String dayString = "";
        String tokenday;
        // Holds the one-based index of the date token just read and decides which token fills
        // which part of the label.
        int selectionDay = 0;
        StringTokenizer stNews = new StringTokenizer(date);

        while (stNews.hasMoreElements()){
            selectionDay += 1;

            //Seleccionamos Dia y Mes
            tokenday = stNews.nextElement().toString();

            // The third token loses its last character, so for a date text "w1 w2 w3, w4" the day
            // becomes "w3", the month becomes "w2" and the label reads "w3 w2". Tokens after the
            // third are read but ignored.
            if(selectionDay == 3){
                dayString = tokenday.substring(0, tokenday.length()-1);
            }
            if(selectionDay == 2){

                month = tokenday;
            }

        }

        // With fewer than three tokens dayString stays empty and the label starts with a space;
        // with fewer than two tokens it is a single space.
        String dayNews = dayString+" "+month;

        holder.getTextViewTitle().setText(rssEntry.getTitle());
        holder.getTextViewDate().setText(dayNews);
        ImageLoader.getInstance().displayImage(image, holder.getImageView());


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
