/*
 * Loads a user's profile by email, then the profile of that user's company, and delivers the
 * combined profile to the Callback. onPreExecute shows a non-cancellable progress dialog, and
 * doInBackground requests the profile and parses it with UserProfile.fromJSON. onPostExecute
 * dismisses the dialog and starts a RequestCompanyProfileAsyncTask for the company's target id.
 * The callback is only called from that second task's callback, so a profile is never delivered
 * before the company step finishes; a null profile shows the communication error dialog instead.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.brinerex.helicecluster.model.UserProfile;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class RequestUserProfileAsyncTask extends AsyncTask<String, Void, UserProfile> {

    private final Activity activity;
    private final Callback callback;
    private String requestedUserEmail;
    private ProgressDialog progressDialog;

    public RequestUserProfileAsyncTask(final Activity activity, Callback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.generic_loading_text));
        // Not cancellable by the user, so only onPostExecute or onCancelled closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected UserProfile doInBackground(String... params) {

        //Request the data from the REST service URL with the user email parameter
        UserProfile requestedUserProfile = null;
        // Only the email at index 0 is read; with no arguments the result is null, which leads to
        // the error dialog.
        if (params != null && params.length > 0){
            requestedUserEmail = params[0];
            requestedUserProfile = doRequestUserProfileData(requestedUserEmail);
        }
        return requestedUserProfile;
    }

    private UserProfile doRequestUserProfileData(final String userEmail) {

        // Stays null when there is no response, no body, or any exception during parsing; all of
        // these show the same error.
        UserProfile requestedUserProfile = null;
        try {
            ResponseWebservice responseReturnedByBackend = Webservice.requestUserProfile(userEmail);
            if (responseReturnedByBackend != null && responseReturnedByBackend.getResponse() != null) {
                //Get the JSON object and parse it to fill the model
                JSONObject userProfileJSON = new JSONObject(responseReturnedByBackend.getResponse().toString());
                requestedUserProfile = UserProfile.fromJSON(userProfileJSON);
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return requestedUserProfile;
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(final UserProfile requestedUserProfile) {
        if (!isCancelled()){
            // Dismissed before the company request starts, so this task shows no loading dialog
            // during that second request.
            progressDialog.dismiss();
            if (requestedUserProfile != null){
                //Request the info of the company to fill the company data of the profile
                final RequestCompanyProfileAsyncTask requestCompanyProfileTask =
                    new RequestCompanyProfileAsyncTask(activity, new RequestCompanyProfileAsyncTask.Callback() {
                        // Runs when the company task finishes; the profile parsed here is captured
                        // and completed in place.
                        @Override public void onTaskFinished(final CompanyProfile requestedCompany) {
                            //Company info returned, set in the user profile, and notify the activity
                            requestedUserProfile.setUserCompany(requestedCompany);
                            callback.onTaskFinished(requestedUserProfile);
                        }
                    });
                // Requires the parsed profile to carry a company, because its target id keys the
                // second request; the company object returned by that request then replaces it.
                requestCompanyProfileTask.execute(requestedUserProfile.getUserCompany().getCompanyTargetId());
            }else{
                //Show error dialog
                Util.showErrorDialog(
                    activity,
                    new ArrayList<>(
                        Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
            }
        }
    }

    public interface Callback{
        /**
         * Receives the profile with its company already set.
         */
        void onTaskFinished(@NonNull UserProfile newProfile);
    }
}
