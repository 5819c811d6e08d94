/*
 * Models one dated entry read from a JSON object, derives calendar fields from its display date to
 * match it against a calendar day, and formats its dates for display. The constructor reads every
 * text field with a default of "", then parses the "date" value as yyyy-MM-dd and caches the day
 * of month, the zero-based month, the year and capitalised day and month names. isSameDayAs
 * compares against those cached values. Each date getter reparses the stored string on every call
 * and falls back to the current date or the raw text when parsing fails. As a Parcelable it writes
 * strings, then ints, then names, in a fixed order that the Parcel constructor mirrors.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.LogUtil;
import com.tyczj.extendedcalendarview.Day;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class to store data related to a Cluster entry
 */
public class ClusterEntry implements Parcelable {
    //Date formats
    public static final String DATE_SIMPLE_PATTERN = "dd/MM/yyyy";
    /**
     * SimpleDateFormat keeps mutable state, so sharing these instances across threads needs
     * outside coordination; the methods below build their own formatter on each call instead.
     */
    public static final DateFormat DATE_SIMPLE_FORMAT = new SimpleDateFormat(DATE_SIMPLE_PATTERN, Locale.getDefault());

    public static final String DATE_REVERSE_SIMPLE_PATTERN = "yyyy-MM-dd";
    public static final DateFormat DATE_REVERSE_SIMPLE_FORMAT = new SimpleDateFormat(DATE_REVERSE_SIMPLE_PATTERN, Locale.getDefault());

    public static final String DATE_WITH_HOURS_AND_MINUTES_PATTERN = "yyyy-MM-dd HH:mm";
    public static final DateFormat DATE_WITH_HOURS_AND_MINUTES_FORMAT = new SimpleDateFormat(DATE_WITH_HOURS_AND_MINUTES_PATTERN, Locale.getDefault());

    public static final String DATE_SIMPLE_WITH_MONTH_NAME_PATTERN = "dd MMMM yyyy";
    /**
     * Day-first output pattern for the published-date getters, e.g. "05-03-2024 14:30".
     */
    public static final String DATE_REVERSE_WITH_HOURS_AND_MINUTES_PATTERN = "dd-MM-yyyy HH:mm";

    //Tags for JSON parsing
    private static final String TAG_ENTRY_CATEGORY = "category";
    private static final String TAG_ENTRY_DATE_TO_SHOW = "date";
    private static final String TAG_ENTRY_HOUR = "hour";
    private static final String TAG_ENTRY_PUBLICATION_DATE = "publish-date";
    private static final String TAG_ENTRY_IMAGE_URL = "main-image";
    private static final String TAG_ENTRY_LANGUAGE = "lang";
    private static final String TAG_ENTRY_NID = "nid";
    private static final String TAG_ENTRY_TITLE = "title";
    private static final String TAG_ENTRY_BODY = "body";


    //Entry data
    private String entryCategory;
    private String entryDateToShow;
    private String entryHour;
    private String entryPublishedDate;
    private String entryImageUrl;
    private String entryLanguage;
    private String entryNid;
    private String entryTitle;
    private String entryBody;

    //Extra entry data from entryDateToShow
    private int entryDayOfMonth;
    private String entryDayOfWeekName;
    private int entryMonth;
    private String entryMonthName;
    private int entryYear;

    /**
     * optString with a "" fallback means a missing key gives "" rather than null. An empty or
     * unreadable "date" makes getEntryDateToShow return the current time, so the derived fields
     * then describe today.
     */
    public ClusterEntry(JSONObject clusterEntryJSONObject) {

        //Retrieving attributes from JSONObject
        this.entryNid = clusterEntryJSONObject.optString(TAG_ENTRY_NID, "");
        this.entryBody = clusterEntryJSONObject.optString(TAG_ENTRY_BODY, "");
        this.entryCategory = clusterEntryJSONObject.optString(TAG_ENTRY_CATEGORY, "");
        this.entryDateToShow = clusterEntryJSONObject.optString(TAG_ENTRY_DATE_TO_SHOW, "");
        this.entryHour = clusterEntryJSONObject.optString(TAG_ENTRY_HOUR, "");
        this.entryImageUrl = clusterEntryJSONObject.optString(TAG_ENTRY_IMAGE_URL, "");
        this.entryLanguage = clusterEntryJSONObject.optString(TAG_ENTRY_LANGUAGE, "");
        this.entryPublishedDate = clusterEntryJSONObject.optString(TAG_ENTRY_PUBLICATION_DATE, "");
        this.entryTitle = clusterEntryJSONObject.optString(TAG_ENTRY_TITLE, "");

        // Calendar.getInstance and the date parser both use the default time zone, so the parsed
        // midnight falls on the same calendar day as the written date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getEntryDateToShow());
        // E.g. "2024-03-05" gives day 5, month 2 (January is 0) and year 2024.
        entryDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        //Formating text with first Letter in uppercase and the rest in lowercase
        String entryDayOfWeekNameAux = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // E.g. a locale name "tuesday" or "TUESDAY" becomes "Tuesday"; the name follows the
        // device's default locale.
        entryDayOfWeekName = entryDayOfWeekNameAux.substring(0, 1).toUpperCase() + entryDayOfWeekNameAux.substring(1).toLowerCase();

        // Zero-based month; isSameDayAs compares it with the clicked day's month directly, with no
        // offset.
        entryMonth = calendar.get(Calendar.MONTH);

        //Formating text with first Letter in uppercase and the rest in lowercase
        String entryMonthNameAux = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        entryMonthName = entryMonthNameAux.substring(0, 1).toUpperCase() + entryMonthNameAux.substring(1).toLowerCase();

        entryYear = calendar.get(Calendar.YEAR);
    }

    public String getEntryBody() {
        return entryBody;
    }

    public void setEntryBody(String entryBody) {
        this.entryBody = entryBody;
    }

    public String getEntryCategory() {
        return entryCategory;
    }

    public void setEntryCategory(String entryCategory) {
        this.entryCategory = entryCategory;
    }

    /**
     * Builds a new formatter each time. The parser is lenient by default, so out-of-range parts
     * roll over, e.g. "2024-02-30" becomes 1 March 2024. On a ParseException, including for "", it
     * logs and returns new Date(), the current moment, so callers cannot tell a missing date from
     * today.
     */
    public Date getEntryDateToShow() {

        Date parsedDate = new Date();
        try {
            parsedDate = new SimpleDateFormat(DATE_REVERSE_SIMPLE_PATTERN, Locale.getDefault()).parse(entryDateToShow);
        } catch (ParseException e) {
            LogUtil.e(e);

        }
        return parsedDate;
    }

    /**
     * Only the string changes here; the cached day, month, year and names from the constructor are
     * not recalculated, so isSameDayAs keeps using the earlier date.
     */
    public void setEntryDateToShow(String entryDateToShow) {
        this.entryDateToShow = entryDateToShow;
    }

    /**
     * E.g. "2024-03-05" is formatted as "05 March 2024" and then cut to "05 March". The month name
     * follows the default locale, and a parse failure formats today's date instead.
     */
    public String getDateToShowFormatted() {
        DateFormat originalFormat = new SimpleDateFormat(DATE_REVERSE_SIMPLE_PATTERN, Locale.getDefault());
        DateFormat targetFormat = new SimpleDateFormat(DATE_SIMPLE_WITH_MONTH_NAME_PATTERN);
        Date date;

        try {
            date = originalFormat.parse(entryDateToShow);

        } catch (ParseException e) {
            LogUtil.e("ParseException " + e.getMessage(), e);
            date = new Date();
        }

        String formattedEntryDateToShow = targetFormat.format(date);

        //Removing the year from the end
        return formattedEntryDateToShow.substring(0, formattedEntryDateToShow.length() - 5);

    }

    public int getEntryDayOfMonth() {
        return entryDayOfMonth;
    }

    public String getEntryDayOfWeekName() {
        return entryDayOfWeekName;
    }

    public int getEntryMonth() {
        return entryMonth;
    }

    public String getEntryMonthName() {
        return entryMonthName;
    }

    public int getEntryYear() {
        return entryYear;
    }

    public String getEntryHour() {
        return entryHour;
    }

    public void setEntryHour(String entryHour) {
        this.entryHour = entryHour;
    }

    public String getEntryImageUrl() {
        return entryImageUrl;
    }

    public void setEntryImageUrl(String entryImageUrl) {
        this.entryImageUrl = entryImageUrl;
    }

    public String getEntryLanguage() {
        return entryLanguage;
    }

    public void setEntryLanguage(String entryLanguage) {
        this.entryLanguage = entryLanguage;
    }

    public String getEntryNid() {
        return entryNid;
    }

    public void setEntryNid(String entryNid) {
        this.entryNid = entryNid;
    }

    public String getEntryPublishedDate() {

        // Input is read as "yyyy-MM-dd HH:mm" with English rules and written back day-first as
        // "dd-MM-yyyy HH:mm". Only the order of the date parts and the separator change. A missing
        // ("") or otherwise written date is given back as it came.
        DateFormat originalFormat = new SimpleDateFormat(DATE_WITH_HOURS_AND_MINUTES_PATTERN, Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat(DATE_REVERSE_WITH_HOURS_AND_MINUTES_PATTERN);
        Date date = null;

        try {
            date = originalFormat.parse(entryPublishedDate);
        } catch (ParseException e) {
            LogUtil.e(e);
            return entryPublishedDate;
        }

        return targetFormat.format(date);
    }

    public void setEntryPublishedDate(String entryPublishedDate) {
        this.entryPublishedDate = entryPublishedDate;
    }

    /**
     * Same parse as getEntryPublishedDate: e.g. "2024-03-05 14:30" becomes "05-03-2024 14:30", and
     * cutting the five characters "14:30" leaves the date part. On a parse failure the raw text
     * comes back whole, hour included.
     */
    public String getEntryPublishedDateWithoutHour() {
        DateFormat originalFormat = new SimpleDateFormat(DATE_WITH_HOURS_AND_MINUTES_PATTERN, Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat(DATE_REVERSE_WITH_HOURS_AND_MINUTES_PATTERN);
        Date date = null;

        try {
            date = originalFormat.parse(entryPublishedDate);
        } catch (ParseException e) {
            LogUtil.e(e);
            return entryPublishedDate;
        }
        String formattedEntryPublicationDate = targetFormat.format(date);

        //Removing the hour from the end
        return formattedEntryPublicationDate.substring(0, formattedEntryPublicationDate.length() - 5);

    }

    public String getEntryTitle() {
        return entryTitle;
    }

    public void setEntryTitle(String entryTitle) {
        this.entryTitle = entryTitle;
    }

    /**
     * Evaluates if this entry has the same date as the day clicked by user
     */
    public boolean isSameDayAs(Day dayClicked) {
        // All three cached fields must match. They come from the constructor or the parcel, not
        // from the current entryDateToShow string.
        return (this.getEntryDayOfMonth() == dayClicked.getDay()
                && this.getEntryMonth() == dayClicked.getMonth()
                && this.getEntryYear() == dayClicked.getYear());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly; adding a field
        // means adding it at the same position on both sides.
        dest.writeString(this.entryNid);
        dest.writeString(this.entryLanguage);
        dest.writeString(this.entryTitle);
        dest.writeString(this.entryBody);
        dest.writeString(this.entryCategory);
        dest.writeString(this.entryImageUrl);
        dest.writeString(this.entryPublishedDate);
        dest.writeString(this.entryDateToShow);
        dest.writeString(this.entryHour);

        // The ints sit between the two groups of strings, so the reads must keep this same mixed
        // order.
        dest.writeInt(this.entryDayOfMonth);
        dest.writeInt(this.entryMonth);
        dest.writeInt(this.entryYear);

        dest.writeString(this.entryDayOfWeekName);
        dest.writeString(this.entryMonthName);


    }

    /**
     * Restores the cached calendar fields as stored instead of reparsing entryDateToShow, so an
     * unparceled entry matches days exactly as the original did.
     */
    protected ClusterEntry(Parcel in) {
        this.entryNid = in.readString();
        this.entryLanguage = in.readString();
        this.entryTitle = in.readString();
        this.entryBody = in.readString();
        this.entryCategory = in.readString();
        this.entryImageUrl = in.readString();
        this.entryPublishedDate = in.readString();
        this.entryDateToShow = in.readString();
        this.entryHour = in.readString();


        this.entryDayOfMonth = in.readInt();
        this.entryMonth = in.readInt();
        this.entryYear = in.readInt();

        this.entryDayOfWeekName = in.readString();
        this.entryMonthName = in.readString();


    }

    /**
     * Android looks up this static CREATOR to rebuild entries and arrays of entries from a Parcel.
     */
    public static final Creator<ClusterEntry> CREATOR = new Creator<ClusterEntry>() {
        @Override
        public ClusterEntry createFromParcel(Parcel source) {
            return new ClusterEntry(source);
        }

        @Override
        public ClusterEntry[] newArray(int size) {
            return new ClusterEntry[size];
        }
    };

}
