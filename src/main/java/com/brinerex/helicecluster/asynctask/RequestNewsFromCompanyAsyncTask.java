/*
 * Fetches one page of news entries for a company and passes them with a more-pages flag to the
 * Callback. onPreExecute calls beforeTaskInits on the UI thread, and doInBackground requests
 * MAX_NEWS_FROM_COMPANY_TO_RETRIEVE + 1 entries for the company id and offset. onPostExecute shows
 * the communication error dialog for a null list and calls onTaskFinished otherwise. The response
 * is a JSON object whose "news" array holds the entries, each turned into a ClusterEntry.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestNewsFromCompanyAsyncTask extends AsyncTask<String, Void, List<ClusterEntry>> {

    private final Callback callback;
    private final Activity callerActivity;
    /**
     * Stays false when the news array is missing or empty.
     */
    private boolean moreItemsCanBeRetrieved;
    private String currentCompanyId;
    private int currentQuantity;
    private int currentOffset;
    private final String urlDefaultCompanyImg;

    /**
     * Key of the entry array inside the response, which must be a JSON object rather than a bare
     * array.
     */
    private static final String TAG_NEWS = "news";
    private static final String TAG_PDATE = "publish-date";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DATE = "date";
    private static final String TAG_IMG = "main-image";
    private static final String TAG_BODY = "body";
    public static final int MAX_NEWS_FROM_COMPANY_TO_RETRIEVE = 10;

    public RequestNewsFromCompanyAsyncTask(@NonNull final Activity activity, @NonNull final Callback callback) {
        super();
        this.callerActivity = activity;
        this.callback = callback;
        this.urlDefaultCompanyImg = callerActivity.getResources().getString(R.string.urlImgFija);
    }

    @Override
    protected void onPreExecute() {
        callback.beforeTaskInits();
        super.onPreExecute();
    }

    @Override
    protected List<ClusterEntry> doInBackground(String... params) {
        List<ClusterEntry> retrievedNewsList = null;
        // The company id is at index 0 and the offset at index 2; index 1 is not read. The offset
        // must be an integer string, or a NumberFormatException leaves doInBackground uncaught.
        if (params != null && params.length > 2){
            currentCompanyId = params[0];
            // Always 11 with the current page size.
            currentQuantity = Integer.valueOf(MAX_NEWS_FROM_COMPANY_TO_RETRIEVE + 1);
            currentOffset = Integer.valueOf(params[2]);

            //Request the data from the REST service URL with the companyID parameter
            retrievedNewsList = doGetNewsFromCompanyByUrl(currentCompanyId, currentQuantity, currentOffset);
        }
        return retrievedNewsList;
    }

    private List<ClusterEntry> doGetNewsFromCompanyByUrl(
        @NonNull final String currentCompanyId, final int currentQuantity, final int currentOffset) {

        List<ClusterEntry> allNews = null;
        try {
            //Request the data from the REST service URL with the companyID parameter
            ResponseWebservice responseReturnedByBackend = Webservice.requestNewsFromCompany(
                currentCompanyId, String.valueOf(currentQuantity), String.valueOf(currentOffset));

            if (responseReturnedByBackend != null && responseReturnedByBackend.getResponse() != null) {
                //Get the JSON object
                final JSONObject retrievedCompanyJSONObject =
                    new JSONObject(responseReturnedByBackend.getResponse().toString());
                // Created before the news check, so a response without "news", or with an empty
                // array, gives an empty list, which is a success rather than an error.
                allNews = new ArrayList<>();

                //Retrieve all news if the JSON has them
                if (retrievedCompanyJSONObject.has(TAG_NEWS)) {
                    // optJSONArray returns null when the value is not an array, and the next check
                    // treats that like an empty list.
                    final JSONArray newsInJSONArray = retrievedCompanyJSONObject.optJSONArray(TAG_NEWS);
                    ClusterEntry newNewsEntry;

                    if (newsInJSONArray != null && newsInJSONArray.length() > 0) {

                        int arraySize;
                        // Example: 15 entries returned gives 10 kept and the flag true; exactly 10
                        // gives all 10 and false.
                        if (newsInJSONArray.length() > MAX_NEWS_FROM_COMPANY_TO_RETRIEVE) {
                            moreItemsCanBeRetrieved = true;
                            arraySize = MAX_NEWS_FROM_COMPANY_TO_RETRIEVE;
                        } else {
                            moreItemsCanBeRetrieved = false;
                            arraySize = newsInJSONArray.length();
                        }

                        for (int position = 0; position < arraySize; position++) {
                            JSONObject singleNewJSONObject = newsInJSONArray.getJSONObject(position);
                            newNewsEntry = new ClusterEntry(singleNewJSONObject);
                            allNews.add(newNewsEntry);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, inside the loop too, returns null, so no partial list passes as success.
            LogUtil.e(ex.getMessage(), ex);
            allNews = null;
        }
        return allNews;
    }

    @Override
    protected void onPostExecute(List<ClusterEntry> newsRetrievedList) {
        // A cancelled task shows no dialog and makes no callback.
        if (!isCancelled()) {
            if (newsRetrievedList == null) {
                Util.showErrorDialog(
                    callerActivity,
                    new ArrayList<>(
                        Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
            } else {
                callback.onTaskFinished(newsRetrievedList, moreItemsCanBeRetrieved);
            }
        }
    }

    /**
     * Both methods are invoked on the UI thread.
     */
    public interface Callback{

        void beforeTaskInits();

        void onTaskFinished(
            @NonNull List<ClusterEntry> news, @NonNull Boolean moreItemsAvailable);
    }
}
