/*
 * Fetches the cluster's calendar entries for one month in the background and hands them to the
 * caller on the UI thread. doInBackground takes the first Calendar passed to execute and builds
 * the first day of that month and of the next month. It asks the Webservice for entries in that
 * range and parses the returned JSON array into ClusterEntry objects. A null result ends in an
 * error dialog in onPostExecute; it comes from a missing parameter, an absent response or an
 * exception before parsing. A list, even an empty one, goes to Callback.onTaskFinished, and
 * cancellation is reported through onTaskCancelled instead.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.model.DayEvent;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestCalendarEventsAsyncTask extends AsyncTask<Calendar, Void, List<ClusterEntry>> {

    private Calendar currentCalendar;
    private final Activity activity;
    private final Callback callback;

    /**
     * onTaskFinished is called only with a non-null list, and onTaskCancelled only when the task
     * was cancelled, so exactly one of them runs unless the request failed.
     */
    public interface Callback {
        public void onTaskFinished(List<ClusterEntry> result);
        public void onTaskCancelled();
    }

    public RequestCalendarEventsAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected List<ClusterEntry> doInBackground(Calendar... params) {

        // Calling execute() with no Calendar returns null, which onPostExecute turns into the
        // backend error dialog rather than a callback.
        if (params != null && params.length > 0) {
            this.currentCalendar = params[0];
            return doGetCalendarEvents(currentCalendar);
        } else {
            return null;
        }
    }

    /**
     * Method that requests the events between the first day of the given calendar's month
     * and the first day of the next month.
     */
    private List<ClusterEntry> doGetCalendarEvents(Calendar calendarForRequest) {

        List<ClusterEntry> clusterEntryList = null;

        int startYear = calendarForRequest.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so it is shifted to a 1-based month: a MONTH of 2 (March)
        // becomes 3, and the range starts on day 1 of that month.
        int startMonth = calendarForRequest.get(Calendar.MONTH) + 1;
        int startDay = 1;

        DayEvent startDate = new DayEvent(startDay, startMonth, startYear);
        DayEvent endDate = startDate.getFirstDayOfNextMonth();

        try {
            ResponseWebservice response = Webservice.requestAgendaEventsBetween(startDate, endDate);
            if (null != response && null != response.getResponse()) {
                // We turn the Response into JSONArray
                JSONArray clusterEventsInJSONArray = new JSONArray(response.getResponse().toString());
                // The list is created only after a response arrived, so an empty JSON array yields
                // an empty list that still reaches the callback, while a missing response leaves
                // null.
                clusterEntryList = new ArrayList<ClusterEntry>();

                for (int position = 0; position < clusterEventsInJSONArray.length(); position++) {
                    JSONObject singleClusterEntryJSONObject = clusterEventsInJSONArray.getJSONObject(position);
                    ClusterEntry singleClusterEntry = new ClusterEntry(singleClusterEntryJSONObject);
                    clusterEntryList.add(singleClusterEntry);
                }
            }
        } catch (Exception exception) {
            // An exception before the list exists leaves null; one thrown while parsing entries
            // returns the entries added so far.
            LogUtil.e(exception.getMessage(), exception);
        }
        return clusterEntryList;
    }

    @Override
    protected void onPostExecute(List<ClusterEntry> clusterEntries) {

        if (!isCancelled()) {
            if (clusterEntries == null) {
                String error = activity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(error)));
            } else {
                callback.onTaskFinished(clusterEntries);
            }
        }
    }

    @Override
    protected void onCancelled() {
        callback.onTaskCancelled();
    }
}
