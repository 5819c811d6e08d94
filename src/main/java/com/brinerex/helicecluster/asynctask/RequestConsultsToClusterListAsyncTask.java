/*
 * Fetches one page of a user's consults to the cluster and reports whether another page exists.
 * The caller passes at least three strings to execute: the user id first and the offset third. The
 * task asks the Webservice for one more item than MAX_CONSULTS_TO_RETRIEVE. If more than the
 * maximum come back, only the first ten are converted with ConsultToCluster.fromJSON and
 * moreItemsCanBeRetrieved is set, and onPostExecute forwards that flag with the list to the
 * callback. A progress dialog covers the request and is dismissed on completion or cancellation,
 * and a null result shows the backend error dialog.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ConsultToCluster;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Async task to retrieve a list of {@link ConsultToCluster} from the Webservice.
 */
public class RequestConsultsToClusterListAsyncTask extends AsyncTask<String, Void, List<ConsultToCluster>> {

    /** Whether the server returned more consults than can be shown at once. */
    private boolean moreItemsCanBeRetrieved;
    /** The maximum we can retrieve at the same time. */
    public static final int MAX_CONSULTS_TO_RETRIEVE = 10;

    /** The quantity of consults to be retrieved. */
    private int currentConsultsQuantity;
    /** The offset of the consults to be retrieved. */
    private int currentConsultsOffset;
    /** The user whose consults are retrieved. */
    private String currentUserId;

    /** The Activity that spawned this task. */
    private final Activity callerActivity;
    /** A ProgressDialog that will be displayed while the request is in course. */
    private ProgressDialog progressDialog;
    /** A callback. */
    private final Callback callback;

    public interface Callback {
        /**
         * moreItems is true only when the latest response held more than MAX_CONSULTS_TO_RETRIEVE
         * entries, telling the caller to request the next offset.
         */
        public void onTaskFinished(List<ConsultToCluster> result, Boolean moreItems);
    }

    public RequestConsultsToClusterListAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground runs; onPostExecute dismisses it without
        // a null check and relies on this having happened.
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog.setMessage(callerActivity.getResources().getString(
                R.string.activity_cluster_consults_dialog_loading_text));
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected List<ConsultToCluster> doInBackground(String... params) {

        // At least three parameters are required; with fewer the task returns null and the caller
        // sees the backend error dialog.
        if (params != null && params.length > 2) {
            currentUserId = params[0];
            // One extra item is requested so the response size can reveal whether more exist: with
            // a maximum of 10 the request asks for 11.
            currentConsultsQuantity = Integer.valueOf(MAX_CONSULTS_TO_RETRIEVE + 1);
            // The offset comes in as text and is parsed to an int here; it tells the server where
            // this page starts.
            currentConsultsOffset = Integer.valueOf(params[2]);

            return doGetClusterConsultsWith(currentUserId, currentConsultsQuantity, currentConsultsOffset);
        } else {
            return null;
        }
    }

    /**
     * Method that returns a list of {@link ConsultToCluster}.
     */
    private List<ConsultToCluster> doGetClusterConsultsWith(String userId, int consultsQuantity, int consultsOffset) {

        List<ConsultToCluster> consultToClusterList = null;

        try {
            ResponseWebservice response =
                    Webservice.requestClusterConsultsForUserId(callerActivity,
                                                               userId,
                                                               consultsQuantity,
                                                               consultsOffset);
            if (null != response && null != response.getResponse()) {

                JSONArray consultsInJSONArray = new JSONArray(response.getResponse().toString());
                // Created only after a response arrived, so an empty array gives an empty list
                // with the flag cleared, not an error.
                consultToClusterList = new ArrayList<>();

                int maxConsults;

                // Worked example: 11 entries returned is more than 10, so the flag is set and only
                // positions 0 to 9 are kept. With 7 entries the flag is cleared and all 7 are
                // kept. The flag is a field because onPostExecute reads it after this method
                // returns.
                if (consultsInJSONArray.length() > MAX_CONSULTS_TO_RETRIEVE) {
                    moreItemsCanBeRetrieved = true;
                    maxConsults = MAX_CONSULTS_TO_RETRIEVE;
                } else {
                    moreItemsCanBeRetrieved = false;
                    maxConsults = consultsInJSONArray.length();
                }

                for (int position = 0; position < maxConsults; position++) {
                    JSONObject singleConsultJSONObject = consultsInJSONArray.getJSONObject(position);
                    ConsultToCluster singleConsultToCluster =
                            ConsultToCluster.fromJSON(singleConsultJSONObject);
                    consultToClusterList.add(singleConsultToCluster);

                }
            }
        } catch (Exception e) {
            // An exception before the list is created leaves null; one thrown by fromJSON midway
            // returns the consults added so far, with the flag as already set.
            LogUtil.e(e.getMessage(), e);
        }
        return consultToClusterList;
    }

    @Override
    protected void onCancelled() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(List<ConsultToCluster> consultList) {

        if (!isCancelled()) {
            // The cancelled path dismisses the dialog in onCancelled instead, so each outcome
            // closes it exactly once.
            progressDialog.dismiss();

            if (consultList == null) {
                String error = callerActivity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(error)));
            } else {
                callback.onTaskFinished(consultList, moreItemsCanBeRetrieved);
            }
        }
    }
}
