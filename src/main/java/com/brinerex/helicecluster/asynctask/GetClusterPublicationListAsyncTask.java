package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.json.PublicationCategory;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask for the Publication Categories list within the Cluster section.
 * This AsyncTask gets Publications Category list data from the server.
 *
 */
public class GetClusterPublicationListAsyncTask extends AsyncTask<Void, Void, List<PublicationCategory>> {

	private final Activity callerActivity;
	private final Callback callback;
	
	/**
	 * Called only with a non-null list, which may be empty. A null result shows the error dialog
	 * instead.
	 */
	public interface Callback {
		void onTaskFinished(List<PublicationCategory> publicationCategories);
	}
	
	
	public GetClusterPublicationListAsyncTask(Activity callerActivity, Callback callback) {
		this.callerActivity = callerActivity;
		this.callback = callback;
	}

	/**
	 * Creating the list and sending the data through the callback interface.
	 */
	@Override
	protected List<PublicationCategory> doInBackground(Void... params) {
		List<PublicationCategory> retrievedPublicationsList = null;

        try {
            retrievedPublicationsList = getPublicationCategoriesList();
        } catch (IOException e) {
            LogUtil.e(e);
        }

        return retrievedPublicationsList;
	}

    private List<PublicationCategory> getPublicationCategoriesList() throws IOException {
        List<PublicationCategory> result = null;

        try {
            ResponseWebservice response = Webservice.requestClusterPublicationCategoriesList();

            // A null response or body leaves the result null. An empty JSON array gives an empty
            // list.
            if(response != null && response.getResponse() != null) {
                JSONArray jsonArray = new JSONArray(response.getResponse());

                // The list is created before parsing, so an exception partway through the array
                // returns the categories parsed so far rather than null.
                result = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    result.add(PublicationCategory.fromJSON(jsonObject));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }

        return result;
    }
	
	/**
	 * Strips a leading [" and a trailing "], e.g. ["abc"] becomes abc. If only the opening marker
	 * is present, one trailing character is dropped, so ["abc" becomes abc. The input needs at
	 * least two characters or substring throws.
	 */
	public String format (String elem) {
	    String e = elem;
        int size = e.length();

        String ini = e.substring(0, 2);
        String fin = e.substring(size - 2, size);

        if ("[\"".equals(ini) && "\"]".equals(fin)) {
            e = e.substring(2, size);
            e = e.substring(0, e.length() -2);
        } else if ("[\"".equals(ini)) {
            e = elem.substring(2, size-1);
        }

	    return e;
	  }



	/**
	 * Sending the response data to the caller through the callback.
	 * When the task is no longer running on background, i.e. it has finished, task is posted. In case it is cancelled, the response is discarded.
	 */
	@Override
	protected void onPostExecute(List<PublicationCategory> publicationCategoryList) {
		// Results that arrive after cancellation are discarded without any callback.
		if(!this.isCancelled()) {
			if (publicationCategoryList != null) {
				callback.onTaskFinished(publicationCategoryList);
			} else {
				Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));
			}
		}
	}

}
