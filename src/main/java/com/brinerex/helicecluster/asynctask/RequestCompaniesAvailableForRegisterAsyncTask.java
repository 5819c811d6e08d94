/*
 * Fetches the list of companies that can be chosen when registering, and blocks the screen with a
 * non-cancelable progress dialog while the request runs. onPreExecute creates and shows the
 * dialog. doInBackground calls the Webservice and converts each JSON object in the returned array
 * through AvailableCompany.fromJSON. onPostExecute dismisses the dialog, then shows the backend
 * error dialog for a null result or hands the list to the callback. If the task is cancelled,
 * onCancelled only dismisses the dialog and the callback is not called.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.AvailableCompany;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestCompaniesAvailableForRegisterAsyncTask extends AsyncTask<Void, Void, List<AvailableCompany>> {

    /** The Activity that spawned this task. */
    private final Activity callerActivity;
    /** A ProgressDialog that will be displayed while the request is in course. */
    private ProgressDialog progressDialog;
    /** A callback. */
    private final Callback callback;

    public interface Callback {
        public void onTaskFinished(List<AvailableCompany> result);
    }

    public RequestCompaniesAvailableForRegisterAsyncTask(Activity callerActivity,
                                                         Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here on the UI thread before doInBackground runs; onPostExecute
        // dismisses it without a null check and relies on this ordering.
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog.setMessage(callerActivity.getResources().getString(
                R.string.generic_loading_text));
        progressDialog.show();
        // With cancelable set to false, back presses cannot dismiss the dialog, so it stays until
        // this task dismisses it on completion or cancellation.
        progressDialog.setCancelable(false);
        super.onPreExecute();
    }

    @Override
    protected List<AvailableCompany> doInBackground(Void... params) {
        return doRequestAvailableCompanies();
    }

    /**
     * Method that requests a JSONArray containing the list of companies available for register.
     */
    private List<AvailableCompany> doRequestAvailableCompanies() {

        List<AvailableCompany> result = null;

        try {
            ResponseWebservice response = Webservice.requestAvailableCompanyListForRegister();

            if (null != response && null != response.getResponse()) {
                // We turn the Response into JSONArray
                JSONArray companiesInJSONArray = new JSONArray(response.getResponse().toString());

                // Created only once a response arrived, so an empty array gives an empty list for
                // the callback, while a missing response leaves null and leads to the error
                // dialog.
                result = new ArrayList<>();

                for (int position = 0; position < companiesInJSONArray.length(); position++) {
                    // optJSONObject returns null for an element that is not an object instead of
                    // throwing, so such elements are skipped and the rest still load.
                    JSONObject singleCompany = companiesInJSONArray.optJSONObject(position);

                    if (null != singleCompany) {
                        result.add(AvailableCompany.fromJSON(singleCompany));
                    }
                }
            }
        } catch (Exception e) {
            // An exception raised by fromJSON partway through the array returns the companies
            // already added rather than null.
            LogUtil.e(e.getMessage(), e);
        }

        return result;
    }

    @Override
    protected void onCancelled() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(List<AvailableCompany> companiesList) {

        if (!isCancelled()) {
            progressDialog.dismiss();

            if (null == companiesList) { // It means there was a problem with the webservice
                String error = callerActivity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(error)));
            } else {
                callback.onTaskFinished(companiesList);
            }
        }
    }
}
