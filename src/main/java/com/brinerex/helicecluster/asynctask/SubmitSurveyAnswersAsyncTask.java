/*
 * Sends a ClusterSurvey's answers to the server in the background behind a non-cancelable progress
 * dialog, then tells the Callback whether it worked. Only the first survey passed to execute is
 * used. It is logged as JSON and posted through the webservice, and the resulting status code
 * reaches onPostExecute on the main thread. Success is status 201 only; 0 marks a missing survey,
 * a null response body or a thrown exception.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

/**
 * Background task that sends user answers to surveys.
 */
public class SubmitSurveyAnswersAsyncTask extends AsyncTask<ClusterSurvey, Void, Integer> {

    /**
     * Compared exactly in onPostExecute, so a 200 reply would be reported as failure.
     */
    private static final int HTTP_STATUS_CODE_SUCCESS = 201;
    private static final int HTTP_STATUS_CODE_ERROR = 406;

    private final Activity activity;
    private final Callback callback;
    private ProgressDialog loadingProgressDialog;
    /**
     * Set from the first parameter on the background thread.
     */
    private ClusterSurvey surveyToUpdate;

    public SubmitSurveyAnswersAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Created here so that onPostExecute, which runs on the main thread, can dismiss it.
        loadingProgressDialog = new ProgressDialog(activity);
        loadingProgressDialog.setMessage(activity.getResources().getString(R.string.generic_loading_text));
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(ClusterSurvey... paramsSurvey) {
        Integer httpStatusCode = 0;
        if (paramsSurvey != null && paramsSurvey.length > 0) {
            surveyToUpdate = paramsSurvey[0];
            // Logs the whole payload before it is sent.
            LogUtil.d( "Survey to be sent: " + surveyToUpdate.toJSON() );

            httpStatusCode = doPostSurveyAnswers(surveyToUpdate);
        }
        return httpStatusCode;
    }

    /**
     * Sends the survey answers to the server.
     *
     * @param surveyWithAnswers All the answers on the survey
     * @return Server response status code, or 0 if the request failed
     */
    private int doPostSurveyAnswers(ClusterSurvey surveyWithAnswers) {
        int statusCode = 0;
        try {
            ResponseWebservice responseWebservice;
            responseWebservice = Webservice.requestSubmitSurveyAnswers(activity, surveyWithAnswers);
            // A null body keeps the status at 0, whatever code the server returned.
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                statusCode = responseWebservice.getStatusCode();
            }
        } catch (Exception e) {
            // The exception is swallowed and logged so the task still finishes with 0.
            LogUtil.e(e.getMessage(), e);
        }
        return statusCode;
    }

    @Override
    protected void onPostExecute(Integer httpStatusCode) {
        loadingProgressDialog.dismiss();

        // For example, 201 yields TRUE; 0, 406 or 500 all fall to the default and yield FALSE.
        switch (httpStatusCode) {
            case HTTP_STATUS_CODE_SUCCESS:
                callback.onTaskFinished(Boolean.TRUE);
                break;
            default:
                callback.onTaskFinished(Boolean.FALSE);
        }
    }

    /**
     * Called exactly once per run, on the main thread, after the dialog is gone.
     */
    public interface Callback {
        void onTaskFinished(Boolean result);
    }
}
