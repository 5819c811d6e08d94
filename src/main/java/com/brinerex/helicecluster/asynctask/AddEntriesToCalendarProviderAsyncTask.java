/*
 * Inserts one calendar event for each ClusterEntry into the CalendarProvider content URI on a
 * background thread, then reports to the Callback on the UI thread. doInBackground takes the list
 * from the first varargs argument. doAddEntriesToCalendar walks that list in order, and
 * addingEvents builds and inserts a ContentValues row for each entry's day, month and year. Every
 * event gets the same fixed color, description, location and title, and only the start and end
 * fields change from entry to entry.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.format.Time;

import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.tyczj.extendedcalendarview.CalendarProvider;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AddEntriesToCalendarProviderAsyncTask extends AsyncTask<List<ClusterEntry>, Void, Boolean> {

    private final Activity activity;
    private List<ClusterEntry> clusterEntriesList;
    private final Callback callback;
    /**
     * Counts the addingEvents calls over the task's life and is used only in the debug log line.
     */
    private int contador = 0;

    public AddEntriesToCalendarProviderAsyncTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(List<ClusterEntry>... params) {
        // With no argument list the task yields null, and onPostExecute passes that null straight
        // to the callback instead of true.
        if (params != null && params.length > 0) {
            clusterEntriesList = params[0];
            return doAddEntriesToCalendar(clusterEntriesList);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean taskDoneCorrectly) {
        callback.onTaskFinished(taskDoneCorrectly);
    }

    private Boolean doAddEntriesToCalendar(List<ClusterEntry> clusterEntriesList) {
        LogUtil.d("doAddEntriesToCalendar: Before loop");
        for (int position = 0; position < clusterEntriesList.size(); position++) {
            ClusterEntry singleEntry = clusterEntriesList.get(position);
            LogUtil.d("doAddEntriesToCalendar: Loop Iteration " + position + " " + singleEntry.getEntryDayOfMonth() + "-" + singleEntry.getEntryMonthName() + "-" + singleEntry.getEntryYear());
            addingEvents(singleEntry.getEntryDayOfMonth(), singleEntry.getEntryMonth(), singleEntry.getEntryYear());
        }
        LogUtil.d("doAddEntriesToCalendar: After loop");
        // The result is true once the loop has ended and carries no outcome for single entries.
        return true;
    }

    private void addingEvents(int day, int mes, int year) {


        ContentValues event = new ContentValues();

        /* Color of the event */
        event.put("color", 3);

        /* The long description of the event */
        event.put("description", "Some Description");

        /*the location of the event */
        event.put("location", "Some location");

        /*the title of the event */
        event.put("event", "Event name");

        // Calendar.getInstance starts from the current time in the default zone, so cal.set(year,
        // mes, day) replaces only the date and keeps the current hour, minute and second in the
        // stored millis.
        Calendar cal = Calendar.getInstance();

        TimeZone tz = TimeZone.getDefault();

        contador++;
        LogUtil.d(contador + "---->" + day + "-" + mes + "-" + year);

        // mes goes straight into Calendar.set, which counts months from 0, so getEntryMonth must
        // be zero-based to land on the intended date.
        cal.set(year, mes, day);
        event.put("start", cal.getTimeInMillis());
        // start_day is the Julian day number of the start instant. The default zone's offset at
        // that instant is converted from milliseconds to seconds, as Time.getJulianDay expects, so
        // a +1 h offset is passed as 3600.
        event.put("start_day",
                Time.getJulianDay(cal.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(
                        tz.getOffset(cal.getTimeInMillis()))));


        cal.set(year, mes, day);
        int endDay = Time.getJulianDay(cal.getTimeInMillis(),
                TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cal.getTimeInMillis())));

        event.put("end", cal.getTimeInMillis());
        event.put("end_day", endDay);

        activity.getContentResolver().insert(CalendarProvider.CONTENT_URI, event);

    }



    /**
     * The Activity that uses this task has to implement this callback interface to be notified
     * when the entries have been added.
     */
    public interface Callback {
        /**
         * Method to communicate the task is executed correctly
         */
        void onTaskFinished(Boolean taskDoneCorrectly);
    }

}
