/*
 * Asks the backend whether an email address is already in use and passes the answer to the
 * Callback. onPreExecute shows a progress dialog unless silentMode is set. doInBackground calls
 * the webservice through doPostCheckEmailAvailability. onPostExecute dismisses the dialog and then
 * either reports the Boolean or, on null, shows a generic communication error dialog without
 * calling the callback. On cancellation the dialog is dismissed and neither outcome is delivered.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckEmailIsValidAsyncTask extends AsyncTask<String, Void, Boolean> {

    private final Activity activity;
    private String emailToCheck;
    private ProgressDialog progressDialog;
    private final Callback callback;
    private final Boolean silentMode;

    public CheckEmailIsValidAsyncTask(@NonNull Activity activity, @NonNull Callback callback, @Nullable Boolean silentMode) {
        this.activity = activity;
        this.callback = callback;
        // A null silentMode counts as false, so by default the dialog is shown.
        this.silentMode = silentMode != null ? silentMode : false;
    }

    @Override
    protected void onPreExecute() {
        if (!silentMode) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.processingRequest));
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params != null && params.length > 0) {
            emailToCheck = params[0];
            return doPostCheckEmailAvailability(emailToCheck);
        } else {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        if (!silentMode && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            if (!silentMode && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // null here means no argument was given, no response body came back, or the request or
            // parsing threw.
            if (result == null) {
                //ha habido error comunicando con el servidor
                Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
            } else {
                callback.onTaskFinished(result);
            }
        }
    }



    private Boolean doPostCheckEmailAvailability(String email) {
        Boolean emailIsAlreadyInUse = null;
        try {
            ResponseWebservice response = Webservice.requestCheckEmail(email);
            if (response != null && response.getResponse() != null) {
                // The response comes wrapped in quotes
                String emailValidationResult = response.getResponse().substring(1, response.getResponse().length() - 1);
                // Any text other than exactly true, such as false or an unexpected body, gives
                // false rather than null.
                emailIsAlreadyInUse = "true".equals(emailValidationResult) ? true : false;
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

        return emailIsAlreadyInUse;
    }


    /**
     * The Activity that uses this task has to implement this callback interface to be notified
     * about the result of the email check.
     */
    public interface Callback {
        /**
         * Method to communicate the task is executed correctly
         */
        void onTaskFinished(Boolean emailIsAlreadyInUse);
    }

}
