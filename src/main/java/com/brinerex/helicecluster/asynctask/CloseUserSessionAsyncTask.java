/*
 * Logs the user out on the backend, clears the local session even when that request fails, and
 * reports whether the backend confirmed the logout. onPreExecute shows a progress dialog that
 * cannot be cancelled. doPostLogoutUserInBackend sends the request and parses the quoted true or
 * false answer, and its finally block logs out the HeliceApplication session and saves it to
 * preferences. onPostExecute dismisses the dialog and passes a plain true or false to the
 * Callback.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

public class CloseUserSessionAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final Activity callerActivity;
    private final Callback callback;
    private ProgressDialog progressDialog;

    public CloseUserSessionAsyncTask(@NonNull Activity callerActivity, @NonNull Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog.setMessage(callerActivity.getResources().getString(R.string.closing_session));
        // Not cancelable, so the user cannot dismiss the dialog while the logout request and the
        // session clearing run.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doPostLogoutUserInBackend();
    }

    private Boolean doPostLogoutUserInBackend() {
        // Stays null when the response or its body is missing or the request throws.
        Boolean logoutProcessDoneCorrectly = null;

        try {
            ResponseWebservice response = Webservice.requestLogOutCurrentUser(callerActivity);
            if (response != null && response.getResponse() != null) {
                // Strips the surrounding quotes: a quoted true gives true, and any other body
                // gives false.
                String logoutResponse = response.getResponse().substring(1, response.getResponse().length() - 1);
                logoutProcessDoneCorrectly = "true".equals(logoutResponse) ? true : false;
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        } finally {
            // The local session is closed whatever the backend answers
            HeliceApplication app = ((HeliceApplication) callerActivity.getApplicationContext());
            app.getSession().logout();
            // Saving after the logout stores the logged-out state rather than the old session.
            app.saveSessionToPreferences();
        }
        return logoutProcessDoneCorrectly;
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Boolean logoutDoneCorrectly) {
        if (!isCancelled()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On null (no answer from the backend) the callback gets false, as the local session
            // has already been closed.
            callback.onTaskFinished(logoutDoneCorrectly != null && logoutDoneCorrectly);
        }
    }

    @SuppressWarnings({"EmptyMethod", "WeakerAccess"})
    public interface Callback {
        /**
         * Method to communicate the task is executed correctly
         */
        void onTaskFinished(Boolean successLogout);
    }

}
