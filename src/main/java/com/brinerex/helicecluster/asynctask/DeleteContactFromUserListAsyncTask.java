/*
 * Asks the backend to remove a contact, given by user id, from the current user's list and reports
 * the outcome to the Callback. onPreExecute shows a progress dialog. doInBackground takes the id
 * from its first argument and calls doPostDeleteContactWithUserId. onPostExecute dismisses the
 * dialog and passes the Boolean on unchanged, null included.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

public class DeleteContactFromUserListAsyncTask extends AsyncTask<String, Void, Boolean> {

    private static final int HTTP_STATUS_CODE_SUCCESS = 200;
    private final Activity activity;
    private ProgressDialog progressDialog;
    private String contactUserIdToDelete;
    private final Callback callback;


    public DeleteContactFromUserListAsyncTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog
                .setMessage(activity.getResources().getString(R.string.processingRequest));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params != null && params.length > 0) {
            contactUserIdToDelete = params[0];
            return doPostDeleteContactWithUserId(contactUserIdToDelete);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            progressDialog.dismiss();
            // The callback can receive true, false or null. null means no id was given, no
            // response body came back, or the request threw, so implementations must handle it.
            callback.onTaskFinished(result);
        }
    }

    private Boolean doPostDeleteContactWithUserId(String contactIdToDelete) {
        Boolean contactDeletedCorrectly = null;
        try {
            ResponseWebservice response = Webservice.requestDeleteContactFromUserList(activity, contactIdToDelete);
            // A response without a body leaves the result null, even when its status is 200.
            if (response != null && response.getResponse() != null) {
                // Success depends only on the HTTP status, not on the body's content: 200 gives
                // true, and any other code with a body, such as 404, gives false.
                if (response.getStatusCode() == HTTP_STATUS_CODE_SUCCESS) {
                    contactDeletedCorrectly = true;
                } else {
                    contactDeletedCorrectly = false;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        return contactDeletedCorrectly;
    }


    /**
     * The Activity that uses this task has to implement this callback interface to be notified
     * about the result of the deletion of the contact with the Backend.
     */
    public interface Callback {
        /**
         * Method to communicate the result of the task.
         */
        void onTaskFinished(Boolean contactDeletedCorrectly);
    }

}
