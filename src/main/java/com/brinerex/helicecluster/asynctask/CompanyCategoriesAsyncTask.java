/*
 * Loads the company-categories data from the backend: a header section with title, image URL and
 * description, plus a list of categories. onPreExecute notifies the Callback through
 * beforeTaskStarts and shows a progress dialog. doInBackground fetches the JSON and splits it
 * through parseSections and parseCategories into a ResponseData. onPostExecute dismisses the
 * dialog and then either passes the ResponseData on or, when it is null, shows a communication
 * error dialog. Any exception while fetching or parsing is logged and turned into that null.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.json.CompanyCategory;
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

public class CompanyCategoriesAsyncTask extends
        AsyncTask<Void, Void, CompanyCategoriesAsyncTask.ResponseData> {

    /**
     * Fallback header image reference, built from the drawable resource id and used when the JSON
     * lists no image filenames.
     */
    private static final String DEFAULT_DRAWABLE_FOR_COMPANY_CATEGORIES_SECTION = "drawable://" + R.drawable.bg_categories_header_of_list;
    private static final String TAG_TITLE = "title";
    private static final String TAG_IMG = "images";
    private static final String TAG_IMG_FILENAME = "filename";
    private static final String TAG_DESC = "description";

    // VIEWS
    private ProgressDialog progressDialog;
    // MEMBERS
    private final Callback callback;
    private final Activity callerActivity;

    public CompanyCategoriesAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The callback hears beforeTaskStarts on the UI thread before the dialog appears.
        callback.beforeTaskStarts();
        progressDialog = new ProgressDialog(callerActivity);
        progressDialog
                .setMessage(callerActivity.getResources().getString(R.string.generic_loading_text));
        progressDialog.show();
        progressDialog.setCancelable(false);
        super.onPreExecute();
    }

    @Override
    protected ResponseData doInBackground(Void... params) {
        try {
            return doRequestWebservice();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    private ResponseData doRequestWebservice() throws Exception {
        ResponseWebservice response = Webservice.requestCompaniesCategoriesInfo();
        if (response != null && response.getResponse() != null) {
            // A body that is not a JSON object throws here and ends as null through the catch in
            // doInBackground.
            JSONObject json = new JSONObject(response.getResponse().toString());
            SectionHolder sections = parseSections(json);
            List<CompanyCategory> categories = parseCategories(json);
            return new ResponseData(sections, categories);
        }
        return null;
    }


    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(ResponseData result) {
        if (!isCancelled()) {
            progressDialog.dismiss();
            if (result == null) {
                //algún error de conexión del webservice
                Util.showErrorDialog(callerActivity, new ArrayList<String>(Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
            } else {
                callback.onTaskFinished(result);
            }
        }
    }

    /**
     * A missing title or description becomes an empty string through optString instead of failing.
     * Only the first filename in the images array is used: with two filenames, the URL is built
     * from the first.
     */
    private SectionHolder parseSections(JSONObject json) {
        SectionHolder sectionHolder = new SectionHolder();
        sectionHolder.title = json.optString(TAG_TITLE);
        List<String> imageFilenames = Util.extractListOfStringsFromJSONArray(json, TAG_IMG,
                TAG_IMG_FILENAME);
        String finalUrlImage = null;
        if (imageFilenames.isEmpty()) {
            finalUrlImage = DEFAULT_DRAWABLE_FOR_COMPANY_CATEGORIES_SECTION;
        } else {
            finalUrlImage = Webservice
                    .buildImageUrlForCompanyCategoriesFrom(imageFilenames.get(0));
        }
        sectionHolder.urlImageHeader = finalUrlImage;
        sectionHolder.description = json.optString(TAG_DESC);
        return sectionHolder;
    }

    /**
     * Unlike parseSections, a missing companies array throws JSONException and makes the whole
     * result null. Array items that are not JSON objects are skipped, so the list can be shorter
     * than the array.
     */
    private List<CompanyCategory> parseCategories(JSONObject json) throws JSONException {
        List<CompanyCategory> result = new ArrayList<CompanyCategory>();
        JSONArray jsonCategories = json.getJSONArray("companies");
        for (int position = 0; position < jsonCategories.length(); position++) {
            JSONObject singleCategory = jsonCategories.optJSONObject(position);
            if (singleCategory != null) {
                result.add(CompanyCategory.fromJSON(singleCategory));
            }
        }
        return result;
    }

    /**
     * Carries the parsed header and category list to onTaskFinished. It is a non-static inner
     * class, so each instance keeps a reference to the task that created it.
     */
    public class ResponseData {
        private SectionHolder sectionHolder;
        private List<CompanyCategory> categories;

        public ResponseData(SectionHolder sectionHolder, List<CompanyCategory> categories) {
            this.sectionHolder = sectionHolder;
            this.categories = categories;
        }

        public List<CompanyCategory> getCategories() {
            return categories;
        }

        public SectionHolder getSectionHolder() {
            return sectionHolder;
        }

    }

    /**
     * Filled field by field in parseSections. urlImageHeader holds either the fallback drawable
     * reference or a URL built by Webservice from the first image filename.
     */
    public class SectionHolder {
        public String urlImageHeader;
        public String title;
        public String description;
    }

    /**
     * The Activity that uses this task has to implement this callback interface to be notified
     * about the response to the task.
     */
    public interface Callback {
        /**
         * Method to communicate the response of the task.
         */
        void onTaskFinished(ResponseData responseData);

        /**
         * Method to notify Activity the task has started
         */
        void beforeTaskStarts();
    }



}
