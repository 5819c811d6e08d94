/*
 * Pairs an experience option's id with its display name and passes the pair through a Parcel. The
 * constructor takes the id first, but the Parcel layout puts the name first. The Parcel
 * constructor and writeToParcel agree with each other, not with the constructor's argument order.
 */
package com.brinerex.helicecluster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurriculumExperienceOption implements Parcelable {

    //Parcelable boilerplate
    public static final Parcelable.Creator<CurriculumExperienceOption> CREATOR = new Parcelable.Creator<CurriculumExperienceOption>() {
        @Override
        public CurriculumExperienceOption createFromParcel(Parcel in) {
            return new CurriculumExperienceOption(in);
        }

        @Override
        public CurriculumExperienceOption[] newArray(int size) {
            return new CurriculumExperienceOption[size];
        }
    };
    private String experienceOptionName;
    private String experienceOptionId;

    public CurriculumExperienceOption(String experienceOptionId, String experienceOptionName) {
        this.experienceOptionId = experienceOptionId;
        this.experienceOptionName = experienceOptionName;
    }

    /**
     * Name is read before id to mirror writeToParcel; swapping the order on only one side would
     * swap the two values.
     */
    protected CurriculumExperienceOption(Parcel in) {
        this.experienceOptionName = in.readString();
        this.experienceOptionId = in.readString();
    }

    public String getExperienceOptionId() {
        return experienceOptionId;
    }

    public void setExperienceOptionId(String experienceOptionId) {
        this.experienceOptionId = experienceOptionId;
    }

    public String getExperienceOptionName() {
        return experienceOptionName;
    }

    public void setExperienceOptionName(String experienceOptionName) {
        this.experienceOptionName = experienceOptionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.experienceOptionName);
        dest.writeString(this.experienceOptionId);
    }
}
