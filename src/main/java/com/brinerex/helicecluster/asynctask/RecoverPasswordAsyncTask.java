/*
 * Sends a password-recovery request for an email off the UI thread while a non-cancellable
 * progress dialog shows, then turns the HTTP status into a three-way callback. doInBackground
 * keeps the email and returns the status; onPostExecute dismisses the dialog and reports only if
 * the task was not cancelled.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.Webservice;

import java.net.HttpURLConnection;

public class RecoverPasswordAsyncTask extends AsyncTask<String, Void, Integer> {

	/* INTERFACES */
	public interface Callback {
		/**
		 * When the recovery request is finished
		 * @param result
		 */
		void onTaskFinished(Boolean result);
	}	
	
	
	/* Progress dialog for waiting while request executes */
	private ProgressDialog progressDialog;	
	private String email;
	
	private final Activity callerActivity;
	private final Callback callback;
	
	
	public RecoverPasswordAsyncTask(Activity callerActivity, Callback callback) {
		this.callerActivity = callerActivity;
		this.callback = callback;
	}
	
	
	@Override
	protected void onPreExecute() {
		// Init the waiting dialog and shows it
		progressDialog = new ProgressDialog(this.callerActivity);
		progressDialog.setMessage(this.callerActivity.getResources().getString(R.string.generic_loading_text));		
		progressDialog.show();
		progressDialog.setCancelable(false);
	}	
	
	@Override
	protected Integer doInBackground(String... params) {
		// Stays null when no email is passed, which onPostExecute reports as null.
		Integer statusCodeResult = null;
		if (params != null && params.length > 0) {
			this.email = params[0];
			// Stays 0 if the request throws, so a failed call ends in the null callback.
			int statusCode = 0;
			try {
				statusCode = Webservice.requestRecoveryPassword(this.email).getStatusCode();
			} catch (Exception e) {
				LogUtil.e(e.getMessage(), e);
			}
			statusCodeResult = statusCode;
		}
		return statusCodeResult;
	}

	@Override
	protected void onPostExecute(Integer statusCode) {
		if (!isCancelled()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 200 gives true and 406 gives false; anything else, such as 0 or 500, gives null.
			if (statusCode != null && statusCode == HttpURLConnection.HTTP_OK) {
				// Recovery request accepted
				this.callback.onTaskFinished(true);
			} else if (statusCode != null && statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				this.callback.onTaskFinished(false);
			} else {
				this.callback.onTaskFinished(null);
			}
		}
	}	

}
