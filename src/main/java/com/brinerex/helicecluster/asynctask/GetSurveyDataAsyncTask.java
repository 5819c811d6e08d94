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

import org.json.JSONObject;

/**
 * Fetches a single survey by id, passed as the first parameter.
 */
public class GetSurveyDataAsyncTask extends AsyncTask<String, Void, ClusterSurvey> {

	/* INTERFACES */
	public interface Callback {
		/**
		 * Method to be called when the task finishes
		 * @param survey
		 */
		void onTaskFinished(ClusterSurvey survey);		
	}
	
	
	/* FIELDS */
    private final Activity activity;
    private final Callback callback;

    // Dialog to inform the user of what's happening
	private ProgressDialog progressDialog;
	
	// Reference to request parameter
	private String requestedSurveyId;
	
	
	/**
	 * Constructor
	 * @param activity
	 */
	public GetSurveyDataAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Init the waiting dialog and show it
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.generic_loading_text));
        progressDialog.setCancelable(false);
        progressDialog.show();		
	}
	
	@Override
	protected ClusterSurvey doInBackground(String... params) {
		ClusterSurvey requestedSurvey = null;
		// Only params[0] is used. With no parameters the result is null and an error dialog is
		// shown.
		if (params != null && params.length > 0) {
			
			// Keep the requested Id in memory
			requestedSurveyId = params[0];
			
			requestedSurvey = doGetClusterSurveyData(requestedSurveyId);
		}
		return requestedSurvey;
	}

	/**
	 * Performs the request to the Webservice
	 * @param surveyId
	 * @return survey
	 */
	private ClusterSurvey doGetClusterSurveyData(String surveyId) {
		// Null when there is no response or body, or when parsing throws.
		ClusterSurvey requestedSurvey = null;
		try {
			ResponseWebservice response = Webservice.requestSurveyData(activity, surveyId);
			if (response != null && response.getResponse() != null) {
				JSONObject surveyInJSON = new JSONObject(response.getResponse().toString());
				requestedSurvey = ClusterSurvey.fromJSON(surveyInJSON);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
		return requestedSurvey;
	}

	@Override
	protected void onPostExecute(ClusterSurvey requestedSurvey) {
		if (!isCancelled()) {
			// The dialog is dismissed only if it exists and is still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The callback only ever receives a non-null survey. Every failure goes to the error
			// dialog instead.
			if (requestedSurvey != null) {
				callback.onTaskFinished(requestedSurvey);
			} else {
				Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		// If the task is cancelled and the progress dialog is shown, dismiss it
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}	
	
}
