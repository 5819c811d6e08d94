/*
 * Models a message that arrives as JSON with a title, text and a Unix time in seconds, and keeps a
 * read or unread flag for display. fromJSON turns the seconds into a date string whose layout
 * depends on the device language, so the stored date is already formatted text. New messages start
 * unread, and setMessageAsRead and setMessageAsUnread change the flag afterwards. The object can
 * be passed between components as a Parcelable, with the nullable read flag written as a single
 * byte.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class MessageFromCluster implements Parcelable
{
    /**
     * JSON keys that the server uses for the title, the message text and the time in seconds.
     */
    private static final String TAG_CLUSTER_MESSAGE_TITLE = "titulo";
    private static final String TAG_CLUSTER_MESSAGE_TEXT = "mensaje";
    private static final String TAG_CLUSTER_MESSAGE_DATE = "fecha";

    private String title;
    private String message;
    /**
     * Nullable Boolean; the constructors here set it to false or restore it from a Parcel, where 2
     * stands for null.
     */
    private Boolean read;
    private String date;

    public MessageFromCluster(String title, String message, String date)
    {
        this.title = title;
        this.message = message;
        this.date = date;
        this.read = false;
    }

	/**
	 * Reads in the same order writeToParcel writes: title, message, read byte, date.
	 */
	protected MessageFromCluster(Parcel in) {
        title = in.readString();
        message = in.readString();
        byte readVal = in.readByte();
        // Byte 2 gives null, 0 gives false and any other value gives true.
        read = readVal == 2 ? null : readVal != 0;
        date = in.readString();
	}

	public static final Creator<MessageFromCluster> CREATOR = new Creator<MessageFromCluster>() {
        @Override
        public MessageFromCluster createFromParcel(Parcel in) {
            return new MessageFromCluster(in);
        }

        @Override
        public MessageFromCluster[] newArray(int size) {
            return new MessageFromCluster[size];
        }
    };

    public String getDate() {
        return date;
    }
    private void setDate(String date) {
        this.date = date;
    }
    public String getTitle()
    {
        return title;
    }
    private void setTitle(String title)
    {
        this.title = title;
    }
    public String getMessage()
    {
        return message;
    }
    private void setMessage(String message)
    {
        this.message = message;
    }
    public void setMessageAsRead()
    {
        read = true;
    }
    public void setMessageAsUnread() {
        read = false;
    }
    public Boolean getMessageReadState() {
        return read;
    }

    /**
     * Missing keys become empty strings through optString.
     */
    public static MessageFromCluster fromJSON(JSONObject singleMessage)
    {
        String messageTitle = singleMessage.optString(TAG_CLUSTER_MESSAGE_TITLE);
        String messageDate = singleMessage.optString(TAG_CLUSTER_MESSAGE_DATE);
        String messageText = singleMessage.optString(TAG_CLUSTER_MESSAGE_TEXT);
        String dateFormatted;
        // A date that is not a whole number makes Long.parseLong throw NumberFormatException,
        // which this method does not catch.
        long date = Long.parseLong(messageDate);
        // The date arrives in seconds
        Timestamp timestamp = new Timestamp(date * 1000);

        if ("es".equals(Locale.getDefault().getLanguage())) {
            // Spanish: day first
            dateFormatted = new SimpleDateFormat("d-MM-yyyy    HH:mm").format(timestamp);
        } else {
            // Uses the default locale and time zone; the year comes first and four spaces separate
            // the date from the time.
            dateFormatted = new SimpleDateFormat("yyyy-MM-d    HH:mm").format(timestamp);
        }

        // The formatted string is stored, not the raw seconds, and the message starts unread.
        return new MessageFromCluster(messageTitle, messageText, dateFormatted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        // Encodes the three states as one byte: 2 for null, 1 for true, 0 for false.
        if (read == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (read ? 1 : 0));
        }
        dest.writeString(date);
    }
}
