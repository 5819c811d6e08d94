/*
 * Loads the cluster news feed in the background and delivers it to a caller-supplied Callback.
 * onPreExecute notifies beforeTaskInit on the UI thread, and doInBackground requests the news and
 * turns the JSON array into ClusterEntry objects. onPostExecute passes the list to onTaskFinished,
 * or shows the backend error dialog when it is null. If the task is cancelled, the caller hears
 * through onTaskCancelled instead.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestClusterNewsAsyncTask extends AsyncTask<Void, Integer, List<ClusterEntry>> {

    public interface Callback {
        void beforeTaskInit();
        void onTaskFinished(List<ClusterEntry> result);
        void onTaskCancelled();
    }

    private final Activity callerActivity;
    private final Callback callback;

    public RequestClusterNewsAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request starts, so the caller can show its own loading
        // state; this task shows no dialog of its own.
        callback.beforeTaskInit();
        super.onPreExecute();
    }

    @Override
    protected List<ClusterEntry> doInBackground(Void... params) {

        List<ClusterEntry> clusterEntryList = null;

        try {
            ResponseWebservice response = Webservice.requestClusterNews();
            if (null != response && null != response.getResponse()) {
                // We turn the Response into JSONArray
                JSONArray clusterEventsInJSONArray = new JSONArray(response.getResponse().toString());
                // Created only after a non-null response, so null means there was no response or
                // an exception before parsing; an exception midway returns the entries parsed so
                // far.
                clusterEntryList = new ArrayList<>();

                for (int position = 0; position < clusterEventsInJSONArray.length(); position++) {
                    JSONObject singleClusterEntryJSONObject = clusterEventsInJSONArray.getJSONObject(position);
                    ClusterEntry singleClusterEntry = new ClusterEntry(singleClusterEntryJSONObject);
                    clusterEntryList.add(singleClusterEntry);
                }
            }
        } catch (Exception exception) {
            LogUtil.e(exception.getMessage(), exception);
        }
        return clusterEntryList;
    }

    @Override
    protected void onPostExecute(List<ClusterEntry> clusterEntries) {

        if (!isCancelled()) {
            // An empty list counts as success and goes to the callback; only null is treated as a
            // backend error.
            if (clusterEntries == null) {
                String error = callerActivity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(error)));
            } else {
                callback.onTaskFinished(clusterEntries);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // The framework routes a cancelled task here instead of onPostExecute, so this is where
        // the caller learns the request ended without a result.
        callback.onTaskCancelled();
        super.onCancelled();
    }
}
