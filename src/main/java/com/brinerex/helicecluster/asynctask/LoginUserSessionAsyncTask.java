package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email (index 0) and password (index 1), then maps the HTTP status to one of the
 * callback methods.
 */
public class LoginUserSessionAsyncTask extends AsyncTask<String, Void, Session> {

	/* Interfaces */
	public interface Callback {
		/**
		 *  When the user is correctly logged in
		 * @param session
		 */
		void onLoggedInCorrectly(Session session);
		
		/**
		 * When the user credentials are not valid
		 */
		void onInvalidCredentials();
		
		/**
		 * When there was an error communicating with the backend
		 */
		void onUnknownError();
		
		/**
		 * When the user access is forbidden
		 */
		void onUserAccessIsForbidden();
	}	
	
	
	/* CONST */
	private static final String TAG_WS_USER_OBJECT = "user";
	/**
	 * Keys of the login response. The user id sits inside the nested "user" object.
	 */
	private static final String TAG_WS_SESSION_ID = "sessid";
	private static final String TAG_WS_SESSION_NAME = "session_name";
	private static final String TAG_WS_SESSION_TOKEN = "token";
	private static final String TAG_WS_SESSION_USER_ID = "uid";
	

	/* FIELDS */
	private final Activity callerActivity;
	private final Callback callback;
	
	private ProgressDialog progressDialog;

	public LoginUserSessionAsyncTask(@NonNull Activity callerActivity, @NonNull Callback callback) {
		this.callerActivity = callerActivity;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(callerActivity);
		progressDialog.setMessage(callerActivity.getResources().getString(R.string.generic_loading_text));			
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Session doInBackground(String... params) {
		Session session = null;
		// A task cancelled before it starts makes no request.
		if (!isCancelled()) {
			if (params != null && params.length > 1) {
				session = new Session();
				session.setEmail(params[0]);
				session.setPassword(params[1]);
				
				
				ResponseWebservice response = null;
				try {
					response = Webservice.requestLogin(session.getEmail(), session.getPassword());
				} catch (Exception e) {
					LogUtil.e(e);
				}			
				// Checked again after the network call so a cancel during the request skips
				// parsing and returns null.
				if (isCancelled()) {
					return null;
				}
				if (response != null) {
					// The status is recorded before the body is parsed. A 200 whose body fails to
					// parse is set back to 0, so it ends as an unknown error.
					session.setStatusCode(response.getStatusCode());
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject json = new JSONObject(response.getResponse());
							session.setId(json.getString(TAG_WS_SESSION_ID));
							session.setName(json.getString(TAG_WS_SESSION_NAME));
							session.setToken(json.getString(TAG_WS_SESSION_TOKEN));
							session.setUserId(json.getJSONObject(TAG_WS_USER_OBJECT).getString(TAG_WS_SESSION_USER_ID));
						} catch (JSONException e) {
							LogUtil.e(e);
							session.setStatusCode(0);
						}
					}
				}
			}
		}
		return session;
	}
	
	
	@Override
	protected void onPostExecute(Session session) {
		if (!isCancelled()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null session fires no callback. A status of 0 (no answer) is an unknown error.
			if (session != null) {
				switch (session.getStatusCode()) {
				// Only a successful login marks the session logged in and stores it in the
				// application.
				case HttpURLConnection.HTTP_OK:
					// Login successful
					session.setLoggedIn(true);
					// Store the logged in user in the application session
					HeliceApplication app = (HeliceApplication) callerActivity.getApplicationContext();
					app.setSession(session);
					callback.onLoggedInCorrectly(session);
					break;
				
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					// Wrong credentials
					callback.onInvalidCredentials();
					break;
	
					
				case HttpURLConnection.HTTP_FORBIDDEN:
					callback.onUserAccessIsForbidden();
					break;
					
				// Every other status, including server errors, is reported as unknown.
				default:
					// Unknown error
					callback.onUnknownError();
					break;
				}
	
			}
		}
	}
	
	

}
