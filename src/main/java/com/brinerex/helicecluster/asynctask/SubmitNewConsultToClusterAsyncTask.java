/*
 * Posts a user's consult to the server off the main thread while a non-cancelable progress dialog
 * covers the caller activity. onPreExecute shows the dialog, and doInBackground unpacks three
 * string parameters and calls the webservice. onPostExecute then dismisses the dialog and reports
 * to the Callback. Only status 200 counts as success; any other code, including the 0 used when
 * the request fails or is skipped, reports false.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

/**
 * AsyncTask to send a user's consult.
 */

public class SubmitNewConsultToClusterAsyncTask extends AsyncTask<String, Void, Integer> {

    /**
     * Matched exactly in onPostExecute, so a 201 reply is reported as FALSE.
     */
    private final static int HTTP_STATUS_CODE_SUCCESS = 200;

    /**
     * Serves both as the dialog's context and as the context passed to the webservice request.
     */
    private final Activity callerActivity;
    private ProgressDialog progressDialog;
    private String userId;
    private String consultToClusterTitle;
    private String consultToClusterMessage;
    private final Callback callback;

    public interface Callback {
        void onTaskFinished(Boolean result);
    }

    public SubmitNewConsultToClusterAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog.setMessage(callerActivity.getResources().getString(R.string.activity_clusterconsults_notification_successonsendnewconsultation_text));
        progressDialog.show();
        progressDialog.setCancelable(false);

        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 0 when fewer than three parameters arrive, which makes the callback report false.
        Integer httpResultCode = 0;

        if (params != null & params.length > 2) {
            // Parameters are positional: user id, title, message; anything past index 2 is
            // ignored.
            userId = params[0];
            consultToClusterTitle = params[1];
            consultToClusterMessage = params[2];
            httpResultCode = doPostNewConsultToCluster(userId, consultToClusterTitle, consultToClusterMessage);
        }

        return httpResultCode;
    }

    /**
     * Posts a new consult to the server.
     *
     * @return Server response status code, or 0 if the request failed
     */
    private int doPostNewConsultToCluster(String userId, String consultToClusterTitle, String consultToClusterMessage) {
        int statusCode = 0;
        try {
            ResponseWebservice responseWebservice;

            responseWebservice = Webservice.requestSubmitNewConsultToCluster(callerActivity, userId, consultToClusterTitle, consultToClusterMessage);
            // A reply with a null body leaves the status at 0, even if the server sent a code.
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                statusCode = responseWebservice.getStatusCode();
            }

        } catch (Exception e) {
            // The exception is logged and swallowed, so onPostExecute still runs and receives 0.
            LogUtil.e(e.getMessage(), e);
        }
        return statusCode;
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        // The dialog is dismissed on every outcome, before the callback is invoked.
        progressDialog.dismiss();

        switch (responseCode) {
            case HTTP_STATUS_CODE_SUCCESS:
                callback.onTaskFinished(Boolean.TRUE);
                break;
            default:
                callback.onTaskFinished(Boolean.FALSE);
        }
    }
}
