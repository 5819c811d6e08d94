/*
 * Represents a calendar day as day, 1-based month and year, plus a java.util.Date kept next to
 * them. Constructors build it from numbers, from a pattern and string, or from a Date, and
 * fromJSON parses a date-with-minutes string. Input that fails to parse falls back to the current
 * date instead of throwing. Only the three ints go into a Parcel, so a restored instance gets a
 * Date at local midnight of that day. The display and formatting methods read the default locale
 * on each call.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DayEvent implements Parcelable
{
    public static final String DATE_SIMPLE_PATTERN = "dd/MM/yyyy";
    public static final String DATE_REVERSE_SIMPLE_PATTERN = "yyyy-MM-dd";
    /**
     * Shared static formatters that use the default locale at class load time.
     */
    public static final DateFormat DATE_SIMPLE_FORMAT =
            new SimpleDateFormat(DATE_SIMPLE_PATTERN, Locale.getDefault());
    public static final String DATE_WITH_HOURS_AND_MINUTES_PATTERN = "yyyy-MM-dd HH:mm";
    public static final DateFormat DATE_WITH_HOURS_AND_MINUTES_FORMAT =
            new SimpleDateFormat(DATE_WITH_HOURS_AND_MINUTES_PATTERN, Locale.getDefault());

    private int day;
    private int month;
    private int year;
    /**
     * Kept alongside the int fields; the int constructor and the Parcel constructor set it to
     * midnight, while the Date constructor keeps the caller's time of day.
     */
    private Date asDate;

    /**
     * month is 1-based, so 16 May 2015 is DayEvent(16, 5, 2015).
     */
    public DayEvent(int day, int month, int year)
    {
        this.day = day;
        this.month= month;
        this.year = year;
        // Date(int, int, int) takes years since 1900 and a zero-based month
        asDate = new Date(year - 1900, month - 1, day);
    }

    /**
     * No locale is passed, so the formatter parses with the default locale. A string that does not
     * parse gives the current date, as fromJSON does.
     */
    public DayEvent(String pattern, String dateInString) {


        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        try {
            asDate = formatter.parse(dateInString);

        } catch (ParseException e) {
            LogUtil.e(e);
            asDate = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(asDate);
        day = calendar.get(Calendar.DATE); //1, 2, ...
        month = calendar.get(Calendar.MONTH) + 1; //0, 1, ... 11
        year = calendar.get(Calendar.YEAR); //1977, ...
    }

    /**
     * Keeps the given Date, time included, and takes the day fields from it in the default time
     * zone.
     */
    public DayEvent(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        day = calendar.get(Calendar.DATE); //1, 2, ...
        month = calendar.get(Calendar.MONTH) + 1; //0, 1, ... 11
        year = calendar.get(Calendar.YEAR); //1977, ...
        asDate = date;
    }

    protected DayEvent(Parcel in) {
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        // Only the ints were parceled, so the Date is rebuilt at midnight and any time of day from
        // the sender is dropped.
        asDate = new Date(year - 1900, month - 1, day);
    }

    /**
     * Unlike the Date constructor, this goes through the int constructor, so the result's Date is
     * at midnight of that day.
     */
    public static DayEvent toDayEvent(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (new DayEvent(
                calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
    }

    /**
     * Expects a string such as "2015-05-16 10:30"; if it does not parse, the error is logged and
     * the current date and time are used.
     */
    public static DayEvent fromJSON(String dayEventInJSON)
    {
        Date parsedDate = new Date();
        try
        {
            parsedDate = DATE_WITH_HOURS_AND_MINUTES_FORMAT.parse(dayEventInJSON);
        }
        catch (ParseException e)
        {
            LogUtil.e(e);
        }
        return new DayEvent(parsedDate);
    }

    public int getDay()
    {
        return day;
    }

    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

    public String getDayOfWeekDisplayName() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(asDate);
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        // Upper-cases only the first character, so a locale that gives "lunes" shows "Lunes"; the
        // rest stays unchanged.
        return dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
    }

    public String getMonthDisplayName() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(asDate);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        return monthName.substring(0, 1).toUpperCase() + monthName.substring(1);

    }

    public String toStringFullDate() {
        // Spanish puts the day first: day 5, month 3, year 2015 gives "05/03/2015", while other
        // languages give "03/05/2015".
        if ("es".equals(Locale.getDefault().getLanguage())) { // Spanish
            return String.format("%02d/%02d/%04d", day, month, year);
        } else {
            return String.format("%02d/%02d/%04d",  month, day, year);
        }
    }
    /**
     * Always month first, whatever the locale.
     */
    public String toStringFullDateForBackend() {
            return String.format("%02d/%02d/%04d",  month, day, year);
    }

    public Date getAsDate() {
        return asDate;
    }

    /**
     * Despite its name it returns true only when day, month and year all match, and it gives no
     * ordering; time of day is ignored.
     */
    public boolean compareTo(DayEvent otherDayEvent) {
        if (day == otherDayEvent.getDay() && month == otherDayEvent.getMonth() && year == otherDayEvent.getYear())
        {
            return true;
        }
        return false;
    }

    /**
     * Splits the Date with the default time zone and compares only day, month (shifted to 1-based)
     * and year.
     */
    public boolean compareTo(Date otherDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(otherDate);
        if (day == calendar.get(Calendar.DATE) && month == calendar.get(Calendar.MONTH) + 1 && year == calendar.get(Calendar.YEAR))
        {
            return true;
        }
        return false;
    }

    public static final Creator<DayEvent> CREATOR = new Creator<DayEvent>() {
        @Override
        public DayEvent createFromParcel(Parcel in) {
            return new DayEvent(in);
        }

        @Override
        public DayEvent[] newArray(int size) {
            return new DayEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only day, month and year; the Parcel constructor reads them back in this order.
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
    }

    /**
     * December rolls over to January of the next year: 12/2015 gives 1/1/2016; other months give
     * day 1 of month + 1.
     */
    public DayEvent getFirstDayOfNextMonth()
    {
        int newMonth = month;
        int newYear = year;
        if(month == 12) {
            newMonth = 1;
            newYear++;
        }
        else
        {
            newMonth++;
        }
        return new DayEvent(1, newMonth, newYear);
    }
}
