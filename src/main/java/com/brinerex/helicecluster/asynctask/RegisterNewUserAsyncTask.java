package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.NewUserHolder;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers a new user, attaching the device type and, when available, the push token.
 */
public class RegisterNewUserAsyncTask extends AsyncTask<NewUserHolder, Void, Integer> {

	/* INTERFACES */
	public interface Callback {
		/**
		 * When the register of the user is finished and remark if it was done correctly or not
		 * @param success
		 */
		void onTaskFinished(Boolean success);		
	}
	
	
	/* STATIC FIELDS */
	private static final int HTTP_STATUS_CODE_SUCCESS = 200;
	
	
	/* FIELDS */
	private final String mDeviceType = "android";
	
	private String mDeviceToken;
	
	private final Activity callerActivity;
	private final Callback callback;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Constructor		
	 * @param callerActivity
	 */
	public RegisterNewUserAsyncTask(Activity callerActivity, Callback callback) {
		this.callerActivity = callerActivity;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		// Init the waiting dialog and shows it
        progressDialog = new ProgressDialog(this.callerActivity);
        progressDialog.setMessage(this.callerActivity.getString(R.string.generic_saving_text));
        progressDialog.setCancelable(false);
        progressDialog.show();		
	}
	
	@Override
	protected Integer doInBackground(NewUserHolder... params) {
		Integer result;		
		if (params != null && params.length > 0) {
			
			NewUserHolder userToRegister = params[0];
			userToRegister.setDeviceType(mDeviceType);
			
			// Retrieve the Push Token from GCM
			mDeviceToken = Util.getTokenPushGCM(this.callerActivity);
			// Without a push token, registration still proceeds with the token left unset on the
			// holder.
			if (mDeviceToken != null) {
				// Store the push token
				HeliceApplication app = (HeliceApplication) this.callerActivity.getApplicationContext();
				app.storeTokenPush(mDeviceToken);
				userToRegister.setDeviceToken(mDeviceToken);
			}
			
			result = doPostRegisterNewUser(userToRegister);
		} else {
			// -1 marks a missing parameter and falls to the error branch in onPostExecute.
			result = -1;
		}
		return result;
	}
	
	/**
	 * Makes the call to the backend to add a new user to the system
	 * @param newUser
	 * @return
	 */
	private int doPostRegisterNewUser(NewUserHolder newUser) {
		try {
			ResponseWebservice response = Webservice.requestCreateNewUser(newUser);
			// The status is returned only when a body is present. Otherwise 0 is returned, which
			// is treated as failure.
			if (response != null && response.getResponse() != null) {
				return response.getStatusCode();
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
		return 0;
	}
	
	@Override
	protected void onCancelled() {
		// If the task is cancelled and the progress dialog is shown, dismiss it
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (!isCancelled()) {
			progressDialog.dismiss();		
			// Only 200 calls the callback, always with true. Any other code shows the error dialog
			// and the callback is never told.
			switch (result) {
			case HTTP_STATUS_CODE_SUCCESS:
				callback.onTaskFinished(true);
				break;
				
			default:
				Util.showErrorDialog(callerActivity, new ArrayList<>(Arrays.asList(callerActivity.getString(R.string.error_comunicating_with_backend))));				
				break;
			}			
		}
	}

}
