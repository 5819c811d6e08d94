/*
 * Checks with the backend whether the current user's session is still valid and maps the HTTP
 * status of that request to one of two Callback methods. doInBackground returns the status code,
 * or null if the request throws. onPostExecute calls onUserIsAlreadyLoggedIn for 200 and
 * onUserSessionIsOutdated for any other code, and calls neither when the code is null.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.Webservice;

public class CheckUserSessionStatusAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final int HTTP_STATUS_OK = 200;
    private final Activity callerActivity;
    private final Callback callback;

    public CheckUserSessionStatusAsyncTask(@NonNull Activity callerActivity, @NonNull Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            return Webservice.requestTestUserIsLoggedInBackend(callerActivity).getStatusCode();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        if (!isCancelled()) {
            if (statusCode != null) {
                // Only 200 counts as logged in, so 401 and 500 both lead to
                // onUserSessionIsOutdated.
                switch (statusCode) {
                    case HTTP_STATUS_OK:
                        callback.onUserIsAlreadyLoggedIn();
                        break;
                    default:
                        callback.onUserSessionIsOutdated();
                        break;
                }
            }
        } else {
            callback.onUserSessionIsOutdated();
        }
    }

    @SuppressWarnings({"EmptyMethod", "WeakerAccess", "MethodMayBeStatic"})
    public interface Callback {
        /**
         * Method to communicate the result of the task.
         */
        void onUserIsAlreadyLoggedIn();

        /**
         * Method to communicate the result of the task.
         */
        void onUserSessionIsOutdated();

    }

}
