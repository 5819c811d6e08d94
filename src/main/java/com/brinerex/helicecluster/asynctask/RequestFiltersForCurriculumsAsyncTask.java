/*
 * Loads the filter choices for the curriculum search: professional categories from the web
 * service, and experience options from two string-array resources, then hands both lists to the
 * Callback. onPreExecute shows a non-cancellable progress dialog and reads the resource arrays on
 * the UI thread. doInBackground builds both lists into fields, and onPostExecute dismisses the
 * dialog and either calls back or shows the communication error dialog. onCancelled closes the
 * dialog when the task is cancelled, because onPostExecute does not run in that case.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CurriculumExperienceOption;
import com.brinerex.helicecluster.model.ProfessionalCategory;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestFiltersForCurriculumsAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Both lists are set in doInBackground and read in onPostExecute; a null category list means
     * the web request failed.
     */
    private List<CurriculumExperienceOption> allExperienceOptionsList;
    private List<ProfessionalCategory> allProfessionalCategoriesList;
    /**
     * Parallel resource arrays: the value at index i is the id paired with the name at index i.
     */
    private String[] experienceOptionsValuesFromXML;
    private String[] experienceOptionsNamesFromXML;

    private ProgressDialog loadingProgressDialog;
    private final Activity callerActivity;
    private final Callback callback;

    /**
     * Categories and experience options use the same two JSON keys.
     */
    private static final String TAG_CATEGORY_ID = "tid";
    private static final String TAG_CATEGORY_NAME = "name";
    private static final String TAG_EXPERIENCE_OPTION_ID = "tid";
    private static final String TAG_EXPERIENCE_OPTION_NAME = "name";

    public RequestFiltersForCurriculumsAsyncTask(Activity activity, Callback callback) {
        super();
        this.callerActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        loadingProgressDialog = new ProgressDialog(callerActivity);
        loadingProgressDialog.setMessage(callerActivity.getResources().getString(R.string.generic_loading_text));
        // Not cancellable by the user, so only onPostExecute or onCancelled closes it while the
        // request runs.
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.show();
        // Read here on the UI thread so doInBackground only works with plain arrays.
        experienceOptionsNamesFromXML = callerActivity.getResources().getStringArray(R.array.ExperienceOptionsNames);
        experienceOptionsValuesFromXML = callerActivity.getResources().getStringArray(R.array.ExperienceOptionsValues);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        allProfessionalCategoriesList = doRequestAllProfessionalCategories();
        // The experience options come from resources rather than the network, so this list is not
        // null here.
        allExperienceOptionsList = doGetAllExperienceOptions(experienceOptionsNamesFromXML, experienceOptionsValuesFromXML);
        // Both lists are non-null unless the categories request fails or gives no body, which
        // ends in the error dialog.
        return (allProfessionalCategoriesList != null && allExperienceOptionsList != null);
    }

    /**
     * Builds one option per name, pairing it with the value at the same index; for example, names
     * {A, B} and values {1, 2} give options (1, A) and (2, B). The values array must be at least
     * as long as the names array, or an ArrayIndexOutOfBoundsException is thrown on the worker
     * thread.
     */
    private List<CurriculumExperienceOption> doGetAllExperienceOptions(String[] experienceOptionsNamesFromXML, String[] experienceOptionsValuesFromXML) {
        List<CurriculumExperienceOption> experienceOptionList = new ArrayList<>();
        experienceOptionList.clear();
        for (int position = 0; position < experienceOptionsNamesFromXML.length; position++) {
            CurriculumExperienceOption singleOption = new CurriculumExperienceOption(
                experienceOptionsValuesFromXML[position], experienceOptionsNamesFromXML[position]);
            experienceOptionList.add(singleOption);
        }
        return experienceOptionList;
    }

    private List<CurriculumExperienceOption> doRequestExperienceOptionsInfo() {
        return getExistingExperienceOptions();
    }

    /**
     * Delegates to the web request; a null result leads to the error dialog.
     */
    private List<ProfessionalCategory> doRequestAllProfessionalCategories() {
        return getExistingProfessionalCategories();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            // Closed before either outcome, so it never sits over the error dialog or the caller's
            // next screen.
            loadingProgressDialog.dismiss();
            // Reference comparison works because the autoboxed result of doInBackground is the
            // cached Boolean.TRUE instance.
            if (result == Boolean.TRUE) {
                callback.onTaskFinished(allExperienceOptionsList, allProfessionalCategoriesList);
            } else {
                //Show error dialog
                Util.showErrorDialog(
                    callerActivity,
                    new ArrayList<>(
                        Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Guards against a dialog that was never created or has already been closed.
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * Reads an array of objects with "tid" and "name". Any exception, including one malformed
     * element, discards everything parsed and returns null, as a missing response or body does.
     */
    private List<CurriculumExperienceOption> getExistingExperienceOptions() {
        List<CurriculumExperienceOption> experienceOptionList = null;
        try {
            final ResponseWebservice responseWebservice = Webservice.requestExperienceOptionsList(callerActivity);
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                final JSONArray experienceOptionsArrayInJSON = new JSONArray(responseWebservice.getResponse());

                experienceOptionList = new ArrayList<>();

                JSONObject singleExperienceOption;
                String experienceOptionId, experienceOptionName;
                // Each element must be an object holding both keys; otherwise getString or
                // getJSONObject throws, and the catch discards the whole list.
                for (int position = 0; position < experienceOptionsArrayInJSON.length(); position++) {
                    singleExperienceOption = experienceOptionsArrayInJSON.getJSONObject(position);
                    experienceOptionId = singleExperienceOption.getString(TAG_EXPERIENCE_OPTION_ID);
                    experienceOptionName = singleExperienceOption.getString(TAG_EXPERIENCE_OPTION_NAME);
                    experienceOptionList.add(new CurriculumExperienceOption(experienceOptionId, experienceOptionName));
                }
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(), ex);
            experienceOptionList = null;
        }
        return experienceOptionList;
    }

    /**
     * Same rules as the experience options: an exception, a missing response or body gives null.
     */
    private List<ProfessionalCategory> getExistingProfessionalCategories() {
        List<ProfessionalCategory> professionalCategoriesList = null;
        try {
            final ResponseWebservice responseWebservice = Webservice.requestProfessionalCategoriesList(callerActivity);
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                final JSONArray profCategoriesJSONArray = new JSONArray(responseWebservice.getResponse());

                // An empty JSON array gives an empty, non-null list, which counts as success.
                professionalCategoriesList = new ArrayList<>();
                JSONObject singleProfessionalCategory;
                String categoryId, categoryName;
                for (int position = 0; position < profCategoriesJSONArray.length(); position++) {
                    // getString also accepts a numeric tid and returns its string form.
                    singleProfessionalCategory = profCategoriesJSONArray.getJSONObject(position);
                    categoryId = singleProfessionalCategory.getString(TAG_CATEGORY_ID);
                    categoryName = singleProfessionalCategory.getString(TAG_CATEGORY_NAME);
                    professionalCategoriesList.add(new ProfessionalCategory(categoryId, categoryName));
                }
            }
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage(), ex);
            professionalCategoriesList = null;
        }

        return professionalCategoriesList;
    }

    /**
     * Called on the UI thread, and only when the categories loaded.
     */
    public interface Callback{

        void onTaskFinished(
            @NonNull List<CurriculumExperienceOption> experienceOptions,
            @NonNull List<ProfessionalCategory> professionalCategories
        );
    }
}
