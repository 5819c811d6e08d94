package com.brinerex.helicecluster.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.Webservice;

import java.net.HttpURLConnection;

/**
 * Sends the push token to the backend only when it differs from the stored one, and stores it
 * after a successful send.
 */
public class RegisterPushAsyncTask extends AsyncTask<String, Void, String> {
	
	/* INTERFACES */
	public interface Callback {
		/**
		 * When the task pushes the token correctly to the backend
		 */
		void onTaskFinished();
		
		/**
		 * When the token was not sent to the backend
		 */
		void onTaskFailed();
	}
	
	
	/* FIELDS */
	private Context context;
	private Callback callback;
	
	private String currentToken;

	
	/**
	 * Constructor
	 * @param context
	 */
	public RegisterPushAsyncTask(@NonNull Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	
	@Override
	protected void onPreExecute() {
		// check which token is the current one
		SharedPreferences sharedPreferences = this.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Read on the UI thread before background work starts. Null means no token has been stored
        // yet.
        currentToken = sharedPreferences.getString("push_token", null);
	}	
	
	@Override
	protected String doInBackground(String... params) {
		String token = null, newToken;
		newToken = Util.getTokenPushGCM(this.context);
		if (sendTokenToServer(newToken)) {
			token = newToken;
		}
		return token;		
	}
	
	@Override
	protected void onPostExecute(String token) {
		if (!isCancelled()) {
			// Null covers both an unchanged token and a failed or non-200 send.
			if (token == null) {
				// The callback may be null, so each use is guarded.
				if (this.callback != null) {
					this.callback.onTaskFailed();
				}
			} else {
				// Store the push token
				final HeliceApplication app = (HeliceApplication) this.context.getApplicationContext();
				app.storeTokenPush(token);
				if (this.callback != null) {
					this.callback.onTaskFinished();
				}
			}
		}
	}
	
	/**
	 * Compares the new token received with the current one and in case they're different, it sends the new token to the backend
	 * If an exception occurs in this method, the token will be passed to the caller as null
	 * @param token
	 * @return
	 */
	private boolean sendTokenToServer(String token) {
		boolean sent = false;
		// An unchanged or missing token is not sent, so the result is null and the task reports failure.
		if (token != null && (currentToken == null || currentToken.equals(token) == false)) {
			try {
				if (Webservice.requestRegisterPush(this.context, token).getStatusCode() == HttpURLConnection.HTTP_OK) {
					sent = true;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return sent;
	} 	
	

}
