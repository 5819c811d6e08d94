/*
 * Holds one user's profile and converts it between the server's user JSON, a flat JSON object for
 * sending, and an Android Parcel. fromJSON reads each field through
 * Util.extractStringFromUndJSONArray or optString. It falls back to a default country and company
 * when their codes are empty, and hands picture and technology parsing to UserProfilePicture and
 * UserTechnology. toJSON writes a different, flat key set (the TAG_JSON_ constants) and sends the
 * picture and technologies as ids only. writeToParcel and the Parcel constructor depend on each
 * other's field order.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable {

    /**
     * Keys read by fromJSON from the server's user object. The field_ keys are passed to
     * Util.extractStringFromUndJSONArray along with an inner key such as TAG_VALUE, TAG_COUNTRY or
     * TAG_TARGET_ID.
     */
    public static final String TAG_TARGET_ID = "target_id";
    public static final String TAG_COUNTRY = "country";
    public static final String TAG_CODE = "code";
    public static final String TAG_FIELD_COUNTRY = "field_pais";
    public static final String TAG_FIELD_OWN_COMPANY = "field_own_company";
    public static final String TAG_FIELD_LAST_NAME = "field_last_name";
    public static final String TAG_FIELD_FIRST_NAME = "field_first_name";
    public static final String TAG_FIELD_PHONE_NUMBER = "field_phone_number";
    public static final String TAG_FIELD_INTERESES_Y_COMPETENCIAS = "field_intereses_y_competencias";
    public static final String TAG_FIELD_OWN_TECHNOLOGIES = "field_own_technologies";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FIELD_USERID = "uid";
    public static final String TAG_MAIL = "mail";
    public static final String TAG_NAME = "name";

    public static final String TAG_UND = "und";

    public static final String TAG_VALUE = "value";

    public static final String TAG_PICTURE = "picture";

    public static final String TAG_FILENAME = "filename";

    public static final String TAG_URL = "url";

    /**
     * Keys written by toJSON. They differ from the keys fromJSON reads, so the output of toJSON is
     * not input fromJSON can read back.
     */
    public static final String TAG_JSON_NAME = "first_name";
    public static final String TAG_JSON_LAST_NAME = "last_name";
    public static final String TAG_JSON_MAIL = "mail";
    public static final String TAG_JSON_COUNTRY = "country";
    public static final String TAG_JSON_COMPANY = "company";
    public static final String TAG_JSON_PHONE = "phone";
    public static final String TAG_JSON_PICTURE = "picture";
    public static final String TAG_JSON_INTERESTS = "intereses";
    public static final String TAG_JSON_TECHNOLOGIES = "technologies";
    public static final String TAG_JSON_PASSWORD = "pass";

    public static final String TAG_ENG = "eng";
    public static final String TAG_ESP = "esp";

    private String userId;
    private String userFirstName;
    private String userLastName;
    private String userMail;
    private String userLanguage;
    private Country userCountry;
    private UserProfilePicture userPicture;
    private String userPhone;
    private CompanyProfile userCompany;
    private String userInterests;
    /**
     * fromJSON always sets this to a list, empty when the server sends none. The Parcel
     * constructor can leave it null when the written profile had null.
     */
    private List<UserTechnology> userTechnologies;
    /**
     * fromJSON never sets this, so it holds a value only after setUserPassword. toJSON and
     * writeToParcel still write it.
     */
    private String userPassword;


    /**
     * Leaves every field null. Callers must set userPicture and userTechnologies before toJSON,
     * which dereferences both.
     */
    public UserProfile(){

    }


    /**
     * Builds a profile field by field and passes "" as the fallback for each nested string. The
     * country and company come out as default objects when their codes are empty. The picture is a
     * default picture when the key is missing or JSON null. The technologies list is empty when
     * missing. userLanguage and userPassword stay null.
     */
    public static UserProfile fromJSON(JSONObject userInJSON) {
        UserProfile user = new UserProfile();

        user.setUserId(userInJSON.optString(TAG_FIELD_USERID, ""));
        user.setUserFirstName(Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_FIRST_NAME, TAG_VALUE,""));
        user.setUserLastName(Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_LAST_NAME, TAG_VALUE,""));
        // The mail field is filled from the "name" key. optString returns "" when that key is
        // missing.
        user.setUserMail(userInJSON.optString(TAG_NAME));
        user.setUserPhone(Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_PHONE_NUMBER, TAG_VALUE,""));
        user.setUserInterests(Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_INTERESES_Y_COMPETENCIAS, TAG_VALUE,""));
        String unparsedUserCountryCode = Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_COUNTRY, TAG_COUNTRY,"");
        // An empty code, for example "", selects Country.getDefaultCountry(). Any other code is
        // passed to the Country constructor as is.
        user.setUserCountry(unparsedUserCountryCode.isEmpty() ? Country.getDefaultCountry(): new Country(unparsedUserCountryCode));

        String unparsedUserCompanyId = Util.extractStringFromUndJSONArray(userInJSON, TAG_FIELD_OWN_COMPANY, TAG_TARGET_ID,"");
        // A null or empty target id gives the default company. Otherwise a company holding only
        // that id is built.
        user.setUserCompany(unparsedUserCompanyId == null || unparsedUserCompanyId.isEmpty() ? CompanyProfile.getDefaultCompany(): CompanyProfile.getEmptyCompanyWithNid(unparsedUserCompanyId));
        // isNull is true both for a missing key and for JSON null, and both reach
        // UserProfilePicture.fromJSON as null, which returns the default picture. For an object
        // value, optString returns its JSON text, which is parsed again there.
        String unparsedProfilePicture = userInJSON.isNull(TAG_PICTURE) ? null : userInJSON.optString(TAG_PICTURE, "");
        user.setUserPicture(UserProfilePicture.fromJSON(unparsedProfilePicture));
        String unparsedUserTechnologies = userInJSON.isNull(TAG_FIELD_OWN_TECHNOLOGIES) ? null : userInJSON.optString(TAG_FIELD_OWN_TECHNOLOGIES, "");
        // A null or "" value short-circuits to an empty list without parsing.
        user.setUserTechnologies(unparsedUserTechnologies == null || unparsedUserTechnologies.isEmpty() ? new ArrayList<UserTechnology>(): userTechnologiesFromJSON(unparsedUserTechnologies));

        return user;

    }

    /**
     * If the text is not valid JSON, the error is logged and an empty JSONObject is parsed
     * instead. That object has no "und" key, so the result is an empty list.
     */
    public static List<UserTechnology> userTechnologiesFromJSON(String unparsedTechonologies) {

        JSONObject technologiesInJSON = new JSONObject();

        try {
            technologiesInJSON = new JSONObject(unparsedTechonologies);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return userTechnologiesFromJSON(technologiesInJSON);

    }

    /**
     * Expects an object whose "und" value is an array, or a string holding array text, since it is
     * read with getString and then parsed again. For example {"und":[{"tid":"5","name":"Java"}]}
     * yields one UserTechnology. A JSONException stops the loop, and only the items parsed before
     * it are returned.
     */
    public static List<UserTechnology> userTechnologiesFromJSON(@NonNull JSONObject techonologiesInJSON) {

        List<UserTechnology> userTechnologiesList = new ArrayList<>();

        try {

            String und = techonologiesInJSON.getString(TAG_UND);
            JSONArray mainObjectUND = new JSONArray(und);

            for (int i = 0; i < mainObjectUND.length(); i++) {

                JSONObject singleTechnologyInJSon = mainObjectUND.getJSONObject(i);
                userTechnologiesList.add(UserTechnology.fromJSON(singleTechnologyInJSon));
            }


        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return userTechnologiesList;

    }

    /**
     * Parses the text and delegates to the static JSONObject overload. A parse error is logged and
     * the object passed on stays null.
     */
    private UserProfile fromJSON(String unparsedUser) {

        JSONObject userInJSON = null;

        try {
            userInJSON = new JSONObject(unparsedUser);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return fromJSON(userInJSON);
    }


    /**
     * Builds a flat object from the current fields. Android's JSONObject.put removes the key for a
     * null value, so null fields are left out of the result. The country is put as the Country
     * object itself, and the picture only as its id.
     */
    private JSONObject toJSON(){

        JSONObject userInJSON = new JSONObject();

        try {
            userInJSON.put(TAG_JSON_NAME, getUserFirstName());
            userInJSON.put(TAG_JSON_LAST_NAME, getUserLastName());
            userInJSON.put(TAG_JSON_MAIL, getUserMail());
            userInJSON.put(TAG_JSON_COUNTRY, getUserCountry());
            userInJSON.put(TAG_JSON_PHONE, getUserPhone());
            userInJSON.put(TAG_JSON_INTERESTS, getUserInterests());
            userInJSON.put(TAG_JSON_TECHNOLOGIES, userTechnologiesToJSON());
            userInJSON.put(TAG_JSON_PICTURE, getUserPicture().getPictureID());
            userInJSON.put(TAG_JSON_PASSWORD, getUserPassword());
        } catch (JSONException e) {
            LogUtil.e("Error deserializing UserProfile to Json", e);
        }

        return userInJSON;

    }

    /**
     * Writes one element per technology, in list order. Each element comes from
     * UserTechnology.toJSON, so only the technology id is sent.
     */
    private JSONArray userTechnologiesToJSON() {

        JSONArray userTechnologiesInJSON = new JSONArray();

        for(int position = 0; position < userTechnologies.size(); position++){
            userTechnologiesInJSON.put(userTechnologies.get(position).toJSON());
        }

        return userTechnologiesInJSON;


    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public Country getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(Country userCountry) {
        this.userCountry = userCountry;
    }

    public UserProfilePicture getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(UserProfilePicture userPicture) {
        this.userPicture = userPicture;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserInterests() {
        return userInterests;
    }

    public void setUserInterests(String userInterests) {
        this.userInterests = userInterests;
    }

    public CompanyProfile getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(CompanyProfile userCompany) {
        this.userCompany = userCompany;
    }

    public List<UserTechnology> getUserTechnologies() {
        return userTechnologies;
    }

    public void setUserTechnologies(List<UserTechnology> userTechnologies) {
        this.userTechnologies = userTechnologies;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back one for one, so
     * both must change together. writeValue records each nested object's type so readValue can
     * rebuild it. The leading byte for technologies keeps a null list apart from an empty one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userFirstName);
        dest.writeString(this.userLastName);
        dest.writeString(this.userMail);
        dest.writeString(this.userLanguage);
        dest.writeValue(this.userCountry);
        dest.writeValue(this.userPicture);
        dest.writeString(this.userPhone);
        dest.writeValue(this.userCompany);
        dest.writeString(this.userInterests);
        dest.writeString(this.userPassword);
        if (this.userTechnologies == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.userTechnologies);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A mismatch would shift every
     * later value. Nested values are read with their own class loader so readValue can create
     * those types.
     */
    protected UserProfile(Parcel in) {
        this.userId = in.readString();
        this.userFirstName = in.readString();
        this.userLastName = in.readString();
        this.userMail = in.readString();
        this.userLanguage = in.readString();
        this.userCountry = (Country) in.readValue(Country.class.getClassLoader());
        this.userPicture = (UserProfilePicture) in.readValue(UserProfilePicture.class.getClassLoader());
        this.userPhone = in.readString();
        this.userCompany = (CompanyProfile) in.readValue(CompanyProfile.class.getClassLoader());
        this.userInterests = in.readString();
        this.userPassword = in.readString();
        if (in.readByte() == 1) {
            this.userTechnologies = new ArrayList<UserTechnology>();
            in.readList(this.userTechnologies, UserTechnology.class.getClassLoader());
        } else {
            this.userTechnologies = null;
        }
    }

    /**
     * The Parcel framework finds this static field by name to rebuild UserProfile instances and
     * arrays.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
