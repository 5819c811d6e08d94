/*
 * Holds one technology tag with an id and a name. It is read from server JSON under "tid" and
 * "name", written back as JSON with only "tid", and parceled as its two strings.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTechnology implements Parcelable {

    /**
     * Keys read by fromJSON. TAG_JSON_TECHNOLOGY_ID is the key toJSON writes.
     */
    private static String TAG_TECHNOLOGY_ID = "tid";
    private static String TAG_TECHNOLOGY_NAME = "name";

    private static String TAG_JSON_TECHNOLOGY_ID = "tid";

    private String technologyID;
    private String technologyName;

    public UserTechnology() {

    }

    public UserTechnology(String technologyID, String technologyName) {
        this.technologyID = technologyID;
        this.technologyName = technologyName;
    }

    /**
     * Builds a technology with only its id, leaving the name null.
     */
    private static UserTechnology generateNewUserTechonologyFromTechId(String userTechnologyId){

        UserTechnology userTechnology = new UserTechnology();
        userTechnology.setTechnologyID(userTechnologyId);
        return userTechnology;

    }

    /**
     * Reads the id first, then the name, and never throws. If "tid" is missing, both values stay
     * null. If only "name" is missing, the id is kept and the name is null. An object is returned
     * in every case.
     */
    public static UserTechnology fromJSON(JSONObject technologyInJSON){

        String userTechnologyId = null;
        String userTechnologyName = null;

        try {
            userTechnologyId = technologyInJSON.getString(TAG_TECHNOLOGY_ID);
            userTechnologyName = technologyInJSON.getString(TAG_TECHNOLOGY_NAME);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return new UserTechnology(userTechnologyId, userTechnologyName);
    }

    public String getTechnologyID() {
        return technologyID;
    }

    public void setTechnologyID(String technologyID) {
        this.technologyID = technologyID;
    }

    public String getTechnologyName() {
        return technologyName;
    }

    public void setTechnologyName(String technologyName) {
        this.technologyName = technologyName;
    }

    /**
     * Writes only the id. A null id makes put remove the key, so the result is then an empty
     * object.
     */
    public JSONObject toJSON(){

        JSONObject technologyInJSON = new JSONObject();

        try {
            technologyInJSON.put(TAG_JSON_TECHNOLOGY_ID, getTechnologyID());
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return technologyInJSON;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeString(this.technologyID);
        dest.writeString(this.technologyName);
    }

    protected UserTechnology(Parcel in) {
        this.technologyID = in.readString();
        this.technologyName = in.readString();
    }

    public static final Parcelable.Creator<UserTechnology> CREATOR = new Parcelable.Creator<UserTechnology>() {
        @Override
        public UserTechnology createFromParcel(Parcel source) {
            return new UserTechnology(source);
        }

        @Override
        public UserTechnology[] newArray(int size) {
            return new UserTechnology[size];
        }
    };
}
