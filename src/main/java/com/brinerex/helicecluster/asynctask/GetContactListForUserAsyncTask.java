package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ContactEntry;
import com.brinerex.helicecluster.model.UserProfilePicture;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of a user's contacts in the background and reports whether another page exists.
 * Its dialog stays cancelable, unlike the survey tasks.
 */
public class GetContactListForUserAsyncTask extends AsyncTask<String, Void, List<ContactEntry>> {

	/* INTERFACES */
	public interface Callback {
		/**
		 * Method to be called when the task finishes
		 * @param resultingList
		 */
		void onTaskFinished(List<ContactEntry> resultingList, Boolean moreItemsCanBeRetrieved);		
	}	
	
	
	/* STATIC FIELDS */
	private static final int MAX_CONTACTS_TO_RETRIEVE = 10;
	
	/**
	 * Keys read from each contact object in the response array.
	 */
	private static final String TAG_JSON_CONTACT_USERID = "uid";
	private static final String TAG_JSON_CONTACT_FIRST_NAME = "field_first_name";
	private static final String TAG_JSON_CONTACT_LAST_NAME = "field_last_name";
	private static final String TAG_URI = "uri";
	private static final String TAG_URL = "url";
	private static final String TAG_JSON_VALUE = "value";
	private static final String TAG_JSON_CONTACT_PICTURE = "picture";
	private static final String TAG_JSON_CONTACT_EMAIL = "mail";
	
	
	/* FIELDS */
    private final Activity activity;
    private final Callback callback;
    
	// Flag to indicate if more items have to be retrieved from the server
	private boolean moreItemsCanBeRetrieved;
    
    // Dialog to inform the user of what's happening
    private ProgressDialog progressDialog;
    
	// References to current contact list parameters
	private String currentUserId;
	private String currentQuantity;
	private String currentOffset;
	
	
	/**
	 * Constructor
	 * @param activity
	 */
	public GetContactListForUserAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}
	

	
	@Override
	protected void onPreExecute() {
        // Init the waiting dialog and shows it
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.loadContacts));        
        progressDialog.show();		
	}
	
	@Override
	protected List<ContactEntry> doInBackground(String... params) {
		List<ContactEntry> contactList = null;
		// The user id is at index 0 and the offset at index 1. The page size comes from
		// MAX_CONTACTS_TO_RETRIEVE, not from the caller.
		if ((params != null) & (params.length > 1)) {
			
			// Keep the parameters in memory
			currentUserId = params[0];
			currentOffset = params[1];
			// One extra contact is requested to detect a further page. With 10 per page this asks
			// for 11.
			currentQuantity = String.valueOf(MAX_CONTACTS_TO_RETRIEVE + 1);
			
			// Perform the request
			contactList = doGetContactListForUserId(currentUserId, currentQuantity, currentOffset);
		}
		return contactList;
	}

	/**
	 * Method that makes the call to the Backend in order to get the contact list for the given user id
	 * @param currentOffset 
	 * @param currentQuantity 
	 * @param currentUserId 
	 * @return
	 */
	private List<ContactEntry> doGetContactListForUserId(String currentUserId, String currentQuantity, String currentOffset) {
		List<ContactEntry> contactList = null;
		try {
			ResponseWebservice response = Webservice.requestContactsForUserId(activity, currentUserId, currentQuantity, currentOffset);
			if (response != null && response.getResponse() != null) {
				JSONArray contactsInJSONArray = new JSONArray(response.getResponse().toString());
				contactList = new ArrayList<>();
				int maxContacts;
				// More than 10 elements sets the flag and keeps only the first 10.
				if (contactsInJSONArray.length() > MAX_CONTACTS_TO_RETRIEVE) {
					moreItemsCanBeRetrieved = true;
					maxContacts = MAX_CONTACTS_TO_RETRIEVE;
				} else {
					moreItemsCanBeRetrieved = false;
					maxContacts = contactsInJSONArray.length();
				}
				for (int position = 0; position < maxContacts; position++) {
					// Each contact has its own try, so a malformed entry is logged and skipped
					// while the rest of the page loads. The list can then hold fewer than ten
					// entries even when the flag is true.
					try {
						JSONObject contactObject = contactsInJSONArray.getJSONObject(position);
						// Empty strings are passed as the defaults for the name fields. The
						// picture default is the default profile picture URL.
						String contactName = Util.extractStringFromUndJSONArray(contactObject, TAG_JSON_CONTACT_FIRST_NAME, TAG_JSON_VALUE, "");
						String contactLastName = Util.extractStringFromUndJSONArray(contactObject, TAG_JSON_CONTACT_LAST_NAME, TAG_JSON_VALUE, "");
						String contactPicture = Util.extractStringFromJSONArray(contactObject, TAG_JSON_CONTACT_PICTURE, TAG_URL, UserProfilePicture.getDefaultUserProfilePicture().getPictureUrl());
						// optString gives the supplied empty string when the key is absent.
						String contactUserId = contactObject.optString(TAG_JSON_CONTACT_USERID, "");
						String contactEmail = contactObject.optString(TAG_JSON_CONTACT_EMAIL, "");
						ContactEntry contact = new ContactEntry(contactName, contactLastName, contactUserId, contactPicture, contactEmail);
						contactList.add(contact);
					} catch (Exception innerException) {       
						LogUtil.e(innerException.getMessage(), innerException);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
		}
		return contactList;
	}
	
	@Override
	protected void onCancelled() {
		// If the task was cancelled, dismiss the waiting dialog if it's shown
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}	
	
	@Override
	protected void onPostExecute(List<ContactEntry> contactList) {
		if (!isCancelled()) {
			// If the task was not cancelled, dismiss the waiting dialog			
			progressDialog.dismiss();
			if (contactList == null) {
				// Null only when the request or the array parse failed as a whole. Skipped
				// contacts still produce a list.
				Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
			} else {		
				callback.onTaskFinished(contactList, moreItemsCanBeRetrieved);
			}
		}
	}

}
