/*
 * Fetches the technologies list and the countries list from the backend in one background run and
 * hands both to the Callback together. doInBackground calls getTechnologies and then getCountries.
 * Each returns null when the response is missing or any parse step fails, and the Boolean result
 * is true only when both lists are non-null. onPostExecute dismisses the progress dialog, which
 * cannot be cancelled, and then either calls onTaskFinished with the two lists kept in fields or
 * shows a communication error dialog.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Country;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountriesAndTechnologiesAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG_TECHNOLOGY_ID = "tid";
    private static final String TAG_TECHNOLOGY_NAME = "name";

    private Activity activity;
    private Callback callback;
    private ProgressDialog progressDialog;

    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these two in that order,
     * so the fields are set before they are read.
     */
    private List<Country> listCountries;
    private List<UserTechnology> listTechnologies;

    public CountriesAndTechnologiesAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.generic_loading_text));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Both requests run one after the other even if the first fails: a failed technologies
        // call still makes the countries request, but the result is false.
        listTechnologies = getTechnologies();
        listCountries = getCountries();
        return listTechnologies != null && listCountries != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // result is never null here, because doInBackground always returns a boxed boolean.
            if (result.booleanValue()) {
                callback.onTaskFinished(listCountries, listTechnologies);
            } else {
                Util.showErrorDialog(activity, new ArrayList<String>(Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
            }
        }
    }

    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private List<UserTechnology> getTechnologies() {
        List<UserTechnology> result = null;
        try {
            ResponseWebservice response = Webservice.requestTechnologies(activity);
            if (response != null && response.getResponse() != null) {
                // The body must be a JSON array of objects that each hold tid and name. A missing
                // key throws and discards the whole list, not just that entry.
                JSONArray jsonArray = new JSONArray(response.getResponse());
                result = new ArrayList<UserTechnology>();
                // Parsing the technologies
               for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString(TAG_TECHNOLOGY_ID);
                    String name = jsonObject.getString(TAG_TECHNOLOGY_NAME);
                    result.add(new UserTechnology(id, name));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

        return result;
    }

    public List<Country> getCountries() {
        List<Country> result = null;
        try {
            ResponseWebservice response = Webservice.requestProfileCountries();
            if (response != null && response.getResponse() != null) {
                JSONArray countriesJson = new JSONArray(response.getResponse());
                // An empty JSON array gives an empty list, which still counts as success.
                result = new ArrayList<Country>();
                for (int i = 0; i < countriesJson.length(); i++) {
                    JSONObject country = countriesJson.getJSONObject(i);
                    String codeCountry = country.getString("code");
                    // Each country name is read from the key given by
                    // Util.getLanguageNameForBackend. A country object without that key throws and
                    // discards the whole list.
                    String countryName = country.getString(Util.getLanguageNameForBackend());
                    result.add(new Country(codeCountry, countryName));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The Activity that uses this task has to implement this callback interface to be notified
     * about the response to the task.
     */
    public interface Callback {
        /**
         * Method to communicate the response of the task.
         */
        void onTaskFinished(List<Country> listCountries, List<UserTechnology> listTechnologies);
    }


}
