/*
 * Holds the four text fields of one program entry from a company profile and moves them through a
 * Parcel. fromJSON reads the fields with getString in a fixed order. The first missing key
 * therefore stops parsing: the error is logged and the object is returned with that field and
 * every later one still null. The Parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyProgramAero implements Parcelable {

    //Parcelable boilerplate
    public static final Parcelable.Creator<CompanyProgramAero> CREATOR = new Parcelable.Creator<CompanyProgramAero>() {
        @Override
        public CompanyProgramAero createFromParcel(Parcel in) {
            return new CompanyProgramAero(in);
        }

        @Override
        public CompanyProgramAero[] newArray(int size) {
            return new CompanyProgramAero[size];
        }
    };
    public static final String TAG_JSON_PROGRAM_TARGET_ID = "target_id";
    public static final String TAG_JSON_PROGRAM_NAME = "name";
    public static final String TAG_JSON_PROGRAM_IMG_FILENAME = "filename";
    public static final String TAG_JSON_PROGRAM_IMG_URI = "uri";

    private String programTargetId;
    private String programName;
    private String programImgUrl;
    private String programFilename;

    public CompanyProgramAero() {
    }

    public CompanyProgramAero(String programTargetId, String programName, String programImgUrl, String programFilename) {
        this.programTargetId = programTargetId;
        this.programName = programName;
        this.programImgUrl = programImgUrl;
        this.programFilename = programFilename;
    }

    /**
     * Field order here must mirror writeToParcel, or the values land in the wrong fields.
     */
    protected CompanyProgramAero(Parcel in) {
        this.programTargetId = in.readString();
        this.programName = in.readString();
        this.programImgUrl = in.readString();
        this.programFilename = in.readString();
    }

    /**
     * The order of reads matters. An object with "target_id" and "name" but no "uri" gives an
     * entry whose image URL and filename are both null, even when "filename" is present. getString
     * also turns values that are not strings, such as numbers, into text.
     */
    public static CompanyProgramAero fromJSON(JSONObject programInJSON) {
        CompanyProgramAero program = new CompanyProgramAero();
        try {
            program.setProgramTargetId(programInJSON.getString(TAG_JSON_PROGRAM_TARGET_ID));
            program.setProgramName(programInJSON.getString(TAG_JSON_PROGRAM_NAME));
            // The "uri" value is stored as the image URL, and "filename" is kept separately.
            program.setProgramImgUrl(programInJSON.getString(TAG_JSON_PROGRAM_IMG_URI));
            program.setProgramFilename(programInJSON.getString(TAG_JSON_PROGRAM_IMG_FILENAME));
        } catch (JSONException e) {
            LogUtil.e("Error parsing JSON object into CompanyProgramAero", e);
        }
        return program;
    }

    public String getProgramTargetId() {
        return programTargetId;
    }

    public void setProgramTargetId(String programTargetId) {
        this.programTargetId = programTargetId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramImgUrl() {
        return programImgUrl;
    }

    public void setProgramImgUrl(String programImgUrl) {
        this.programImgUrl = programImgUrl;
    }

    public String getProgramFilename() {
        return programFilename;
    }

    public void setProgramFilename(String programFilename) {
        this.programFilename = programFilename;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.programTargetId);
        dest.writeString(this.programName);
        dest.writeString(this.programImgUrl);
        dest.writeString(this.programFilename);
    }
}
