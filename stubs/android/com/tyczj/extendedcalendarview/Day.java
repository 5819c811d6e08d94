// Small replacement of the extendedcalendarview library, written for this app from its callers only.
package com.tyczj.extendedcalendarview;

/** One day cell of the month grid: day of month, zero-based month (as Calendar.MONTH), year. */
public class Day {

    private final int day;
    private final int month;
    private final int year;
    private final int julianDay;
    private boolean hasEvents;

    public Day(int day, int month, int year, int julianDay) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.julianDay = julianDay;
    }

    public int getDay() { return day; }

    /** Zero-based, like Calendar.MONTH (0 is January). */
    public int getMonth() { return month; }

    public int getYear() { return year; }

    /** Julian day, as stored in CalendarProvider's start_day/end_day columns. */
    public int getJulianDay() { return julianDay; }

    /** True when CalendarProvider holds at least one row covering this day. */
    public boolean hasEvents() { return hasEvents; }

    void setHasEvents(boolean hasEvents) { this.hasEvents = hasEvents; }

    @Override
    public String toString() {
        return year + "-" + (month + 1) + "-" + day + (hasEvents ? " (events)" : "");
    }
}
