package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.model.UserProfile;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.ResponseWebservice;
import com.brinerex.helicecluster.webservice.Webservice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that makes user profile changes to server.
 */
public class UpdateUserProfileAsyncTask extends AsyncTask<UserProfile, Void, Integer> {

    /**
     * The profile PUT, the picture upload and technology creation all treat only this code as
     * success.
     */
    private final static int HTTP_STATUS_CODE_SUCCESS = 200;
    private static final String TAG_FIRST_NAME = "first_name";
    private static final String TAG_LAST_NAME = "last_name";
    private static final String TAG_INTERESTS = "intereses";
    private static final String TAG_MAIL = "mail";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_PASS = "pass";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_PICTURE = "picture";
    private static final String TAG_TECHNOLOGIES = "technologies";

    private static final String TAG_CODE = "code";
    private static final String TAG_UID = "uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_ESP = "esp";
    private static final String TAG_ENG = "eng";
    private static final String TAG_TECHNOLOGY_ID = "tid";
    private static final String TAG_TECHNOLOGY_NAME = "name";
    /**
     * Sent as the technologies value instead of an array when the list is empty.
     */
    private static final String TAG_REMOVE_ALL_TECHNOLOGIES = "borrar_todas";

    private final Activity activity;
    private final Callback callback;
    private ProgressDialog loadingProgressDialog;
    /**
     * Collects non-fatal problems from the uploads and the PUT. If it is not empty at the end,
     * onPostExecute shows these messages instead of calling the callback.
     */
    private ArrayList<String> errorMessageList = new ArrayList<>();
    private UserProfile modifiedUserProfile;
    /**
     * These flags are set by saveProfileChangesToJSON and read later in doInBackground and
     * onPostExecute, so that call must come first.
     */
    private boolean loginEmailHasChanged;
    private boolean profilePictureHasChanged;
    private boolean technologiesHaveChanged;

    public UpdateUserProfileAsyncTask(@NonNull Activity activity, @NonNull Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        loadingProgressDialog = new ProgressDialog(activity);
        loadingProgressDialog.setMessage(activity.getResources().getString(R.string.generic_saving_text));
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.show();
    }

    /**
     * Sends to server the changes to the user's profile.
     *
     * @param userProfiles Updated profile information
     * @return Server response status code, 0 if there was nothing to send or the request failed,
     * -1 if no profile was given or an error occurred
     */
    @Override
    protected Integer doInBackground(UserProfile... userProfiles) {
        int serverHttpStatusCode = 0;

        if (userProfiles != null && userProfiles.length > 0) {
            modifiedUserProfile = userProfiles[0];

            try {
                // Must run before the picture and technology steps, because it sets the flags they
                // check.
                JSONObject updatedProfileInJSON = saveProfileChangesToJSON(modifiedUserProfile);

                // upload the new picture first and store its file id inside the JSON
                if (profilePictureHasChanged) {
                    // A failed upload leaves the picture key out, but the rest of the profile is
                    // still sent.
                    String newProfilePictureId = doPostProfileImage(modifiedUserProfile.getUserId()
                            , Util.encodeBitmapInBase64(modifiedUserProfile.getUserPicture().getPictureBitmap()));

                    if (newProfilePictureId != null) {
                        updatedProfileInJSON.put(TAG_PICTURE, newProfilePictureId);
                    } else {
                        errorMessageList.add("Error uploading photo to server. Picture not updated");
                    }
                }

                // as for the technologies, first it posts all new ones, updates current list,
                // and once it has a new up-to-date list, converts it into JSON and posts that value
                if (technologiesHaveChanged) {

                    if (modifiedUserProfile.getUserTechnologies().size() == 0) {
                        updatedProfileInJSON.put(TAG_TECHNOLOGIES, TAG_REMOVE_ALL_TECHNOLOGIES);
                    } else {
                        // Each technology without an id is created with its own request, one after
                        // another. Those that fail keep a null id and stay in the list passed to
                        // generateTechnologiesJSONArrayFrom.
                        for (int position = 0; position < modifiedUserProfile.getUserTechnologies().size(); position++) {
                            UserTechnology currentTechnology = modifiedUserProfile.getUserTechnologies().get(position);

                            // check for a null tid, means it is new
                            if (currentTechnology.getTechnologyID() == null) {
                                String newTechnologyId = doPostNewUserTechnology(currentTechnology);

                                if (newTechnologyId != null) {
                                    // the technology stays in place so the loop doesn't skip the next one
                                    currentTechnology.setTechnologyID(newTechnologyId);
                                } else {
                                    errorMessageList.add("Error creating new technology '" +
                                            currentTechnology.getTechnologyName() + "'. Technology not added");
                                }
                            }
                        }
                        // save changes inside the JSON
                        updatedProfileInJSON.put(TAG_TECHNOLOGIES, generateTechnologiesJSONArrayFrom(modifiedUserProfile.getUserTechnologies()));
                    }
                }

                // Logged through toLoggableString so the password does not appear in the log.
                LogUtil.d("UserProfile to Update in JSON: ", toLoggableString(updatedProfileInJSON));

                if (updatedProfileInJSON.length() > 0) {
                    // if it contains any values, then send data back to webservice
                    serverHttpStatusCode = doPutUpdateProfileInfo(modifiedUserProfile.getUserId(), updatedProfileInJSON);
                }
                // Also reached when nothing was sent; onPostExecute reports that 0 as false.
                return serverHttpStatusCode;

            } catch (IOException e) {
                LogUtil.e(e.getMessage(), e);
            } catch (JSONException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        // Reached when no profile was given or building the request threw. Unless errors were
        // collected, -1 ends in the generic backend error dialog.
        return -1;
    }

    /**
     * Sends to server changes to the user profile.
     *
     * @param userId            Current logged user ID
     * @param updatedProfileInJSON User profile with the changes in JSON format
     * @return Server response code
     * @throws UnsupportedEncodingException
     */
    private int doPutUpdateProfileInfo(String userId, JSONObject updatedProfileInJSON) throws UnsupportedEncodingException {

        // A new client is used for each call; the session travels only in the headers added below.
        HttpClient client = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpPut put = new HttpPut(Webservice.getUrlEditUser(userId));

        LogUtil.d( "REQUEST PUT: " + Webservice.getUrlEditUser(userId) );

        // The application context must be a HeliceApplication, which holds the current session.
        HeliceApplication application = (HeliceApplication) activity.getApplicationContext();
        put.addHeader("X-CSRF-Token", application.getSession().getToken());
        // The cookie is built as name=id; for example, name SESSx and id 42 give "SESSx=42".
        put.addHeader("Cookie",
                application.getSession().getName() +
                        "=" +
                        application.getSession().getId());

        // UTF-8 keeps accented and other non-ASCII text intact. This constructor is what may throw
        // UnsupportedEncodingException.
        StringEntity se = new StringEntity(updatedProfileInJSON.toString(), "UTF-8");
        se.setContentType(new BasicHeader("Content-Type", "application/json"));

        put.addHeader("Accept", "application/json");
        put.addHeader("Content-type", "application/json");

        put.setEntity(se);

        LogUtil.d("Put request with Profile to be updated:\n" + toLoggableString(updatedProfileInJSON));

        try {
            HttpResponse resp = client.execute(put, httpContext);
            StatusLine sl = resp.getStatusLine();
            int code = sl.getStatusCode();

            LogUtil.d( "RESPONSE PUT: " + Webservice.getUrlEditUser(userId) + "\n" + code + ": " + sl.toString() + "\n" + resp.getEntity().getContent().toString() );

            // If an earlier step already failed, a successful PUT adds a "not fully updated"
            // message, so onPostExecute shows the error list instead of reporting success.
            if (code == HTTP_STATUS_CODE_SUCCESS) {
                if (!errorMessageList.isEmpty()) {
                    errorMessageList.add(activity.getString(R.string.error_updating_userprofile_not_fully_updated));
                }
                return HTTP_STATUS_CODE_SUCCESS;
            } else {
                // Any other code is returned unchanged and also recorded as an error, so the user
                // sees the collected-errors dialog.
                errorMessageList.add(activity.getString(R.string.error_updating_userprofile_not_updated));
                return code;
            }

        } catch (IOException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // An I/O failure during the request gives 0, which is reported as false unless errors were
        // already collected.
        return 0;
    }

    /**
     * Returns the profile JSON as text with the password masked, for logging.
     *
     * @param profileInJSON User profile with the changes in JSON format
     * @return Profile JSON text without the password in clear
     */
    private static String toLoggableString(JSONObject profileInJSON) {
        try {
            // Masks a parsed copy so the JSON that is actually sent keeps the password.
            JSONObject copy = new JSONObject(profileInJSON.toString());
            if (copy.has(TAG_PASS)) {
                copy.put(TAG_PASS, "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            // A parse failure logs an empty string rather than the unmasked text.
            return "";
        }
    }

    /**
     * Requests upload profile image to server.
     *
     * @param userId      User's ID
     * @param encodedFile Profile's file encoded
     * @return Id of the uploaded file, or null if the upload failed
     */
    private String doPostProfileImage(String userId, String encodedFile) {
        String userPictureId = null;

        try {
            ResponseWebservice responseWebservice;
            responseWebservice = Webservice.requestUploadImage(activity, userId, encodedFile);
            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                // Only a 200 response is parsed, and the id comes from its "fid" field. Any
                // failure, including a missing field, returns null.
                if (responseWebservice.getStatusCode() == HTTP_STATUS_CODE_SUCCESS) {
                    JSONObject json = new JSONObject(responseWebservice.getResponse().toString());
                    userPictureId = json.getString("fid");
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        return userPictureId;
    }

    /**
     * Posts a new technology name to the server
     *
     * @param newUserTechnology New user's technology to save in server
     * @return New technology id
     */
    private String doPostNewUserTechnology(UserTechnology newUserTechnology) {
        String newTechnologyId = null;

        try {
            ResponseWebservice responseWebservice;
            responseWebservice = Webservice.requestCreateNewTechnology(activity, newUserTechnology);

            if (responseWebservice != null && responseWebservice.getResponse() != null) {
                // The body must be a JSON array whose first element is the new id as a string. An
                // empty array, another status code or a non-string element yields null.
                if (responseWebservice.getStatusCode() == HTTP_STATUS_CODE_SUCCESS) {
                    JSONArray json = new JSONArray(responseWebservice.getResponse().toString());

                    if (json.length() > 0) {
                        newTechnologyId = (String) json.get(0);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        return newTechnologyId;
    }

    /**
     * Saves in all JSON fields changes made to the user profile.
     *
     * @param modifiedUserProfile Updated user profile
     * @return UserProfile JSON object with the changes saved
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    private JSONObject saveProfileChangesToJSON(UserProfile modifiedUserProfile) throws JSONException, UnsupportedEncodingException {
        // Only non-null fields are written, so a null in the profile leaves that key out of the
        // PUT.
        JSONObject newProfileInJSON = new JSONObject();

        if (modifiedUserProfile.getUserFirstName() != null) {
            newProfileInJSON.put(TAG_FIRST_NAME, modifiedUserProfile.getUserFirstName());
        }

        if (modifiedUserProfile.getUserLastName() != null) {
            newProfileInJSON.put(TAG_LAST_NAME, modifiedUserProfile.getUserLastName());
        }

        if (modifiedUserProfile.getUserInterests() != null) {
            newProfileInJSON.put(TAG_INTERESTS, modifiedUserProfile.getUserInterests());
        }

        if (modifiedUserProfile.getUserMail() != null) {
            // Any non-null mail counts as a login email change; onPostExecute then copies it into
            // the session.
            loginEmailHasChanged = true;
            newProfileInJSON.put(TAG_MAIL, modifiedUserProfile.getUserMail());
        }

        if (modifiedUserProfile.getUserPhone() != null) {
            newProfileInJSON.put(TAG_PHONE, modifiedUserProfile.getUserPhone());
        }

        if (modifiedUserProfile.getUserPassword() != null) {
            newProfileInJSON.put(TAG_PASS, modifiedUserProfile.getUserPassword());
        }

        if (modifiedUserProfile.getUserCountry() != null) {
            newProfileInJSON.put(TAG_COUNTRY, modifiedUserProfile.getUserCountry().getCountryCode());
        }

        //modified profile picture will be updated later
        if (modifiedUserProfile.getUserPicture() != null) {
            profilePictureHasChanged = true;
        }

        //modified technologies will be updated later
        if (modifiedUserProfile.getUserTechnologies() != null) {
            technologiesHaveChanged = true;
        }

        return newProfileInJSON;
    }


    /**
     * Saves new user profile changes to the technologies JSON object.
     *
     * @param userTechnologies Updated user technologies
     * @return the UserProfile technologies in a JSON array.
     */
    private JSONArray generateTechnologiesJSONArrayFrom(List<UserTechnology> userTechnologies) {
        JSONArray technologies = new JSONArray();
        try {
            for (UserTechnology userTechnology : userTechnologies) {
                JSONObject oneTechnology = new JSONObject();
                // The object is added before it is filled. The array holds the reference, so the
                // later put still appears in it.
                technologies.put(oneTechnology);
                // Only the id is sent for each technology, not its name.
                oneTechnology.put(TAG_TECHNOLOGY_ID, userTechnology.getTechnologyID());
            }
        } catch (JSONException ex) {
            LogUtil.e("Error in generateTechnologiesJSONArrayFrom ", ex);
        }
        return technologies;
    }

    @Override
    protected void onPostExecute(Integer responseStatusCode) {
        // All UI work is skipped once the task is cancelled; onCancelled closes the dialog
        // instead.
        if (!isCancelled()) {
            loadingProgressDialog.dismiss();

            // Collected errors take priority: the dialog lists them and the callback is not
            // called.
            if (!errorMessageList.isEmpty()) {
                Util.showErrorDialog(activity, errorMessageList);
            } else {
                // The code is unboxed here; -1 and every server code other than 200 fall into
                // default.
                switch (responseStatusCode) {
                    case 0:
                        callback.onTaskFinished(false);
                        break;
                    case HTTP_STATUS_CODE_SUCCESS:
                        if (loginEmailHasChanged) {
                            // if email has changed, update session data with it, in order to keep it up-to-date
                            HeliceApplication application = (HeliceApplication) activity.getApplicationContext();
                            Session session = application.getSession();
                            session.setEmail(modifiedUserProfile.getUserMail());
                            // The session is stored again so the saved copy holds the new email.
                            application.setSession(session);
                        }
                        callback.onTaskFinished(true);
                        break;
                    default:
                        Util.showErrorDialog(activity, new ArrayList<>(
                                Arrays.asList(activity.getString(R.string.error_comunicating_with_backend))));
                        break;
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // The null check covers the case where onPreExecute has not created the dialog.
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

    public interface Callback {
        void onTaskFinished(Boolean result);
    }
}
