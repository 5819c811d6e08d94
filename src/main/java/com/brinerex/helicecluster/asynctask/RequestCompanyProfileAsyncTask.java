/*
 * Loads one company's profile by its node id, given as the first argument to execute, under a
 * non-cancelable progress dialog. doInBackground stores the id and requests the profile. It parses
 * the JSON object with CompanyProfile.fromJSON and stamps the id onto it as the target id.
 * onPostExecute dismisses the dialog, then passes a profile to the callback or shows the backend
 * error dialog when it is null. A cancelled task only dismisses the dialog.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class RequestCompanyProfileAsyncTask extends AsyncTask<String, Void, CompanyProfile> {

    public interface Callback {
        public void onTaskFinished(CompanyProfile result);
    }

    /** The Activity that spawned this task. */
    private final Activity callerActivity;
    /** A ProgressDialog that will be displayed while the request is in course. */
    private ProgressDialog progressDialog;
    /** The company node id. */
    private String companyNid;
    /** A callback. */
    private final Callback callback;

    public RequestCompanyProfileAsyncTask(Activity activity, Callback callback) {
        this.callerActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built after the superclass call, on the UI thread, before doInBackground
        // starts.
        super.onPreExecute();
        progressDialog = new ProgressDialog(callerActivity);
        String msg = callerActivity.getResources().getString(R.string.generic_loading_text);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected CompanyProfile doInBackground(String... params) {
        CompanyProfile companyProfile = null;

        // With no id passed the profile stays null, which ends in the error dialog instead of the
        // callback.
        if (params != null && params.length > 0) {
            companyNid = params[0];
            companyProfile = doGetCompanyWithNid(companyNid);
        }

        return companyProfile;
    }

    /** Method that creates a fresh new CompanyProfile and requests a JSONObject containing this information */
    private CompanyProfile doGetCompanyWithNid(String nid) {

        CompanyProfile newCompanyProfile = null;

        try {
            ResponseWebservice response = Webservice.requestCompanyProfile(nid);
            if (response != null && null != response.getResponse()) {
                JSONObject companyProfileJSONObject = new JSONObject(response.getResponse().toString());
                newCompanyProfile = CompanyProfile.fromJSON(companyProfileJSONObject);
                // companyNid was set in doInBackground just before this call on the same worker
                // thread, so it holds the same id that was requested.
                newCompanyProfile.setCompanyTargetId(companyNid);
            }
        } catch (Exception e) {
            // Any failure in the request or parsing before the assignment leaves the result null,
            // which onPostExecute reports as a backend error.
            LogUtil.e(e.getMessage(), e);
        }
        return newCompanyProfile;
    }

    @Override
    protected void onCancelled() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(CompanyProfile requestedCompanyProfile) {

        if (!isCancelled()) {
            // Both dismissal paths check that the dialog exists and is showing, so dismiss is
            // never called on a dialog that is already gone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (requestedCompanyProfile != null) {
                callback.onTaskFinished(requestedCompanyProfile);
            } else {
                String error = callerActivity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(error)));
            }
        }
    }
}
