/*
 * Searches contacts by technology and country one page at a time and reports whether a further
 * page exists. execute takes at least four strings: the technologies first, the country second and
 * the offset fourth. The request always asks for one more contact than MAX_CONTACTS_TO_RETRIEVE.
 * Each JSON object in the response becomes a ContactEntry, with empty-string or default-picture
 * fallbacks for missing fields, and a bad entry is skipped without losing the rest. onPreExecute
 * tells the caller the search is starting. onPostExecute passes the list and the more-items flag
 * to the callback, or shows the backend error dialog for a null result.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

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

public class RequestContactsWithFiltersAsyncTask extends AsyncTask<String, Void, List<ContactEntry>> {

    /** The maximum we can retrieve at the same time. */
    private static final int MAX_CONTACTS_TO_RETRIEVE = 10;

    /**
     * Keys read from each contact object. Name fields are read through TAG_JSON_VALUE, and the
     * picture through TAG_URL.
     */
    private static final String TAG_JSON_CONTACT_FIRST_NAME = "field_first_name";
    private static final String TAG_JSON_CONTACT_LAST_NAME = "field_last_name";
    private static final String TAG_JSON_CONTACT_PICTURE = "picture";
    private static final String TAG_JSON_CONTACT_USERID = "uid";
    private static final String TAG_JSON_CONTACT_EMAIL = "mail";
    private static final String TAG_JSON_VALUE = "value";
    private static final String TAG_URL = "url";
    private static final String TAG_URI = "uri";

    /**
     * beforeTaskStarts runs on the UI thread before the request. onTaskFinished receives at most
     * MAX_CONTACTS_TO_RETRIEVE contacts and a flag telling whether the server had more.
     */
    public interface Callback {
        public void onTaskFinished(List<ContactEntry> result, Boolean moreItems);
        void beforeTaskStarts();
    }

    /** Whether the server returned more contacts than can be shown at once. */
    private boolean moreItemsCanBeRetrieved;
    /** The Activity that spawned this task. */
    private final Activity activity;
    /** The current url of Contacts. */
    private String currentUrl;
    /** The current quantity of Contacts. */
    private String currentQuantity;
    /** The current offset of Contacts. */
    private String currentOffset;
    /** The current searched tech. */
    private String currentTechs;
    /** The current searched country. */
    private String currentCountry;

    /** A callback. */
    private final Callback callback;

    public RequestContactsWithFiltersAsyncTask(Activity activity,
                                               Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The caller's preparation runs first, on the UI thread; this task shows no progress
        // dialog of its own.
        callback.beforeTaskStarts();
        super.onPreExecute();
    }

    @Override
    protected List<ContactEntry> doInBackground(String... params) {

        // Fewer than four parameters return null, which leads to the error dialog instead of the
        // callback.
        if (params != null && params.length > 3) {
            currentTechs = params[0];
            currentCountry = params[1];
            // The quantity is sent as a string: with a maximum of 10 it is "11", one extra so the
            // response size shows whether another page exists.
            currentQuantity = String.valueOf(MAX_CONTACTS_TO_RETRIEVE + 1);
            currentOffset = params[3];

            return doGetContactsForUrlWithOffset(currentTechs,
                                                 currentCountry,
                                                 currentQuantity,
                                                 currentOffset);
        } else {
            return null;
        }
    }

    /**
     * Method that returns a list of {@link ContactEntry}.
     */
    private List<ContactEntry> doGetContactsForUrlWithOffset(String techs,
                                                             String countries,
                                                             String quantity,
                                                             String offset) {

        List<ContactEntry> contactList = null;

        try {
            ResponseWebservice response =
                    Webservice.requestContactsJsonFilteredWith(activity,
                                                               techs,
                                                               countries,
                                                               quantity,
                                                               offset);
            if (null != response && null != response.getResponse()) {
                JSONArray contactsInJSONArray = new JSONArray(response.getResponse().toString());
                // Created only after a response arrived, so an empty array yields an empty list
                // and a cleared flag, which still reaches the callback.
                contactList = new ArrayList<>();

                int maxContacts;

                // Worked example: a response of 11 contacts sets the flag and keeps positions 0 to
                // 9, while a response of 4 clears it and keeps all 4. The flag is a field because
                // onPostExecute reads it after this method returns.
                if (contactsInJSONArray.length() > MAX_CONTACTS_TO_RETRIEVE) {
                    moreItemsCanBeRetrieved = true;
                    maxContacts = MAX_CONTACTS_TO_RETRIEVE;
                } else {
                    moreItemsCanBeRetrieved = false;
                    maxContacts = contactsInJSONArray.length();
                }

                for (int position = 0; position < maxContacts; position++) {
                    // Each contact is parsed under its own try, so a malformed entry is logged and
                    // skipped. The list can then hold fewer entries than the page size while the
                    // flag still reflects the raw response length.
                    try {
                        JSONObject contactObject =
                                contactsInJSONArray.getJSONObject(position);

                        // The last argument is the fallback value, so a missing first or last name
                        // becomes an empty string.
                        String contactName =
                                Util.extractStringFromUndJSONArray(contactObject,
                                                                   TAG_JSON_CONTACT_FIRST_NAME,
                                                                   TAG_JSON_VALUE,
                                                                   "");

                        String contactLastName = Util.extractStringFromUndJSONArray(contactObject,
                                                                                    TAG_JSON_CONTACT_LAST_NAME,
                                                                                    TAG_JSON_VALUE,
                                                                                    "");

                        // A contact without a picture gets the URL of the default user profile
                        // picture instead.
                        String contactPicture =
                                Util.extractStringFromJSONArray(contactObject,
                                                                TAG_JSON_CONTACT_PICTURE,
                                                                TAG_URL,
                                                                UserProfilePicture.getDefaultUserProfilePicture().getPictureUrl());

                        // optString returns the given empty string when the key is absent, so a
                        // missing id or mail does not throw.
                        String contactUserId = contactObject.optString(TAG_JSON_CONTACT_USERID, "");

                        String contactEmail = contactObject.optString(TAG_JSON_CONTACT_EMAIL, "");

                        ContactEntry contact =
                                new ContactEntry(contactName,
                                                 contactLastName,
                                                 contactUserId,
                                                 contactPicture,
                                                 contactEmail);

                        contactList.add(contact);

                    } catch (Exception e) {
                        LogUtil.e(e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            // Only failures before or around the array parse reach here, since per-entry errors
            // are caught inside the loop; an exception before the list is created leaves null.
            LogUtil.e(e.getMessage(), e);
        }
        return contactList;
    }

    @Override
    protected void onPostExecute(List<ContactEntry> contactList) {

        if (!isCancelled()) {
            // An empty list is still passed to the callback; only null is treated as a failed
            // request.
            if (contactList == null) {
                String error = activity.getString(R.string.error_comunicating_with_backend);
                Util.showErrorDialog(activity, new ArrayList<>(Arrays.asList(error)));
            } else {
                callback.onTaskFinished(contactList, moreItemsCanBeRetrieved);
            }
        }
    }
}
