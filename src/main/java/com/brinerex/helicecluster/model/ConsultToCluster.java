/*
 * Holds a titled message with either an image resource id or a display date. fromJSON builds the
 * dated form from a JSON object whose date is a Unix time in seconds, and formats that date
 * according to the device language.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ConsultToCluster implements Parcelable {

    private String title;
    private String consult;
    private int imageId;
    private String date;

    //TAGS FOR BIND JSON PARSED
    private static final String TAG_CLUSTER_CONSULT_TITLE = "titulo";
    private static final String TAG_CLUSTER_CONSULT_DATE = "fecha";
    private static final String TAG_CLUSTER_CONSULT_TEXT = "mensaje";

    //Parcelable boilerplate
    public static final Parcelable.Creator<ConsultToCluster> CREATOR = new Parcelable.Creator<ConsultToCluster>() {
        @Override
        public ConsultToCluster createFromParcel(Parcel in) {
            return new ConsultToCluster(in);
        }

        @Override
        public ConsultToCluster[] newArray(int size) {
            return new ConsultToCluster[size];
        }
    };

    /**
     * Image form: the date stays null.
     */
    public ConsultToCluster(String title, String consult, int imageId) {

        this.title = title;
        this.consult = consult;
        this.imageId = imageId;

    }

    /**
     * Date form: imageId stays 0.
     */
    public ConsultToCluster(String title, String consult, String date) {

        this.title = title;
        this.consult = consult;
        this.date = date;

    }

    /**
     * Reads in writeToParcel's order. Both forms parcel every field, so the unset ones come back
     * as null or 0.
     */
    protected ConsultToCluster(Parcel in) {
        this.title = in.readString();
        this.consult = in.readString();
        this.imageId = in.readInt();
        this.date = in.readString();
    }

    public static ConsultToCluster fromJSON(JSONObject singleConsult) {

        // optString gives "" for a missing key, so a missing title or text becomes an empty
        // string.
        String messageTitle   = singleConsult.optString(TAG_CLUSTER_CONSULT_TITLE);
        // A missing or non-numeric date makes Long.parseLong throw NumberFormatException, which is
        // not caught here and reaches the caller.
        String messageDate    = singleConsult.optString(TAG_CLUSTER_CONSULT_DATE);
        String messageText    = singleConsult.optString(TAG_CLUSTER_CONSULT_TEXT);

        // the date comes as a unix timestamp in seconds
        long date = Long.parseLong(messageDate);
        // Timestamp needs milliseconds, so 1500000000 seconds becomes 1500000000000.
        Timestamp timestamp = new Timestamp(date * 1000);
        String dateFormatted;
        // Spanish-language devices get the day first ("d-MM-yyyy") and all others get the year
        // first. The day is not zero-padded, four spaces separate date and time, and both patterns
        // use the default time zone.
        if ("es".equals(Locale.getDefault().getLanguage())) {
            dateFormatted = new SimpleDateFormat("d-MM-yyyy    HH:mm").format(timestamp);
        } else {
            dateFormatted = new SimpleDateFormat("yyyy-MM-d    HH:mm").format(timestamp);
        }

        return new ConsultToCluster(messageTitle, messageText, dateFormatted);
    }

    public String getTitle() {
        return title;
    }

    public String getConsult() {
        return consult;
    }

    public int getImage() {
        return imageId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.consult);
        dest.writeInt(this.imageId);
        dest.writeString(this.date);
    }
}
