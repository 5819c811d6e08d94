/*
 * Fetches the legal terms in Spanish and English, plus a contact email, from the web service in
 * the background. On success it stores them in the private "preferences" SharedPreferences under
 * email_contact, policy_terms_es and policy_terms_en. There is no callback or UI: the result only
 * decides between writing the values and logging a warning. Three fields carry the strings from
 * doInBackground to onPostExecute.
 */
package com.brinerex.helicecluster.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import org.json.JSONObject;

/**
 * This class requests the policy terms and the contact email from the backend and stores them in the preferences
 **/
public class RequestPolicyTermsAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private String email, termsSpanish, termsEnglish;
    private Context context;

    public RequestPolicyTermsAsyncTask(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Null means there was no response, no body, or an exception. The fields may be partly set
        // when a later key fails, but they are only written when the result is TRUE.
        Boolean policyTermsRetrievedCorrectly = null;
        try {
            final ResponseWebservice responseWebservice = Webservice.requestUrlLegalTerms();
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                final JSONObject json = new JSONObject(responseWebservice.getResponse().toString());

                // getString throws JSONException when a key is missing, so success requires all
                // three keys.
                email = json.getString("email-contacto");
                termsSpanish = json.getString("terminos-esp");
                termsEnglish = json.getString("terminos-eng");

                policyTermsRetrievedCorrectly =
                    (email != null && termsSpanish != null && termsEnglish != null);
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        return policyTermsRetrievedCorrectly;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            // Both null and FALSE leave the previously stored values untouched.
            if (result != null && result == Boolean.TRUE) {
                //Update the terms and contact email
                final SharedPreferences.Editor prefs =
                    context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                prefs.putString("email_contact", email);
                prefs.putString("policy_terms_es", termsSpanish);
                prefs.putString("policy_terms_en", termsEnglish);
                // apply updates the in-memory values at once and writes them to disk
                // asynchronously.
                prefs.apply();
                LogUtil.d("Updating policy terms and email contact OK");
            } else {
                LogUtil.w("Error updating policy terms and email contact");
            }
        }
    }
}
