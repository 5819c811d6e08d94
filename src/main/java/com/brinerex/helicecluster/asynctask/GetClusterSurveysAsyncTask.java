package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads one page of cluster surveys in the background under a non-cancelable progress dialog, and
 * reports whether another page exists.
 */
public class GetClusterSurveysAsyncTask extends AsyncTask<String, Void, List<ClusterSurvey>> {

	/* INTERFACES */
	public interface Callback {
		/**
		 * Method called before the Asynctask kicks off
		 */
		void beforeTaskStarts();
		
		/**
		 * Method called when the asynctask is done
		 * @param surveysList
		 * @param moreItemsCanBeRetrieved
		 */
		void onTaskFinished(List<ClusterSurvey> surveysList, Boolean moreItemsCanBeRetrieved);		
	}
	
	
	/* STATIC FIELDS */
	private static final int MAX_SURVEYS_TO_RETRIEVE = 10;
	
	
	/* FIELDS */
	private Activity activity;
	private Callback callback;
	
	// Flag to indicate if more items have to be retrieved from the server
	private boolean moreItemsCanBeRetrieved;	
	
	// References to current survey state
	private String currentSurveyStatus;
	private String currentSurveyQuantity;
	private String currentSurveyOffset;
	
	// Dialog to inform the user of what's happening
	private ProgressDialog progressDialog;
	
	
	/**
	 * Constructor
	 * @param activity
	 */
	public GetClusterSurveysAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}	
	

	@Override
	protected void onPreExecute() {
		// Before the task kicks off...
		this.callback.beforeTaskStarts();
		
		// Initialize the waiting dialog and show it
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(R.string.loadSurveys));			
		progressDialog.setCancelable(false);
		progressDialog.show();		
	}

	@Override
	protected List<ClusterSurvey> doInBackground(String... params) {
		// Stays null when fewer than three parameters arrive, which onPostExecute reports as a
		// backend error. Status is taken from index 0 and offset from index 2.
		List<ClusterSurvey> retrievedSurveys = null;
		if ((params != null) & (params.length > 2)) {
			
			// Keep the current parameters in memory
			currentSurveyStatus = params[0];
			// One more than the page size is requested so that an extra element shows a further
			// page exists. With 10 per page the request asks for 11.
			currentSurveyQuantity = String.valueOf(MAX_SURVEYS_TO_RETRIEVE + 1);
			currentSurveyOffset = params[2];
			
			// Retrieve the surveys
			retrievedSurveys = doGetClusterSurveysWithStatus(currentSurveyStatus, currentSurveyQuantity, currentSurveyOffset);			
		}
		return retrievedSurveys;		
	}

	/**
	 * Requests cluster surveys to the backend
	 */
	private List<ClusterSurvey> doGetClusterSurveysWithStatus(String surveyStatus, String surveyQuantity, String surveyOffset) {
		List<ClusterSurvey> surveysList = null;
		try {
			ResponseWebservice response = Webservice.requestClusterSurveysWithStatus(activity, surveyStatus, surveyQuantity, surveyOffset);
			if (response != null && response.getResponse() != null) {
				JSONArray surveysInJSONArray = new JSONArray(response.getResponse().toString());
				surveysList = new ArrayList<>();
				int maxSurveys;
				// More than 10 elements means at least one lies beyond this page. Only the first
				// 10 are kept and the eleventh is dropped.
				if (surveysInJSONArray.length() > MAX_SURVEYS_TO_RETRIEVE) {
					moreItemsCanBeRetrieved = true;
					maxSurveys = MAX_SURVEYS_TO_RETRIEVE;
				} else {
					moreItemsCanBeRetrieved = false;
					maxSurveys = surveysInJSONArray.length();
				}
				for (int position = 0; position < maxSurveys; position++) {
					ClusterSurvey survey = ClusterSurvey.fromJSON(surveysInJSONArray.getJSONObject(position));
					surveysList.add(survey);
				}
			}
		} catch (Exception e) {
			// A failure before the list is created leaves it null. A survey that fails to parse
			// inside the loop returns the surveys parsed so far instead.
			LogUtil.e(e.getMessage(), e);
		}
		return surveysList;
	}
	
	@Override
	protected void onCancelled() {
		// If the task was cancelled, dismiss the waiting dialog if it's shown
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}	
	
	@Override
	protected void onPostExecute(List<ClusterSurvey> surveysList) {
		// When cancelled, onCancelled dismisses the dialog and the callback is not invoked.
		if (!isCancelled()) {
			// If the task was not cancelled, dismiss the waiting dialog
			progressDialog.dismiss();
			if (surveysList == null) {
				Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
			} else {
				// The flag set in doInBackground is visible here because AsyncTask publishes
				// background results to the UI thread.
				callback.onTaskFinished(surveysList, moreItemsCanBeRetrieved);
			}
		}
	}

}
