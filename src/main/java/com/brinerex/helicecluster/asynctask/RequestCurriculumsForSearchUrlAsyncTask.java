/*
 * Fetches one page of curriculum vitaes from the web service for an experience filter and a
 * category filter, then hands them to a Callback on the UI thread. onPreExecute notifies the
 * callback first. doInBackground reads the filters and offset from its string arguments, asks for
 * MAX_CVS_TO_RETRIEVE + 1 items and parses them. onPostExecute then either shows the communication
 * error dialog for a null list or passes the list along with the moreItemsCanBeRetrieved flag.
 * That flag is the state carried from the background parse to the UI callback, and it is only set
 * once a JSON array has been parsed.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CurriculumVitae;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestCurriculumsForSearchUrlAsyncTask extends AsyncTask<String, Void, List<CurriculumVitae>> {

    /**
     * Keys of each curriculum object in the returned array. They must match the backend's field
     * names exactly, accents and punctuation included; otherwise getString throws JSONException
     * and the whole page becomes a single default CV.
     */
    private static final String TAG_JSON_CURRICULUM_CATEGORY = "categoría profesional";
    private static final String TAG_JSON_CURRICULUM_DATE = "fecha de inclusión";
    private static final String TAG_JSON_CURRICULUM_NAME = "full name";
    private static final String TAG_JSON_CURRICULUM_HAS_EXPERIENCE = "¿ha trabajado anteriormente en alguna empresa el sector aeronáutico?";
    private static final String TAG_JSON_CURRICULUM_FILE_URL = "cv document";
    /**
     * Page size given to the caller; the request asks for one more than this so a further page can
     * be detected.
     */
    private static final int MAX_CVS_TO_RETRIEVE = 10;

    private final Callback callback;
    private final Activity callerActivity;
    /**
     * Written on the worker thread in doGetCurriculumsWithFilters and read in onPostExecute; it
     * stays false when no array was parsed.
     */
    private boolean moreItemsCanBeRetrieved;
    private String experienceFilter;
    private String categoryFilter;
    private String quantity;
    private String currentOffset;

    public RequestCurriculumsForSearchUrlAsyncTask(Activity activity, Callback callback) {
        super();
        this.callerActivity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the caller can show its own loading
        // state.
        callback.beforeTaskStarts();
        super.onPreExecute();
    }

    @Override
    protected List<CurriculumVitae> doInBackground(String... params) {

        List<CurriculumVitae> cvs = null;
        // Four arguments are expected: the experience filter, the category filter, a value at
        // index 2 that is not read, and the offset. With fewer, the result is null and the error
        // dialog appears.
        if (params != null & params.length > 3) {
            experienceFilter = params[0];
            categoryFilter = params[1];
            quantity = String.valueOf(MAX_CVS_TO_RETRIEVE + 1); //Also request 1 more item to know whether more items can be retrieved
            // The offset is passed through unchanged, as a string, to the web service request.
            currentOffset = params[3];

            cvs = doGetCurriculumsWithFilters(experienceFilter, categoryFilter, quantity, currentOffset);
        }
        return cvs;
    }

    /**
     * Requests the curriculum vitaes matching the given filters. If the response can't be parsed, returns a list
     * with a default curriculum vitae.
     **/
    private List<CurriculumVitae> doGetCurriculumsWithFilters(
        @NonNull final String experienceFilter,
        @NonNull final String categoryFilter,
        @NonNull final String quantity,
        @NonNull final String offset) {

        // Stays null when the response or its body is missing, or when a non-JSON exception is
        // thrown; onPostExecute reports either case as a communication error.
        List<CurriculumVitae> allUserCurriculumVitaes = null;
        try {
            //Request the curriculum vitaes with the received parameters and fill the list
            final ResponseWebservice responseWebservice = Webservice.requestCurriculumsFilteredWith(
                callerActivity, experienceFilter, categoryFilter, quantity, offset);

            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                //Parse the returned curriculums
                final JSONArray searchedCurriculumsInJSONArray =
                    new JSONArray(responseWebservice.getResponse().toString());

                allUserCurriculumVitaes = new ArrayList<>();
                CurriculumVitae newCurriculumToAdd;

                int arraySize;
                // Example: 11 items returned gives 10 kept and the flag true; 7 returned gives all
                // 7 and false; exactly 10 gives all 10 and false.
                if (searchedCurriculumsInJSONArray.length() > MAX_CVS_TO_RETRIEVE) {
                    moreItemsCanBeRetrieved = true;
                    arraySize = MAX_CVS_TO_RETRIEVE;
                } else {
                    moreItemsCanBeRetrieved = false;
                    arraySize = searchedCurriculumsInJSONArray.length();
                }

                for (int i = 0; i < arraySize; i++) {
                    final JSONObject curriculumObject = searchedCurriculumsInJSONArray.getJSONObject(i);
                    LogUtil.d("Curriculum to add: " + curriculumObject.toString());

                    //Retrieve the data from the JSON and add the Curriculum Vitae to the list
                    final String curriculumName =
                        curriculumObject.getString(TAG_JSON_CURRICULUM_NAME);
                    final String curriculumDate =
                        curriculumObject.getString(TAG_JSON_CURRICULUM_DATE);
                    final String curriculumCategory =
                        curriculumObject.getString(TAG_JSON_CURRICULUM_CATEGORY);
                    final String curriculumDocument =
                        curriculumObject.getString(TAG_JSON_CURRICULUM_FILE_URL);
                    // Experience is true for any answer except exactly "soy nuevo"; the comparison
                    // is case-sensitive, and a missing key throws JSONException.
                    final Boolean curriculumExperience = !"soy nuevo".equals(
                        curriculumObject.getString(TAG_JSON_CURRICULUM_HAS_EXPERIENCE));

                    //Store the new Curriculum Vitae and add it to the list to return
                    newCurriculumToAdd = new CurriculumVitae(
                        curriculumName, curriculumDate, curriculumCategory,
                        curriculumExperience, curriculumDocument);
                    allUserCurriculumVitaes.add(newCurriculumToAdd);
                }
            }
        } catch (JSONException jsonEx) {
            LogUtil.e(jsonEx);
            // A JSONException from the JSONArray constructor happens before the list is created,
            // so the list may still be null here.
            if (allUserCurriculumVitaes == null) {
                allUserCurriculumVitaes = new ArrayList<>();
            }
            // Discards CVs parsed before the failure, so the result is exactly one default CV
            // rather than a partial page. The flag keeps any value it got before the failure.
            allUserCurriculumVitaes.clear();
            //While there is no JSON available, add a fake Curriculum Vitae with "Default" values
            final CurriculumVitae defaultCurriculum = CurriculumVitae.getDefaultCurriculumVitae();
            allUserCurriculumVitaes.add(defaultCurriculum);
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
        return allUserCurriculumVitaes;
    }

    @Override
    protected void onPostExecute(List<CurriculumVitae> cvsList) {

        // When the task was cancelled, no dialog is shown and the callback is not called.
        if (!isCancelled()) {
            //If the response is null, there are communication problems
            if (cvsList == null) {
                //Show error dialog
                Util.showErrorDialog(
                    callerActivity,
                    new ArrayList<>(
                        Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
            } else {
                // An empty list and a list holding only the default CV both reach the callback as
                // a success.
                callback.onTaskFinished(cvsList, moreItemsCanBeRetrieved);
            }
        }
    }

    /**
     * Implemented by the caller; both methods are invoked on the UI thread.
     */
    public interface Callback {

        void beforeTaskStarts();

        void onTaskFinished(
            @NonNull List<CurriculumVitae> curriculums, @NonNull Boolean moreItemsAvailable);
    }
}
